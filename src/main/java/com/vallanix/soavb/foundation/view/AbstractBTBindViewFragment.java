/*
 * Fragment base that inflates a subclass layout through the skin inflater, applies the skin, then
 * lets the subclass create Bluetooth view binders that a BTViewBinderManager binds to the inflated
 * view. onCreate fetches the BluetoothService singleton first, and the fragment lifecycle runs it
 * before onCreateView, so the service is held before any binder exists. onDestroy later removes
 * every binder the manager holds from that service's callbacks.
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
import com.vallanix.soavb.contract.IBTViewBinder;
import com.vallanix.soavb.foundation.binder.BTViewBinderManager;
import com.vallanix.soavb.service.bluetooth.BluetoothService;

@SuppressWarnings("unused")
public abstract class AbstractBTBindViewFragment extends Fragment {
    public final static String TAG = AbstractBTBindViewFragment.class.getSimpleName();
    private final BTViewBinderManager _manager = new BTViewBinderManager();
    private BluetoothService _bluetooth_service;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AAOP_LogUtils.i(TAG, "::onCreateView()" + acquireResourceId());
        // Inflating with a null root means the layout's root element gets no layout params from a
        // parent; the fragment container supplies them when it attaches the returned view.
        View view = AAOP_HSkin.getLayoutInflater(getContext()).inflate(acquireResourceId(), null);
        AAOP_HSkin.getInstance().applySkin(view,true);
        initializeViewBinder(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _bluetooth_service = BluetoothService.INSTANCE();
    }


    protected abstract int acquireResourceId();

    protected abstract void createViewBinder();



    private void initializeViewBinder(View view) {
        AAOP_LogUtils.i(TAG, "initialize View Binder(" + acquireResourceId() + ")");
        // createViewBinder runs just before bindView, so binders it inserts through
        // insertViewBinder are already in the manager when the view is bound.
        createViewBinder();
        _manager.bindView(view);
    }


    protected void insertViewBinder(IBTViewBinder binder) {
        assert binder != null;
        AAOP_LogUtils.i(TAG, "::insertViewBinder()");
        _manager.insertViewBinder(binder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each binder the manager holds is removed from the service's callbacks, after the
        // fragment's own destroy step has run.
        for (IBTViewBinder binder :
                _manager.getBinders()) {
            _bluetooth_service.removeCallback(binder);
        }
    }
}
