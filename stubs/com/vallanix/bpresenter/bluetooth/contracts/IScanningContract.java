// Stand-in for the head unit's Bluetooth SDK: the scanning view and its presenter type.
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;

import java.util.List;

public interface IScanningContract {
    interface IScanningPresenter {
    }

    interface IScanningView {
        void setPresenter(IScanningPresenter presenter);

        void removePresenter(IScanningPresenter presenter);

        void showScanning();

        void showScanFinished();

        void updateFoundedDevices(List<BluetoothDevice> deviceList);

        void showDevicesNotFindMsg();

        void hideDevicesNotFindMsg();

        void showPairingView();

        void showPairFailedMsg(String pairedDeviceAddress);

        void showConnectingView();

        void hideConnectingView();

        void updateConnectionStatus(BusinessConstants.ConnectionStatus statusType, String address);

        void showSelectReplaceDeviceView(String address1, String[] address2, String[] name);
    }
}
