// Stand-in for the head unit's skin helper: keeps the context it is initialised with and logs it.
package com.vallanix.proxy.aaop_hskin_helper;

import android.content.Context;
import android.util.Log;

public class AAOP_HSkinHelper {
    private static final String TAG = AAOP_HSkinHelper.class.getSimpleName();
    private static Context _context;

    public static void init(Context context) {
        _context = context;
        Log.i(TAG, "init(" + _context + ")");
    }
}
