/*
 * Wraps the Bluetooth presenters in a process-wide singleton and turns their view callbacks into
 * typed events for registered binders. Build or INSTANCE(Context) creates the instance and runs
 * _init, which creates the settings, paired and scanning presenters, attaches each to an anonymous
 * view object held here, fetches the default adapter and binds the phone-link proxy. Presenter
 * events reach those view objects, are converted (a connection status becomes a BluetoothDevice
 * with an address and a numeric state) and are fanned out by doCallback to every BTCallbackModel
 * of the matching type. Phone-link data for the HICAR source switches the settings presenter's
 * auto reconnect, and while the proxy is bound it makes connectDevice return early if that source
 * reports a connection.
 */
package com.vallanix.soavb.service.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IPairedContract;
import com.vallanix.bpresenter.bluetooth.contracts.IScanningContract;
import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract;
import com.vallanix.bpresenter.bluetooth.presenters.PairedPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.ScanningPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.SettingsPresenter;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;
import com.vallanix.common.bluetooth.bean.RingtoneInfo;
import com.vallanix.phonelinkproxy.OnPhoneLinkDataListener;
import com.vallanix.phonelinkproxy.PhoneLinkConstants;
import com.vallanix.phonelinkproxy.PhoneLinkData;
import com.vallanix.phonelinkproxy.PhoneLinkProxy;
import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.IBTViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置BT服务
 */
public class BluetoothService {
	// region 属性字段
	private static final String TAG = BluetoothService.class.getSimpleName();

	/**
	 * Read and written only inside the synchronized static methods; Build replaces it,
	 * INSTANCE(Context) creates it lazily.
	 */
	private static BluetoothService INSTANCE; // 单例

	/**
	 * Stays null until _init; if getDefaultAdapter returns null (no Bluetooth hardware),
	 * setBluetoothEnable does nothing and isEnable returns false.
	 */
	private BluetoothAdapter _blue_adapter;
	/**
	 * Passed to every presenter, used by registerReceiver and used to bind the phone-link proxy.
	 */
	private Context _context;
	private SettingsPresenter _settings_presenter;
	private PairedPresenter _paired_presenter;
	private ScanningPresenter _scanning_presenter;

	/**
	 * 蓝牙回调列表
	 */
	private final List<BTCallbackModel<?>> _bt_callback_list = new ArrayList<>();

	/**
	 * Written only by the paired view's updatePairedDevices, so it is null until the paired
	 * presenter first reports a list.
	 */
	private List<BluetoothDevice> _paired_devices;
	private PhoneLinkProxy _phoneLink_proxy;

	// endregion

	// region 构造方法
	private BluetoothService(Context context) {
		// Only stores the context; the presenters, adapter and proxy are null until _init runs,
		// which both factory methods do before handing out the instance.
		this._context = context;
	}
	// endregion

	// region 公有方法

	/**
	 * 构建
	 */
	public static synchronized void Build(Context context) {
		// The old instance's views are detached and its callbacks cleared, so binders registered
		// on it must register again on the new instance.
		if (INSTANCE != null) {
			INSTANCE.destory();
		}

		INSTANCE = new BluetoothService(context);
		INSTANCE._init();
	}

	/**
	 * 获取单例实例
	 */
	public static synchronized BluetoothService INSTANCE() {
		// Cannot create the instance itself because it has no context, so it fails instead.
		if (INSTANCE == null) {
			throw new RuntimeException(String.format("must call %s.Build() first.", BluetoothService.class.getSimpleName()));
		}

		return INSTANCE;
	}

	public static synchronized BluetoothService INSTANCE(Context context) {
		// Unlike Build, an existing instance is kept and the given context is ignored.
		if (INSTANCE == null) {
			INSTANCE = new BluetoothService(context);
			INSTANCE._init();
		}
		return INSTANCE;
	}

	/**
	 * 注册广播接收器
	 */
	public void registerReceiver(IntentFilter filter, BroadcastReceiver receiver) {
		// Registration goes through the stored context, so the receiver is tied to that context
		// rather than to the caller's.
		_context.registerReceiver(receiver, filter);
	}

