/*
 * Keeps one bound value in step with a SOA service and pushes each change to a UI listener. The
 * constructor subscribes an inner receiver to the provider's service, so matching incoming
 * messages flow through _is_supported and _received_message into _update_value. loadValue fetches
 * the value with the get message, and setValue writes it with the set message. Every path stores
 * the value in the provider first and then posts the listener call with Dispatcher.dispatchToUI,
 * while service calls are handed to Dispatcher.dispatch. setValue updates locally before the
 * service answers and puts the old value back if the set call fails.
 */
package com.vallanix.soavb.foundation.message;

import android.os.Bundle;

import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusReturnValue;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.Constant;
import com.vallanix.soavb.contract.IMessageReceivable;
import com.vallanix.soavb.contract.IViewBinderProvider;
import com.vallanix.soavb.service.SoaMessageReceiver;
import com.vallanix.soavb.utils.Dispatcher;

import java.util.Optional;

/**
 * Package-private, so code outside this package uses it through MessageAction; T is the value type
 * the provider converts to and from bundles.
 */
class ActionProxy<T> {
    public interface IActionUpdate<T> {
        void updateUi(final Bundle bundle, final T value);
    }

    /**
     * Not final and may be null; _update_value reads it only when the posted UI task runs, so the
     * listener in place at that moment gets the call.
     */
    private IActionUpdate<T> _listener;
    private final String _child_name;
    private final IViewBinderProvider<T> _provider;

    private static final String TAG = ActionProxy.class.getSimpleName();

    protected ActionProxy(String child_name, IViewBinderProvider<T> provider) {
        super();
        AAOP_LogUtils.i(TAG, "child view binder: " + child_name);
        _child_name = child_name;
        _provider = provider;

        // The subscription starts in the constructor, so messages can arrive before setListener is
        // called; their values are still stored in the provider, only the UI call is skipped.
        IMessageReceivable receiver = new _IncomingMessage(provider.getServiceName());
        _provider.getService().subscribe(receiver::dispatchMessage);
    }

    public void setListener(IActionUpdate<T> listener) {
        _listener = listener;
    }

