/*
 * Forms a chain of receivers: each message Bundle that carries a message id is handed to
 * Dispatcher and then walked along every link through _next. A subclass handles the message only
 * when _is_support accepts its id, yet the walk continues past handling links, so several links
 * can process one message. injectNext must receive a SoaMessageReceiver, since it casts without
 * checking.
 */
package com.vallanix.soavb.service;

import android.os.Bundle;

import com.vallanix.proxy.system.aaop_systemservice.util.AAOP_LogUtils;
import com.vallanix.soavb.contract.Constant;
import com.vallanix.soavb.contract.IMessageReceivable;
import com.vallanix.soavb.utils.Dispatcher;

public abstract class SoaMessageReceiver implements IMessageReceivable {
	
	private static final String TAG = SoaMessageReceiver.class.getSimpleName();

	protected final String _service_name;
	private SoaMessageReceiver _next;
	
	protected SoaMessageReceiver (String service_name) {
		_service_name = service_name;
	}
	
	@Override
	public void injectNext (IMessageReceivable neighbor) {
		_next = (SoaMessageReceiver) neighbor;
	}
	
	@Override
	public void dispatchMessage (Bundle bundle) {
		AAOP_LogUtils.i(TAG, "received message from service name: " + _service_name);
		// Bundles without a message id are dropped here, so no later link sees them.
		if (!bundle.containsKey(Constant.TAG_FIELD_MESSAGE_ID)) {
			AAOP_LogUtils.w(TAG, "message_id is none, called service name: " + _service_name);
			return ;
		}
		Dispatcher.getInstance().dispatch(() -> dispatch_message(bundle));
	}
	
	private void dispatch_message(Bundle bundle) {
		AAOP_LogUtils.i(TAG, "service: " + _service_name + " dispatch message() with message: " + bundle.getString(Constant.TAG_FIELD_MESSAGE_ID));
		if (_is_support(bundle.getString(Constant.TAG_FIELD_MESSAGE_ID))) {
			AAOP_LogUtils.i(TAG, "dispatch message() supported message: " + bundle.getString(Constant.TAG_FIELD_MESSAGE_ID));
			_dispatch_message_internal(bundle);
		}
		if(_next != null) {
			_next.dispatch_message(bundle);
		}
	}
	
	protected abstract boolean _is_support (String message_id);
	
	protected abstract void _dispatch_message_internal(Bundle bundle);
	
}
