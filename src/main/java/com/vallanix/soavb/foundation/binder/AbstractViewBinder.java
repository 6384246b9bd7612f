/*
 * Connects one view to a typed value held by an IViewBinderProvider and kept in step with a SOA
 * service. bindView lets the subclass attach to the view and then, if a get message id exists,
 * fetches the initial value through Dispatcher.dispatch. Incoming service bundles reach it through
 * an inner SoaMessageReceiver, which filters them with provider.isSupported and feeds
 * _received_message. Subclass writes go through _set_value, which stores and shows the new value
 * at once, sends it with the set message id, and restores the previous value if the send fails.
 * Each value change is stored in the provider first, then _update_ui is posted through
 * Dispatcher.dispatchToUI.
 */
package com.vallanix.soavb.foundation.binder;

import android.os.Bundle;
import android.view.View;

import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusReturnValue;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.Constant;
import com.vallanix.soavb.contract.IMessageReceivable;
import com.vallanix.soavb.contract.IViewBinder;
import com.vallanix.soavb.contract.IViewBinderProvider;
import com.vallanix.soavb.service.SoaMessageReceiver;
import com.vallanix.soavb.utils.Dispatcher;

import java.util.Optional;

/**
 * view的服务
 * @param <T>
 */
public abstract class AbstractViewBinder<T> implements IViewBinder {
    private static final String TAG = AbstractViewBinder.class.getSimpleName();

    private final String _child_name;

    private final IViewBinderProvider<T> _provider;

    private final IMessageReceivable _receiver;

    /**
     * With no name given, the class's simple name becomes the binder name.
     */
    protected AbstractViewBinder(IViewBinderProvider<T> provider){
        this(TAG, provider);
    }

    protected AbstractViewBinder(String child_name , IViewBinderProvider<T> provider){
        AAOP_LogUtils.i(TAG,"child view binder: " + child_name);
        this._child_name = child_name;
        // The receiver is built from the provider's service name alone, before _provider is
        // assigned.
        this._receiver = new _IncomingMessage(provider.getServiceName());
        this._provider = provider;
    }

    /**
     * 获取child_view的名字
     */
    @Override
    public String acquireName() {
        return _child_name;
    }

    /**
     * 和view进行绑定
      * @param view views for binding
     */
    @Override
    public void bindView(View view){
        AAOP_LogUtils.i(TAG,getClass().getSimpleName()+"::bindView()");
        // The subclass attaches its widgets before the initial load is started, so the later
        // _update_ui calls have views to update.
        _bind_view(view);
        _load_value();
    }

    /**
     * 进行绑定view
     * @param view view for bind
     */
    protected abstract void _bind_view(View view);

