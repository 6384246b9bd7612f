/*
 * Dialog base that builds its content in onCreate. The subclass layout is inflated through the
 * skin inflater, registered with the skin window view manager, set as the content view, and bound
 * by a ViewBinderManager after the subclass creates its binders. injectHost and dispatchMessage
 * forward to that same manager. Although the manager is declared below the methods, it is a field
 * initializer and so exists from construction, before onCreate has run.
 */
package com.vallanix.soavb.foundation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallanix.proxy.aaop_hskin.AAOP_HSkin;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IViewBinder;
import com.vallanix.soavb.foundation.binder.ViewBinderManager;

public abstract class AbstractBindViewDialog extends Dialog {

    public final static String TAG = AbstractBindViewDialog.class.getSimpleName();
    protected abstract int acquireResourceId();
    protected abstract void createViewBinder();

    private View _view;

    @SuppressWarnings("unused")
    public AbstractBindViewDialog(@NonNull Context context) {
        super(context);
    }
    @SuppressWarnings("unused")
    public AbstractBindViewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    @SuppressWarnings("unused")
    protected AbstractBindViewDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected void injectHost(String host_name) {
        _manager.injectHost(host_name);
    }

    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _view = AAOP_HSkin.getLayoutInflater(getContext()).inflate(acquireResourceId(), null);
        AAOP_HSkin.getWindowViewManager().addWindowView(_view);
        setContentView(_view);
        // Binding comes after setContentView, so binders work on the view that is already the
        // dialog's content.
        initializeViewBinder(_view);
    }
    @SuppressWarnings("all")
    private void initializeViewBinder() {

        AAOP_LogUtils.i(TAG, "initialize View Binder(" + acquireResourceId() + ")");
    }
    private void initializeViewBinder(View view) {
        AAOP_LogUtils.i(TAG, "initialize View Binder(" + acquireResourceId() + ")");
        createViewBinder();
        _manager.bindView(view);
    }

    private final ViewBinderManager _manager = new ViewBinderManager();

    public void dispatchMessage(Bundle message) {
        // Hands the bundle to the manager as is; messages sent before onCreate reach a manager
        // whose binders have not been created yet.
        _manager.dispatchMessage(message);
    }

    protected void insertViewBinder(IViewBinder binder) {
        // Callers must pass a non-null binder; the assert only checks this when assertions are
        // enabled.
        assert binder != null;
        _manager.insertViewBinder(binder);
    }
}
