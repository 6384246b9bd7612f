/*
 * Holds a callback type, a view binder and the listener that receives values of type T. All three
 * are set once in the constructor, so the model cannot change after it is built.
 */
package com.vallanix.soavb.service.bluetooth;

import com.vallanix.soavb.contract.IBTViewBinder;

public class BTCallbackModel<T> {
    private final BTCallbackListener<T> _listener;
    private final BT_CALLBACK_TYPE _type;
    private final IBTViewBinder _binder;

    public BTCallbackModel(BT_CALLBACK_TYPE type, IBTViewBinder binder, BTCallbackListener<T> listener) {
        this._listener = listener;
        this._type = type;
        this._binder = binder;
    }

    public BT_CALLBACK_TYPE getType() {
        return _type;
    }

    public IBTViewBinder getBinder() {
        return _binder;
    }

    public BTCallbackListener<T> getListener() {
        return _listener;
    }
}
