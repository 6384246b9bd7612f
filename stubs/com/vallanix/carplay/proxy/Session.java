// Stand-in for the head unit's CarPlay service SDK: an open CarPlay session with one phone.
package com.vallanix.carplay.proxy;

public class Session {
    private final Device _device;

    Session(Device device) {
        _device = device;
    }

    public String getMacAddress() {
        return _device.getMacAddress();
    }

    public String getMobileName() {
        return _device.getMobileName();
    }

    public Device.Status getStatus() {
        return Device.Status.CONNECTED;
    }
}
