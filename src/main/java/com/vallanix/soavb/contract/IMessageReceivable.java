/*
 * Lets receivers be linked into a chain through injectNext and accept bundles through
 * dispatchMessage.
 */
package com.vallanix.soavb.contract;

import android.os.Bundle;

/**
 * 消息处理信息
*/
public interface IMessageReceivable {

    void injectNext(IMessageReceivable receiver);

    void dispatchMessage(Bundle bundle);
}
