/*
 * Fragment base for plain themed screens. It inflates the subclass layout against its container
 * through the skin inflater, registers the view with the skin window view manager, and passes it
 * to initializeView before returning it, with no binder manager involved.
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

public abstract class ThemeFragment extends Fragment {
    private final static String TAG = ThemeFragment.class.getSimpleName();
    public abstract int acquireResourceId();
    public abstract void initializeView(View view);
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The log names the concrete subclass, because TAG alone only gives this base class's
        // name.
        AAOP_LogUtils.i(TAG, getClass().getSimpleName()+"::onCreateView()"+acquireResourceId());
        View view = AAOP_HSkin.getLayoutInflater(getContext()).inflate(acquireResourceId(), container,false);
        AAOP_HSkin.getWindowViewManager().addWindowView(view);
        initializeView(view);
        return view;
    }


}
