// Stand-in for the head unit's SOA bus: told when a looked-up service comes online or leaves.
package com.vallanix.proxy.system.aaop_systemservice.soa.bus;

import com.vallanix.proxy.system.aaop_systemservice.soa.data.ADSBusAddress;

import java.util.List;

public interface IADSBusClientObserver {
    void onOnline(List<ADSBusAddress> list);

    void onOffline(List<ADSBusAddress> list);
}
