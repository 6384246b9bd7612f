/*
 * Chooses a fragment once, during construction, by asking carType() and then building through
 * buildN61 or buildN60. Any other type leaves the fragment null. acquireView returns that same
 * stored instance, or null, on every call.
 */
package com.vallanix.soavb.foundation;

import androidx.fragment.app.Fragment;

import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;

/**
 *      文件描述：fragmentEntry入口
*/
public abstract class FragmentEntry {

    private static final String TAG = FragmentEntry.class.getSimpleName();

    public static final int CAR_TYPE_N61 = 0;
    public static final int CAR_TYPE_N60 = 1;

    public abstract int carType();

    public abstract Fragment buildN61();

    public abstract Fragment buildN60();

    private final Fragment _mFragment;

    /**
     * These abstract methods run inside the superclass constructor, before a subclass's own field
     * initializers and constructor body, so they must not rely on that state.
     */
    public FragmentEntry() {
        if (carType() == CAR_TYPE_N61){
            _mFragment = buildN61();
        }else if (carType() == CAR_TYPE_N60){
            _mFragment = buildN60();
        }else {
            _mFragment = null;
        }
    }

    public Fragment acquireView(){
        AAOP_LogUtils.i(TAG,"::acquireFragment()");
        return _mFragment;
    }

}
