/*
 * Checks SoaService's link to a named service on the in-process ADSManager bus: connecting, calls
 * through invoke, and event subscription. A service may connect before the bus has the named
 * service. The connect completes once the service appears and is undone when the bus removes it.
 */
package com.vallanix.soavb.service;

import static com.vallanix.soavb.Vehicle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusReturnValue;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSManager;
import com.vallanix.soavb.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SoaServiceTest {

    @Test
    public void connectFindsTheServiceSubscribesAndTellsTheListener() {
        SoaService service = new SoaService("Climate") {};
        AtomicInteger connected = new AtomicInteger();
        AtomicInteger disconnected = new AtomicInteger();
        SoaService.Listener listener = new SoaService.Listener() {
            @Override
            public void onConnected(SoaService it) {
                connected.incrementAndGet();
            }

            @Override
            public void onDisconnected() {
                disconnected.incrementAndGet();
            }
        };
        service.connect("test", listener);
        // The vehicle is registered only after connect, so the listener has to wait for the
        // service to appear rather than fail at once.
        new Vehicle("Climate");
        await(() -> connected.get() == 1);
        assertTrue(service.isOnline());
        // Connecting subscribes under the service name with a _proxy suffix, as the bus log shows.
        assertTrue(ShadowLog.getLogsForTag("ADSBus").stream().anyMatch(it -> it.msg.startsWith("subscribe(Climate_proxy")));

        // A second connect on an online service calls its new listener at once, on the calling
        // thread, which is why the count is 2 without any await.
        service.connect("test", it -> connected.incrementAndGet());
        assertEquals(2, connected.get());

        ADSManager.removeService("Climate");
        // Removal tells the first listener synchronously, so the counts are checked without
        // waiting.
        assertEquals(1, disconnected.get());
        assertFalse(service.isOnline());
    }

    @Test
    public void invokeReturnsTheAnswerAndFalseOnRefusalOrOffline() {
        Vehicle vehicle = new Vehicle("Seat");
        vehicle.values.putInt("value", 3);
        SoaService service = vehicle.connect();
        ADSBusReturnValue ret = new ADSBusReturnValue();
        // invoke fills ret with the reply bundle, and here that reply holds every key the vehicle
        // keeps.
        assertTrue(service.invoke(Vehicle.GET, new Bundle(), ret));
        assertEquals(3, ret.getmReturnValue().getInt("value"));

        vehicle.refuse = true;
        assertFalse(service.invoke(Vehicle.GET, new Bundle(), new ADSBusReturnValue()));

        ADSManager.removeService("Seat");
        vehicle.refuse = false;
        // refuse is off again, so this false comes from the service being offline.
        assertFalse(service.invoke(Vehicle.GET, new Bundle(), new ADSBusReturnValue()));
    }

    @Test
    public void subscribedListenersReceiveEventsUntilUnsubscribed() {
        Vehicle vehicle = new Vehicle("Lamp");
        SoaService service = vehicle.connect();
        List<Bundle> events = new ArrayList<>();
        SoaService.IEventListener listener = events::add;
        service.subscribe(listener);
        Bundle event = Vehicle.message(Vehicle.EVENT, 1);
        // publish delivers synchronously, so the event is already in the list before unsubscribe
        // runs.
        vehicle.publish(event);
        service.unsubscribe(listener);
        vehicle.publish(Vehicle.message(Vehicle.EVENT, 2));
        // Bundle does not override equals, so this compares instances: the same Bundle was
        // delivered, and the event published after unsubscribe was not.
        assertEquals(List.of(event), events);
    }
}
