// Stand-in for the head unit's phone link service: keeps the listeners and the last data of each
// source; setPhoneLinkData plays a phone linking or unlinking.
package com.vallanix.phonelinkproxy;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneLinkProxy {
    private static final String TAG = PhoneLinkProxy.class.getSimpleName();
    private static final PhoneLinkProxy _instance = new PhoneLinkProxy();

    public interface ServiceConnectListener {
        void onServiceConnected();

        void onServiceDisConnected();
    }

    private final Map<Integer, List<OnPhoneLinkDataListener>> _listeners = new HashMap<>();
    private final Map<Integer, PhoneLinkData> _data = new HashMap<>();

    public static PhoneLinkProxy getInstance() {
        return _instance;
    }

    public void bindServiceAddListener(Context context, ServiceConnectListener listener) {
        Log.i(TAG, "bindServiceAddListener(" + context + ")");
        listener.onServiceConnected();
    }

    public synchronized void registerPhoneLinkDataListener(int source, OnPhoneLinkDataListener listener) {
        Log.i(TAG, "registerPhoneLinkDataListener(" + source + ", " + listener + ")");
        _listeners.computeIfAbsent(source, key -> new ArrayList<>()).add(listener);
    }

    public synchronized PhoneLinkData getPhoneLinkData(int source) {
        Log.i(TAG, "getPhoneLinkData(" + source + ")");
        return _data.getOrDefault(source, new PhoneLinkData(false));
    }

    /**
     * Phone side: a phone links or unlinks on the source; its listeners hear the data.
     */
    public synchronized void setPhoneLinkData(int source, PhoneLinkData data) {
        Log.i(TAG, "setPhoneLinkData(" + source + ", " + data.isConnection() + ")");
        _data.put(source, data);
        for (OnPhoneLinkDataListener listener : _listeners.getOrDefault(source, new ArrayList<>())) {
            try {
                listener.onPhoneLinkData(source, data);
            } catch (RemoteException e) {
                Log.w(TAG, "onPhoneLinkData() raise exception: " + e);
            }
        }
    }
}
