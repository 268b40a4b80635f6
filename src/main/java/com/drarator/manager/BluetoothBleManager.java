/*
 * Manages one Bluetooth Low Energy GATT connection through a shared singleton and reports progress
 * to one registered IBluetoothCallback. A public connect opens a GATT client whose gattCallback
 * drives the sequence: once connected it requests an MTU of 200, then discovers services, then
 * sets CONNECT_SUCCESS and hands the service list to the callback. The caller must then pass its
 * write and notify characteristics to setNotification, which enables notifications and stores the
 * write characteristic that write depends on. Failed attempts reconnect up to a fixed limit, and
 * most steps append a line to a dated log file.
 */
package com.drarator.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.drarator.utils.FileUtil;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * desc   : 提供蓝牙通信所需的各种操作
 */
public class BluetoothBleManager {

    /**
     * Public UUID strings, parsed with UUID.fromString, from which a caller can pick the write and
     * notify characteristics it passes to setNotification.
     */
    public final static String LED_SERVICE_UUID = "0000fe60-0000-1000-8000-00805f9b34fb";
    public final static String LED_CHARACTERISTIC_WRITE = "0000fe61-0000-1000-8000-00805f9b34fb";
    public final static String LED_CHARACTERISTIC_NOTIFY = "0000fe62-0000-1000-8000-00805f9b34fb";

    public final static String LQ_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public final static String LQ_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";

    public final static String GATEWAY_SERVICE_UUID = "0000181c-0000-1000-8000-00805f9b34fb";
    public final static String GATEWAY_CHARACTERISTIC_WRITE = "0000c101-0000-1000-8000-00805f9b3403";
    public final static String GATEWAY_CHARACTERISTIC_NOTIFY = "0000c101-0000-1000-8000-00805f9b3402";


    /**
     * The standard Client Characteristic Configuration Descriptor, which setNotification writes to
     * turn notifications on at the remote device.
     */
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothDevice mDevice;
    private static BluetoothBleManager instance;
    private Context mContext;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Caps the attempts counted by mCurrentReConnectCount, so connectFail starts at most four
     * reconnects after the first attempt.
     */
    private final int RECONNECT_COUNT = 5;
    private int mCurrentReConnectCount;
    /**
     * Starts as CONNECT_INIT; disConnect resets it to that value, and the GATT callbacks move it
     * to the other states.
     */
    private ConnectState mConnectStatus = ConnectState.CONNECT_INIT;
    private IBluetoothCallback mBluetoothCallback;
    private Calendar calendar;
    /**
     * Both are set by the private connect and name the log file; before the first connect they are
     * still 0, giving log_0_0.txt.
     */
    private int month, day;

    public BluetoothBleManager() {
    }

