/*
 * Drives CarPlayService through its public calls and its status broadcast, recording in heard
 * every connected flag passed to the listener. Each test resets the singleton so that the listener
 * and broadcast registration belong to that test's application. Effects on other components are
 * read back from log tags, since the calls they receive are logged there.
 */
package com.vallanix.soavb.service;

import static com.vallanix.soavb.Vehicle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vallanix.carplay.proxy.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CarPlayServiceTest {
    private CarPlayService carplay;
    /**
     * Written from whatever thread the service notifies on, hence the copy-on-write list.
     */
    private final List<Boolean> heard = new CopyOnWriteArrayList<>();

    @Before
    public void build() {
        // Each test's application is new: so is the service that registers on it.
        ReflectionHelpers.setStaticField(CarPlayService.class, "_instance", null);
        CarPlayService.Build(RuntimeEnvironment.getApplication());
        carplay = CarPlayService.INSTANCE();
        carplay.addCarPlayListener(heard::add);
    }

    private static String logs(String tag) {
        // Joins every message for the tag with a trailing semicolon, so messages a and b read a;b;
        // and a tag with no logs gives the empty string.
        return ShadowLog.getLogsForTag(tag).stream().map(it -> it.msg).reduce("", (a, b) -> a + b + ";");
    }

    @Test
    public void connectAndDisconnectAPhone() {
        carplay.connectCarPlay("AA:01");
        await(() -> heard.size() == 1);
        assertTrue(carplay.isCarplayConnected());
        assertEquals("AA:01", carplay.getCarPlayAddress());
        List<Device> devices = carplay.getCarPlayDevices();
        // Only the last device in the list is checked for the CONNECTED status.
        assertEquals(Device.Status.CONNECTED, devices.get(devices.size() - 1).getStatus());
        // Advances 16 seconds of main-looper time, past the point at which the timeout test sees
        // the timeout fire. A pending timeout would add a false to heard and break the list check
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        carplay.disconnectCarPlay();
        await(() -> heard.size() == 2);
        assertEquals(List.of(true, false), heard);
        assertFalse(carplay.isCarplayConnected());
        // Disconnecting clears the address to the empty string, not to null.
        assertEquals("", carplay.getCarPlayAddress());
        assertTrue(carplay.getCarPlayDevices().stream().noneMatch(it -> it.getStatus() == Device.Status.CONNECTED));

        carplay.connectWirelessCarPlay();
        assertTrue(logs("CarPlayProxy").endsWith("startWiredCarPlay();"));
    }

    @Test
    public void startCarPlayAppSwitchesToTheCarPlayViewOnlyWhileASessionIsActive() {
        carplay.startCarPlayApp();
        // With no active session, nothing at all is logged under the switch manager's tag.
        assertEquals("", logs("SrcMngSwitchManager"));
        carplay.connectCarPlay("AA:02");
        await(() -> heard.size() == 1);
        carplay.startCarPlayApp();
        // Once connected, exactly one switch request is logged, with both numeric arguments zero.
        assertEquals("requestSwitchApp(com.vallanix.carplay.view, 0, 0);", logs("SrcMngSwitchManager"));
        carplay.disconnectCarPlay();
        await(() -> heard.size() == 2);
    }

    @Test
    public void aConnectWithoutStatusTimesOutAfter16Seconds() {
        // A null address still reaches the proxy, but no status broadcast follows, so only the
        // timeout can end the attempt.
        carplay.connectCarPlay(null);
        await(() -> logs("CarPlayProxy").contains("carPlayConnect(null)"));
        // Main-looper time stands still between idleFor calls. Advancing 15999 ms and then 1 ms
        // shows the timeout fires at exactly 16000 ms and reports false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15999));
        assertEquals(List.of(), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(false), heard);
    }

    @Test
    public void aStatusOtherThanConnectedCarPlayLeavesItDisconnected() {
        Intent intent = new Intent(CarPlayService.ACTION_CAR_PLAY_STATUS);
        intent.putExtra(CarPlayService.EXTRA_STATUS, "connected");
        // The status is connected, but the source is HICAR, so the service is expected to report
        // disconnected and keep the address unused.
        intent.putExtra(CarPlayService.EXTRA_SOURCE_DEF, "HICAR");
        intent.putExtra(CarPlayService.EXTRA_CONNECT_MACADDRESS, "AA:03");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        await(() -> !heard.isEmpty());
        assertEquals(List.of(false), heard);
        assertFalse(carplay.isCarplayConnected());
    }
}
