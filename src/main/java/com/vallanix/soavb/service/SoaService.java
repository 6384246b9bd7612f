/*
 * Wraps one named service on the ADS bus. connect queues a lookup on the Dispatcher and retries it
 * until findService succeeds. When the bus reports the service online, the observer stores the
 * connection, subscribes "<name>_proxy" with the internal publisher, and tells the caller's
 * Listener. invoke and subscribe return false until that connection exists, and onOffline clears
 * it again. Bundles pushed by the bus fan out through _MessagePublisher to every IEventListener
 * registered with subscribe(IEventListener).
 */
package com.vallanix.soavb.service;

import android.os.Bundle;

import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBus;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusErrorCodeEnum;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusReturnValue;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSManager;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.IADSBusClientObserver;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.IADSEvent;
import com.vallanix.proxy.system.aaop_systemservice.soa.data.ADSBusAddress;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.Constant;
import com.vallanix.soavb.utils.Dispatcher;

import java.util.ArrayList;
import java.util.List;

public class SoaService {
    private static final String TAG = SoaService.class.getSimpleName();
    // Name of the most recently created service, used only for logging in the publisher
    private static String SERVICE_NAME;
    private final String _service_name;
    private final _MessagePublisher _publisher = new _MessagePublisher();
    /**
     * Null until onOnline connects and again after onOffline; isOnline, invoke and subscribe all
     * test it.
     */
    private ADSBus _service_node;

    /**
     * Protected, so instances come from subclasses; every construction overwrites the static
     * SERVICE_NAME with this service's name.
     */
    protected SoaService(String service_name) {
        this._service_name = service_name;
        SERVICE_NAME = _service_name;
    }

    public String acquireName() {
        return _service_name;
    }

    public boolean connect(String follower_name, Listener listener) {
        return connect(follower_name, new Bundle(), listener);
    }

    /**
     * Returns true on both paths, so the result never reports whether the lookup worked; the
     * outcome arrives only through the Listener.
     */
    public boolean connect(String follower_name, Bundle bundle, Listener listener) {
        AAOP_LogUtils.i(TAG, "::connect(" + follower_name + "," + this._service_name + ")");

        // When a connection already exists, onConnected runs at once on the caller's thread and no
        // new lookup is queued.
        if (_had_connected(listener))
            return true;
        Dispatcher.getInstance().dispatch(() -> _connecting_service(follower_name, bundle, listener));
        return true;
    }

    private boolean _had_connected(Listener listener) {
        if (_service_node == null)
            return false;
        AAOP_LogUtils.i(TAG, "::_had_connected(" + this._service_name + "had online)");
        listener.onConnected(this);
        return true;
    }

    private void _connecting_service(String follower_name, Bundle bundle, Listener listener) {

        AAOP_LogUtils.i(TAG, "connecting service(" + follower_name + "," + this._service_name + ")");
        // A fresh ADSManager is built on each attempt, including each retry.
        ADSManager ads = new ADSManager();
        ADSBusErrorCodeEnum code = ads.findService(follower_name, this._service_name, new IADSBusClientObserver() {
            @Override
            public void onOnline(List<ADSBusAddress> list) {
                for (ADSBusAddress item : list) {
                    // Only an address whose name matches this service and whose state is online is
                    // connected; break stops after the first such match.
                    if (item.getServiceName().equals(_service_name) && item.getState() == ADSBusAddress.SERVICE_STATE_ONLINE) {
                        AAOP_LogUtils.i(TAG, "Service :" + _service_name + " has connected");
                        // The node must be stored before subscribe, because subscribe returns
                        // false while isOnline is false.
                        _service_node = ads.connectService(item);
                        if (!SoaService.this.subscribe(_service_name + "_proxy", bundle, _publisher::publish)) {
                            AAOP_LogUtils.i(TAG, "Service :" + _service_name + " subscribe error");
                        }
                        // The listener is told it is connected even when the proxy subscription
                        // failed.
                        listener.onConnected(SoaService.this);
                        break;
                    }
                }
            }

            @Override
            public void onOffline(List<ADSBusAddress> list) {
                if (list.stream().anyMatch(item -> item.getServiceName().equals(_service_name))) {
                    AAOP_LogUtils.i(TAG, "Service :" + _service_name + " has disconnected");
                    // The listener runs before the node is cleared, so isOnline still returns true
                    // inside onDisconnected.
                    listener.onDisconnected();
                    _service_node = null;
                }
            }
        });

        // Keep retrying the lookup until the bus accepts it
        if (code != ADSBusErrorCodeEnum.ADSBUS_ERR_SUCCESS) {
            AAOP_LogUtils.i(TAG, "findService() fail, will retry");
            // Each failure schedules another attempt with a delay argument of 100; nothing counts
            // or limits the attempts.
            Dispatcher.getInstance().dispatch(() -> _connecting_service(follower_name, bundle, listener), 100);
            return;
        }
        AAOP_LogUtils.i(TAG, "findService() = " + code.name());
    }

