/*
 * Records how a binder is driven. Value updates are written to a TextView and counted, and bundle
 * updates are kept in order. A thread check is made on every update, but it is only reported when
 * shown() is called. The text field must be set by _bind_view before any value update arrives, or
 * setText would throw a NullPointerException.
 */
package com.vallanix.soavb;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vallanix.soavb.contract.IViewBinderProvider;
import com.vallanix.soavb.foundation.binder.AbstractViewBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an app's binder that shows its value in the TextView android.R.id.text1 and keeps the
 * bundles it is given; an update off the main thread fails the test when it is read.
 */
public class TextBinder<T> extends AbstractViewBinder<T> {
    public TextView text;
    public final List<Bundle> bundles = new CopyOnWriteArrayList<>();
    public int updates;
    /**
     * This flag is sticky: once any update runs on a thread other than the main looper's, it stays
     * true, so a later main-thread update cannot hide the earlier one.
     */
    private boolean _off_main_thread;

    public TextBinder(IViewBinderProvider<T> provider) {
        super(provider);
    }

    @Override
    protected void _bind_view(View view) {
        text = view.findViewById(android.R.id.text1);
    }

    @Override
    protected void _update_ui(T value) {
        _off_main_thread |= Looper.myLooper() != Looper.getMainLooper();
        updates++;
        text.setText(String.valueOf(value));
    }

    @Override
    protected void _update_ui(Bundle param) {
        _off_main_thread |= Looper.myLooper() != Looper.getMainLooper();
        bundles.add(param);
    }

    /**
     * The check is made here, on the test's own thread, so an update on the wrong thread fails the
     * test at the point where it reads the shown text.
     */
    public String shown() {
        if (_off_main_thread) {
            throw new AssertionError("UI updated off the main thread");
        }
        return text.getText().toString();
    }

    /**
     * Exposes the protected _set_value so tests can start a set.
     */
    public void set(T value) {
        _set_value(value);
    }
}
