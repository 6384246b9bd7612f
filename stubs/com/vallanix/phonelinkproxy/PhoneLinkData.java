// Stand-in for the head unit's phone link SDK: the state of one phone link.
package com.vallanix.phonelinkproxy;

public class PhoneLinkData {
    private final boolean _connection;

    public PhoneLinkData(boolean connection) {
        _connection = connection;
    }

    public boolean isConnection() {
        return _connection;
    }
}
