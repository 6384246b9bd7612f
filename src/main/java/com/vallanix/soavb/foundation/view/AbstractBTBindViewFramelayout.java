/*
 * FrameLayout base that, during construction, inflates a subclass layout through the skin
 * inflater, registers it with the skin window view manager, adds it as a child and binds Bluetooth
 * view binders to it. The binders' callbacks on the BluetoothService follow window attachment.
 * Detaching removes each one and sets a flag, and the next attach binds the first child again so
 * they come back.
 */
package com.vallanix.soavb.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallanix.proxy.aaop_hskin.AAOP_HSkin;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IBTViewBinder;
import com.vallanix.soavb.foundation.binder.BTViewBinderManager;
import com.vallanix.soavb.service.bluetooth.BluetoothService;

@SuppressWarnings("unused")
public abstract class AbstractBTBindViewFramelayout extends FrameLayout {

    public final static String TAG = AbstractBindViewFramelayout.class.getSimpleName();

    protected abstract int acquireResourceId();

    protected abstract void createViewBinder();



    private BTViewBinderManager _manager = new BTViewBinderManager();
    private BluetoothService _bluetooth_service;
    /**
     * True between a detach and the following attach; it tells onAttachedToWindow whether a rebind
     * is needed, so the first attach after construction does not bind a second time.
     */
    private boolean _is_callback_removed = false;

    public AbstractBTBindViewFramelayout(@NonNull Context context) {
        super(context);
        // Every constructor ends here, so acquireResourceId and createViewBinder run from the
        // constructor, before any subclass field initializers; subclass implementations must not
        // rely on their own fields.
        initializeViewBinder(context);
    }

    public AbstractBTBindViewFramelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeViewBinder(context);
    }

    public AbstractBTBindViewFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViewBinder(context);
    }

    public AbstractBTBindViewFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeViewBinder(context);
    }

    private void initializeViewBinder(Context context) {
        AAOP_LogUtils.i(TAG, "initialize View Binder(" + acquireResourceId() + ")");
        // The service is fetched before binding so that onDetachedFromWindow has it to remove
        // callbacks from.
        _bluetooth_service = BluetoothService.INSTANCE();

        View view = AAOP_HSkin.getLayoutInflater(getContext()).inflate(acquireResourceId(), null);
        AAOP_HSkin.getWindowViewManager().addWindowView(view);

        addView(view);
        initializeViewBinder(view);
    }


    private void initializeViewBinder(View view) {
        AAOP_LogUtils.i(TAG, "initialize View Binder(" + acquireResourceId() + ")");
        createViewBinder();
        _manager.bindView(view);
    }


    protected void insertViewBinder(IBTViewBinder binder) {
        assert binder != null;
        _manager.insertViewBinder(binder);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks removed at the last detach are registered again by binding once more.
        if (_is_callback_removed) {
            _is_callback_removed = false;
            // Child 0 is the view inflated and added in the constructor.
            _manager.bindView(getChildAt(0));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Off its window the layout shows nothing, so its binders' callbacks leave the service.
        for (IBTViewBinder binder :
                _manager.getBinders()) {
            _bluetooth_service.removeCallback(binder);
        }
        _is_callback_removed = true;
    }



}
