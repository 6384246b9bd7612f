/*
 * Wraps CarPlayProxy as a process-wide singleton that tracks whether a CarPlay phone is connected
 * and which MAC address it uses, and passes changes on to registered OnCarPlayConnectListener
 * callbacks. Connection state arrives mainly through the ACTION_CAR_PLAY_STATUS broadcast, while
 * connect and disconnect requests run on Dispatcher and query the proxy's active devices and
 * sessions. connectCarPlay arms a 16-second main-thread timeout that reports failure unless a
 * status broadcast clears is_time_out first. Build(context) must run before INSTANCE(), and _init
 * registers the proxy callback, the service binding and the broadcast receiver once per
 * constructed object.
 */
package com.vallanix.soavb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vallanix.carplay.proxy.CarPlayProxy;
import com.vallanix.carplay.proxy.Device;
import com.vallanix.carplay.proxy.ICarPlayCallback;
import com.vallanix.carplay.proxy.Server;
import com.vallanix.carplay.proxy.Session;
import com.vallanix.proxy.infrastructure.sourcemng.Beans.AppConfigType;
import com.vallanix.proxy.infrastructure.sourcemng.Beans.SourceInfo;
import com.vallanix.proxy.infrastructure.sourcemng.Control.SrcMngSwitchManager;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CarPlayService {

	private final String TAG = CarPlayService.class.getSimpleName();

	/**
	 * Actions and extra keys matched in _carplay_receiver; the two _SYSTEM actions below are only
	 * sent by this class, never received.
	 */
	public static final String ACTION_CAR_PLAY_STATUS = "com.vallanix.carplay.carplay_status";
	public static final String USBISUNAVAILABLE_CAR_PLAY_STATUS = "com.vallanix.carplay.service.usbIsUnavailable";
	public static final String ACTION_CAR_PLAY_STATE = "mfiservice.connect.state.action.update";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_IS_SHOW = "isShow";
	public static final String EXTRA_SOURCE_DEF = "SourceDef";
	public static final String EXTRA_CONNECT_DEVICEID = "DeviceId";
	public static final String EXTRA_CONNECT_MOBILENAME = "mobileName";
	public static final String EXTRA_CONNECT_MACADDRESS = "macAddress";
	public static final String EXTRA_CONNECT_MODE = "ConnectMode";
	public static final String ACTION_CAR_PLAY_STATUS_SYSTEM = "com.vallanix.carplay.carplay_status_SYSTEM";

	public static final String ACTION_CAR_PLAY_STATUS_SYSTEM_ = "com.vallanix.carplay.carplay_status_SYSTEM_";

	private Context _context;
	/**
	 * Reflects the proxy service binding and is updated only by the bind listener registered in
	 * _init.
	 */
	private boolean _is_carplay_service_connected;
	/**
	 * Set true by a "connected"/"CARPLAY" status broadcast or by isCarPlayConnected when sessions
	 * exist; set false only by any other status broadcast.
	 */
	private boolean _is_carplay_connected;
	/**
	 * MAC of the current or requested phone: connectCarPlay overwrites it before the attempt
	 * resolves, a disconnect broadcast empties it, and the device getters refresh it from the
	 * first active session.
	 */
	private String _connected_carplay_mac_address;

	/**
	 * Stored and returned exactly as given; nothing in this class reads it.
	 */
	private int _carplay_flag;

	/**
	 * Bound to the main looper, so the timeout from postTimeOut runs on the main thread whichever
	 * Dispatcher thread posted it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public  boolean isCarplayConnected(){
		AAOP_LogUtils.i(TAG, "isCarplayConnected():" + _is_carplay_connected);
		return _is_carplay_connected;
	}
	
	/**
	 * True while a connect attempt is waiting for its status broadcast; the receiver resets it so
	 * any pending timeout becomes a no-op.
	 */
	private boolean is_time_out = false;

	private final CarPlayProxy _car_play_proxy = CarPlayProxy.getInstance();

	private static CarPlayService _instance = null;

	/**
	 * Lazily creates the singleton; later calls ignore their context and return the first
	 * instance.
	 */
	public static synchronized CarPlayService Build(Context context) {
		if (_instance == null) {
			_instance = new CarPlayService(context);
		}
		return _instance;
	}

	/**
	 * Throws instead of creating, so callers without a Context depend on Build having run earlier.
	 */
	public static synchronized CarPlayService INSTANCE() {
		if (_instance == null) {
			throw new RuntimeException(String.format("must call %s.Build() first.", CarPlayService.class.getSimpleName()));
		}
		return CarPlayService._instance;
	}

	/**
	 * Public, so extra instances can be built outside Build; each one registers its own callback,
	 * binding and receiver in _init.
	 */
	public CarPlayService(Context context) {
		_context = context;
		_init();
	}

	public String getCarPlayAddress() {
		return this._connected_carplay_mac_address;
	}

	public int getCarplayFlag() {
		return _carplay_flag;
	}

	public void setCarplayFlag(int carplayFlag) {
		this._carplay_flag = carplayFlag;
	}

	public void setCarPlayAddress(String address) {
		_connected_carplay_mac_address = address;
	}

	/**
	 * Only ever raises the cached flag: a non-empty session list sets it true, while a null or
	 * empty list leaves the previous value unchanged.
	 */
	private boolean isCarPlayConnected() {
		if (_car_play_proxy != null) {
			List<Session> activeSessions = _car_play_proxy.getActiveSessions();
			if ((activeSessions != null) && !activeSessions.isEmpty()) {
				_is_carplay_connected = true;
			}
		}
		AAOP_LogUtils.i(TAG, "isCarPlayConnected()" + _is_carplay_connected);
		return _is_carplay_connected;
	}

	private void _init() {
		_car_play_proxy.registerCallback(_car_play_callback);

		_car_play_proxy.bindServiceAddListener(_context, new CarPlayProxy.IServiceConnectListener() {
			@Override
			public void onServiceConnected() {
				AAOP_LogUtils.i(TAG, "::bindService()::onServiceConnected()");
				_is_carplay_service_connected = true;
				// Checking sessions on bind picks up a phone that was already in a session before
				// this object bound to the service.
				isCarPlayConnected();
			}

			@Override
			public void onServiceDisConnected() {
				AAOP_LogUtils.i(TAG, "::bindService()::onServiceDisConnected()");
				_is_carplay_service_connected = false;
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CAR_PLAY_STATUS);
		filter.addAction(USBISUNAVAILABLE_CAR_PLAY_STATUS);
		filter.addAction(ACTION_CAR_PLAY_STATE);
		filter.addAction("com.vallanix.carplay.connect.states");
		_context.registerReceiver(_carplay_receiver, filter);
		// A HashSet, so adding the same listener twice still notifies it only once.
		_carplay_connect_listener = new HashSet<OnCarPlayConnectListener>();
	}

	public void addCarPlayListener(OnCarPlayConnectListener listener) {
		_carplay_connect_listener.add(listener);
	}

	public void removeCarPalyListener(OnCarPlayConnectListener listener) {
		_carplay_connect_listener.remove(listener);
	}

	/**
	 * Notifies every listener with the same flag on the calling thread; both the receiver and the
	 * timeout call this on the main thread.
	 */
	private void doCarPlayListener(boolean isConnected) {
		Iterator<OnCarPlayConnectListener> iterator = _carplay_connect_listener.iterator();
		while (iterator.hasNext()) {
			OnCarPlayConnectListener listener = iterator.next();
			if (listener != null) {
				listener.onCarPlayConnected(isConnected);
			} else {
				_carplay_connect_listener.remove(listener);
			}
		}
	}

	private final BroadcastReceiver _carplay_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// carplay 连接状态广播
				if (ACTION_CAR_PLAY_STATUS.equals(intent.getAction())) {
					String status = intent.getStringExtra(EXTRA_STATUS);
					intent.getStringExtra(EXTRA_IS_SHOW);
					String sourceDef = intent.getStringExtra(EXTRA_SOURCE_DEF);
					String deviceId = intent.getStringExtra(EXTRA_CONNECT_DEVICEID);
					String mobileName = intent.getStringExtra(EXTRA_CONNECT_MOBILENAME);
					String macAddress = intent.getStringExtra(EXTRA_CONNECT_MACADDRESS);
					AAOP_LogUtils.i(TAG, String.format("onReceive CarPlay DeviceId=%1s , mobileName=%2s , macAddress=%3s , status=%4s ,sourceDef=%5s ", deviceId, mobileName, macAddress, status, sourceDef));
					// Only status "connected" together with source "CARPLAY" counts as connected;
					// any other combination, including missing extras, is handled as a disconnect
					// and sets the address to an empty string.
					if ("connected".equals(status) && "CARPLAY".equals(sourceDef)) {
						_is_carplay_connected = true;
						_connected_carplay_mac_address = macAddress;
						//连接
						Intent intents = new Intent();
						// The _SYSTEM_ action goes out only on connect, whereas the _SYSTEM action
						// further down goes out for every status broadcast.
						intents.setAction(ACTION_CAR_PLAY_STATUS_SYSTEM_);
						_context.sendBroadcast(intents);

					} else {
						//断开
						_is_carplay_connected = false;
						_connected_carplay_mac_address = "";
					}
					checkConnect();
					doCarPlayListener(_is_carplay_connected);

					// Any status broadcast, connected or not, cancels the pending failure report
					// armed by connectCarPlay.
					is_time_out = false;
					Intent intents = new Intent();
					intents.setAction(ACTION_CAR_PLAY_STATUS_SYSTEM);
					_context.sendBroadcast(intents);
					checkConnect();
				} else if (ACTION_CAR_PLAY_STATE.equals(intent.getAction())) {
					// ConnectMode is only logged; this branch changes no state.
					String con = intent.getStringExtra(EXTRA_CONNECT_MODE);

					AAOP_LogUtils.i(TAG, "onReceive CarPlay ConnectMode___" + con);

				}//USBISUNAVAILABLE_CAR_PLAY_STATUS  车载开关打开，
				else if (USBISUNAVAILABLE_CAR_PLAY_STATUS.equals(intent.getAction())) {
					String status = intent.getStringExtra(EXTRA_STATUS);
					// The status value only selects the log text; no state changes.
					if ("true".equals(status)) {
						AAOP_LogUtils.i(TAG, "CarPlay车载开关打开");
					} else {
						AAOP_LogUtils.i(TAG, "CarPlay车载开关关闭");
					}
				} else if ("com.vallanix.carplay.connect.states".equals(intent.getAction())) {
					CarPlayProxy.getInstance().getActiveSessions();
					String connectMode = intent.getStringExtra(EXTRA_CONNECT_MODE);
					String connectState = intent.getStringExtra("ConnectState");

					// Only the WiredCarPlay Connect and Disconnect combinations are logged; this
					// branch changes no state.
					if ("WiredCarPlay".equals(connectMode) && "Disconnect".equals(connectState)) {
						AAOP_LogUtils.i(TAG, "Carplay 有线断开");
					} else if ("WiredCarPlay".equals(connectMode) && "Connect".equals(connectState)) {
						AAOP_LogUtils.i(TAG, "Carplay 有线连接");
					}
				}
			}
		}
	};

	/**
	 * Asks the source manager to switch to the CarPlay view only when the proxy reports at least
	 * one active session; otherwise it does nothing, and exceptions are logged and swallowed.
	 */
	public void startCarPlayApp() {
		if (_car_play_proxy.getActiveSessions() != null && _car_play_proxy.getActiveSessions().size() > 0) {
			try {

				SourceInfo info = new SourceInfo("com.vallanix.carplay.view",
						AppConfigType.SourceSwitch.APP_ON.getValue(),
						AppConfigType.SourceType.UI.getValue());
				SrcMngSwitchManager srcMngSwitchManager = SrcMngSwitchManager.getInstance();
				if (null != srcMngSwitchManager) {
					AAOP_LogUtils.d(TAG, "requestSwitchApp");
					srcMngSwitchManager.requestSwitchApp(info);
				}
			} catch (Exception e) {
				AAOP_LogUtils.w(TAG, e.getMessage());
			}
		}
	}

	public void connectCarPlay(String macAddress) {
		// Stored before the asynchronous attempt, so getCarPlayAddress returns this address even
		// if the connection later fails.
		_connected_carplay_mac_address = macAddress;
		Dispatcher.getInstance().dispatch(() -> {
			// Armed before the timeout is posted: if no status broadcast arrives within 16000 ms,
			// listeners receive onCarPlayConnected(false).
			is_time_out = true;
			postTimeOut();
			AAOP_LogUtils.i(TAG, ":: connectCarPlay() macAddress=" + macAddress);
			Device device = findCarPlayDevice(macAddress);
			int res;
			if (device != null) {
				res = _car_play_proxy.carPlayConnect(device);
				AAOP_LogUtils.i(TAG, ":: connectCarPlay() : res = " + res);
			} else {
				// When the address is not among the active devices, a bare Device carrying only
				// the MAC is passed to carPlayConnect.
				device = new Device();
				device.setMacAddress(macAddress);
				res = _car_play_proxy.carPlayConnect(device);
				AAOP_LogUtils.i(TAG, ":: connectCarPlay() : no device found res=" + res);
			}
			checkConnect();
		});
	}

	// 超时仍未收到连接状态广播时通知监听者连接失败
	private void postTimeOut() {

		// Each call posts another runnable and none is removed, so two connect calls 5 s apart
		// with no status broadcast produce failure callbacks at 16 s and 21 s.
		handler.postDelayed(() -> {
			if (is_time_out) {
				doCarPlayListener(false);
			}
		}, 16000);
	}

	/**
	 * Delegates to the proxy's startWiredCarPlay and touches no address or state here.
	 */
	public void connectWirelessCarPlay() {
		AAOP_LogUtils.i(TAG, ":: connectWirelessCarPlay() ");
		_car_play_proxy.startWiredCarPlay();
	}

	/**
	 * Returns the active devices, or an empty list on null, and marks as CONNECTED the one whose
	 * MAC equals the first session's MAC; with no session, the last stored address decides which
	 * device gets marked.
	 */
	public List<Device> getConnectDevices() {
		List<Device> devices = _car_play_proxy.getActiveDevices();
		if (devices == null) {
			devices = new ArrayList<>();
		}
		AAOP_LogUtils.i(TAG, "devices:" + devices);
		List<Session> activeSessions = _car_play_proxy.getActiveSessions();
		if (activeSessions != null && !activeSessions.isEmpty())
			_connected_carplay_mac_address = activeSessions.get(0).getMacAddress();

		for (Device device : devices) {
			// Case-sensitive comparison, whereas findCarPlayDevice ignores case.
			if (device.getMacAddress().equals(_connected_carplay_mac_address)) {
				device.setStatus(Device.Status.CONNECTED);
			}
		}
		return devices;
	}

	/**
	 * Marks devices like getConnectDevices, but clears the stored address to an empty string when
	 * no session exists, then logs the proxy state through checkConnect.
	 */
	public List<Device> getCarPlayDevices() {
		AAOP_LogUtils.i(TAG, "getCarPlayDevices()");
		List<Device> carPlayDeviceList = _car_play_proxy.getActiveDevices();
		if (carPlayDeviceList == null)
			carPlayDeviceList = new ArrayList<>();
		List<Session> activeSessions = _car_play_proxy.getActiveSessions();
		if (activeSessions != null && !activeSessions.isEmpty())
			_connected_carplay_mac_address = activeSessions.get(0).getMacAddress();
		else
			_connected_carplay_mac_address = "";
		carPlayDeviceList.forEach(device -> {
			if (device.getMacAddress().equals(_connected_carplay_mac_address)) {
				device.setStatus(Device.Status.CONNECTED);
			}
		});
		checkConnect();
		return carPlayDeviceList;
	}

	/**
	 * Uses the last stored address, which may be a requested address from connectCarPlay or empty
	 * after a disconnect broadcast.
	 */
	public void disconnectCarPlay() {
		disconnectCarPlay(_connected_carplay_mac_address);
	}

	/**
	 * Runs on Dispatcher; when no active device matches, findCarPlayDevice yields null and that
	 * value is handed to carPlayDisconnect as is.
	 */
	public void disconnectCarPlay(String macAddress) {
		Dispatcher.getInstance().dispatch(() -> {
			AAOP_LogUtils.i(TAG, "call connectWirelessCarPlay device macAddress=" + macAddress);
			int res = _car_play_proxy.carPlayDisconnect(findCarPlayDevice(macAddress));
			AAOP_LogUtils.i(TAG, ":: disconnectCarPlay() : res = " + res);
		});
	}


	/**
	 * Case-insensitive scan of the active devices; with several matches the last one wins, and
	 * null comes back when the list is null, empty or has no match.
	 */
	private Device findCarPlayDevice(String macAddress) {
		Device device_target = null;
		List<Device> devices = _car_play_proxy.getActiveDevices();

		if (devices != null && !devices.isEmpty()) {
			for (Device device : devices) {
				AAOP_LogUtils.i(TAG, "CarPlay device addres:" + device.getMacAddress() + " and find address:" + macAddress);
				if (device.getMacAddress().equalsIgnoreCase(macAddress)) {
					device_target = device;
				}
			}
		}
		return device_target;
	}

	/**
	 * Only logs the proxy's active devices, sessions and history devices; it reads and changes no
	 * field.
	 */
	private void checkConnect() {
		List<Device> devices = _car_play_proxy.getActiveDevices();
		List<Session> sessions = _car_play_proxy.getActiveSessions();
		List<Device> history = _car_play_proxy.getHistoryDevices();
		if (devices != null) {
			devices.forEach(device -> AAOP_LogUtils.i(TAG, "::checkConnect():devices::Status:" + device.getStatus() + ",Name:" + device.getMobileName() + ",Address:" + device.getMacAddress()));
		}

		if (sessions != null) {
			sessions.forEach(session -> {
				AAOP_LogUtils.i(TAG, "::checkConnect():sessions::Status:" + session.getStatus() + ",Name:" + session.getMobileName() + ",Address:" + session.getMacAddress());
			});
		}

		if (history != null) {
			history.forEach(device -> AAOP_LogUtils.i(TAG, "::checkConnect():devices::Status:" + device.getStatus() + ",Name:" + device.getMobileName() + ",Address:" + device.getMacAddress()));
		}
	}

	public interface OnCarPlayConnectListener {
		//注册请用addCarPlayListener 注销请用removeCarPalyListener
		void onCarPlayConnected(boolean isConnect);
	}

	/**
	 * Created in _init and iterated directly by doCarPlayListener.
	 */
	public HashSet<OnCarPlayConnectListener> _carplay_connect_listener;

	/**
	 * Every event is only logged, certificate and challenge requests answer with empty arrays, and
	 * asBinder returns null.
	 */
	ICarPlayCallback _car_play_callback = new ICarPlayCallback() {

		@Override
		public void onCommEvent(Session session, int i, int i1, int i2, String s) throws RemoteException {
			AAOP_LogUtils.i(TAG, "onCommEvent()");
		}

		@Override
		public void onServerStatusChange(int i, Server server) throws RemoteException {
			AAOP_LogUtils.i(TAG, "onServerStatusChange()");
		}

		@Override
		public void onDeviceStatusChange(int i, Device device) throws RemoteException {
			AAOP_LogUtils.i(TAG, "onDeviceStatusChange()");

		}

		@Override
		public void onSessionStatusChange(int i, Session session) throws RemoteException {
			AAOP_LogUtils.i(TAG, "onSessionStatusChange()");
		}

		@Override
		public void onVideoStatusChange(Session session, int i, long l, int i1) throws RemoteException {
			AAOP_LogUtils.i(TAG, "onVideoStatusChange()");
		}

		@Override
		public byte[] onRequestCertificateSN() throws RemoteException {
			AAOP_LogUtils.i(TAG, "onRequestCertificateSN()");
			return new byte[0];
		}

		@Override
		public byte[] onRequestCertificateData() throws RemoteException {
			AAOP_LogUtils.i(TAG, "onRequestCertificateData()");
			return new byte[0];
		}

		@Override
		public byte[] onRequestChallengeResponse(byte[] bytes) throws RemoteException {
			AAOP_LogUtils.i(TAG, "onRequestChallengeResponse()");
			return new byte[0];
		}

		@Override
		public IBinder asBinder() {
			AAOP_LogUtils.i(TAG, "");
			return null;
		}
	};

}
