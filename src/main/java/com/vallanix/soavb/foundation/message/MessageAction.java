/*
 * Public face of the package-private ActionProxy: each call is forwarded, and updates reach
 * callers through this class's own listener interface, so they never depend on ActionProxy types.
 */
package com.vallanix.soavb.foundation.message;

import android.os.Bundle;

import com.vallanix.soavb.contract.IViewBinderProvider;

public class MessageAction<T> {
    public interface IActionUpdate<T> {
        void updateUi(final Bundle bundle, final T value);
    }

    private final ActionProxy<T> _proxy;
    private IActionUpdate<T> _listener;

    private static final String TAG = MessageAction.class.getSimpleName();

    public MessageAction(String child_name, IViewBinderProvider<T> provider) {
        super();
        _proxy = new ActionProxy<>(child_name, provider);
    }

    public void setListener(IActionUpdate<T> listener) {
        _listener = listener;
        // The wrapper reads _listener on each call, so setListener(null) silences updates while a
        // wrapper stays registered with the proxy.
        _proxy.setListener((bundle, value) -> {
            if (_listener == null) return;
            _listener.updateUi(bundle, value);
        });
    }

    public void loadValue() {
        _proxy.loadValue();
    }

    public T getValue() { return _proxy.getValue(); }

    public void setValue(T value) {
        _proxy.setValue(value);
    }
}
