/*
 * Checks that the Bluetooth-backed hosts, a fragment and a FrameLayout, inflate their layout, run
 * createViewBinder, and keep their binders' callbacks registered with BluetoothService only while
 * they are alive. Updates are pushed through the settings presenter's view, which reaches every
 * registered callback of the matching type. The fragment drops its callbacks when destroyed. The
 * frame drops them when detached from its window and registers them again when reattached.
 */
package com.vallanix.soavb.foundation.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract;
import com.vallanix.soavb.foundation.binder.AbstractBTViewBinder;
import com.vallanix.soavb.service.bluetooth.BT_CALLBACK_TYPE;
import com.vallanix.soavb.service.bluetooth.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BTBindViewHostsTest {

    /** An app's binder that shows the local Bluetooth name in android.R.id.text1. */
    static class NameBinder extends AbstractBTViewBinder {
        @Override
        public void bindView(View view) {
            TextView text = view.findViewById(android.R.id.text1);
            // The lambda captures the TextView, so a callback left registered would keep writing
            // to it. The tests use this to tell removed callbacks from live ones.
            registerCallBack(BT_CALLBACK_TYPE.UPDATE_LOCAL_BLUETOOTH_NAME, (String name) -> text.setText(name));
        }
    }

    /**
     * Fragments are public with a no-argument constructor because the fragment manager can
     * re-create them by reflection.
     */
    public static class NameFragment extends AbstractBTBindViewFragment {
        @Override
        protected int acquireResourceId() {
            // simple_list_item_1 is a single TextView with the id text1, which is the id
            // NameBinder looks up.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void createViewBinder() {
            insertViewBinder(new NameBinder());
        }
    }

    static class NameFrame extends AbstractBTBindViewFramelayout {
        NameFrame(Context context) {
            super(context);
        }

        @Override
        protected int acquireResourceId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void createViewBinder() {
            insertViewBinder(new NameBinder());
        }
    }

    private static ISettingsContract.ISettingsView settingsView() {
        // Looked up on every use rather than kept, because the presenter's view is only read at
        // the moment of the update.
        return BluetoothService.INSTANCE().getSettingsPresenter().getView();
    }

    @Test
    public void hostsBindTheirBindersAndTheFragmentRemovesTheirCallbacksOnDestroy() {
        // Build runs before any host is created, so settingsView() has a presenter to reach.
        BluetoothService.Build(RuntimeEnvironment.getApplication());
        NameFragment fragment = new NameFragment();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The frame lives in a separate activity and is never added to a view tree. The first
        // assertion shows its callback is registered anyway.
        NameFrame frame = new NameFrame(Robolectric.buildActivity(Activity.class).setup().get());
        TextView fragment_text = fragment.getView().findViewById(android.R.id.text1);
        TextView frame_text = frame.findViewById(android.R.id.text1);

        settingsView().updateLocalBluetoothName("car");
        // Both hosts show the name straight away, so the update is delivered on the calling thread
        // with no looper idling.
        assertEquals("car car", fragment_text.getText() + " " + frame_text.getText());

        // Only the fragment's activity is torn down. The frame, in another activity, keeps its
        // callback, so the expected text is car bus.
        controller.pause().stop().destroy();
        settingsView().updateLocalBluetoothName("bus");
        assertEquals("car bus", fragment_text.getText() + " " + frame_text.getText());
    }

    @Test
    public void theFrameLayoutRemovesItsCallbacksWhenDetachedAndRegistersThemAgainWhenAttached() {
        BluetoothService.Build(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NameFrame frame = new NameFrame(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The frame is attached first so that removing it below is a real detach from the window.
        content.addView(frame);
        TextView frame_text = frame.findViewById(android.R.id.text1);

        content.removeView(frame);
        settingsView().updateLocalBluetoothName("car");
        // The detach is expected to unregister the callback, so the text stays empty.
        assertEquals("", frame_text.getText().toString());

        content.addView(frame);
        settingsView().updateLocalBluetoothName("bus");
        // Adding the frame back attaches it again and the callback is registered anew, so bus is
        // shown.
        assertEquals("bus", frame_text.getText().toString());
    }
}
