/*
 * Supplies one binder's service and name, its optional get, set and event message ids, and how to
 * read, write, compare and store its typed value; AbstractViewBinder skips a get or set whose id
 * is absent.
 */
package com.vallanix.soavb.contract;

import android.os.Bundle;

import com.vallanix.soavb.service.SoaService;

import java.util.Optional;

public interface IViewBinderProvider<T> {

    SoaService getService();

    String getServiceName();

    Optional<String> getMessageG();

    Optional<String> getMessageP();

    Optional<String> getMessageE();

    Optional<Bundle> getBundle();

    Optional<T> getBundleValue(Bundle bundle);

    Bundle putBundleValue(Bundle bundle, T value);

    boolean needCompare();

    boolean isSupported(String message);

    String getValueKey();
    boolean needReset();
    boolean needRebound();

    T getValue();
    void putValue(T value);
    T getResetValue();
    int getResetDelay();

}
