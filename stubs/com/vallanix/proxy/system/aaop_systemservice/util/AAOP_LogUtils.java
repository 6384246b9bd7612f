// Stand-in for the head unit SDK's logging helper: hands each line on to android.util.Log.
package com.vallanix.proxy.system.aaop_systemservice.util;

import android.util.Log;

public class AAOP_LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
