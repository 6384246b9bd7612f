// Stand-in for the head unit's Bluetooth SDK: a device bean with its address and state.
package com.vallanix.common.bluetooth.bean;

public class BluetoothDevice {
    private String _address;
    private int _state;

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        _address = address;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }
}
