/*
 * Forwards Wi-Fi broadcasts to registered listeners and passes other calls straight to
 * WifiManager. The constructor registers a receiver for supplicant, network and Wi-Fi state
 * actions. Each broadcast is mapped to a callback type and handed to doCallback, which calls the
 * non-null listeners stored for that type. The listener list is shared state: registration,
 * delivery and removal all lock it, so they never interleave. INSTANCE(Context) must run before
 * INSTANCE(), which otherwise throws.
 */
package com.vallanix.soavb.service.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.vallanix.proxy.deviceservice.AAOP_DeviceServiceManager;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IBTViewBinder;
import com.vallanix.soavb.service.bluetooth.BTCallbackModel;
import com.vallanix.soavb.service.bluetooth.BT_CALLBACK_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager and keeps listeners registered per binder and callback type; one shared
 * instance comes from INSTANCE(Context), and INSTANCE() after that.
 */
public class WifiService {
	private static final String TAG = WifiService.class.getSimpleName();
	/**
	 * Assigned once, under the class lock, by INSTANCE(Context).
	 */
	private static WifiService _wifi_service = null;
	/**
	 * Holds at most one entry per binder-and-type pair, which registerBinderCallback enforces.
	 */
	private final List<BTCallbackModel<?>> _bt_callback_list = new ArrayList<>();
	private boolean mStarted;
	private Context _context;
	private final WifiManager mWifiManager;


	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static synchronized WifiService INSTANCE(Context context) {
		if (_wifi_service == null) {
			_wifi_service = new WifiService(context);
		}
		return _wifi_service;
	}

	public static WifiService INSTANCE() {
		if (_wifi_service == null) {
			throw new RuntimeException(String.format("must call %s.INSTANCE(Context) first.", WifiService.class.getSimpleName()));
		}
		return _wifi_service;
	}

	private WifiService(Context context){
		_context = context;
		mWifiManager = _context.getSystemService(WifiManager.class);
		_init();
	}

	public boolean isScaning() {
		return mStarted;
	}

	/**
	 * Called from the constructor, after field initializers have run, so _wifi_receiver is already
	 * non-null here and broadcasts flow as soon as the instance exists.
	 */
	private void _init() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		_context.registerReceiver(_wifi_receiver, intentFilter);

	}

	private final BroadcastReceiver _wifi_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// WIFI_STATE_UNKNOWN is reported when the broadcast carries no state extra.
				doCallback(BT_CALLBACK_TYPE.WIFI_STATUS, intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				doCallback(BT_CALLBACK_TYPE.NETWORK_STATUS, intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
			} else if (intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
				// The only other registered action is the supplicant change, and it is forwarded
				// only when it carries an error extra; the default 0 is never read because
				// hasExtra was checked first.
				doCallback(BT_CALLBACK_TYPE.CONNECT_ACCESS_POINTS_ERROR, intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
			}
		}
	};


	// Switches the T-Box data connection on or off through the device service.
	public void setSignalEnabled(boolean enabled) {
		Bundle bundle = new Bundle();
		bundle.putInt("DataSwitch", enabled ? 1 : 0);
		AAOP_DeviceServiceManager.getInstance().setDeviceFuncUniversalInterface("TBoxDevice", "setDataSwitch", bundle);

		Log.d(TAG, "setSignalEnabled---" + enabled);
	}


	public boolean isWifiEnabled() {

		return mWifiManager.isWifiEnabled();
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}


	public boolean setWifiEnabled(boolean enabled) {
		AAOP_LogUtils.i(TAG, "enabled = " + enabled);
		// Returns WifiManager's own result for whether the request was accepted.
		return mWifiManager.setWifiEnabled(enabled);
	}

	public void disconnectWifi() {
		mWifiManager.disconnect();
	}


	/**
	 * Duplicates are matched by binder identity and type, so a second registration with the same
	 * pair is dropped and the first listener stays.
	 */
	public <T> void registerBinderCallback(BTCallbackModel<T> binder) {
		synchronized (_bt_callback_list) {
			boolean is_existed = false;
			for (BTCallbackModel<?> callback : _bt_callback_list) {
				if (callback.getBinder() == binder.getBinder()
						&& callback.getType() == binder.getType()) {
					is_existed = true;
					break;
				}
			}
			if (!is_existed) {
				_bt_callback_list.add(binder);
			}
		}
	}

	protected <T> void doCallback(BT_CALLBACK_TYPE type, T value) {
		synchronized (_bt_callback_list) {
			// Walks backwards so that removing index i does not shift entries not yet visited;
			// with 3 entries, removing index 2 leaves 1 and 0 intact.
			for (int i = _bt_callback_list.size() - 1; i >= 0; i--) {
				@SuppressWarnings("unchecked")
				BTCallbackModel<T> callback = (BTCallbackModel<T>) _bt_callback_list.get(i);
				if (callback.getType() == type) {
					// An entry with no listener is pruned only when its type next fires.
					if (callback.getListener() == null) {
						_bt_callback_list.remove(i);
						continue;
					}
					// Listeners run on the caller's thread while the list lock is held; for
					// broadcasts this is the main thread, since the receiver was registered
					// without a handler.
					callback.getListener().onCallback(value);
				}
			}
		}
	}

	/**
	 * Removes this binder's entries for every callback type.
	 */
	public void removeCallback(IBTViewBinder binder) {
		synchronized (_bt_callback_list) {
			for (int i = _bt_callback_list.size() - 1; i >= 0; i--) {
				BTCallbackModel<?> callback = _bt_callback_list.get(i);
				if (callback.getBinder() == binder) {
					_bt_callback_list.remove(i);
				}
			}
		}
	}

}
