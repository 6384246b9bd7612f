// Stand-in for the head unit's Bluetooth SDK: the states its presenters report.
package com.vallanix.bpresenter.bluetooth.constants;

public class BusinessConstants {
    public enum ConnectionStatus {
        SUCCESSED,
        CONNECTING,
        FAILED,
        PAIR_FAILED,
        DISCONNECTED,
    }

    public enum BTStateType {
        OFF,
        ON,
    }

    public enum SyncState {
        IDLE,
    }
}
