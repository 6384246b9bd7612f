/*
 * Checks how BluetoothService turns calls on the paired, scanning and settings presenters' views
 * into typed callbacks for AbstractBTViewBinder subclasses. It also covers the adapter switch,
 * receiver registration, teardown, and connects held back while HICAR is connected. Recorder keeps
 * a list per registered callback type so a whole map can be compared at once. Presenter calls are
 * delivered synchronously, so assertions follow them directly; only the broadcast needs the main
 * looper idled.
 */
package com.vallanix.soavb.service.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IPairedContract;
import com.vallanix.bpresenter.bluetooth.contracts.IScanningContract;
import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;
import com.vallanix.phonelinkproxy.PhoneLinkConstants;
import com.vallanix.phonelinkproxy.PhoneLinkData;
import com.vallanix.phonelinkproxy.PhoneLinkProxy;
import com.vallanix.soavb.foundation.binder.AbstractBTViewBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private BluetoothService service;

    /** An app's binder that keeps what each callback type it registers for hears. */
    static class Recorder extends AbstractBTViewBinder {
        /**
         * Map equality compares entries, so the expected map must hold a list, empty or not, for
         * every type that was registered.
         */
        final Map<BT_CALLBACK_TYPE, List<Object>> heard = new EnumMap<>(BT_CALLBACK_TYPE.class);

        void listen(BT_CALLBACK_TYPE... types) {
            for (BT_CALLBACK_TYPE type : types) {
                heard.put(type, new ArrayList<>());
                // The lambda looks the list up in heard when it is called. A second listen on the
                // same type therefore puts a new list in place, and both registrations would add
                // to that new list.
                registerCallBack(type, value -> heard.get(type).add(value));
            }
        }

        @Override
        public void bindView(View view) {
        }
    }

    @Before
    public void build() {
        BluetoothService.Build(RuntimeEnvironment.getApplication());
        service = BluetoothService.INSTANCE();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns null when nothing was logged under the tag, and otherwise the most recent
        // message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void presenterViewUpdatesReachTheCallbacksOfTheirType() {
        Recorder binder = new Recorder();
        // Every callback type gets a list, so types that receive nothing must stay empty for the
        // map comparison to pass.
        binder.listen(BT_CALLBACK_TYPE.values());
        List<BluetoothDevice> paired = new ArrayList<>();
        List<BluetoothDevice> found = new ArrayList<>();
        IPairedContract.IPairedView paired_view = service.getPairedPresenter().getView();
        paired_view.updatePairedDevices(paired);
        paired_view.showBTName("car");
        IScanningContract.IScanningView scanning_view = service.getScanningPresenter().getView();
        scanning_view.showScanning();
        scanning_view.updateFoundedDevices(found);
        scanning_view.showScanFinished();
        ISettingsContract.ISettingsView settings_view = service.getSettingsPresenter().getView();
        settings_view.updateBluetoothStateChanged(BusinessConstants.BTStateType.ON);
        settings_view.updateLocalBluetoothName("head unit");
        settings_view.updateActiveDeviceChanged("AA", "phone", false);

        // The service keeps the same list instance it was handed, not a copy.
        assertSame(paired, service.getPairedDevices());
        Map<BT_CALLBACK_TYPE, List<Object>> expected = new EnumMap<>(BT_CALLBACK_TYPE.class);
        for (BT_CALLBACK_TYPE type : BT_CALLBACK_TYPE.values()) {
            expected.put(type, new ArrayList<>());
        }
        expected.get(BT_CALLBACK_TYPE.UPDATE_PAIRED_DEVICES).add(paired);
        expected.get(BT_CALLBACK_TYPE.SHOW_BT_NAME).add("car");
        // The calls without arguments, showScanning and showScanFinished, deliver null to their
        // callbacks.
        expected.get(BT_CALLBACK_TYPE.SHOW_SCANNING).add(null);
        expected.get(BT_CALLBACK_TYPE.UPDATE_FOUNDED_DEVICES).add(found);
        expected.get(BT_CALLBACK_TYPE.SHOW_SCAN_FINISH).add(null);
        expected.get(BT_CALLBACK_TYPE.UPDATE_BLUETOOTH_STATE_CHANGE).add(BusinessConstants.BTStateType.ON);
        expected.get(BT_CALLBACK_TYPE.UPDATE_LOCAL_BLUETOOTH_NAME).add("head unit");
        // updateActiveDeviceChanged passes only its first argument, the address, on to the
        // callback.
        expected.get(BT_CALLBACK_TYPE.UPDATE_ACTIVIE_DEVICE_CHANGE).add("AA");
        assertEquals(expected, binder.heard);
    }

    @Test
    public void connectionStatusMapsToTheSameStatesOnBothViews() {
        Recorder binder = new Recorder();
        // Each view's updateConnectionStatus feeds one of these two types. The assertion below
        // expects five devices per list, one per status, so neither view feeds both.
        binder.listen(BT_CALLBACK_TYPE.P_UPDATE_CONNNECTIONS_STATUS, BT_CALLBACK_TYPE.UPDATE_CONNNECTIONS_STATUS);
        for (BusinessConstants.ConnectionStatus status : BusinessConstants.ConnectionStatus.values()) {
            // The status name is passed as the address, so each recorded device shows which status
            // produced it.
            service.getPairedPresenter().getView().updateConnectionStatus(status, status.name(), 0);
            service.getScanningPresenter().getView().updateConnectionStatus(status, status.name());
        }
        for (List<Object> devices : binder.heard.values()) {
            StringBuilder states = new StringBuilder();
            for (Object it : devices) {
                BluetoothDevice device = (BluetoothDevice) it;
                states.append(device.getAddress()).append('=').append(device.getState()).append(' ');
            }
            // Both views map every status to the same state, and FAILED and PAIR_FAILED share a
            // state.
            assertEquals("SUCCESSED=2 CONNECTING=1 FAILED=130 PAIR_FAILED=130 DISCONNECTED=110 ", states.toString());
        }
    }

    @Test
    public void aRepeatedRegistrationFiresOnceAndRemoveCallbackStopsIt() {
        Recorder binder = new Recorder();
        binder.listen(BT_CALLBACK_TYPE.SHOW_BT_NAME);
        // Both registrations add to the list put in place by this second call, so a single car
        // entry shows that a repeated registration fires once.
        binder.listen(BT_CALLBACK_TYPE.SHOW_BT_NAME);
        service.getPairedPresenter().getView().showBTName("car");
        // removeCallback takes the whole binder, so bus is never heard.
        service.removeCallback(binder);
        service.getPairedPresenter().getView().showBTName("bus");
        assertEquals(List.of("car"), binder.heard.get(BT_CALLBACK_TYPE.SHOW_BT_NAME));
    }

    @Test
    public void adapterSwitchReceiverAndDestroy() {
        // isEnable reflects the switch straight away.
        service.setBluetoothEnable(true);
        assertTrue(service.isEnable());
        service.setBluetoothEnable(false);
        assertFalse(service.isEnable());

        List<String> received = new ArrayList<>();
        service.registerReceiver(new IntentFilter("bt.test"), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("bt.test"));
        // Broadcast receivers run on the main looper, so it is idled before the received actions
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("bt.test"), received);

        Recorder binder = new Recorder();
        binder.listen(BT_CALLBACK_TYPE.SHOW_BT_NAME);
        // The view is captured before destory so it can still be called after the presenters drop
        // it.
        IPairedContract.IPairedView paired_view = service.getPairedPresenter().getView();
        service.destory();
        assertNull(service.getPairedPresenter().getView());
        assertNull(service.getScanningPresenter().getView());
        assertNull(service.getSettingsPresenter().getView());
        // After destory, a call on the old view reaches no callback, so the list stays empty.
        paired_view.showBTName("car");
        assertEquals(List.of(), binder.heard.get(BT_CALLBACK_TYPE.SHOW_BT_NAME));
    }

    @Test
    public void connectDeviceIsHeldBackWhileHiCarIsConnected() {
        // The SourceDef value under which PhoneLinkProxy keeps HICAR's connection data.
        int hicar = PhoneLinkConstants.SourceDef.HICAR.value();
        service.connectDevice("AA");
        assertEquals("connectDevice(AA)", lastLog("SettingsPresenter"));

        // Marking HICAR as connected makes the service turn auto-reconnect off on the settings
        // presenter immediately.
        PhoneLinkProxy.getInstance().setPhoneLinkData(hicar, new PhoneLinkData(true));
        assertEquals("setBluetoothAutoReconnectEnable(false)", lastLog("SettingsPresenter"));
        service.connectDevice("BB");
        // The last log line is unchanged, so connectDevice(BB) never reached the presenter while
        // HICAR was connected.
        assertEquals("setBluetoothAutoReconnectEnable(false)", lastLog("SettingsPresenter"));

        PhoneLinkProxy.getInstance().setPhoneLinkData(hicar, new PhoneLinkData(false));
        // Clearing the flag turns auto-reconnect back on, and connects pass through again.
        assertEquals("setBluetoothAutoReconnectEnable(true)", lastLog("SettingsPresenter"));
        service.connectDevice("CC");
        assertEquals("connectDevice(CC)", lastLog("SettingsPresenter"));
    }
}
