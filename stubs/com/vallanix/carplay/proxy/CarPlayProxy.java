// Stand-in for the head unit's CarPlay service SDK: keeps the phones it is asked to connect, opens
// and closes their sessions and sends the status broadcast the real service sends.
package com.vallanix.carplay.proxy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CarPlayProxy {
    private static final String TAG = CarPlayProxy.class.getSimpleName();
    private static final CarPlayProxy _instance = new CarPlayProxy();

    public interface IServiceConnectListener {
        void onServiceConnected();

        void onServiceDisConnected();
    }

    private Context _context;
    private final List<ICarPlayCallback> _callbacks = new ArrayList<>();
    private final List<Device> _active_devices = new ArrayList<>();
    private final List<Device> _history_devices = new ArrayList<>();
    private final List<Session> _sessions = new ArrayList<>();

    public static CarPlayProxy getInstance() {
        return _instance;
    }

    public synchronized void bindServiceAddListener(Context context, IServiceConnectListener listener) {
        Log.i(TAG, "bindServiceAddListener(" + context + ")");
        _context = context;
        listener.onServiceConnected();
    }

    public synchronized void registerCallback(ICarPlayCallback callback) {
        Log.i(TAG, "registerCallback(" + callback + ")");
        _callbacks.add(callback);
    }

    public synchronized int carPlayConnect(Device device) {
        String mac_address = device == null ? null : device.getMacAddress();
        Log.i(TAG, "carPlayConnect(" + mac_address + ")");
        if (mac_address == null) {
            return -1;
        }
        _keep(_active_devices, device);
        _keep(_history_devices, device);
        _sessions.add(new Session(device));
        _send_status("connected", mac_address);
        return 0;
    }

    public synchronized int carPlayDisconnect(Device device) {
        String mac_address = device == null ? null : device.getMacAddress();
        Log.i(TAG, "carPlayDisconnect(" + mac_address + ")");
        if (mac_address == null) {
            return -1;
        }
        _sessions.removeIf(it -> mac_address.equalsIgnoreCase(it.getMacAddress()));
        _send_status("disconnected", mac_address);
        return 0;
    }

    public synchronized List<Session> getActiveSessions() {
        return new ArrayList<>(_sessions);
    }

    /**
     * Like the service across its binder, hands out copies, so a caller's changes stay its own.
     */
    public synchronized List<Device> getActiveDevices() {
        return _copy(_active_devices);
    }

    public synchronized List<Device> getHistoryDevices() {
        return _copy(_history_devices);
    }

    public void startWiredCarPlay() {
        Log.i(TAG, "startWiredCarPlay()");
    }

    private static void _keep(List<Device> devices, Device device) {
        devices.removeIf(it -> device.getMacAddress().equalsIgnoreCase(it.getMacAddress()));
        devices.add(device);
    }

    private static List<Device> _copy(List<Device> devices) {
        List<Device> copies = new ArrayList<>();
        for (Device device : devices) {
            Device copy = new Device();
            copy.setMacAddress(device.getMacAddress());
            copy.setStatus(device.getStatus());
            copies.add(copy);
        }
        return copies;
    }

    private void _send_status(String status, String mac_address) {
        Intent intent = new Intent("com.vallanix.carplay.carplay_status");
        intent.putExtra("status", status);
        intent.putExtra("SourceDef", "CARPLAY");
        intent.putExtra("macAddress", mac_address);
        _context.sendBroadcast(intent);
    }
}
