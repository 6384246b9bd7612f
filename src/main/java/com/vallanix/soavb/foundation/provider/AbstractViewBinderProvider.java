/*
 * Base provider that answers the configuration queries of IViewBinderProvider and keeps the
 * current value for one binder. A Builder subclass collects settings through chained with-calls,
 * and build calls the subclass's _build_item, which passes the builder to this constructor.
 * Subclasses supply the bundle conversion and the reset value. When no service is given, a private
 * NoneSoaService singleton is used, so the provider has a service to call even when none was
 * configured.
 */
package com.vallanix.soavb.foundation.provider;

import android.os.Bundle;

import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusReturnValue;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.IADSEvent;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.Constant;
import com.vallanix.soavb.contract.IViewBinderProvider;
import com.vallanix.soavb.service.SoaService;

import java.util.HashSet;
import java.util.Optional;

/**
 * Holds configuration fixed at build time, plus the current value, which is the only state changed
 * after construction.
 */
public abstract class AbstractViewBinderProvider<T> implements IViewBinderProvider<T> {
    private static final String TAG = AbstractViewBinderProvider.class.getSimpleName();
    private final SoaService _service;
    private final String _value_key;
    private final Optional<String> _set_message;
    private final Optional<String> _get_message;
    private final Optional<String> _event_message;
    private final HashSet<String> _relation_messages;
    private final Optional<Bundle> _bundle;
    private final boolean _need_compared;
    private final boolean _need_reset;
    private final int _reset_delay;
    /**
     * Starts as the builder's initial value, which is null unless withInitialValue was called;
     * putValue overwrites it with no synchronization.
     */
    private T _value;
    private boolean _need_rebound;

    /**
     * Nulls become defaults: a missing value key turns into Constant.TAG_FIELD_DEFAULT_VALUE_KEY,
     * and missing message names or bundle into empty Optionals. The relation set is kept as
     * passed, possibly null, and not copied.
     */
    protected AbstractViewBinderProvider(Builder<T> builder) {
        _service = builder._service;
        _value_key = builder._value_key == null ? Constant.TAG_FIELD_DEFAULT_VALUE_KEY : builder._value_key;
        _set_message = Optional.ofNullable(builder._set_message_name);
        _get_message = Optional.ofNullable(builder._get_message_name);
        _event_message = Optional.ofNullable(builder._event_message_name);
        _relation_messages = builder._relation_messages;
        _bundle = Optional.ofNullable(builder._bundle);
        _need_compared = builder._need_compare;
        _need_reset = builder._need_reset;
        _need_rebound = builder._need_rebound;
        _value = builder._initial_value;
        _reset_delay = builder._reset_delay;
    }

    @Override
    public SoaService getService() {
        return _service;
    }

    @Override
    public String getServiceName() {
        return _service.acquireName();
    }

    @Override
    public String getValueKey() {
        return _value_key;
    }

    @Override
    public Optional<String> getMessageG() {
        return _get_message;
    }

    @Override
    public Optional<String> getMessageP() {
        return _set_message;
    }

    @Override
    public Optional<String> getMessageE() {
        return _event_message;
    }

    @Override
    public Optional<Bundle> getBundle() {
        return _bundle;
    }

    @Override
    public boolean needCompare() {
        return _need_compared;
    }

    @Override
    public boolean isSupported(String message) {
        AAOP_LogUtils.i(TAG, getClass().getSimpleName() + "::Service: " + _service.acquireName() + "\tEvent message: " + _event_message.orElse("<?>") + "\tParam message: " + message);
        // True when the message equals the event message or is in the relation set; e.g. event E1
        // and relations {R1}: E1 and R1 match, X does not. With no event message and a null set,
        // nothing matches.
        return _event_message.map(s -> s.equals(message)).orElse(false) || (_relation_messages != null && _relation_messages.contains(message));
    }

    @Override
    public boolean needReset() {
        return _need_reset;
    }

