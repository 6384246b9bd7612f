// Stand-in for the head unit's Bluetooth SDK: what its presenters share. A presenter keeps its view
// from setView until removeView; getView hands it to whoever plays the Bluetooth stack.
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.util.Log;

public abstract class BasePresenter<V> {
    protected final String TAG = getClass().getSimpleName();
    private V _view;

    protected BasePresenter(Context context) {
        Log.i(TAG, "new(" + context + ")");
    }

    public void setView(V view) {
        Log.i(TAG, "setView(" + view + ")");
        _view = view;
    }

    public void removeView(V view) {
        Log.i(TAG, "removeView(" + view + ")");
        if (_view == view) {
            _view = null;
        }
    }

    public void init() {
        Log.i(TAG, "init()");
    }

    /**
     * Stack side: the view this presenter reports to, null once removed.
     */
    public V getView() {
        return _view;
    }
}
