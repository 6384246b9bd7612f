// Stand-in for the head unit's source manager: logs each app switch it is asked for.
package com.vallanix.proxy.infrastructure.sourcemng.Control;

import android.util.Log;

import com.vallanix.proxy.infrastructure.sourcemng.Beans.SourceInfo;

public class SrcMngSwitchManager {
    private static final String TAG = SrcMngSwitchManager.class.getSimpleName();
    private static final SrcMngSwitchManager _instance = new SrcMngSwitchManager();

    public static SrcMngSwitchManager getInstance() {
        return _instance;
    }

    public void requestSwitchApp(SourceInfo info) {
        Log.i(TAG, "requestSwitchApp(" + info + ")");
    }
}