	public void connectDevice(String deviceAddress) {
		// The proxy is only queried once its service has connected; before that, or after a
		// disconnect, the request goes straight to the settings presenter.
		if (_is_phone_link_bind) {
			if (_phoneLink_proxy.getPhoneLinkData(PhoneLinkConstants.SourceDef.HICAR.value()).isConnection()) {
				AAOP_LogUtils.i(TAG, "Hi Car connected,bluetooth connect return");
				return;
			}
		}
		getSettingsPresenter().connectDevice(deviceAddress);
	}

	public SettingsPresenter getSettingsPresenter() {
		return _settings_presenter;
	}

	public PairedPresenter getPairedPresenter() {
		return _paired_presenter;
	}

	public ScanningPresenter getScanningPresenter() {
		return _scanning_presenter;
	}

	// endregion

	private boolean _is_phone_link_bind = false;
	/**
	 * Net effect: auto reconnect is off while the HICAR link reports a connection and on
	 * otherwise, including when no data is delivered (null).
	 */
	private OnPhoneLinkDataListener.Stub _on_phone_link_data_listener = new OnPhoneLinkDataListener.Stub() {
		@Override
		public void onPhoneLinkData(int source, PhoneLinkData data) throws RemoteException {
			//避免其他的手机互联导致错误
			if (PhoneLinkConstants.SourceDef.HICAR.value() != source) {
				return;
			}
			if (data == null) {
				getSettingsPresenter().setBluetoothAutoReconnectEnable(true);
				return;
			}
			if (data.isConnection()) {
				getSettingsPresenter().setBluetoothAutoReconnectEnable(false);
			} else {
				getSettingsPresenter().setBluetoothAutoReconnectEnable(true);
			}
		}
	};

	// region 私有方法