    public boolean isOnline() {
        return _service_node != null;
    }

    public boolean invoke(String message_id, Bundle bundle, ADSBusReturnValue callback) {
        AAOP_LogUtils.i(TAG, "invoke service :" + _service_name + " is invoked and online state: " + isOnline());
        if (!isOnline())
            return false;
        AAOP_LogUtils.i(TAG, "invoke service: " + _service_name + " with message: " + message_id);

        try {
            // Writes into the caller's bundle, so the same bundle leaves here carrying the service
            // name and message id.
            bundle.putString(Constant.TAG_SERVICE_NAME, _service_name);
            bundle.putString(Constant.TAG_FIELD_MESSAGE_ID, message_id);
            // Any exception from the bus call is caught below and turned into a false result.
            ADSBusErrorCodeEnum code = _service_node.invoke(_service_name, message_id, bundle, callback);
            AAOP_LogUtils.i(TAG, "invoke() = " + code.name());
            return code == ADSBusErrorCodeEnum.ADSBUS_ERR_SUCCESS;

        } catch (Exception e) {
            AAOP_LogUtils.w(TAG, "invoke service: " + _service_name + " with message: " + message_id + ", call exception: " + e.toString());
        }
        return false;
    }

    public boolean subscribe(String receiver_name, Bundle bundle, IADSEvent callback) {
        AAOP_LogUtils.i(TAG, "Service :" + _service_name + " is subscribed and online state: " + isOnline());
        if (!isOnline())
            return false;
        AAOP_LogUtils.i(TAG, "subscribe service: " + _service_name);

        try {

            // Unlike invoke, only the service name is added; receiver_name is passed to the bus
            // separately.
            bundle.putString(Constant.TAG_SERVICE_NAME, _service_name);

            ADSBusErrorCodeEnum code = _service_node.subscribe(receiver_name, bundle, callback);
            AAOP_LogUtils.i(TAG, "Service: " + _service_name + " subscribe() = " + code.name());
            return code == ADSBusErrorCodeEnum.ADSBUS_ERR_SUCCESS;

        } catch (Exception e) {
            AAOP_LogUtils.w(TAG, "subscribe service: " + _service_name + ", call exception: " + e.toString());
        }
        return false;
    }

    public void subscribe(IEventListener listener) {
        // Listeners added here receive the bundles the bus delivers to the "_proxy" subscription
        // made in onOnline.
        _publisher.insert(listener);

    }

    public void unsubscribe(IEventListener listener) {
        _publisher.remove(listener);
    }

    public interface Listener {
        void onConnected(SoaService service);

        default void onDisconnected() {
        }
    }

    private static class _MessagePublisher {
        /**
         * Guarded by the instance lock in all three methods, so registration and publishing can
         * run on different threads.
         */
        private final ArrayList<IEventListener> _items = new ArrayList<>();

        public synchronized void insert(IEventListener item) {
            // A null listener is dropped, which keeps publish from calling onEvent on null; a
            // duplicate is kept and then gets each event twice.
            if (item == null)
                return;
            _items.add(item);
        }

        public synchronized void remove(IEventListener item) {
            // ArrayList.remove(Object) drops only the first matching entry, so a listener added
            // twice needs two removals.
            _items.remove(item);
        }

        public synchronized void publish(Bundle bundle) {
            AAOP_LogUtils.i(TAG, "::publish()" + SoaService.SERVICE_NAME);
            // Listeners run while the lock is held, so a slow onEvent blocks insert, remove and
            // later publishes.
            _items.forEach(it -> it.onEvent(bundle));
        }
    }

    public interface IEventListener {
        void onEvent(Bundle value);
    }

}