    @Override
    public boolean needRebound() {
        return _need_rebound;
    }

    @Override
    public int getResetDelay() {
        return _reset_delay;
    }

    @Override
    public T getValue() { return _value; }

    @Override
    public void putValue(T value) {
        _value = value;
    }

    /**
     * Every call only logs and returns true, so a provider built without a real service reports
     * each invoke and subscribe as successful, and ActionProxy never rolls a set back for it.
     */
    private static final class NoneSoaService extends SoaService
    {
        private static final String TAG = NoneSoaService.class.getSimpleName();
        private static final String SERVICE_NAME = "NoneService";

        /**
         * The instance is created when getInstance first touches _Holder, and JVM class
         * initialization makes that happen once even across threads.
         */
        private static class _Holder {
            private static final NoneSoaService _instance = new NoneSoaService();
        }

        public static SoaService getInstance() { return _Holder._instance; }

        private NoneSoaService() {
            super(SERVICE_NAME);
        }

        @Override
        public boolean connect(String follower_name, Listener listener) {
            AAOP_LogUtils.i(TAG, "::connect(" + follower_name + "," + SERVICE_NAME + ")");
            return true;
        }

        @Override
        public boolean invoke(String message_id, Bundle bundle, ADSBusReturnValue callback) {
            AAOP_LogUtils.i(TAG,"invoke service :" + SERVICE_NAME + "is invoked and online state: "+isOnline());
            return true;
        }

        @Override
        public boolean subscribe(String receiver_name, Bundle bundle, IADSEvent callback) {
            AAOP_LogUtils.i(TAG, "Service :" + SERVICE_NAME + "is subscribed and online state: "+isOnline());
            return true;
        }
    }

    /**
     * Defaults: NoneSoaService, comparing on, reset off, reset delay 100, everything else null or
     * false until a with-call sets it.
     */
    public abstract static class Builder<T> {
        private SoaService _service = NoneSoaService.getInstance();
        private String _value_key = null;
        private String _set_message_name = null;
        private String _get_message_name = null;
        private String _event_message_name = null;
        private HashSet<String> _relation_messages;
        private Bundle _bundle = null;
        private boolean _need_compare = true;
        private T _initial_value;
        private boolean _need_reset = false;
        public  boolean _need_rebound;
        private int _reset_delay = 100;

        /**
         * The concrete provider type is chosen by _build_item; building twice gives providers that
         * share the same relation set and bundle objects.
         */
        public IViewBinderProvider<T> build() {
            return _build_item();
        }

        protected abstract  IViewBinderProvider<T> _build_item();

        public Builder<T> withService(SoaService service) {
            // Passing null falls back to the NoneSoaService singleton rather than leaving no
            // service.
            _service = (service == null ? NoneSoaService.getInstance() : service);
            return this;
        }

        public Builder<T> withValueKey(String key) {
            _value_key = key;
            return this;
        }

        public Builder<T> withSetMessageName(String name) {
            _set_message_name = name;
            return this;
        }

        public Builder<T> withGetMessageName(String name) {
            _get_message_name = name;
            return this;
        }

        public Builder<T> withEventMessageName(String name) {
            _event_message_name = name;
            return this;
        }

        public Builder<T> withRelationMessages(HashSet<String> messages) {
            _relation_messages = messages;
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            _initial_value = value;
            return this;
        }

        public Builder<T> withBundle(Bundle bundle) {
            _bundle = bundle;
            return this;
        }

        public Builder<T> withCompare(boolean compare) {
            _need_compare = compare;
            return this;
        }

        public Builder<T> withReset(boolean reset) {
            _need_reset = reset;
            return this;
        }

        public Builder<T> withRebound(boolean rebound) {
            _need_rebound = rebound;
            return this;
        }

        public Builder<T> withResetDelay(int delay) {
            _reset_delay = delay;
            return this;
        }
    }
}