	/**
	 * 初始化
	 * 创建presenter并设置view
	 */
	private void _init() {
		// Each presenter gets its view before init(), so events it emits during init already reach
		// this class; the null checks mean a second _init creates nothing new.
		if (_settings_presenter == null) {
			this._settings_presenter = new SettingsPresenter(_context);
			this._settings_presenter.setView(_setting_view);

			_setting_view.setPresenter(_settings_presenter);
			this._settings_presenter.init();

		}

		if (_paired_presenter == null) {
			this._paired_presenter = new PairedPresenter(_context);
			this._paired_presenter.setView(_paired_view);
			_paired_view.setPresenter(_paired_presenter);
			this._paired_presenter.init();

		}

		if (_scanning_presenter == null) {
			this._scanning_presenter = new ScanningPresenter(_context);
			this._scanning_presenter.setView(_scanning_view);

			_scanning_view.setPresenter(_scanning_presenter);
			this._scanning_presenter.init();

		}

		if (_blue_adapter == null) {
			_blue_adapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (_phoneLink_proxy == null) {
			_phoneLink_proxy = PhoneLinkProxy.getInstance();
			try {
				// Any failure is rethrown unchecked, so it surfaces from Build or
				// INSTANCE(Context).
				_phoneLink_proxy.bindServiceAddListener(_context, _service_connect_listener);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Registration for the HICAR data listener happens on every connect; the flag it sets is what
	 * lets connectDevice query the proxy.
	 */
	private PhoneLinkProxy.ServiceConnectListener _service_connect_listener = new PhoneLinkProxy.ServiceConnectListener() {
		@Override
		public void onServiceConnected() {
			_is_phone_link_bind = true;
			_phoneLink_proxy.registerPhoneLinkDataListener(PhoneLinkConstants.SourceDef.HICAR.value(), _on_phone_link_data_listener);
		}

		@Override
		public void onServiceDisConnected() {
			// Clearing the flag makes connectDevice stop asking the proxy for connection state.
			_is_phone_link_bind = false;
		}
	};

	@SuppressLint("MissingPermission")
	public void setBluetoothEnable(boolean enable) {
		// Issues the adapter's enable or disable request and returns; the outcome is not reported
		// from here.
		if (_blue_adapter != null) {
			if (enable) {
				_blue_adapter.enable();
			} else {
				_blue_adapter.disable();
			}
		}
	}

	public boolean isEnable() {
		return _blue_adapter != null && _blue_adapter.isEnabled();
	}

	/**
	 * 销毁资源
	 */
	public void destory() {
		// Only the view links and the callback list are released here; the presenters, adapter and
		// proxy binding remain referenced.
		if (null != _settings_presenter) {
			_settings_presenter.removeView(_setting_view);
		}

		if (null != _paired_presenter) {
			_paired_presenter.removeView(_paired_view);
		}

		if (null != _scanning_presenter) {
			_scanning_presenter.removeView(_scanning_view);
		}

		if (null != _bt_callback_list) {
			_bt_callback_list.clear();
		}
	}

	/**
	 * 获得已配对的设备列表
	 */
	public List<BluetoothDevice> getPairedDevices() {
		return this._paired_devices;
	}
	// endregion

	// region 回调相关
	public <T> void registerBinderCallback(BTCallbackModel<T> callback_model) {
		// Duplicates are found by binder identity plus callback type; when one exists the new
		// model is dropped and the first registered listener stays.
		synchronized (_bt_callback_list) {
			for (BTCallbackModel model : _bt_callback_list) {
				if (model.getBinder() == callback_model.getBinder() && model.getType() == callback_model.getType())
					return;
			}
			_bt_callback_list.add(callback_model);
		}
	}

	/**
	 * Runs listeners while holding the list lock, so a listener that blocks also blocks
	 * registration and removal from other threads.
	 */
	protected <T> void doCallback(BT_CALLBACK_TYPE callback_type, T data) {
		synchronized (_bt_callback_list) {
			// Walking from the end lets remove(i) shift only entries already visited; models whose
			// listener is null are pruned lazily, the next time an event of their type fires.
			for (int i = _bt_callback_list.size() - 1; i >= 0; i--) {
				// Unchecked cast: the payload passed for a callback type must be what listeners of
				// that type expect, e.g. a List of BluetoothDevice for UPDATE_PAIRED_DEVICES.
				BTCallbackModel<T> model = (BTCallbackModel<T>) _bt_callback_list.get(i);
				if (model.getType() == callback_type) {
					if (model.getListener() == null) {
						_bt_callback_list.remove(i);
						continue;
					}
					model.getListener().onCallback(data);
				}
			}
		}
	}

	/**
	 * Removes every model of this binder regardless of callback type, walking backwards so
	 * removals do not skip entries.
	 */
	public void removeCallback(IBTViewBinder binder) {
		synchronized (_bt_callback_list) {
			for (int i = _bt_callback_list.size() - 1; i >= 0; i--) {
				BTCallbackModel<?> model = _bt_callback_list.get(i);
				if (model.getBinder() != binder) {
					continue;
				}
				_bt_callback_list.remove(i);
			}
		}
	}
	// endregion

	// region 委托对象
	private final IPairedContract.IPairedView _paired_view = new IPairedContract.IPairedView() {
		@Override
		public void setPresenter(IPairedContract.IPairedPresenter iPairedPresenter) {

		}

		@Override
		public void removePresenter(IPairedContract.IPairedPresenter iPairedPresenter) {

		}

		@Override
		public void showNoPairedDeviceMsg() {

		}

		@Override
		public void hideNoPairedDeviceMsg() {

		}

		@Override
		public void showPairFailedMsg(String pairedDeviceAddress) {

		}

		// Only the address and a numeric state are filled in: SUCCESSED gives 2, CONNECTING 1,
		// FAILED and PAIR_FAILED 130, anything else 110; connType is only logged.
		@Override
		public void updateConnectionStatus(BusinessConstants.ConnectionStatus statusType, String address, int connType) {
			AAOP_LogUtils.i(TAG, "updateConnectionStatus()," + "type:" + statusType + ",address:" + address + ",connType:" + connType);
			BluetoothDevice device = new BluetoothDevice();
			device.setAddress(address);
			switch (statusType) {
				case SUCCESSED:
					device.setState(2);
					break;
				case CONNECTING:
					device.setState(1);
					break;
				case FAILED:
				case PAIR_FAILED:
					device.setState(130);
					break;
				default:
					device.setState(110);
			}
			// Sent as P_UPDATE_CONNNECTIONS_STATUS, distinct from the scanning view's
			// UPDATE_CONNNECTIONS_STATUS, so listeners can tell which presenter reported it.
			doCallback(BT_CALLBACK_TYPE.P_UPDATE_CONNNECTIONS_STATUS, device);

		}


		@Override
		public void updatePairedDevices(List<BluetoothDevice> deviceList) {
			AAOP_LogUtils.i(TAG, "updatePairedDevices()");
			// Cached before the callback so a listener calling getPairedDevices already sees the
			// new list; the same list reference is stored and forwarded.
			_paired_devices = deviceList;
			doCallback(BT_CALLBACK_TYPE.UPDATE_PAIRED_DEVICES, deviceList);
		}

		@Override
		public void showBTName(String name) {
			doCallback(BT_CALLBACK_TYPE.SHOW_BT_NAME, name);
		}

		@Override
		public void showConnectingView(String address, int connType) {
		}

		@Override
		public void hideConnectingView(String address, int connType) {
		}

		@Override
		public void onActiveDeviceStateChanged(int deviceType) {
		}

		@Override
		public void showSelectReplaceDeviceView(String address1, String[] address2, String[] name) {

		}
	};

	/**
	 * Forwards scan start, scan finish, found devices and connection status; the remaining methods
	 * only log.
	 */
	private final IScanningContract.IScanningView _scanning_view = new IScanningContract.IScanningView() {
		@Override
		public void setPresenter(IScanningContract.IScanningPresenter iScanningPresenter) {

		}

		@Override
		public void removePresenter(IScanningContract.IScanningPresenter iScanningPresenter) {

		}

		@Override
		public void showScanning() {
			AAOP_LogUtils.i(TAG, "showScanning()");
			// These scan events carry no payload, so listeners receive null.
			doCallback(BT_CALLBACK_TYPE.SHOW_SCANNING, null);
		}

		@Override
		public void showScanFinished() {
			AAOP_LogUtils.i(TAG, "showScanFinished()");
			doCallback(BT_CALLBACK_TYPE.SHOW_SCAN_FINISH, null);
		}

		@Override
		public void updateFoundedDevices(List<BluetoothDevice> deviceList) {
			AAOP_LogUtils.i(TAG, "updateFoundedDevices()");
			doCallback(BT_CALLBACK_TYPE.UPDATE_FOUNDED_DEVICES, deviceList);
		}

		@Override
		public void showDevicesNotFindMsg() {
			AAOP_LogUtils.i(TAG, "showDevicesNotFindMsg()");
		}

		@Override
		public void hideDevicesNotFindMsg() {
			AAOP_LogUtils.i(TAG, "hideDevicesNotFindMsg()");
		}

		@Override
		public void showPairingView() {
			AAOP_LogUtils.i(TAG, "showPairingView()");
		}

		@Override
		public void showPairFailedMsg(String pairedDeviceAddress) {
			AAOP_LogUtils.i(TAG, "showPairFailedMsg()");
		}

		@Override
		public void showConnectingView() {
			AAOP_LogUtils.i(TAG, "showConnectingView()");
		}

		@Override
		public void hideConnectingView() {
			AAOP_LogUtils.i(TAG, "hideConnectingView()");
		}

		@Override
		public void updateConnectionStatus(BusinessConstants.ConnectionStatus statusType, String address) {
			AAOP_LogUtils.i(TAG, "updateConnectionStatus()");
			BluetoothDevice device = new BluetoothDevice();
			device.setAddress(address);
			switch (statusType) {
				case SUCCESSED:
					device.setState(2);
					break;
				case CONNECTING:
					device.setState(1);
					break;
				case FAILED:
				case PAIR_FAILED:
					device.setState(130);
					break;
				default:
					device.setState(110);
			}
			doCallback(BT_CALLBACK_TYPE.UPDATE_CONNNECTIONS_STATUS, device);
		}

		@Override
		public void showSelectReplaceDeviceView(String address1, String[] address2, String[] name) {
			AAOP_LogUtils.i(TAG, "showSelectReplaceDeviceView()");
		}
	};

	/**
	 * Only adapter state changes, the local name and active device changes reach listeners; every
	 * other settings update is only logged.
	 */
	private final ISettingsContract.ISettingsView _setting_view = new ISettingsContract.ISettingsView() {
		@Override
		public void setPresenter(ISettingsContract.ISettingsPresenter presenter) {

		}

		@Override
		public void removePresenter(ISettingsContract.ISettingsPresenter presenter) {

		}

		@Override
		public void updateBluetoothStateChanged(BusinessConstants.BTStateType stateType) {
			AAOP_LogUtils.i(TAG, "updateBluetoothStateChanged():" + stateType);
			doCallback(BT_CALLBACK_TYPE.UPDATE_BLUETOOTH_STATE_CHANGE, stateType);
		}

		@Override
		public void updateLocalBluetoothName(String bluetoothName) {
			AAOP_LogUtils.i(TAG, "updateLocalBluetoothName()");
			doCallback(BT_CALLBACK_TYPE.UPDATE_LOCAL_BLUETOOTH_NAME, bluetoothName);
		}

		@Override
		public void updatePinCode(String pinCode) {
			AAOP_LogUtils.i(TAG, "updatePinCode()");
		}

		@Override
		public void updateLocalBluetoothDiscoverable(boolean isDiscoverable) {
			AAOP_LogUtils.i(TAG, "updateLocalBluetoothDiscoverable()");
		}

		@Override
		public void updateAutoDownloadContact(boolean enable) {
			AAOP_LogUtils.i(TAG, "updateAutoDownloadContact()");
		}

		@Override
		public void updateAutoAnswer(boolean enable) {
			AAOP_LogUtils.i(TAG, "updateAutoAnswer()");
		}

		@Override
		public void updatePrivateAnswerCall(boolean enable) {
			AAOP_LogUtils.i(TAG, "updatePrivateAnswerCall()");
		}

		@Override
		public void updateContactsSyncState(BusinessConstants.SyncState syncState) {
			AAOP_LogUtils.i(TAG, "updateContactsSyncState()");
		}

		@Override
		public void updateServiceConnectState(boolean isConnect) {
			AAOP_LogUtils.i(TAG, "updateServiceConnectState()");
		}

		@Override
		public void updateRingtoneInfos(List<RingtoneInfo> ringtoneInfos) {
			AAOP_LogUtils.i(TAG, "updateRingtoneInfos()");
		}

		@Override
		public void updataCurRingtonePosition(int position) {
			AAOP_LogUtils.i(TAG, "updataCurRingtonePosition()");
		}

		@Override
		public void updateAutoReconnect(boolean enable) {
			AAOP_LogUtils.i(TAG, "updateAutoReconnect()");
		}

		@Override
		public void updateThreePartyCallEnable(boolean enabled) {
			AAOP_LogUtils.i(TAG, "updateThreePartyCallEnable()");
		}

		@Override
		public void updateTwinConnectEnable(boolean enable) {
			AAOP_LogUtils.i(TAG, "updateBluetoothStateChanged()");
		}

		@Override
		public void updateActiveDeviceChanged(String address, String type, boolean ismuti) {
			AAOP_LogUtils.i(TAG, "updateActiveDeviceChanged():address:" + address + ",name:" + type + ",isMutiDev:" + ismuti);
			// Listeners receive just the address; the type and multi-device flag appear only in
			// the log.
			doCallback(BT_CALLBACK_TYPE.UPDATE_ACTIVIE_DEVICE_CHANGE, address);

		}

		@Override
		public void notifyRingStop() {
			AAOP_LogUtils.i(TAG, "notifyRingStop()");
		}
	};
	// endregion
}
