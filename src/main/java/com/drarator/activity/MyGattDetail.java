/*
 * Base for screens that talk to one BLE device through the BluetoothBleManager singleton. init
 * reads the device from the intent, onResume registers bluetoothCallback and connects, a
 * successful connect picks the notify and write characteristics by UUID, and each incoming frame
 * is handed on the UI thread to the subclass's onResponse. sendToBox writes frames only while the
 * screen is active and connected. Connection failures show a dialog once the manager's reconnect
 * count is reached, and checkShowing disconnects and closes the screen when it is the only entry
 * left in the activity list kept by the base class.
 */
package com.drarator.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;

import com.drarator.base.BaseActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.dialog.TipsDialog;
import com.drarator.manager.BluetoothBleManager;
import com.drarator.manager.ConnectState;
import com.drarator.manager.IBluetoothCallback;
import com.drarator.utils.FileUtil;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.List;

public abstract class MyGattDetail extends BaseActivity {

    protected DeviceBean mDeviceData;

    /**
     * Static, so one counter is shared by every subclass and instance; see getSerialNumber.
     */
    private static int serialNumber = 0;


    /**
     * A copy of the last sent frame.
     */
    private byte[] mSendData = new byte[20];

    @Override
    protected void init() {
        Intent data = getIntent();
        // Null when the extra is missing; onResume then skips connecting.
        mDeviceData = data.getParcelableExtra("intent_key_bluetoothdevice");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading view stays up until a data frame arrives in onData.
        showLoadIngView();

        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so on 5 March log lines go to log_2_5.txt; the date is
        // fixed when the screen is created.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onResume() {
        super.onResume();


        try {
            // Registered before connect so the callback is in place when connection results
            // arrive.
            BluetoothBleManager.getInstance().setOnBluetoothCallback(bluetoothCallback);

            if (mDeviceData != null) {
                BluetoothBleManager.getInstance().connect(getApplicationContext(), mDeviceData.getDevice());
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Calendar calendar;
    private int month, day;
    private void setNotification(List<BluetoothGattService> services) {
        // Without services no characteristic can be chosen, so the failure is logged and the
        // screen closes.
        if (services == null){
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "特征为空。\n");
            showToast("未获取到特征");
            finish();
            return;
        }else{
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "开始写入特征。\n");
        }

        BluetoothGattCharacteristic notify = null;
        BluetoothGattCharacteristic write = null;
        // Only characteristics inside one of three service UUIDs are considered; a later match
        // overwrites an earlier one, and a role with no match is passed on as null.
        for (BluetoothGattService s : services) {
            String uuid = s.getUuid().toString();
            if (uuid.equals("0000fff0-0000-1000-8000-00805f9b34fb") || uuid.equals("0000fe60-0000-1000-8000-00805f9b34fb") || uuid.equals("0000181c-0000-1000-8000-00805f9b34fb")) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    uuid = c.getUuid().toString();
                    // One characteristic serves both roles here; break leaves only this service's
                    // loop, so a later matching service can still overwrite the pair.
                    if (uuid.equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                        // 同一特征既用于通知也用于写入
                        notify = c;
                        write = c;
                        break;
                    }
                    if (uuid.equals("0000fe61-0000-1000-8000-00805f9b34fb")) {
                        notify = c;
                    }
                    if (uuid.equals("0000fe62-0000-1000-8000-00805f9b34fb")) {
                        write = c;
                    }
                    if (uuid.equals("0000c101-0000-1000-8000-00805f9b3403")) {
                        notify = c;
                    }
                    if (uuid.equals("0000c101-0000-1000-8000-00805f9b3402")) {
                        write = c;
                    }
                }
            }
        }
        BluetoothBleManager.getInstance().setNotification(notify, write);
    }

    private TipsDialog dialog;
    private void showConnectFailDialog(int overTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new TipsDialog(MyGattDetail.this);
                dialog.setTitle("提示");
                dialog.setMessage("设备连接超时，请重试");
                dialog.setConfirmName("确认");
                // Confirm retries the connection with the same device, or closes the screen if no
                // device is known.
                dialog.setOnTipsDialogConfirmClickListener(() -> {
                    if (getDevice() != null && getDevice().getDevice() != null) {
                        BluetoothBleManager.getInstance().connect(MyGattDetail.this, getDevice().getDevice());
                    } else {
                        finish();
                    }
                });
                // Integer.MAX_VALUE replaces the message and the retry action with one that closes
                // all activities.
                if (overTime == Integer.MAX_VALUE) {
                    dialog.setMessage("设备连接异常，请退出重启");
                    dialog.setConfirmName("立即退出");
                    dialog.setOnTipsDialogConfirmClickListener(() -> closeAllactivity());
                }
                dialog.show();
            }
        });
    }

    private IBluetoothCallback bluetoothCallback = new IBluetoothCallback() {
        @Override
        public void onConnectSuccess(List<BluetoothGattService> services) {
            setNotification(services);
            checkShowing();
        }

        @Override
        public void onConnectFail(int overTime) {
            showLoadIngView();
            checkShowing();
            // Below the manager's reconnect count the failure is silent apart from the loading
            // view; only from that count up is the dialog shown.
            if (overTime < BluetoothBleManager.getInstance().getReConnectCount()) {
                return;
            }
            showConnectFailDialog(overTime);
        }

        @Override
        public void onDisConnect() {
            ViseLog.e("onDisConnect");
        }

        @Override
        public void setNotificationCallback(boolean isSuccess, String msg) {
            if (isSuccess) {
                checkShowing();
            } else {
                ViseLog.e(msg);
                // A failed notification setup is treated as a connect failure at the current retry
                // count.
                onConnectFail(BluetoothBleManager.getInstance().getCurrentReConnectCount());
            }
        }

        @Override
        public void onWriteFail() {
            FileUtil.writeFile("/storage/emulated/0/Bluetooth/Log/", "log_" + month + "_" + day + ".txt", "写入指令失败。\n");
        }

        @Override
        public void onData(byte[] data) {
            // onResponse and the view change run on the UI thread; the hex logging below continues
            // on the callback's thread.
            runOnUiThread(() -> {
                hideLoadIngView();
                onResponse(data);
            });

            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A is logged as
                // 0A.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
                sb.append(",");
            }
            ViseLog.d("data        " + sb.toString().toUpperCase());
            checkShowing();
        }
    };

    //Activity队列中只剩一个时断开蓝牙并关闭当前页面
    private void checkShowing() {
        // With this screen the only one left the link is dropped and the screen closed; the check
        // runs after connect, failure and each data frame.
        if (mActivitys.size() == 1) {
            BluetoothBleManager.getInstance().disConnect();
            finish();
        }
    }

    abstract protected void onResponse(byte[] response);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            // Detaching the listener and dropping the dialog keeps its retry lambda from holding
            // this activity after destruction.
            dialog.removeOnTipsDialogConfirmClickListener();
            dialog = null;
        }

        bluetoothCallback = null;
    }

    public DeviceBean getDevice() {
        return mDeviceData;
    }

    public void sendToBox(byte[] bytes) {
        // Frames are dropped without notice while paused or not connected.
        if (!isOnPause()) {
            if (BluetoothBleManager.getInstance().getConnectStatus() == ConnectState.CONNECT_SUCCESS) {
                BluetoothBleManager.getInstance().write(bytes);
                // A clone, so later reuse of the caller's buffer does not change the saved copy.
                mSendData = bytes.clone();
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() == 1) {
                        hex = '0' + hex;
                    }
                    sb.append(hex);
                    sb.append(",");
                }
                ViseLog.d("sendToBox  " + sb.toString().toUpperCase());
            }
        }
    }

    public static int getSerialNumber() {
        // Yields 1 through 253 and then 255, never 254 or 0: from 253 the increment reaches 254,
        // the counter resets to 0 and 255 is returned, so the next call returns 1.
        serialNumber++;
        if (serialNumber == 254) {
            serialNumber = 0;
            return 255;
        }
        return serialNumber;
    }

    public static void setSerialNumber(int sn) {
        // Sets the shared counter directly; the next getSerialNumber returns sn + 1, or 255 when
        // sn is 253.
        serialNumber = sn;
    }
}
