/*
 * Lists nearby Bluetooth devices found by classic discovery and opens the gateway settings screen
 * for the one tapped. init registers a receiver for found devices before starting discovery. Each
 * named device not seen before is added to both lists and the adapter is refreshed. onDestroy
 * unregisters the receiver.
 */
package com.drarator.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.GatewayAdapter;
import com.drarator.base.BaseActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.utils.BluetoothScanUtil;

import java.util.ArrayList;
import java.util.List;

public class GatewayListActivity extends BaseActivity{

    /**
     * Names already listed, used only to skip repeat reports. Two devices that share a name show
     * as one row, the one found first.
     */
    List<String> uidList = new ArrayList<>();
    List<DeviceBean> dataList = new ArrayList<>();
    private GatewayAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    @Override
    protected void init() {
        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);
        adapter = new GatewayAdapter(dataList);
        RecyclerView rv = findViewById(R.id.common_list_rv);
        adapter.setLinearLayoutManagerV(rv);
        rv.setAdapter(adapter);
        // The tapped DeviceBean, carrying its BluetoothDevice and MAC, is passed whole to
        // GatewaySettingActivity as an extra.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            DeviceBean bean = (DeviceBean) adapter.getData().get(position);
            Intent intent = new Intent(GatewayListActivity.this, GatewaySettingActivity.class);
            intent.putExtra("intent_key_bluetoothdevice", bean);
            startActivity(intent);
        });

        IntentFilter ft = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered before discovery starts so no found event is missed; the matching unregister
        // is in onDestroy.
        registerReceiver(receiver, ft);           //注册广播

        BluetoothScanUtil.get().startDiscovery();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra
                        (BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                String mac = device.getAddress();
                // TextUtils.isEmpty covers both null and empty, so devices that report no name are
                // never listed.
                if (!TextUtils.isEmpty(name) && !uidList.contains(name)) {
                    DeviceBean bean = new DeviceBean();
                    bean.setName(name);
                    bean.setDevice(device);
                    bean.setMac(mac);
                    uidList.add(name);
                    dataList.add(bean);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
