package com.drarator.manager;

import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * desc   : 蓝牙状态回调
 */
public interface IBluetoothCallback {
    /**
     * 写入数据错误回调
     */
    void onWriteFail();

    /**
     * 蓝牙断开连接回调
     */
    void onDisConnect();

    /**
     * 接收数据回调
     *
     * @param data byte[] 接受数据
     */
    void onData(byte[] data);

    /**
     * 设备为Notification状态回调
     *
     * @param success 是否设置成功
     * @param msg     相应信息
     */
    void setNotificationCallback(boolean success, String msg);

    /**
     * 连接时Gatt服务建立成功回调
     *
     * @param services Gatt服务列表
     */
    void onConnectSuccess(List<BluetoothGattService> services);

    /**
     * 连接时Gatt服务建立失败回调
     *
     * @param retryCount 重试连接次数
     */
    void onConnectFail(int retryCount);
}
