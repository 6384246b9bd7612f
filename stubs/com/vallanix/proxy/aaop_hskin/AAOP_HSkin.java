// Stand-in for the head unit's skin engine: no skin exists here, so it inflates plainly and changes
// nothing, logging what it was asked.
package com.vallanix.proxy.aaop_hskin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class AAOP_HSkin {
    private static final String TAG = AAOP_HSkin.class.getSimpleName();
    private static final AAOP_HSkin _instance = new AAOP_HSkin();
    private static final WindowViewManager _window_view_manager = new WindowViewManager();

    public static AAOP_HSkin getInstance() {
        return _instance;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static WindowViewManager getWindowViewManager() {
        return _window_view_manager;
    }

    public void applySkin(View view, boolean apply_children) {
        Log.i(TAG, "applySkin(" + view + ", " + apply_children + ")");
    }

    public static class WindowViewManager {
        public void addWindowView(View view) {
            Log.i(WindowViewManager.class.getSimpleName(), "addWindowView(" + view + ")");
        }
    }
}
