// Stand-in for the head unit's SOA bus: the result codes of its calls.
package com.vallanix.proxy.system.aaop_systemservice.soa.bus;

public enum ADSBusErrorCodeEnum {
    ADSBUS_ERR_SUCCESS,
    ADSBUS_ERR_FAILED,
    ADSBUS_ERR_SERVICE_OFFLINE,
}
