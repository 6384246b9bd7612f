/*
 * Exercises MessageAction on its own, without a view. A listener records each value it hears and
 * the thread it ran on. The single test runs through load, accepted set, refused set and published
 * events in that order, because each step's expected count builds on the steps before it.
 */
package com.vallanix.soavb.foundation.message;

import static com.vallanix.soavb.Vehicle.await;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.vallanix.soavb.Vehicle;
import com.vallanix.soavb.foundation.provider.ViewBinderProviderInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {

    @Test
    public void loadsOnTheUiThreadSetsRevertsOnRefusalAndHearsTheServiceEvents() {
        Vehicle vehicle = new Vehicle("Trunk");
        vehicle.values.putInt("value", 1);
        MessageAction<Integer> action = new MessageAction<>("trunk", new ViewBinderProviderInteger.Builder()
                .withService(vehicle.connect()).withGetMessageName(Vehicle.GET).withSetMessageName(Vehicle.SET)
                .withEventMessageName(Vehicle.EVENT).build());
        List<Integer> heard = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        action.setListener((bundle, value) -> {
            threads.add(Thread.currentThread());
            heard.add(value);
        });
        action.loadValue();
        await(() -> heard.size() == 1);
        // At this point only the load has been heard, so threads holds one entry, and it must be
        // the main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
        assertEquals(1, (int) action.getValue());

        action.setValue(2);
        // Waiting for SET in asked, as well as for the second value, makes sure the service stored
        // 2 before refuse is turned on.
        await(() -> heard.size() == 2 && vehicle.asked.contains(Vehicle.SET));
        vehicle.refuse = true;
        action.setValue(3);
        // A refused set is heard twice, first 3 and then the reverted 2, which takes the count
        // from 2 to 4.
        await(() -> heard.size() == 4);
        assertEquals(2, (int) action.getValue());

        vehicle.publish(Vehicle.message(Vehicle.EVENT, 9));
        vehicle.publish(Vehicle.message("other", 8));
        // other is not the action's event name, so only the 9 is expected. settle then gives the 8
        // time to arrive wrongly before the full list is compared.
        await(() -> heard.size() == 5);
        Vehicle.settle();
        assertEquals(List.of(1, 2, 3, 2, 9), heard);
    }
}
