// Stand-in for the head unit's SOA bus: an in-process bus. Clients look services up by name and
// connect to them; the static calls play the service side (go online, publish, go offline).
package com.vallanix.proxy.system.aaop_systemservice.soa.bus;

import android.os.Bundle;
import android.util.Log;

import com.vallanix.proxy.system.aaop_systemservice.soa.data.ADSBusAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ADSManager {
    private static final String TAG = ADSManager.class.getSimpleName();

    /**
     * Service side: answers an invoke with a result code, filling the reply bundle.
     */
    public interface IServiceHandler {
        ADSBusErrorCodeEnum onInvoke(String message_id, Bundle request, Bundle reply);
    }

    static final class Service {
        final IServiceHandler handler;
        final List<IADSEvent> subscribers = new CopyOnWriteArrayList<>();
        volatile boolean online = true;

        Service(IServiceHandler handler) {
            this.handler = handler;
        }
    }

    private static final Map<String, Service> _services = new HashMap<>();
    private static final Map<String, List<IADSBusClientObserver>> _observers = new HashMap<>();

    public ADSBusErrorCodeEnum findService(String follower_name, String service_name, IADSBusClientObserver observer) {
        Log.i(TAG, "findService(" + follower_name + ", " + service_name + ")");
        boolean online;
        synchronized (ADSManager.class) {
            _observers.computeIfAbsent(service_name, name -> new ArrayList<>()).add(observer);
            online = _services.containsKey(service_name);
        }
        if (online) {
            observer.onOnline(_address(service_name, ADSBusAddress.SERVICE_STATE_ONLINE));
        }
        return ADSBusErrorCodeEnum.ADSBUS_ERR_SUCCESS;
    }

    public ADSBus connectService(ADSBusAddress address) {
        Log.i(TAG, "connectService(" + address.getServiceName() + ")");
        synchronized (ADSManager.class) {
            return new ADSBus(_services.get(address.getServiceName()));
        }
    }

    /**
     * Service side: puts the service on the bus, replacing one of the same name, and tells the
     * clients that look for it.
     */
    public static void addService(String service_name, IServiceHandler handler) {
        Log.i(TAG, "addService(" + service_name + ")");
        List<IADSBusClientObserver> observers;
        synchronized (ADSManager.class) {
            Service old = _services.put(service_name, new Service(handler));
            if (old != null) {
                old.online = false;
            }
            observers = new ArrayList<>(_observers.getOrDefault(service_name, Collections.emptyList()));
        }
        observers.forEach(it -> it.onOnline(_address(service_name, ADSBusAddress.SERVICE_STATE_ONLINE)));
    }

    /**
     * Service side: hands the event to every subscriber of the service while it is online.
     */
    public static void publish(String service_name, Bundle event) {
        Log.i(TAG, "publish(" + service_name + ", " + event + ")");
        Service service;
        synchronized (ADSManager.class) {
            service = _services.get(service_name);
        }
        if (service != null) {
            service.subscribers.forEach(it -> it.onEvent(event));
        }
    }

    /**
     * Service side: takes the service off the bus; its connections answer offline from then on.
     */
    public static void removeService(String service_name) {
        Log.i(TAG, "removeService(" + service_name + ")");
        List<IADSBusClientObserver> observers;
        synchronized (ADSManager.class) {
            Service service = _services.remove(service_name);
            if (service == null) {
                return;
            }
            service.online = false;
            observers = new ArrayList<>(_observers.getOrDefault(service_name, Collections.emptyList()));
        }
        observers.forEach(it -> it.onOffline(_address(service_name, ADSBusAddress.SERVICE_STATE_OFFLINE)));
    }

    private static List<ADSBusAddress> _address(String service_name, int state) {
        return Collections.singletonList(new ADSBusAddress(service_name, state));
    }
}
