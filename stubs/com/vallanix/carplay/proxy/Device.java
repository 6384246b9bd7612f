// Stand-in for the head unit's CarPlay service SDK: a phone known to the CarPlay service.
package com.vallanix.carplay.proxy;

public class Device {
    public enum Status {
        DISCONNECTED,
        CONNECTED,
    }

    private String _mac_address;
    private String _mobile_name;
    private Status _status = Status.DISCONNECTED;

    public String getMacAddress() {
        return _mac_address;
    }

    public void setMacAddress(String mac_address) {
        _mac_address = mac_address;
    }

    public String getMobileName() {
        return _mobile_name;
    }

    public Status getStatus() {
        return _status;
    }

    public void setStatus(Status status) {
        _status = status;
    }
}
