// Stand-in for the head unit's SOA bus: receives the events of a subscribed service.
package com.vallanix.proxy.system.aaop_systemservice.soa.bus;

import android.os.Bundle;

public interface IADSEvent {
    void onEvent(Bundle bundle);
}
