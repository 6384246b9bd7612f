/*
 * Keeps IViewBinder instances in insertion order, binds all of them to one view, and chains their
 * message receivers so that each new binder's receiver is injected as the next of the previous
 * one. Incoming bundles are handed only to the first receiver. The host string appears only in log
 * lines.
 */
package com.vallanix.soavb.foundation.binder;

import android.os.Bundle;
import android.view.View;

import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 *      文件描述：管理ViewBinder的bind等操作
*/
public class ViewBinderManager {

    public static final String TAG = ViewBinderManager.class.getSimpleName();
    private String _host = "";
    private final List<IViewBinder> _binders = new ArrayList<>();


    public void injectHost(String host){
        this._host = host;
    }

    /**
     * 将view和binder进行绑定
     * @param view  views for binding
     */
    public void bindView(View view){
        _binders.forEach(it -> it.bindView(view));
    }

    /**
     * 遍历binder 查找message
     * @param bundle 包含值得bundle
     */
    public void dispatchMessage(Bundle bundle){
        AAOP_LogUtils.i(TAG,"Host: " + _host +"::dispatchMessage()");
        // With no binders the bundle is dropped.
        if (_binders.isEmpty()) { return; }
        // Only the first receiver is called here; later binders are reached only through the
        // injectNext links set in insertViewBinder.
        _binders.get(0).acquireMessageReceiver().dispatchMessage(bundle);
    }

    /**
     * 插入一个binder
     */
    public void insertViewBinder(IViewBinder viewBinder){
        assert viewBinder!=null;

        int size = this._binders.size();
        AAOP_LogUtils.i(TAG,"Host: " + _host + "::insertViewBinder(name:" + viewBinder.acquireName() + ")\tsize: " + size);

        if (!_binders.isEmpty()) {
            // Example: inserting a third binder links binder two's receiver to binder three's. The
            // link is made before the add, while size - 1 still indexes the old last element.
            IViewBinder prev = _binders.get(size - 1);
            prev.acquireMessageReceiver().injectNext(viewBinder.acquireMessageReceiver());
        }

        _binders.add(viewBinder);
    }
}
