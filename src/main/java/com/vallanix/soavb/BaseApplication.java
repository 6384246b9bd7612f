/*
 * Passes the application context to AAOP_HSkinHelper.init when the application is created, after
 * the framework's own onCreate has run.
 */
package com.vallanix.soavb;

import android.app.Application;

import com.vallanix.proxy.aaop_hskin_helper.AAOP_HSkinHelper;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AAOP_HSkinHelper.init(getApplicationContext());
    }

}
