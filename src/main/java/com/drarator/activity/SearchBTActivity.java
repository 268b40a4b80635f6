/*
 * Scans for nearby Bluetooth devices for a fixed time window and lists the ones not yet saved.
 * init reads the saved device list from DBHelper, wires up the list and the rescan button, then
 * starts a scan. Each accepted onScanResult adds a row to mScanList and a point to the radar view.
 * A delayed runnable on handler ends the window, unregisters the callback, drops entries that
 * match saved devices, and shows either the list or the empty view. Tapping a row opens
 * RepareActivity with that device, and the rescan button clears everything and repeats the cycle.
 */
package com.drarator.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.SearchBTAdapter;
import com.drarator.base.BaseActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.bean.SearchBTBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.utils.BluetoothScanUtil;
import com.drarator.view.RadarView;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class SearchBTActivity extends BaseActivity implements BluetoothScanUtil.OnScanBlueCallback, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private BluetoothScanUtil bluetoothScanUtil;
    private SearchBTAdapter mAdapter;
    /**
     * Rows found in the current scan window. The adapter is built over this list and is refreshed
     * only when the window closes.
     */
    private ArrayList<SearchBTBean> mScanList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyLl;
    private TextView mReScanTv;
    /**
     * Saved devices, loaded once in init. The end-of-scan runnable checks each scanned row against
     * them.
     */
    private List<DeviceBean> mBoxList;
    private RadarView mRadarView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_bt;
    }

    @Override
    protected void init() {

        setTitle("附近的蓝牙设备");
        mBoxList = DBHelper.getInstance().getDeviceList();
        mRecyclerView= findViewById(R.id.search_bt_device_rv);
        mEmptyLl = findViewById(R.id.search_bt_empty_ll);
        mReScanTv = findViewById(R.id.search_bt_rescan_tv);
        mRadarView = findViewById(R.id.search_bt_radarview);
        bluetoothScanUtil = BluetoothScanUtil.get();

        mReScanTv.setOnClickListener(this);
        mAdapter = new SearchBTAdapter(mScanList);
        mAdapter.setLinearLayoutManagerV(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        scanBluetooth();
    }

    /**
     * The callback is registered before initBluetooth so no result is missed. The 5 s end-of-scan
     * timer and the radar animation start only when initBluetooth returns true; otherwise nothing
     * is scheduled here, and only a later result for request 11 restarts the window.
     */
    private void scanBluetooth(){
        bluetoothScanUtil.setCallback(this);
        if(bluetoothScanUtil.initBluetooth()){
            handler.postDelayed(runnable,5000);
            mRadarView.setSearching(true);
        }
    }

    @Override
    public void onScanResult(BluetoothDevice device,String name,String method) {
        switch (method) {
            case "0010":
            case "1501":
            case "6601":
            case "8261":
            case "8320":
            case "8321":
            case "8552":
            case "8553":
            case "8603":
            case "8605":
            case "8610":
            case "8710":
            case "8720":
            case "8760":
            case "8780":
            case "8811":
            case "8815":
            case "8816":

                String bluetoothName = device.getName();
                for(int i = 0;i<mScanList.size();i++){
                    if(mScanList.get(i).getBluetoothName().equals(bluetoothName)){
                        return;
                    }
                }
                mRadarView.addPoint();
                SearchBTBean searchBean = new SearchBTBean();
                searchBean.setBluetoothName(bluetoothName);
                // deviceName comes from the name argument. The end-of-scan filter compares it
                // against saved device ids.
                searchBean.setDeviceName(name);
                searchBean.setMac(device.getAddress());
                searchBean.setType(method);
                searchBean.setDevice(device);
                mScanList.add(searchBean);
                break;

            default:
                ViseLog.e("不支持的类型 "+name+"   "+method);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyLl.setVisibility(View.GONE);
        mReScanTv.setVisibility(View.GONE);
        mRadarView.setVisibility(View.VISIBLE);
        mRadarView.setSearching(true);
        mRadarView.Point_clean();
        mScanList.clear();
        scanBluetooth();
        handler.postDelayed(runnable,5000);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, RepareActivity.class);
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setName(mScanList.get(position).getDeviceName());
        deviceBean.setMac(mScanList.get(position).getMac());
        deviceBean.setType(mScanList.get(position).getType());
        deviceBean.setDevice(mScanList.get(position).getDevice());
        intent.putExtra("intent_key_bluetooth_name", mScanList.get(position).getBluetoothName());
        intent.putExtra("intent_key_bluetoothdevice", deviceBean);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothScanUtil.removeCallback(this);
        handler.removeCallbacks(runnable);
    }

    /**
     * Created on the thread that builds the activity, so the runnable runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    // Ends the scan and drops devices that are already in the saved device list
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Unregistering first stops new rows from arriving while the list is filtered below.
            bluetoothScanUtil.removeCallback(SearchBTActivity.this);
            mRadarView.setSearching(false);
            mRadarView.setVisibility(View.GONE);
            List<Boolean> flag = new ArrayList<>();

            // A row counts as already added when some saved device has the same type and an id
            // equal to the row's deviceName. flag holds one entry per row, in list order.
            for(SearchBTBean s:mScanList){
                boolean isAdded = false;
                for(DeviceBean d:mBoxList){
                    if(s.getType().equals(d.getType())){
                        if(s.getDeviceName().equals(d.getId())){
                            isAdded = true;
                        }
                    }
                }
                flag.add(isAdded);
            }

            // Removing from the end keeps each remaining row at the index its flag was computed
            // for. For example, rows [A, B, C] with flags [false, true, true] remove index 2 and
            // then index 1, leaving [A]; a forward pass would shift C into index 1.
            for(int i =mScanList.size()-1;i>=0;i--){
                try{
                    if(flag.get(i)){
                        mScanList.remove(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The empty view is shown only when no row survives; the list and the rescan button
            // are shown either way.
            if (mScanList.size() == 0) {
                mEmptyLl.setVisibility(View.VISIBLE);

            }
            mAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.VISIBLE);
            mReScanTv.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 11 && resultCode == RESULT_OK){
            bluetoothScanUtil.initBluetooth();
            handler.postDelayed(runnable,7000);
            mRadarView.setSearching(true);
        }
    }
}
