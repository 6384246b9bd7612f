/*
 * Base for view binders tied to the Bluetooth service. It obtains a BluetoothService instance at
 * construction, with or without a context. registerCallBack wraps a callback type, this binder and
 * a listener into a BTCallbackModel and registers that model with the service. clear is a hook
 * that does nothing in this class.
 */
package com.vallanix.soavb.foundation.binder;

import android.content.Context;

import com.vallanix.soavb.contract.IBTViewBinder;
import com.vallanix.soavb.service.bluetooth.BTCallbackListener;
import com.vallanix.soavb.service.bluetooth.BTCallbackModel;
import com.vallanix.soavb.service.bluetooth.BT_CALLBACK_TYPE;
import com.vallanix.soavb.service.bluetooth.BluetoothService;

/**
 *      文件描述：abstract的BT视图绑定
*/
public abstract class AbstractBTViewBinder implements IBTViewBinder {

    private final BluetoothService _bluetooth_service;

    public AbstractBTViewBinder(){
        _bluetooth_service = BluetoothService.INSTANCE();
    }

    public AbstractBTViewBinder(Context context){
        this._bluetooth_service = BluetoothService.INSTANCE(context);
    }

    /**
     * 获取蓝牙服务
     * @return 蓝牙服务
     */
    public BluetoothService getBluetoothService() {
        return _bluetooth_service;
    }

    /**
     * 注册蓝牙回调
     * @param callback_type 回调类型
     * @param callback 回调
     */
    public <T> void registerCallBack(BT_CALLBACK_TYPE callback_type , BTCallbackListener<T> callback){
        // The binder itself goes into the model, so the service can tell which binder each
        // registered callback belongs to.
        _bluetooth_service.registerBinderCallback(new BTCallbackModel<>(callback_type, this, callback));
    }

    /**
     * 清除注册的回调，默认为空实现
     */
    public void clear(){
    }
}
