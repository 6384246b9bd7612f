// Stand-in for the head unit's device service: logs each device function it is asked to set.
package com.vallanix.proxy.deviceservice;

import android.os.Bundle;
import android.util.Log;

public class AAOP_DeviceServiceManager {
    private static final String TAG = AAOP_DeviceServiceManager.class.getSimpleName();
    private static final AAOP_DeviceServiceManager _instance = new AAOP_DeviceServiceManager();

    public static AAOP_DeviceServiceManager getInstance() {
        return _instance;
    }

    public void setDeviceFuncUniversalInterface(String device, String function, Bundle bundle) {
        Log.i(TAG, "setDeviceFuncUniversalInterface(" + device + ", " + function + ", " + bundle + ")");
    }
}
