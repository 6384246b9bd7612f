// Stand-in for the head unit's Bluetooth SDK: the settings presenter; logs what it is asked to do.
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.util.Log;

import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract;

public class SettingsPresenter extends BasePresenter<ISettingsContract.ISettingsView> implements ISettingsContract.ISettingsPresenter {
    public SettingsPresenter(Context context) {
        super(context);
    }

    public void connectDevice(String address) {
        Log.i(TAG, "connectDevice(" + address + ")");
    }

    public void setBluetoothAutoReconnectEnable(boolean enable) {
        Log.i(TAG, "setBluetoothAutoReconnectEnable(" + enable + ")");
    }
}
