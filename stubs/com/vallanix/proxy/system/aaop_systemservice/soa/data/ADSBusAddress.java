// Stand-in for the head unit's SOA bus: the address of a service and its state.
package com.vallanix.proxy.system.aaop_systemservice.soa.data;

public class ADSBusAddress {
    public static final int SERVICE_STATE_OFFLINE = 0;
    public static final int SERVICE_STATE_ONLINE = 1;

    private final String _service_name;
    private final int _state;

    public ADSBusAddress(String service_name, int state) {
        _service_name = service_name;
        _state = state;
    }

    public String getServiceName() {
        return _service_name;
    }

    public int getState() {
        return _state;
    }
}
