// Stand-in for the head unit's SOA bus: holds the reply bundle of an invoke.
package com.vallanix.proxy.system.aaop_systemservice.soa.bus;

import android.os.Bundle;

public class ADSBusReturnValue {
    private final Bundle mReturnValue = new Bundle();

    public Bundle getmReturnValue() {
        return mReturnValue;
    }
}
