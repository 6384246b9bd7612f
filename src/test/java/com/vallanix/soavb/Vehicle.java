/*
 * Sets up a named service on the in-process ADSManager bus and gives tests polling helpers to wait
 * for asynchronous results. The bus handler and the tests share values, asked and refuse. connect
 * builds an anonymous SoaService for the same name and blocks until its listener fires, so the
 * service it returns is already online.
 */
package com.vallanix.soavb;

import android.os.Bundle;

import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSBusErrorCodeEnum;
import com.vallanix.proxy.system.aaop_systemservice.soa.bus.ADSManager;
import com.vallanix.soavb.service.SoaService;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Test helper: plays a vehicle service on the in-process bus. A get answers the kept values, a set
 * keeps the request's values, both refused while refuse is on. await and settle let the library's
 * background work and the main looper run.
 */
public class Vehicle {
    public static final String GET = "get_value";
    public static final String SET = "set_value";
    public static final String EVENT = "value_changed";

    public final String name;
    /**
     * This is the service's only state. The handler holds its monitor while it records, merges and
     * replies.
     */
    public final Bundle values = new Bundle();
    /**
     * Holds every message id received, in arrival order and including refused ones, so tests can
     * count sets by filtering for SET.
     */
    public final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * volatile because the handler reads it on whatever thread the bus calls from, while the test
     * thread writes it.
     */
    public volatile boolean refuse;

    public Vehicle(String name) {
        this.name = name;
        ADSManager.addService(name, (message_id, request, reply) -> {
            // The lock makes the record, check and merge a single step, so a get never sees only
            // part of a set's values.
            synchronized (values) {
                asked.add(message_id);
                if (refuse) {
                    return ADSBusErrorCodeEnum.ADSBUS_ERR_FAILED;
                }
                // A set merges the request's keys over the kept values. Any other id, GET
                // included, only reads.
                if (SET.equals(message_id)) {
                    values.putAll(request);
                }
                // The reply carries every kept key, not just the one asked for. For example, after
                // a set of level=3 with mode=eco already kept, the reply holds both keys.
                reply.putAll(values);
                return ADSBusErrorCodeEnum.ADSBUS_ERR_SUCCESS;
            }
        });
    }

    /** An app's own service for this vehicle service, connected. */
    public SoaService connect() {
        // This is an anonymous subclass with no overrides, so only the base class's own behaviour
        // is used.
        SoaService service = new SoaService(name) {};
        AtomicBoolean connected = new AtomicBoolean();
        // The listener may run on another thread, hence the AtomicBoolean. await keeps idling the
        // main looper in case the callback is posted there.
        service.connect("test", it -> connected.set(true));
        await(connected::get);
        return service;
    }

    public void publish(Bundle event) {
        ADSManager.publish(name, event);
    }

    public static Bundle message(String message_id, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("message_id", message_id);
        bundle.putInt("value", value);
        return bundle;
    }

    public static void await(BooleanSupplier condition) {
        // Runs up to 1000 rounds of an idle followed by a 5 ms sleep, which is roughly five
        // seconds plus idle time before giving up.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets posted main-thread work run, so a condition that depends on a UI
            // update can become true.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for a while, for what should not happen. */
    public static void settle() {
        // A fixed 40 rounds, about 200 ms of sleep, with no exit condition. It gives stray updates
        // time to appear before a test asserts that they did not.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure instead of silently ending the wait early.
            throw new AssertionError(e);
        }
    }
}
