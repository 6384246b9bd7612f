// Stand-in for the head unit's SOA bus: the connection to one service of the in-process bus.
package com.vallanix.proxy.system.aaop_systemservice.soa.bus;

import android.os.Bundle;
import android.util.Log;

public class ADSBus {
    private static final String TAG = ADSBus.class.getSimpleName();

    private final ADSManager.Service _service;

    ADSBus(ADSManager.Service service) {
        _service = service;
    }

    public ADSBusErrorCodeEnum invoke(String service_name, String message_id, Bundle bundle, ADSBusReturnValue ret) {
        Log.i(TAG, "invoke(" + service_name + ", " + message_id + ", " + bundle + ")");
        if (_service == null || !_service.online) {
            return ADSBusErrorCodeEnum.ADSBUS_ERR_SERVICE_OFFLINE;
        }
        return _service.handler.onInvoke(message_id, bundle, ret.getmReturnValue());
    }

    public ADSBusErrorCodeEnum subscribe(String receiver_name, Bundle bundle, IADSEvent event) {
        Log.i(TAG, "subscribe(" + receiver_name + ", " + bundle + ")");
        if (_service == null || !_service.online) {
            return ADSBusErrorCodeEnum.ADSBUS_ERR_SERVICE_OFFLINE;
        }
        _service.subscribers.add(event);
        return ADSBusErrorCodeEnum.ADSBUS_ERR_SUCCESS;
    }
}
