/*
 * Lists stored devices in a three-column grid and opens a device's screen by its type when it is
 * tapped. The list holds either one group's devices or, in search mode, those whose id or name
 * matches the typed text. A long press enters a selection mode with a function bar to delete,
 * share, pin or unpin, and remove devices from the group; in that mode taps toggle selection
 * instead of opening. Bluetooth scan results gathered by onScanResult are merged into the list by
 * a repeating runnable, which updates MACs and reachability and lets reachability decay when
 * devices stop appearing. The scan callback and the runnable are registered in onResume and
 * removed in onPause.
 */
package com.drarator.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.DeviceAdapter;
import com.drarator.base.BaseActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.TipsDialog;
import com.drarator.draggridview.R;
import com.drarator.manager.BluetoothBleManager;
import com.drarator.utils.BluetoothScanUtil;
import com.tools.Json_content;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupActivity extends BaseActivity implements BluetoothScanUtil.OnScanBlueCallback,
        View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener,
        TextWatcher
{

    /**
     * Full device list from the database, including type "9999" records that refreshList hides and
     * removeGroup edits.
     */
    private List<DeviceBean> mDeviceList;
    /**
     * Scan results collected since the last clearing; the runnable empties it on every fifth tick.
     */
    private List<DeviceBean> mScanList = new ArrayList<>();
    private DeviceAdapter mAdapter;
    /**
     * True when selection mode is open but no row is selected; onClick then ignores the function
     * bar.
     */
    private boolean unSelect;
    private int mSelectDeviceCount;
    /**
     * Pin button label: the unpin text only when every selected device is already pinned,
     * otherwise the pin text. setTop reads it to choose the action.
     */
    private String topStatus;
    /**
     * Rows shown in the grid; the adapter holds this same list, so it is cleared and refilled in
     * place.
     */
    private List<DeviceBean> mData = new ArrayList<>();
    private LinearLayout mFunctionLl;
    private DBHelper db;

    private String mGroupName;

    /**
     * Current search text; in search mode an empty key shows no devices.
     */
    private String searchKey;
    private boolean isSearch;

    @Override
    protected void init()
    {
        db = DBHelper.getInstance();
        isSearch = getIntent().getBooleanExtra("intent_key_search_device", false);
        if (isSearch)
        {
            setTitle("搜索");
            findViewById(R.id.group_search_ll).setVisibility(View.VISIBLE);
            EditText groupSearchEdit = findViewById(R.id.group_search_edit);
            groupSearchEdit.addTextChangedListener(this);
        } else
        {
            mGroupName = getIntent().getStringExtra("intent_key_group_name");
            setTitle(mGroupName);
        }

        RecyclerView recyclerView = findViewById(R.id.group_recyclerview);
        mAdapter = new DeviceAdapter(mData);
        mAdapter.setGridLayoutManager(recyclerView, 3);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(mAdapter);

        mFunctionLl = findViewById(R.id.group_function_ll);

        findViewById(R.id.group_delete_tv).setOnClickListener(this);
        findViewById(R.id.group_share_tv).setOnClickListener(this);
        findViewById(R.id.group_top_tv).setOnClickListener(this);
        findViewById(R.id.group_remove_tv).setOnClickListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Drops any live BLE connection each time this screen comes back, then reloads the list
        // from the database.
        BluetoothBleManager.getInstance().disConnect();
        refreshList();
    }

    /**
     * Rebuilds mData from a fresh database query and never shows type "9999" records. A search hit
     * needs the id to contain the upper-cased key or the name to contain the key as typed, so name
     * matching is case-sensitive. Example: key "ab1" matches id "AB12" but not the name "AB1".
     */
    private void refreshList()
    {
        mDeviceList = db.getDeviceList();
        mData.clear();
        for (DeviceBean deviceBean : mDeviceList)
        {
            if (deviceBean.getType().equals("9999"))
            {
                continue;
            }
            if (isSearch)
            {
                if (!TextUtils.isEmpty(searchKey))
                {
                    if (deviceBean.getId().contains(searchKey.toUpperCase())
                            || deviceBean.getName().contains(searchKey))
                    {
                        mData.add(deviceBean);
                    }
                }
            } else
            {
                if (deviceBean.getGroupName().equals(mGroupName))
                {
                    mData.add(deviceBean);
                }
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Runnable tick counter: at 5 the scan list is cleared and reachability decays, then the count
     * restarts at 1.
     */
    private int scan_time = 0;

    @Override
    public void onScanResult(BluetoothDevice device, String idFromModel, String type)
    {
        // Scan results are dropped while selection mode is open.
        if (mFunctionLl.isShown()) return;
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setId(idFromModel);
        deviceBean.setMac(device.getAddress());
        // 2 is the reachability the runnable copies onto matching rows.
        deviceBean.setReachability(2);
        deviceBean.setDevice(device);
        deviceBean.setType(type);
        mScanList.add(deviceBean);
    }

    @Override
    public void onClick(View view)
    {
        // With no device selected, the greyed-out buttons do nothing.
        if (unSelect) return;
        switch (view.getId())
        {
            case R.id.group_delete_tv:
                // The confirmation shows the selected count, and only confirming deletes.
                String text = String.format("确认要删除所选的%s个设备吗？\n删除后需要重新添加配对", mSelectDeviceCount);
                new TipsDialog(this).setTitle("删除").setMessage(text).setConfirmName("刪除")
                        .setOnTipsDialogConfirmClickListener(() -> removeGroup(TYPE_DELETE))
                        .show();
                break;
            case R.id.group_share_tv:
                share();
                break;
            case R.id.group_top_tv:
                setTop();
                break;
            case R.id.group_remove_tv:
                removeGroup(TYPE_REMOVE);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position)
    {
        //搜索列表不能编辑
        if (isSearch)
        {
            return true;
        }
        // A long press starts selection mode with this row selected and takes the pin label from
        // this row's own pinned state.
        mSelectDeviceCount = 1;
        unSelect = false;
        mData.get(position).setSelect(true);
        topStatus = mData.get(position).isTop() ? "取消置顶" : "置顶";
        setText(R.id.group_top_tv, topStatus);
        mFunctionLl.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
        // Consumed, so no click follows on release to toggle the row off again.
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position)
    {

        // In selection mode a tap toggles the row, then all rows are recounted to set the pin
        // label and the enabled look of the bar. Example: two selected rows, one pinned and one
        // not, give the pin label; two pinned rows give the unpin label; no selected rows grey the
        // bar and set unSelect.
        if (mFunctionLl.isShown())
        {
            topStatus = "取消置顶";
            mSelectDeviceCount = 0;
            int selectDeviceCount = 0;
            mData.get(position).setSelect(!mData.get(position).isSelect());
            for (DeviceBean deviceBean : mData)
            {
                if (deviceBean.isSelect())
                {
                    mSelectDeviceCount++;
                    selectDeviceCount++;
                    if (!deviceBean.isTop())
                    {
                        topStatus = "置顶";
                    }
                }
            }

            if (selectDeviceCount > 0)
            {
                unSelect = false;
                setTextColor(R.id.group_delete_tv, ContextCompat.getColor(this, R.color.color_tv));
                setTextColor(R.id.group_share_tv, ContextCompat.getColor(this, R.color.color_tv));
                setTextColor(R.id.group_top_tv, ContextCompat.getColor(this, R.color.color_tv));
                setTextColor(R.id.group_remove_tv, ContextCompat.getColor(this, R.color.color_tv));
            } else
            {
                unSelect = true;
                topStatus = "置顶";
                setTextColor(R.id.group_delete_tv, ContextCompat.getColor(this, R.color.color_hint));
                setTextColor(R.id.group_share_tv, ContextCompat.getColor(this, R.color.color_hint));
                setTextColor(R.id.group_top_tv, ContextCompat.getColor(this, R.color.color_hint));
                setTextColor(R.id.group_remove_tv, ContextCompat.getColor(this, R.color.color_hint));
            }
            setText(R.id.group_top_tv, topStatus);
            mAdapter.notifyDataSetChanged();
        } else
        {
            // Opens only devices seen recently (reachability above 0). Types not listed do nothing.
            if (mData.get(position).getReachability() > 0)
            {
                // The DeviceBean itself is the extra, carrying the MAC and BluetoothDevice copied
                // from the latest scan.
                Intent intent = new Intent();
                intent.putExtra("intent_key_bluetoothdevice", mData.get(position));
                // 按设备类型打开对应的页面
                switch (mData.get(position).getType())
                {
                    case "0010":
                    case "8320":
                    case "8261":
                        intent.setClass(this, ProbeActivity.class);
                        startActivity(intent);
                        break;
                    case "1501":
                    case "8552":
                        intent.setClass(this, MeteringActivity.class);
                        startActivity(intent);
                        break;
                    case "8553":
                        intent.setClass(this, Metering3PhaseActivity.class);
                        startActivity(intent);
                        break;
                    case "6601":
                    case "8603":
                    case "8605":
                    case "8780":
                    case "8720":
                    case "8760":
                    case "8710":
                        intent.setClass(this, ControlerActivity.class);
                        startActivity(intent);
                        break;
                    case "8610":
                        intent.setClass(this, SocketActivity.class);
                        startActivity(intent);
                        break;
                    case "8811":
                        intent.setClass(this, PanelHplcActivity.class);
                        startActivity(intent);
                        break;
                    case "8321":
                        intent.setClass(this, LmSensorActivity.class);
                        startActivity(intent);
                        break;
                    case "8815":
                    case "8816":
                        intent.setClass(this, Gateway4GSettingActivity.class);
                        startActivity(intent);
                        break;

                }
            }
        }
    }

    /**
     * 分享已选择的设备
     */
    private void share()
    {
        // Selected devices are collected and serialized by Json_content, with the fixed "HYYH01|"
        // prefix, then the text is handed to ShareDeviceActivity.
        List<DeviceBean> shareDeviceList = new ArrayList<>();
        for (DeviceBean deviceBean : mData)
        {
            if (deviceBean.isSelect())
            {
                // The group name is cleared only on the in-memory bean before serializing; nothing
                // is written to the database here.
                deviceBean.setGroupName("");
                shareDeviceList.add(deviceBean);
            }
        }
        cleanSelect();
        refreshList();
        String json = "HYYH01|" + new Json_content().getShareDeviceJson(shareDeviceList);
        Intent intent = new Intent(this, ShareDeviceActivity.class);
        intent.putExtra("intent_key_share_device", json);
        startActivity(intent);
    }

    /**
     * 置顶所选择的设备
     */
    private void setTop()
    {
        // Every selected device gets the same pinned value, chosen by topStatus, and each one is
        // saved separately.
        for (DeviceBean deviceBean : mData)
        {
            if (deviceBean.isSelect())
            {
                if (topStatus.equals("置顶"))
                {
                    deviceBean.setTop(true);
                } else
                {
                    deviceBean.setTop(false);
                }
                db.updateDevice(deviceBean);
            }
        }
        cleanSelect();
        refreshList();
    }

    private final String TYPE_DELETE = "delete";
    private final String TYPE_REMOVE = "remove";

    /**
     * 删除或移出群组中选择的设备
     */
    private void removeGroup(String type)
    {
        // Ids of the selected devices are collected so they can also be cut out of this group's
        // type "9999" records.
        List<String> deleteList = new ArrayList<>();
        for (DeviceBean deviceBean : mData)
        {
            if (deviceBean.isSelect())
            {
                deleteList.add(deviceBean.getId());

                if (type.equals(TYPE_DELETE))
                {
                    // Delete removes the record by MAC; remove keeps the record but clears its
                    // group name and saves it.
                    db.deleteDevice(deviceBean.getMac());
                } else if (type.equals(TYPE_REMOVE))
                {
                    deviceBean.setGroupName("");
                    db.updateDevice(deviceBean);
                }
            }
        }
        // For each type "9999" record in this group, ",<id>" is removed from its id for every
        // selected id. Example: id "G,A1,B2" with A1 selected becomes "G,B2". mGroupName is set
        // here because selection mode cannot start in search mode.
        for (DeviceBean deviceBean : mDeviceList)
        {
            if (deviceBean.getType().equals("9999") && mGroupName.equals(deviceBean.getGroupName()))
            {
                for (String id : deleteList)
                {
                    deviceBean.setId(deviceBean.getId().replace("," + id, ""));
                }
                db.updateDevice(deviceBean);
            }
        }
        cleanSelect();
        refreshList();
    }

    /**
     * Clears every row's selection flag and hides the function bar; the callers then call
     * refreshList to reload.
     */
    private void cleanSelect()
    {
        for (int i = 0; i < mData.size(); i++)
        {
            mData.get(i).setSelect(false);
        }
        setViewVisibility(findViewById(R.id.group_function_ll), false);
        ViseLog.d("notifyDataSetChanged");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_device_group;
    }

    @Override
    protected void onPause()
    {
        // Stops scan delivery and the polling runnable while the screen is not in front.
        BluetoothScanUtil.get().removeCallback(this);
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private Handler handler = new Handler();

    @Override
    protected void onResume()
    {
        BluetoothScanUtil.get().setCallback(this);
        // The first merge runs 200 ms after resuming, then once a second.
        handler.postDelayed(runnable, 200);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In selection mode, back only leaves selection mode; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFunctionLl.isShown())
        {
            cleanSelect();
            mFunctionLl.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Each text change filters the full device list again.
        searchKey = s.toString();
        refreshList();
    }

    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Rescheduled first, so the one-second loop keeps running even on ticks that return
            // early.
            handler.postDelayed(this, 1000);

            //选择模式下不刷新
            if (mFunctionLl.isShown()) return;

            boolean refresh = false;
            // The list is cleared before matching, so a clearing tick matches nothing and only
            // decays reachability.
            if (scan_time == 5)
            {
                mScanList.clear();
                refresh = true;
            }
            for (int i = 0; i < mData.size(); i++)
            {
                for (int j = 0; j < mScanList.size(); j++)
                {
                    // Matched on both id and type. The mac and device are copied since the scan's
                    // address is used to connect; a changed MAC is saved, keyed by the old one.
                    if (mData.get(i).getId().equals(mScanList.get(j).getId()) && mData.get(i).getType().equals(mScanList.get(j).getType()))
                    {
                        String mac = mData.get(i).getMac();
                        mData.get(i).setMac(mScanList.get(j).getMac());
                        if (!mac.equals(mData.get(i).getMac()))
                        {
                            db.updateDevice(mData.get(i), mac);
                        }
                        mData.get(i).setReachability(2);
                        mData.get(i).setDevice(mScanList.get(j).getDevice());
                        refresh = true;
                    }
                }
            }
            if (scan_time == 5)
            {
                scan_time = 0;
                // Each reachable row loses one point per five-tick cycle. Example: a scanned
                // device gets 2; if it is not scanned again it drops to 1 at the next clearing and
                // to 0 at the one after, and then it can no longer be opened.
                for (int i = 0; i < mData.size(); i++)
                {
                    if (mData.get(i).getReachability() > 0)
                    {
                        mData.get(i).setReachability(mData.get(i).getReachability() - 1);
                    }
                }
            }
            // The grid redraws only after a match or a clearing.
            if (refresh)
            {
                mAdapter.notifyDataSetChanged();
            }
            scan_time++;
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Removes any still-posted run of the runnable when the screen is destroyed.
            handler.removeCallbacks(runnable);
        }
    }

}