    public void loadValue() {
        AAOP_LogUtils.i(TAG, "load initial value, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name);
        // Without a get message there is nothing to fetch; _invoke_get checks the same condition
        // again.
        if (!_provider.getMessageG().isPresent()) {
            AAOP_LogUtils.w(TAG, "not provided get message_id, call service name: " + _provider.getServiceName());
            return;
        }

        // The get call runs through Dispatcher.dispatch; _extract_value hands the result to
        // _update_value, which calls the listener on the UI thread.
        Dispatcher.getInstance().dispatch(() -> {
            // A false result covers a failed invoke and a reply lacking the value key alike; both
            // are only logged and the stored value stays.
            if (!_invoke_get(_padding_bundle())) {
                AAOP_LogUtils.w(TAG, "invoke error, call service name: " + _provider.getServiceName() +
                        " with child view binder: " + _child_name + ", with message_id: " + _provider.getMessageG());
            }
        });
    }

    private Bundle _padding_bundle() {

        Bundle bundle = new Bundle();
        // Provider extras go in first, so the service-name and binder-name keys put after them win
        // over any extras using the same keys.
        _provider.getBundle().ifPresent(bundle::putAll);
        bundle.putString(Constant.TAG_SERVICE_NAME, _provider.getServiceName());
        bundle.putString("view binder:", _child_name);
        return bundle;
    }

    private boolean _invoke_get(Bundle bundle) {
        return _invoke_get(bundle, new ADSBusReturnValue());
    }

    private boolean _invoke_get(Bundle bundle, ADSBusReturnValue value) {
        if (!_provider.getMessageG().isPresent()) {
            AAOP_LogUtils.w(TAG, "not provided set message_id, call service name: " + _provider.getServiceName());
            return false;
        }
        AAOP_LogUtils.i(TAG, "invoke get value , message is ("+ _provider.getMessageG().get() +")");
        // Short-circuit: the reply held in value is only read when the invoke returned true.
        return _invoke_service(_provider.getMessageG().get(), bundle, value)
                && _extract_value(value.getmReturnValue());
    }

    /**
     * The listener gets the returned bundle tagged with the event message id when one is
     * configured, and a null bundle otherwise. The value is stored through _update_value.
     */
    private boolean _extract_value(Bundle param) {
        // An empty result means the reply lacks the provider's value key; the listener is then not
        // called and the stored value is untouched.
        Optional<T> value = _provider.getBundleValue(param);
        if (!value.isPresent()) {
            AAOP_LogUtils.i(TAG, "invoke get value is none, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name + ", with message: " + _provider.getMessageG());
            return false;
        }

        if (_provider.getMessageE().isPresent()) {
            // The reply bundle is changed in place before it is handed on to the listener.
            param.putString(Constant.TAG_FIELD_MESSAGE_ID, _provider.getMessageE().get());
            _update_value(param, value.get());
        } else {
            _update_value(null, value.get());
        }
        return true;
    }

    private boolean _invoke_set(Bundle bundle) {
        return _invoke_set(bundle, new ADSBusReturnValue());
    }

    private boolean _invoke_set(Bundle bundle, ADSBusReturnValue value) {
        if (!_provider.getMessageP().isPresent()) {
            AAOP_LogUtils.w(TAG, "not provided set message_id, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name);
            return false;
        }
        AAOP_LogUtils.i(TAG, "invoke set value, message is ("+ _provider.getMessageP().get() +")");
        // Unlike the get path, the reply is not read; success depends only on invoke returning
        // true.
        return _invoke_service(_provider.getMessageP().get(), bundle, value);
    }

    private boolean _invoke_service(String message_id, Bundle bundle, ADSBusReturnValue callback) {
        AAOP_LogUtils.i(TAG,"invoke service: " + _provider.getServiceName() + " with child view binder: " + _child_name + " with message: " + message_id + " with bundle:" + bundle);
        if (!_provider.getService().invoke(message_id, bundle, callback)) {
            AAOP_LogUtils.w(TAG, "invoke set value error, call service name: " + _provider.getServiceName() + ", with message: " + message_id + " with bundle:" + bundle);
            return false;

        }
        return true;
    }

    /**
     * Called by the inner receiver for each incoming message; the decision is the provider's
     * isSupported, this method only adds logging.
     */
    protected boolean _is_supported(String message) {
        AAOP_LogUtils.i(TAG, getClass().getSimpleName() + "::Service: " + _provider.getService().acquireName() + "\tEvent message: " + _provider.getMessageE().orElse("<?>") + "\tParam message: " + message);
        return _provider.isSupported(message);
    }

    protected void _received_message(Bundle bundle) {
        // Incoming bundles without the value key are dropped without touching the stored value or
        // the UI.
        Optional<T> value = _provider.getBundleValue(bundle);
        if (!value.isPresent()) return;

        AAOP_LogUtils.i(TAG, getClass().getSimpleName() + "::Binder: " + _child_name + "::_received_message(" + value.get() + ")");
        _update_value(bundle, value.get());
    }

    public T getValue() { return _provider.getValue(); }

    /**
     * Order matters: putValue runs before the UI post, so getValue returns the new value even
     * before the listener runs. Exceptions from putValue or posting are logged and swallowed; one
     * thrown by the listener happens later on the UI thread and is not caught here.
     */
    private void _update_value(Bundle bundle, T value) {
        AAOP_LogUtils.i(TAG, "update value with service: " + _provider.getServiceName()
                + "\twith child view binder: " + _child_name + "\twith bundle: " + bundle);
        try {
            _provider.putValue(value);
            Dispatcher.getInstance().dispatchToUI(() -> {
                AAOP_LogUtils.i(TAG, "In ui thread update ui");
                if (_listener != null) {
                    _listener.updateUi(bundle, value);
                }});
        } catch (Exception e) {
            AAOP_LogUtils.w(TAG, "raise exception :" + e);
        }
    }

    public void setValue(T value) {
        _set_value(value, _padding_bundle());
    }

    private void _set_value(T value, Bundle bundle) {
        // With comparing on, an equal non-null stored value skips both the UI update and the
        // service call; e.g. stored 5, setValue(5) does nothing, while setValue(6) goes on. A null
        // stored value never skips.
        if (_provider.needCompare() && _provider.getValue() != null && _provider.getValue().equals(value)) {
            return;
        }

        AAOP_LogUtils.i(TAG, "update value with service: " + _provider.getServiceName() + "\twith child view binder: " + _child_name + "\twith value: " + value + "\twith bundle: " + bundle);
        // old_value is captured before _update_value overwrites it, so a failed set can restore
        // it.
        T old_value = _provider.getValue();
        _update_value(null, value);
        // The UI already shows the new value; the service call is handed to Dispatcher.dispatch
        // only after that local update.
        Dispatcher.getInstance().dispatch(() -> _invoke_with_reset(value, bundle, old_value));
    }

    private void _invoke_with_reset(T value, Bundle bundle, T old_value) {

        // On failure the old value goes back into the provider and to the listener with a null
        // bundle; e.g. stored false, setValue(true) shows true, the set fails, and false is shown
        // again.
        if (_invoke_set(value, bundle)) return;

        AAOP_LogUtils.i(TAG, "reset value with service: " + _provider.getServiceName()
                + "\twith child view binder: " + _child_name + "\twith old value: " + old_value);
        _update_value(null, old_value);
    }

    private boolean _invoke_set(T value, Bundle bundle) {
        try {
            // putBundleValue writes the value under the value key into the padded bundle; any
            // exception here or in the invoke counts as failure and so triggers the rollback.
            return _invoke_set(_provider.putBundleValue(bundle, value));
        } catch (Exception e) {
            AAOP_LogUtils.w(TAG, "raise exception :" + e);
            return false;
        }
    }

    /**
     * Bridges SoaMessageReceiver callbacks to the enclosing proxy; _service_name is inherited from
     * the superclass.
     */
    private class _IncomingMessage extends SoaMessageReceiver {

        public _IncomingMessage(String service_name) {
            super(service_name);
        }

        @Override
        protected boolean _is_support(String message) {
            AAOP_LogUtils.i(TAG, getClass().getSimpleName() + "::dispatch message() _is_support()) " + message);
            boolean value = ActionProxy.this._is_supported(message);
            AAOP_LogUtils.i(TAG, "service: "+ _service_name + "\tbinder: " + ActionProxy.this._child_name + " support message: " + message + " -- " + value);
            return value;
        }

        @Override
        protected void _dispatch_message_internal(Bundle bundle) {
            AAOP_LogUtils.i(TAG, "service: "+ _service_name + "\tbinder: " + ActionProxy.this._child_name + " with bundle: " + bundle);

            // Exceptions from a bad bundle or provider are caught here, so they do not reach the
            // receiver's caller.
            try {
                ActionProxy.this._received_message(bundle);
            } catch (Exception e) {
                AAOP_LogUtils.w(TAG, "::_received_message() raise exception");
                e.printStackTrace();
            }
        }
    }
}
