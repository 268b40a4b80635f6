/*
 * Shows the gateway setting layout on top of the device link from MyGattDetail and ignores every
 * reply from the device. Leaving the screen closes the BLE connection and stops the discovery that
 * GatewayListActivity starts.
 */
package com.drarator.activity;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.drarator.draggridview.R;
import com.drarator.manager.BluetoothBleManager;
import com.drarator.utils.BluetoothScanUtil;

public class GatewaySettingActivity extends MyGattDetail {


    private RadioButton wifiBtn;
    private RadioButton ethernetBtn;
    private LinearLayout wifiInfoLl;
    private EditText nameEdit;
    private EditText pwdEdit;
    private RadioButton dhcpBtn;
    private RadioButton staticBtn;
    private LinearLayout ipLl;
    private EditText ipEdit;
    private EditText maskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_setting;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void onResponse(byte[] bytes) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class cleanup: it ends the connection through BluetoothBleManager,
        // then stops discovery through BluetoothScanUtil.
        BluetoothBleManager.getInstance().disConnect();
        BluetoothScanUtil.get().stopDiscovery();
    }
}
