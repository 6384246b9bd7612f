/*
 * Robolectric tests that drive WifiService through its own setters and through the system Wi-Fi
 * broadcasts, then check what its binder callbacks and the device-service log received. create()
 * rebuilds the service on each test's fresh application, listen() registers callbacks that append
 * "TYPE=value" to heard, and broadcast() delivers an intent before returning, so each test can
 * assert on heard in arrival order.
 */
package com.vallanix.soavb.service.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.vallanix.soavb.contract.IBTViewBinder;
import com.vallanix.soavb.service.bluetooth.BTCallbackModel;
import com.vallanix.soavb.service.bluetooth.BT_CALLBACK_TYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {
    private WifiService wifi;
    /**
     * Filled by the callbacks in the order they fire; JUnit makes a new test object per test, so
     * it starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The reflection below names the private static field by string, so renaming that field in
     * WifiService makes every test fail here.
     */
    @Before
    public void create() {
        // Each test's application is new: so is the service that registers on it.
        ReflectionHelpers.setStaticField(WifiService.class, "_wifi_service", null);
        wifi = WifiService.INSTANCE(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers one callback per given type, all under one binder, and returns that binder so a
     * test can drop them all with a single removeCallback; a type given twice registers the same
     * pair twice.
     */
    private IBTViewBinder listen(BT_CALLBACK_TYPE... types) {
        // Does nothing itself; it only serves as the key the callbacks are registered and removed
        // under.
        IBTViewBinder binder = view -> { };
        for (BT_CALLBACK_TYPE type : types) {
            // For WIFI_STATUS with value 2 this records "WIFI_STATUS=2", so every entry shows
            // which callback produced it.
            wifi.registerBinderCallback(new BTCallbackModel<>(type, binder, value -> heard.add(type + "=" + value)));
        }
        return binder;
    }

    private static void broadcast(String action, String extra, Object value) {
        Intent intent = new Intent(action);
        // An Integer is unboxed so the int overload of putExtra is used; any other non-null value
        // is cast to NetworkInfo, and a null value sends the intent with no extra at all.
        if (value instanceof Integer) {
            intent.putExtra(extra, (int) (Integer) value);
        } else if (value != null) {
            intent.putExtra(extra, (NetworkInfo) value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is queued on the main looper; idling it runs the receiver now, so each
        // broadcast's callbacks land in heard before the next is sent.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void turnsWifiOffAndOnDisconnectsAndSwitchesTheTBoxData() {
        // Each setter must report success, and both the flag and the WifiManager state constant
        // must follow it.
        assertTrue(wifi.setWifiEnabled(false));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        assertTrue(wifi.setWifiEnabled(true));
        assertTrue(WifiService.INSTANCE().isWifiEnabled());
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
        // Only checked not to throw.
        wifi.disconnectWifi();

        // The device-service stub only logs, so its first entry must show the TBoxDevice data
        // switch set to 0; index 0 holds only while none of the calls above log under that tag.
        wifi.setSignalEnabled(false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AAOP_DeviceServiceManager");
        assertEquals("setDeviceFuncUniversalInterface(TBoxDevice, setDataSwitch, Bundle[{DataSwitch=0}])", logs.get(0).msg);
    }

    @Test
    public void binderCallbacksReceiveTheStateBroadcasts() {
        listen(BT_CALLBACK_TYPE.WIFI_STATUS, BT_CALLBACK_TYPE.NETWORK_STATUS, BT_CALLBACK_TYPE.CONNECT_ACCESS_POINTS_ERROR);
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING);
        // A connected, available network of type 1, which is ConnectivityManager.TYPE_WIFI, with
        // subtype 0.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, network);
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        // One entry per broadcast in broadcast order: WIFI_STATE_ENABLING arrives as 2, the
        // NetworkInfo as itself (compared through toString) and ERROR_AUTHENTICATING as 1.
        assertEquals(List.of("WIFI_STATUS=2", "NETWORK_STATUS=" + network, "CONNECT_ACCESS_POINTS_ERROR=1"), heard);
    }

    @Test
    public void aPairIsKeptOnceRemovedBindersHearNothingAndNoErrorCallsNothing() {
        IBTViewBinder binder = listen(BT_CALLBACK_TYPE.WIFI_STATUS, BT_CALLBACK_TYPE.WIFI_STATUS,
                BT_CALLBACK_TYPE.CONNECT_ACCESS_POINTS_ERROR);
        // A supplicant broadcast with no error extra must add nothing.
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, null, null);
        // WIFI_STATE_ENABLED arrives as 3 and is heard once despite WIFI_STATUS being registered
        // twice under the same binder.
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        // Drops all three registrations, so the DISABLED broadcast below adds nothing.
        wifi.removeCallback(binder);
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        assertEquals(List.of("WIFI_STATUS=3"), heard);
    }
}
