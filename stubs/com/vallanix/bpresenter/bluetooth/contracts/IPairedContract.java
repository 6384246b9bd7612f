// Stand-in for the head unit's Bluetooth SDK: the paired devices view and its presenter type.
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;

import java.util.List;

public interface IPairedContract {
    interface IPairedPresenter {
    }

    interface IPairedView {
        void setPresenter(IPairedPresenter presenter);

        void removePresenter(IPairedPresenter presenter);

        void showNoPairedDeviceMsg();

        void hideNoPairedDeviceMsg();

        void showPairFailedMsg(String pairedDeviceAddress);

        void updateConnectionStatus(BusinessConstants.ConnectionStatus statusType, String address, int connType);

        void updatePairedDevices(List<BluetoothDevice> deviceList);

        void showBTName(String name);

        void showConnectingView(String address, int connType);

        void hideConnectingView(String address, int connType);

        void onActiveDeviceStateChanged(int deviceType);

        void showSelectReplaceDeviceView(String address1, String[] address2, String[] name);
    }
}
