/*
 * Drives the view binders end to end against a Vehicle on the in-process bus. Each test builds a
 * typed provider through its Builder, wraps it in a TextBinder, binds a TextView, and then waits
 * for the load, set or dispatched message to appear. Results arrive from other threads by way of
 * the main looper, so every assertion after a change follows await or settle. ViewBinderManager
 * routes each incoming bundle to the inserted binders whose event or relation names match its
 * message_id.
 */
package com.vallanix.soavb.foundation.binder;

import static com.vallanix.soavb.Vehicle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanix.soavb.TextBinder;
import com.vallanix.soavb.Vehicle;
import com.vallanix.soavb.contract.IViewBinderProvider;
import com.vallanix.soavb.foundation.provider.AbstractViewBinderProvider;
import com.vallanix.soavb.foundation.provider.ViewBinderProviderBoolean;
import com.vallanix.soavb.foundation.provider.ViewBinderProviderFloat;
import com.vallanix.soavb.foundation.provider.ViewBinderProviderInteger;
import com.vallanix.soavb.foundation.provider.ViewBinderProviderString;
import com.vallanix.soavb.service.SoaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AbstractViewBinderTest {

    /**
     * Every binder here uses Vehicle's get and set ids, and the caller's builder adds the type,
     * key or event name. bindView starts the initial load, so the returned binder is already
     * loading.
     */
    private static <T> TextBinder<T> bound(AbstractViewBinderProvider.Builder<T> builder, SoaService service) {
        TextBinder<T> binder = new TextBinder<>(builder.withService(service).withGetMessageName(Vehicle.GET)
                .withSetMessageName(Vehicle.SET).build());
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // findViewById on a View matches the view itself when the ids are equal, so this bare
        // TextView can stand in for a whole layout.
        view.setId(android.R.id.text1);
        binder.bindView(view);
        return binder;
    }

    @Test
    public void bindViewLoadsTheValueOnTheUiThreadWithTheEventMessageStamped() {
        Vehicle vehicle = new Vehicle("Fan");
        vehicle.values.putInt("value", 4);
        TextBinder<Integer> binder = bound(new ViewBinderProviderInteger.Builder().withEventMessageName(Vehicle.EVENT), vehicle.connect());
        // The bundle update signals that the load has finished, and exactly one is expected.
        await(() -> binder.bundles.size() == 1);
        assertEquals("4", binder.shown());
        // The bundle handed to the binder carries the provider's event message name under
        // message_id, even though the value came from a get.
        assertEquals(Vehicle.EVENT, binder.bundles.get(0).getString("message_id"));
    }

    @Test
    public void eachProviderTypeReadsAndWritesItsValueUnderItsKey() {
        Vehicle vehicle = new Vehicle("Cabin");
        // Each provider reads its own key. Tests that give no key, such as the one above, use the
        // key "value".
        vehicle.values.putBoolean("on", true);
        vehicle.values.putInt("level", 2);
        vehicle.values.putFloat("temperature", 21.5f);
        vehicle.values.putString("mode", "eco");
        SoaService service = vehicle.connect();
        TextBinder<Boolean> on = bound(new ViewBinderProviderBoolean.Builder().withValueKey("on"), service);
        TextBinder<Integer> level = bound(new ViewBinderProviderInteger.Builder().withValueKey("level"), service);
        TextBinder<Float> temperature = bound(new ViewBinderProviderFloat.Builder().withValueKey("temperature"), service);
        TextBinder<String> mode = bound(new ViewBinderProviderString.Builder().withValueKey("mode"), service);
        // The four binders share one service but load independently, so the test waits on the sum
        // of their updates rather than on each one in turn.
        await(() -> on.updates + level.updates + temperature.updates + mode.updates == 4);
        assertEquals("true 2 21.5 eco", on.shown() + " " + level.shown() + " " + temperature.shown() + " " + mode.shown());

        on.set(false);
        level.set(3);
        temperature.set(19f);
        mode.set("sport");
        // The sets finish on other threads. Counting SET ids in asked shows that all four reached
        // the service before the stored values are checked.
        await(() -> vehicle.asked.stream().filter(Vehicle.SET::equals).count() == 4);
        assertFalse(vehicle.values.getBoolean("on"));
        assertEquals(3, vehicle.values.getInt("level"));
        assertEquals(19f, vehicle.values.getFloat("temperature"), 0f);
        assertEquals("sport", vehicle.values.getString("mode"));
    }

    @Test
    public void setShowsTheValueAtOnceAndKeepsItWhenAccepted() {
        Vehicle vehicle = new Vehicle("Wiper");
        TextBinder<Integer> binder = bound(new ViewBinderProviderInteger.Builder().withInitialValue(1), vehicle.connect());
        binder.set(2);
        // A single idle of the main looper is enough for 2 to show, before the service has
        // answered.
        ShadowLooper.idleMainLooper();
        assertEquals("2", binder.shown());
        await(() -> vehicle.values.getInt("value") == 2);
        // settle gives any late reply time to overwrite the shown value. The text staying at 2
        // shows that an accepted set is not reverted.
        Vehicle.settle();
        assertEquals("2", binder.shown());
    }

    @Test
    public void refusedSetRevertsAndEqualValueIsNotSentWhileCompareIsOn() {
        Vehicle vehicle = new Vehicle("Mirror");
        // Every request is now refused, including the get made while binding.
        vehicle.refuse = true;
        TextBinder<Integer> binder = bound(new ViewBinderProviderInteger.Builder().withInitialValue(1), vehicle.connect());
        binder.set(1);
        binder.set(5);
        // The expected sequence is: set(1) matches the current value and is dropped; set(5) shows
        // 5 and then reverts to 1 when refused. That gives the two updates waited for here.
        await(() -> binder.updates == 2);
        assertEquals("1", binder.shown());
        // Only set(5) reached the service. The refused load is left out because only SET ids are
        // counted.
        assertEquals(1, vehicle.asked.stream().filter(Vehicle.SET::equals).count());
    }

    @Test
    public void dispatchMessageUpdatesEveryBinderThatSupportsTheMessage() {
        Vehicle vehicle = new Vehicle("Door");
        SoaService service = vehicle.connect();
        ViewBinderManager manager = new ViewBinderManager();
        TextBinder<Integer> event = bound(new ViewBinderProviderInteger.Builder().withEventMessageName(Vehicle.EVENT), service);
        TextBinder<Integer> related = bound(new ViewBinderProviderInteger.Builder().withEventMessageName("door_state")
                .withRelationMessages(new HashSet<>(Set.of("door_opened"))), service);
        TextBinder<Integer> other = bound(new ViewBinderProviderInteger.Builder().withEventMessageName("other"), service);
        manager.insertViewBinder(event);
        manager.insertViewBinder(related);
        manager.insertViewBinder(other);

        manager.dispatchMessage(Vehicle.message(Vehicle.EVENT, 7));
        // door_opened matches only related's relation set. other matches neither message, so its
        // update count must stay at zero.
        manager.dispatchMessage(Vehicle.message("door_opened", 8));
        await(() -> event.updates == 1 && related.updates == 1);
        // settle gives a wrong delivery to other time to arrive before its count is checked.
        Vehicle.settle();
        assertEquals("7 8 0", event.shown() + " " + related.shown() + " " + other.updates);
    }

    @Test
    public void bundleWithoutMessageIdAndNullStringAreIgnored() {
        Vehicle vehicle = new Vehicle("Radio");
        ViewBinderManager manager = new ViewBinderManager();
        TextBinder<String> binder = bound(new ViewBinderProviderString.Builder().withEventMessageName(Vehicle.EVENT), vehicle.connect());
        manager.insertViewBinder(binder);
        // A bundle without a message_id cannot be matched to any binder and is expected to be
        // dropped.
        Bundle no_id = new Bundle();
        no_id.putString("value", "lost");
        manager.dispatchMessage(no_id);
        Bundle null_value = new Bundle();
        null_value.putString("message_id", Vehicle.EVENT);
        // A value key that is present but null is expected to be skipped, not shown as the text
        // null.
        null_value.putString("value", null);
        manager.dispatchMessage(null_value);
        Vehicle.settle();
        // The zero count includes the initial load as well: the Radio service keeps no value key,
        // so that reply carries no string either.
        assertEquals(0, binder.updates);
    }
}
