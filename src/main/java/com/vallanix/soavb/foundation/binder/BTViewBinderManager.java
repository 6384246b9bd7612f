/*
 * Holds IBTViewBinder instances in insertion order and hands one view to each of them, in that
 * order, when bindView is called.
 */
package com.vallanix.soavb.foundation.binder;

import android.view.View;

import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IBTViewBinder;

import java.util.ArrayList;
import java.util.List;

public class BTViewBinderManager {
    public static final String TAG = BTViewBinderManager.class.getSimpleName();

    private final List<IBTViewBinder> _binders = new ArrayList<>();


    /**
     * 绑定view
     * @param view
     */
    public void bindView(View view){
        for (IBTViewBinder _binder : _binders) {
            _binder.bindView(view);
        }
    }

    /**
     * 插入一个viewBinder
     * @param viewBinder
     */
    public void insertViewBinder(IBTViewBinder viewBinder){
        // The assert only runs when assertions are enabled; otherwise a null is stored and
        // bindView later throws NullPointerException on it.
        assert viewBinder != null;

        AAOP_LogUtils.i(TAG,"::insertViewBinder()");

        _binders.add(viewBinder);
    }

    /**
     * 获取_binder集合
     * @return  _binder集合
     */
    public List<IBTViewBinder> getBinders() {
        AAOP_LogUtils.i(TAG,"::getBinders()");

        // Returns the live list, not a copy, so changes made by the caller alter what bindView
        // iterates.
        return _binders;
    }

}
