/*
 * Checks that FragmentEntry.acquireView picks a builder by carType and keeps its result. The N60
 * builder returns a new Fragment on every call, so getting the same fragment twice shows the
 * result is cached. The N61 builder returns a shared constant, which shows the builder's own
 * result is the one passed back.
 */
package com.vallanix.soavb.foundation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentEntryTest {
    private static final Fragment N61 = new Fragment();
    private static final Fragment N60 = new Fragment();

    private static FragmentEntry entry(int car_type) {
        return new FragmentEntry() {
            @Override
            public int carType() {
                return car_type;
            }

            @Override
            public Fragment buildN61() {
                return N61;
            }

            @Override
            public Fragment buildN60() {
                // Returns a fresh instance on every call, so the assertSame below can only pass if
                // acquireView keeps the first result.
                return new Fragment();
            }
        };
    }

    @Test
    public void buildsTheFragmentOfItsCarTypeOnce() {
        FragmentEntry entry = entry(FragmentEntry.CAR_TYPE_N60);
        Fragment fragment = entry.acquireView();
        assertNotNull(fragment);
        assertSame(fragment, entry.acquireView());
        assertSame(N61, entry(FragmentEntry.CAR_TYPE_N61).acquireView());
        // A car type that matches neither constant is expected to yield null rather than either
        // fragment.
        assertNull(entry(2).acquireView());
    }
}