    /**
     * Lazily creates the shared instance, checking null again inside the class lock so two racing
     * threads create only one.
     */
    public static BluetoothBleManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothBleManager.class) {
                if (instance == null) {
                    instance = new BluetoothBleManager();
                }
            }
        }
        return instance;
    }

    public void setOnBluetoothCallback(IBluetoothCallback bluetoothCallback) {
        this.mBluetoothCallback = bluetoothCallback;
    }

    public void closeOnBluetoothCallback() {
        mBluetoothCallback = null;
    }

    /**
     * 连接实体操作
     *
     * @param context Context
     * @param device  BluetoothDevice实体
     */
    public void connect(Context context, BluetoothDevice device) {
        // Each public connect restarts the retry budget, even when it returns early.
        mCurrentReConnectCount = 0;
        mContext = context;
        if (device == null) {
            return;
        }
        // If this device is already connected and a callback is set, success is reported without
        // reconnecting; with no callback it falls through and reconnects.
        if (mDevice != null && mDevice.equals(device) && mConnectStatus == ConnectState.CONNECT_SUCCESS) {
            if (mBluetoothCallback != null) {
                mBluetoothCallback.setNotificationCallback(true, "connected");
                return;
            }
        }
        // Clearing the characteristic makes write a no-op until setNotification runs for the new
        // connection.
        mWriteCharacteristic = null;
        mDevice = device;
        connect();
    }

    /**
     * 连接成功之后，设置设备为Notification状态
     *
     * @param writeCharacteristic  写入命令
     * @param notifyCharacteristic 读取数据
     */
    public void setNotification(BluetoothGattCharacteristic writeCharacteristic,
                                BluetoothGattCharacteristic notifyCharacteristic) {
        // Stored before the null checks, so a valid write characteristic is kept even when the
        // notify characteristic is missing.
        mWriteCharacteristic = writeCharacteristic;
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "特征错误。\n");
            mBluetoothCallback.setNotificationCallback(false, "writeCharacteristic or notifyCharacteristic is null");
            return;
        }
        // Enabling notification on the local GATT client alone is not enough; the remote device
        // also needs the descriptor write below.
        if (mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)) {
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
            if (descriptor == null) {
                FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "获取描述失败。\n");
                mBluetoothCallback.setNotificationCallback(false, "descriptor is null");
                return;
            }
            if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                // writeDescriptor returning true only means the request was started, so success is
                // reported before the device answers.
                if (mBluetoothGatt.writeDescriptor(descriptor)) {
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "写入描述成功，连接完成。\n");
                    mBluetoothCallback.setNotificationCallback(true, "writeDescriptor success");
                } else {
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "写入描述失败。\n");
                    mBluetoothCallback.setNotificationCallback(false, "writeDescriptor fail");
                }
            } else {
                FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "写入描述值失败。\n");
                mBluetoothCallback.setNotificationCallback(false, "descriptor.setValue error");
            }
        } else {
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "设置通知失败。\n");
            mBluetoothCallback.setNotificationCallback(false, "setCharacteristicNotification fail");
        }
    }

    /**
     * 写入操作指令
     *
     * @param operation 指令数据
     */
    public void write(byte[] operation) {
        // Calls made before setNotification, or after a new connect, are dropped silently.
        if (mWriteCharacteristic == null || mBluetoothGatt == null || operation == null) {
            return;
        }
        mWriteCharacteristic.setValue(operation);
        // Only a refused start is logged here; a write that fails later is reported through
        // onCharacteristicWrite as onWriteFail.
        if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "写入指令失败。\n");
        }
    }

    /**
     * 断开蓝牙连接
     */
    public void disConnect() {
        // The state is reset even when no GATT client exists yet.
        mConnectStatus = ConnectState.CONNECT_INIT;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    private void connect() {
        // The previous client is closed so each attempt works on a fresh BluetoothGatt returned by
        // connectGatt.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // Calendar.MONTH counts from zero, so an attempt on March 7 logs to log_2_7.txt.
        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "\n");
        FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "开始连接\n");
        // autoConnect is false, so this is a direct connection attempt; every later result arrives
        // in gattCallback.
        mBluetoothGatt = mDevice.connectGatt(mContext, false, gattCallback);
    }

    private void connectFail() {
        mConnectStatus = ConnectState.CONNECT_FAILURE;
        // The counter is incremented before the test: failures one to four reconnect, and the
        // fifth only logs that the limit was reached.
        if (++mCurrentReConnectCount < RECONNECT_COUNT) {
            ViseLog.e("reconnect  " + mCurrentReConnectCount);
            connect();
        } else {
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "连接失败，次数上限。\n");
        }
        // The callback is notified on every failure, including the last one, with the updated
        // count.
        if (mBluetoothCallback != null) {
            this.mBluetoothCallback.onConnectFail(mCurrentReConnectCount);
        }
    }

    private List<BluetoothGattService> getGattService() {
        if (mBluetoothGatt != null) {
            return mBluetoothGatt.getServices();
        }
        return null;
    }

    // 监听
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ViseLog.i("onConnectionStateChange  status: " + status + " ,newState: " + newState + "  ,thread: " + Thread.currentThread());
            // A GATT_FAILURE status ends handling here, whatever newState says.
            if (status == BluetoothGatt.GATT_FAILURE) {
                ViseLog.e("连接错误");
                FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "连接错误。" + status +"\n");
                connectFail();
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    // The callback thread pauses 500 ms before the MTU request is sent.
                    Thread.sleep(500);
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "连接成功，查找服务。\n");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Service discovery starts from onMtuChanged, so connection only completes after
                // the MTU request answers.
                mBluetoothGatt.requestMtu(200);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectStatus = ConnectState.CONNECT_DISCONNECT;
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "断开连接。\n");
                    ViseLog.i("onConnectionStateChange  disconnect");
                } else {
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "断开失败。\n");
                    connectFail();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "连接中。\n");
                mConnectStatus = ConnectState.CONNECT_PROCESS;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ViseLog.i("onServicesDiscovered  status: " + status + "  ,thread: " + Thread.currentThread());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ViseLog.i("onServicesDiscovered connectSuccess.");
                // The state becomes CONNECT_SUCCESS even when no callback is registered to receive
                // the services.
                mConnectStatus = ConnectState.CONNECT_SUCCESS;
                if (mBluetoothCallback != null) {
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "已发现服务，连接成功。\n");
                    // The receiver is expected to choose its characteristics from this list and
                    // then call setNotification.
                    mBluetoothCallback.onConnectSuccess(getGattService());
                } else {
                    FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "回调为空。\n");
                    ViseLog.e("BluetoothCallback is Null");
                }
            } else {
                FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "查找服务失败。" + status + "\n");
                connectFail();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // Successful writes are not forwarded; only a failed status reaches onWriteFail.
            if (status != BluetoothGatt.GATT_SUCCESS && mBluetoothCallback != null) {
                mBluetoothCallback.onWriteFail();
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (mBluetoothCallback != null) {
                // Each notification's current characteristic value is forwarded as raw bytes.
                mBluetoothCallback.onData(characteristic.getValue());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ViseLog.d("mtu设置成功 " + status + " " + mtu);
            } else {
                ViseLog.e("mtu设置失败 " + status + " " + mtu);
            }
            // Discovery continues whether or not the MTU change succeeded.
            mBluetoothGatt.discoverServices();
        }
    };

    public int getCurrentReConnectCount() {
        // Counts failures since the last public connect; reaching getReConnectCount means no more
        // retries are made.
        return mCurrentReConnectCount;
    }

    public int getReConnectCount() {
        return RECONNECT_COUNT;
    }

    /**
     * Reflects the last state set by the GATT callbacks, connectFail or disConnect.
     */
    public ConnectState getConnectStatus() {
        return mConnectStatus;
    }

}
