/*
 * Checks that the SOA-backed hosts, a fragment, a FrameLayout and a dialog, inflate their layout,
 * create their binders and pass dispatched messages on to them. It also checks that ThemeFragment
 * hands its inflated view to initializeView. Hosts call createViewBinder themselves, so the static
 * service and binders carry state between a test and those callbacks: connect sets the service and
 * clears the list, and each host's newBinder appends to it. connect therefore has to run before
 * any host is created.
 */
package com.vallanix.soavb.foundation.view;

import static com.vallanix.soavb.Vehicle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallanix.soavb.TextBinder;
import com.vallanix.soavb.Vehicle;
import com.vallanix.soavb.foundation.provider.ViewBinderProviderInteger;
import com.vallanix.soavb.service.SoaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindViewHostsTest {
    /**
     * Static so that the nested host classes, whose createViewBinder takes no arguments, can reach
     * it.
     */
    private static SoaService service;
    /**
     * Holds binders in creation order. The frame test relies on index i matching the i-th frame it
     * constructs.
     */
    private static final List<TextBinder<Integer>> binders = new ArrayList<>();

    /** Each host's createViewBinder: a binder on a service whose value is 1. */
    private static TextBinder<Integer> newBinder() {
        // There is no set message name, so these binders only load and receive events.
        TextBinder<Integer> binder = new TextBinder<>(new ViewBinderProviderInteger.Builder().withService(service)
                .withGetMessageName(Vehicle.GET).withEventMessageName(Vehicle.EVENT).build());
        binders.add(binder);
        return binder;
    }

    private static void connect(String name) {
        Vehicle vehicle = new Vehicle(name);
        vehicle.values.putInt("value", 1);
        service = vehicle.connect();
        // Cleared after connecting, because the list is static and would otherwise still hold an
        // earlier test's binders.
        binders.clear();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so when show returns the fragment's view
        // exists and its binder has been created.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    public static class TextFragment extends AbstractBindViewFragment {
        @Override
        protected int acquireResourceId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void createViewBinder() {
            insertViewBinder(newBinder());
        }
    }

    @Test
    public void fragmentInflatesBindsAndPassesMessagesOn() {
        connect("Heater");
        TextFragment fragment = new TextFragment();
        show(fragment);
        TextBinder<Integer> binder = binders.get(0);
        // Waits for the initial get, value 1, to appear.
        await(() -> binder.updates == 1);
        // The binder was bound to the fragment's root view, which for simple_list_item_1 is the
        // TextView itself.
        assertSame(fragment.getView(), binder.text);
        // A message with the binder's event name reaches it through the host, and 8 replaces the
        // loaded 1.
        fragment.dispatchMessage(Vehicle.message(Vehicle.EVENT, 8));
        await(() -> binder.shown().equals("8"));
    }

    public static class TextFrame extends AbstractBindViewFramelayout {
        public TextFrame(Context context, AttributeSet attrs, int style, int style_res) {
            super(context, attrs, style, style_res);
        }

        public TextFrame(Context context, AttributeSet attrs, int style) {
            super(context, attrs, style);
        }

        public TextFrame(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextFrame(Context context) {
            super(context);
        }

        @Override
        protected int acquireResourceId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void createViewBinder() {
            insertViewBinder(newBinder());
        }
    }

    @Test
    public void frameLayoutInflatesAndBindsFromEachConstructor() {
        connect("Sunroof");
        Activity activity = activity();
        // Each of the four constructors must inflate and bind on its own. None of these frames is
        // attached to a window.
        List<TextFrame> frames = List.of(new TextFrame(activity), new TextFrame(activity, null),
                new TextFrame(activity, null, 0), new TextFrame(activity, null, 0, 0));
        // Every frame's binder is expected to load exactly once.
        await(() -> binders.stream().allMatch(it -> it.updates == 1));
        for (int i = 0; i < 4; i++) {
            // The frame's first child is the inflated TextView, which is the view its binder
            // found.
            assertSame(frames.get(i).getChildAt(0), binders.get(i).text);
        }
        // Dispatch is checked only through the last frame, the one built with the four-argument
        // constructor.
        frames.get(3).dispatchMessage(Vehicle.message(Vehicle.EVENT, 8));
        await(() -> binders.get(3).shown().equals("8"));
    }

    @Test
    public void dialogInflatesAndBindsInOnCreate() {
        connect("Blind");
        // Binding happens in onCreate, which show triggers, so binders stays empty until then.
        AbstractBindViewDialog dialog = new AbstractBindViewDialog(activity()) {
            @Override
            protected int acquireResourceId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected void createViewBinder() {
                insertViewBinder(newBinder());
            }
        };
        dialog.show();
        TextBinder<Integer> binder = binders.get(0);
        await(() -> binder.updates == 1);
        // The dialog's findViewById searches its content view, where the inflated TextView sits.
        assertSame(dialog.findViewById(android.R.id.text1), binder.text);
        dialog.dispatchMessage(Vehicle.message(Vehicle.EVENT, 8));
        await(() -> binder.shown().equals("8"));
    }

    public static class PlainThemeFragment extends ThemeFragment {
        /**
         * Keeps the view passed to initializeView so it can be compared with getView().
         */
        View initialized;

        @Override
        public int acquireResourceId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initializeView(View view) {
            initialized = view;
        }
    }

    @Test
    public void themeFragmentHandsItsViewToInitializeView() {
        PlainThemeFragment fragment = new PlainThemeFragment();
        show(fragment);
        assertSame(fragment.getView(), fragment.initialized);
        // The id check confirms that the view handed over is the inflated simple_list_item_1
        // TextView itself.
        assertEquals(android.R.id.text1, fragment.initialized.getId());
    }
}
