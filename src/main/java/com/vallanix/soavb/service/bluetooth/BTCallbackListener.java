/*
 * Single-method callback that hands one value of type T to its receiver.
 */
package com.vallanix.soavb.service.bluetooth;

public interface BTCallbackListener<T> {
    void onCallback(T value);
}
