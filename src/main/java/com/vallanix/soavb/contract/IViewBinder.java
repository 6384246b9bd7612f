package com.vallanix.soavb.contract;

import android.view.View;

/**
 *      文件描述：viewbinder接口定义
*/
public interface IViewBinder {

    /**
     * 绑定视图
     * @param view
     */
    void bindView(View view);

    /**
     * 获取消息接收器
     * @return
     */
    IMessageReceivable acquireMessageReceiver();

    /**
     * 获取名称
     * @return
     */
    String acquireName();



}