    /**
     * 加载值
     */
    private void _load_value() {

        AAOP_LogUtils.i(TAG,"load initial value, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name);
        // Without a get message id there is nothing to fetch, and the view keeps whatever state
        // _bind_view gave it.
        if (!_provider.getMessageG().isPresent()) {
            AAOP_LogUtils.w(TAG, "not provided get message_id, call service name: " + _provider.getServiceName());
            return;
        }

        // The get call goes through Dispatcher.dispatch rather than running inline in bindView; a
        // failure is only logged.
        Dispatcher.getInstance().dispatch(()->{
            if (!_invoke_get(_padding_bundle())) {
                AAOP_LogUtils.w(TAG, "invoke error, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name + ", with message_id: " + _provider.getMessageG());
            }
        });
    }



    /**
     * 填充并且返回一个bundle
     * @return
     */
    private Bundle _padding_bundle() {

        Bundle bundle = new Bundle();
        // Provider extras are copied first, so the service name and binder-name keys written after
        // them replace any same keys.
        _provider.getBundle().ifPresent(bundle::putAll);

        bundle.putString(Constant.TAG_SERVICE_NAME, _provider.getServiceName());
        bundle.putString("view binder:", _child_name);

        return bundle;
    }

    @Override
    public IMessageReceivable acquireMessageReceiver() {
        return _receiver;
    }

    /**
     * 从服务那边拿值
     * @param param set bundle and send to server
     * @return
     */
    private boolean _invoke_get(Bundle param) {
        return _invoke_get(param, new ADSBusReturnValue());
    }

    private boolean _invoke_get(Bundle param , ADSBusReturnValue result) {
        if (!_provider.getMessageG().isPresent()) {
            AAOP_LogUtils.w(TAG, "not provided set message_id, call service name: " + _provider.getServiceName());
            return false;
        }

        AAOP_LogUtils.i(TAG,"invoke get value , message is (" + _provider.getMessageG().get() + ")");

        // Short-circuits: the value is read from the return bundle only when the service call
        // reports success.
        return _invoke_service(_provider.getMessageG().get(), param, result) && _extract_value(result.getmReturnValue());
    }

    /**
     * 提取value
     */
    private boolean _extract_value(Bundle param) {

        // Returns false when the provider finds no value in the reply, and _load_value then logs
        // it as an invoke error.
        Optional<T> value = _provider.getBundleValue(param);
        if (!value.isPresent()) {
            AAOP_LogUtils.i(TAG, "invoke get value is none, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name + ", with message: " + _provider.getMessageG());
            return false;
        }

        // With an event message id, the reply bundle is tagged with it under message_id and passed
        // on, so _update_ui(Bundle) also runs; without one, only _update_ui(T) runs.
        if (_provider.getMessageE().isPresent()) {
            param.putString(Constant.TAG_FIELD_MESSAGE_ID, _provider.getMessageE().get());
            _update_value(param, value.get());
        }else {
            _update_value(null, value.get());
        }
        return true;
    }

    /**
     * 设置值
     * @param param
     * @return
     */
    private boolean _invoke_set(Bundle param) {
        return _invoke_set(param, new ADSBusReturnValue());
    }

    /**
     * 执行设置值 返回boolean
     * @param param
     * @param ret
     * @return
     */
    private boolean _invoke_set(Bundle param , ADSBusReturnValue ret) {
        if (!_provider.getMessageP().isPresent()) {
            AAOP_LogUtils.w(TAG, "not provided set message_id, call service name: " + _provider.getServiceName() + " with child view binder: " + _child_name);
            return false;
        }
        AAOP_LogUtils.i(TAG,"invoke set value, message is (" + _provider.getMessageP().get() + ")");
        return _invoke_service(_provider.getMessageP().get(), param, ret);
    }

    /**
     * 发送参数到服务
     */
    private boolean _invoke_service(String message , Bundle param , ADSBusReturnValue ret) {
        AAOP_LogUtils.i(TAG,"invoke service: " + _provider.getServiceName() + " with child view binder: " + _child_name + " with message: " + message + " with bundle:" + param);

        // The result is whatever the service's invoke returns; only the get path reads ret
        // afterwards, and the set path ignores it.
        if (_provider.getService().invoke(message, param, ret)) {
            return true;
        }

        AAOP_LogUtils.w(TAG, "invoke set value error, call service name: " + _provider.getServiceName() + ", with message: " + message + " with bundle:" + param);
        return false;
    }

    /**
     * 验证message 当前服务是否支持
     * @param message 当前服务支持的message
     * @return
     */
    protected boolean _is_supported(String message){
        AAOP_LogUtils.i(TAG,getClass().getSimpleName()+"::Service: " + _provider.getService().acquireName() + "\tEvent message: " + _provider.getMessageE().orElse("<?>") + "\tParam message: " + message);
        // Support is decided by the provider alone.
        return _provider.isSupported(message);
    }

    /**
     * 返回message
     * @param param
     */
    protected void _received_message(Bundle param) {
        // Bundles from which the provider extracts no value are dropped silently; otherwise both
        // the value and the whole bundle reach the UI.
        Optional<T> value = _provider.getBundleValue(param);
        if (!value.isPresent()) {
            return;
        }
        AAOP_LogUtils.i(TAG,getClass().getSimpleName()+"::Binder: "+_child_name+"::_received_message("+value.get()+")");
        _update_value(param, value.get());
    }

    /**
     * May already hold an optimistic value whose send has not finished yet.
     */
    protected T _get_value() {
        return _provider.getValue();
    }

    /**
     * 更新ui的值
     * @param param
     * @param value
     */
    private void _update_value(Bundle param, T value) {
        AAOP_LogUtils.i(TAG,"update value with service: " + _provider.getServiceName() + "\twith child view binder: " + _child_name + "\twith bundle: " + param);
        try {
            // The stored value changes before the UI post, so _get_value and the needCompare check
            // see the new value even if the UI update has not run yet.
            _provider.putValue(value);

            Dispatcher.getInstance().dispatchToUI(()->{
                AAOP_LogUtils.i(TAG,"In ui thread update ui");
                _update_ui(value);
                if (param != null) {
                    _update_ui(param);
                }
            });
        } catch (Exception e) {
            // An exception from putValue skips the UI post; exceptions are logged and not
            // rethrown.
            AAOP_LogUtils.w(TAG, "raise exception :" +e);
        }

    }

    protected void _set_value(T value) {
        _set_value(value, _padding_bundle());
    }

    private void _set_value(T value, Bundle bundle) {
        // With needCompare, setting the value already stored does nothing: no UI update and no
        // service call. A stored null never matches. Example: stored 3, set 3 returns here; set 5
        // goes on.
        if (_provider.needCompare() && _provider.getValue() != null && _provider.getValue().equals(value)) {
            return;
        }
        AAOP_LogUtils.i(TAG,"update value with service: " + _provider.getServiceName() + "\twith child view binder: " + _child_name + "\twith value: " + value + "\twith bundle: " + bundle);
        //中间也可以筛选,查看是否是无效参数等
        T old_value = _provider.getValue();

        // Optimistic update: the new value is stored and shown before the service confirms it.
        _update_value(null, value);

        // The service call goes through Dispatcher.dispatch, using the bundle built when
        // _set_value was called.
        Dispatcher.getInstance().dispatch(()->{
            _invoke_with_reset(value, bundle, old_value);
        });

    }

    /**
     * 更新值+重置
     * @param value
     * @param bundle
     * @param old_value
     */
    private void _invoke_with_reset(T value, Bundle bundle, T old_value) {
        // On success nothing else happens; the service is not asked to read the value back.
        if (_invoke_set(value, bundle)) {
            return;
        }
        AAOP_LogUtils.i(TAG,"reset value with service: " + _provider.getServiceName() + "\twith child view binder: " + _child_name + "\twith old value: " + old_value);

        // Rollback example: stored 3, the subclass sets 5, the set call fails, so the provider and
        // UI go back to 3. If nothing was stored before, old_value is null and null is pushed
        // back.
        _update_value(null, old_value);
    }

    /**
     * 更新值
     * @param value
     * @param bundle
     * @return
     */
    private boolean _invoke_set(T value, Bundle bundle) {
        try {
            // putBundleValue writes the value into the bundle; an exception from it or from the
            // send counts as failure, which triggers the rollback.
            return _invoke_set(_provider.putBundleValue(bundle, value));
        } catch (Exception e) {
            AAOP_LogUtils.w(TAG, "raise exception :" +e);
            return false;
        }

    }

    /**
     * 更新bind的view
     * @param value
     */
    protected abstract void _update_ui(T value);

    /**
     * 根据bundle的值更新ui
     * @param param
     */
    protected abstract void _update_ui(Bundle param);

    /**
     * Bridges service messages to this binder: both the support check and the bundle delivery go
     * to the outer instance.
     */
    private class _IncomingMessage extends SoaMessageReceiver{

        public _IncomingMessage(String service_name) {
            super(service_name);
        }

        @Override
        protected boolean _is_support(String message) {
            AAOP_LogUtils.i(TAG,getClass().getSimpleName()+"::dispatch message() _is_support()) " + message);
            boolean value = AbstractViewBinder.this._is_supported(message);
            AAOP_LogUtils.i(TAG,"service: " + _service_name + "\tbinder: " + _child_name + " support message: " + message + " -- " + value);
            return value;
        }

        @Override
        protected void _dispatch_message_internal(Bundle bundle) {
            AAOP_LogUtils.i(TAG,"service: " + _service_name + "\tbinder: " + _child_name + " with bundle: " + bundle);
            try {
                // Exceptions from value extraction or UI posting are caught here, so one bad
                // bundle does not throw out of the receiver.
                AbstractViewBinder.this._received_message(bundle);
            } catch (Exception e) {
                AAOP_LogUtils.w(TAG, "::_received_message() raise exception");
                e.printStackTrace();
            }
        }

    }

}
