// Stand-in for the head unit's Bluetooth SDK: the settings view and its presenter type.
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.RingtoneInfo;

import java.util.List;

public interface ISettingsContract {
    interface ISettingsPresenter {
    }

    interface ISettingsView {
        void setPresenter(ISettingsPresenter presenter);

        void removePresenter(ISettingsPresenter presenter);

        void updateBluetoothStateChanged(BusinessConstants.BTStateType stateType);

        void updateLocalBluetoothName(String bluetoothName);

        void updatePinCode(String pinCode);

        void updateLocalBluetoothDiscoverable(boolean isDiscoverable);

        void updateAutoDownloadContact(boolean enable);

        void updateAutoAnswer(boolean enable);

        void updatePrivateAnswerCall(boolean enable);

        void updateContactsSyncState(BusinessConstants.SyncState syncState);

        void updateServiceConnectState(boolean isConnect);

        void updateRingtoneInfos(List<RingtoneInfo> ringtoneInfos);

        void updataCurRingtonePosition(int position);

        void updateAutoReconnect(boolean enable);

        void updateThreePartyCallEnable(boolean enabled);

        void updateTwinConnectEnable(boolean enable);

        void updateActiveDeviceChanged(String address, String type, boolean isMulti);

        void notifyRingStop();
    }
}
