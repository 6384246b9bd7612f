/*
 * Fragment base that inflates a subclass layout against its container through the skin inflater,
 * registers it with the skin window view manager, and binds the subclass's view binders to it
 * through a ViewBinderManager. The manager also takes a host name and receives Bundle messages
 * passed to dispatchMessage. getView returns the view kept from onCreateView.
 */
package com.vallanix.soavb.foundation.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallanix.proxy.aaop_hskin.AAOP_HSkin;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IViewBinder;
import com.vallanix.soavb.foundation.binder.ViewBinderManager;

@SuppressWarnings("unused")
public abstract class AbstractBindViewFragment extends Fragment {
    public final static String TAG = AbstractBindViewFragment.class.getSimpleName();
    protected abstract int acquireResourceId();
    protected abstract void createViewBinder();

    private final ViewBinderManager _manager = new ViewBinderManager();
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AAOP_LogUtils.i(TAG, "::onCreateView()" + acquireResourceId());
        // Passing the container with attachToRoot false gives the root element layout params from
        // the container without adding it; the fragment manager attaches the returned view.
        view = AAOP_HSkin.getLayoutInflater(getContext()).inflate(acquireResourceId(), container, false);
        AAOP_HSkin.getWindowViewManager().addWindowView(view);
        initializeViewBinder(view);
        return view;
    }



    private void initializeViewBinder(View view) {
        AAOP_LogUtils.i(TAG, "initialize View Binder(" + acquireResourceId() + ")");
        createViewBinder();
        _manager.bindView(view);
    }

    protected void injectHost(String host_name) {
        _manager.injectHost(host_name);
    }
    public void dispatchMessage(Bundle message) {
        _manager.dispatchMessage(message);
    }

    protected void insertViewBinder(IViewBinder binder) {
        assert binder != null;
        _manager.insertViewBinder(binder);
    }

    /**
     * Returns the field set in onCreateView rather than the framework's own view reference, so it
     * is null before the first onCreateView.
     */
    public View getView() {
        return view;
    }
}
