/*
 * Shows the user's saved devices and device groups in a three-column grid loaded from DBHelper,
 * and marks rows reachable from live Bluetooth scan results. A scan callback collects advertising
 * devices into mScanDeviceList, and a one-second timer matches them to grid rows, ages their
 * reachability every fifth tick and saves changed MAC addresses. Long-pressing a row enters a
 * selection mode whose bottom bar renames, pins, deletes, shares, groups and ungroups rows; each
 * action writes to the database, then clears the selection and reloads the grid. A broadcast
 * receiver adds devices from scanned code text or share payloads. Rows of type "9999" are groups;
 * their members are hidden from the grid and tied to the group by group name.
 */
package com.drarator.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.activity.AddDeviceActivity;
import com.drarator.activity.ControlerActivity;
import com.drarator.activity.DeviceGroupActivity;
import com.drarator.activity.Gateway4GSettingActivity;
import com.drarator.activity.HomeActivity;
import com.drarator.activity.LmSensorActivity;
import com.drarator.activity.Metering3PhaseActivity;
import com.drarator.activity.MeteringActivity;
import com.drarator.activity.PanelHplcActivity;
import com.drarator.activity.ProbeActivity;
import com.drarator.activity.ShareDeviceActivity;
import com.drarator.activity.SocketActivity;
import com.drarator.adapter.DeviceAdapter;
import com.drarator.base.BaseFragment;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.ReNameDialog;
import com.drarator.dialog.TipsDialog;
import com.drarator.draggridview.R;
import com.drarator.manager.BluetoothBleManager;
import com.drarator.utils.BluetoothScanUtil;
import com.tools.Json_content;
import com.vise.log.ViseLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener, View.OnClickListener, BluetoothScanUtil.OnScanBlueCallback {
    /**
     * Set in init only when the host is a HomeActivity; selection mode hides and shows its bottom
     * bar through it.
     */
    private HomeActivity mActivity;
    /**
     * The selection action bar and its overflow row; whether the first is shown is the test for
     * selection mode throughout.
     */
    private LinearLayout mFunctionLl, mMoreFunctionLl;
    private DBHelper mDBHelper;
    /**
     * Flags recomputed by showFunction from the current selection; onClick reads them to decide
     * which bar buttons act.
     */
    private boolean selectAll, reNameClickable, mergeClickable,
            dismissClickable, unSelect;
    /**
     * Counts of selected device rows and group rows, set on each showFunction pass and read by the
     * delete message.
     */
    private int mSelectDeviceCount, mSelectGroupCount;
    /**
     * Pin button label: "置顶" when at least one selected row is unpinned, otherwise "取消置顶"; setTop
     * reads it to choose the direction.
     */
    private String topStatus;
    /**
     * Devices seen by the scanner since the last reset; filled by onScanResult and emptied every
     * fifth timer tick.
     */
    private final List<DeviceBean> mScanDeviceList = new CopyOnWriteArrayList<>();
    /**
     * Group rows as of the last refreshDeviceList; used for duplicate group names and for
     * ungrouping.
     */
    private final List<DeviceBean> mGroupList = new CopyOnWriteArrayList<>();
    /**
     * Every non-group row from the database, grouped or not, so member lookups can find devices
     * that the grid hides.
     */
    private final List<DeviceBean> mDeviceList = new CopyOnWriteArrayList<>();
    private DeviceAdapter mAdapter;
    /**
     * Backing list of the adapter: groups first, then ungrouped devices; rebuilt by
     * refreshDeviceList and never replaced, so the adapter keeps seeing it.
     */
    private final List<DeviceBean> mData = new ArrayList<>();
    /**
     * Timer tick counter; reaching 5 triggers the scan reset and the reachability decay in
     * uiRunnable.
     */
    private int scanTime = 0;
    private final Json_content mJsonContent = new Json_content();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void init() {
        setTitle("我的设备");
        // Everything below needs a HomeActivity host; with any other host init stops before the
        // lists, receiver and listeners are set up.
        if (!(getActivity() instanceof HomeActivity)) {
            return;
        }
        mActivity = (HomeActivity) getActivity();
        mDBHelper = DBHelper.getInstance();
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        registerBroadcastReceiver();

        BluetoothScanUtil.get().setCallback(this);
        mFunctionLl = findViewById(R.id.device_function_ll);
        mMoreFunctionLl = findViewById(R.id.device_more_function_ll);

        RecyclerView mRecyclerView = findViewById(R.id.device_recyclerview);
        mAdapter = new DeviceAdapter(mData);
        // Three columns per grid row.
        mAdapter.setGridLayoutManager(mRecyclerView, 3);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        final ImageView rightIv = findViewById(R.id.base_right_iv);
        rightIv.setImageResource(R.drawable.ic_action_search);
        rightIv.setOnClickListener(this);
        rightIv.setVisibility(View.VISIBLE);
        // The title's left icon doubles as the select-all toggle while selection mode is on.
        getTitleLeftIv().setOnClickListener(this);
        findViewById(R.id.device_dismiss_tv).setOnClickListener(this);
        findViewById(R.id.device_rename_tv).setOnClickListener(this);
        findViewById(R.id.device_group_tv).setOnClickListener(this);
        findViewById(R.id.device_top_tv).setOnClickListener(this);
        findViewById(R.id.device_delete_tv).setOnClickListener(this);
        findViewById(R.id.device_share_tv).setOnClickListener(this);
        findViewById(R.id.device_more_tv).setOnClickListener(this);
        findViewById(R.id.device_add_btn).setOnClickListener(this);
    }

    private void modify(File[] files) {
        for (File file : files) {
            try {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                ViseLog.d(exifInterface.getAttribute("DateTimeDigitized"));
                ViseLog.d(exifInterface.getAttribute("DateTime"));
                ViseLog.d(exifInterface.getAttribute("DateTimeOriginal"));
                ViseLog.d("----------------------------------------");
                if (file.lastModified() < 1718788728370L) {
                    // ISO 8601格式：yyyy-MM-dd'T'HH:mm:ss'Z'
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                    String formattedDate = sdf.format(new Date());
                    // 设置新的时间戳
                    exifInterface.setAttribute("DateTimeDigitized", formattedDate);
                    exifInterface.setAttribute("DateTime", formattedDate);
                    exifInterface.setAttribute("DateTimeOriginal", formattedDate);
                    exifInterface.saveAttributes();
                    Thread.sleep(1010);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onStart() {
        // Each return to this screen drops any open BLE connection, leaves selection mode and
        // reloads rows from the database, so edits made in other screens appear.
        super.onStart();
        BluetoothBleManager.getInstance().disConnect();
        cleanSelect();
        refreshDeviceList();
    }

    @Override
    public void onScanResult(BluetoothDevice device, String id, String type) {
        String deviceName = device.getName();
        // Results are ignored while the fragment is not visible to the user or selection mode is
        // open, so the list does not grow while rows are being edited.
        if (TextUtils.isEmpty(deviceName) || !getUserVisibleHint() || mFunctionLl.isShown()) {
            return;
        }
        // The delay flag is read from the advertised name's last character; for example a name
        // ending in "1" gives true and one ending in "0" gives false.
        boolean delay = deviceName.charAt(deviceName.length() - 1) == '1';
        boolean isAdd = true;
        // An entry is a duplicate only when both id and delay flag match, so one id seen with two
        // different flags gives two entries.
        for (int i = 0; i < mScanDeviceList.size(); i++) {
            if (mScanDeviceList.get(i).getId().equals(id) && mScanDeviceList.get(i).isDelay() == delay) {
                isAdd = false;
            }
        }
        if (isAdd) {
            DeviceBean bean = new DeviceBean();
            bean.setId(id);
            bean.setMac(device.getAddress());
            bean.setDelay(delay);
            bean.setType(type);
            // A fresh sighting starts at reachability 2, which uiRunnable lowers by one every
            // fifth tick.
            bean.setReachability(2);
            bean.setDevice(device);
            mScanDeviceList.add(bean);
        }
    }

    private void refreshDeviceList() {
        mData.clear();
        mDeviceList.clear();
        mGroupList.clear();
        List<DeviceBean> list = mDBHelper.getDeviceList();
        // count tracks how many groups are already in mData, so each group is inserted after the
        // previous ones; ungrouped devices are appended and grouped devices stay out of the grid.
        for (int i = 0, count = 0; i < list.size(); i++) {
            if (list.get(i).getType().equals("9999")) {
                mGroupList.add(list.get(i));
                mData.add(count, list.get(i));
                count++;
            } else {
                mDeviceList.add(list.get(i));
                if (TextUtils.isEmpty(list.get(i).getGroupName())) {
                    mData.add(list.get(i));
                }
            }
        }
        // Overlays the current scan results onto the reloaded rows by exact id and type, so a
        // device seen moments ago stays tappable right after a reload instead of waiting for the
        // next timer tick.
        for (DeviceBean bean : mData) {
            for (DeviceBean b : mScanDeviceList) {
                if (b.getId().equals(bean.getId()) && b.getType().equals(bean.getType())) {
                    bean.setReachability(2);
                    bean.setDevice(b.getDevice());
                }
            }
        }
        // Shows the empty-state layout when no group or ungrouped device is left to display.
        setViewVisible(R.id.device_empty_ll, mData.size() <= 0);
        mAdapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is not exported, so only broadcasts sent from inside this app arrive
            // here.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            switch (Objects.requireNonNull(intent.getAction())) {
                case "action_scaing_result":
                    String scanResult = intent.getStringExtra("draggridview");
                    if (TextUtils.isEmpty(scanResult)
                            || !(scanResult.contains("DRARATOR:") || scanResult.contains("HYM:"))) {
                        showToast("添加失败！");
                        return;
                    }
                    // Expects "PREFIX:id:type...". For example, "DRARATOR:1234:8610AB" gives an id
                    // of 1234 and a type of 8610. Name, id and MAC are all set to the id.
                    String[] strings = scanResult.split(":");
                    // An id part of "0000" is rejected the same way as text with fewer than three
                    // parts.
                    if (strings.length < 3 || strings[1].equals("0000")) {
                        showToast("不支持该类型！");
                        return;
                    }
                    DeviceBean bean = new DeviceBean();
                    bean.setName(strings[1]);
                    bean.setId(strings[1]);
                    bean.setMac(strings[1]);
                    // A type part of 4 characters is used whole; one of 6 to 8 characters
                    // contributes its first four. Any other length is not supported.
                    switch (strings[2].length()) {
                        case 4:
                            bean.setType(strings[2]);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            bean.setType(strings[2].substring(0, 4));
                            break;
                        default:
                            showToast("不支持该类型！");
                            return;
                    }

                    // Duplicates are checked against mDeviceList by id and type; the new row is
                    // stored but mData is not rebuilt here, so it appears at the next
                    // refreshDeviceList, for example from onStart.
                    boolean canInsert = true;
                    for (DeviceBean deviceBean : mDeviceList) {
                        if (bean.getId().equals(deviceBean.getId()) && bean.getType().equals(deviceBean.getType())) {
                            canInsert = false;
                        }
                    }
                    if (canInsert) {
                        mDBHelper.replaceDevice(bean);
                        showToast("添加成功");
                    } else {
                        showToast("该设备已添加");
                    }
                    break;
                case "action_share_result":
                    String share = intent.getStringExtra("share_string");
                    // Each device in the payload is added unless a stored device has the same id
                    // and type; one toast is shown per device.
                    List<DeviceBean> shareList = mJsonContent.formatShare(share);
                    for (DeviceBean device : shareList) {
                        boolean isAdded = false;
                        // 判断是否添加
                        for (DeviceBean b : mDeviceList) {
                            if (b.getId().equals(device.getId()) && b.getType().equals(device.getType())) {
                                isAdded = true;
                                showToast("该设备已添加");
                                break;
                            }
                        }
                        if (!isAdded) {
                            mDBHelper.replaceDevice(device);
                            showToast("添加成功");
                        }
                    }
                    break;
            }
            // Redraws the grid with the current rows after either action.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // In selection mode a tap toggles that row's selection instead of opening it.
        if (mFunctionLl.isShown()) {
            showFunction(position);
            return;
        }
        Intent intent = new Intent();
        // A group opens the group screen, keyed by the group's name.
        if (mData.get(position).getType().equals("9999")) {
            intent.setClass(mActivity, DeviceGroupActivity.class);
            intent.putExtra("intent_key_group_name", mData.get(position).getGroupName());
            startActivity(intent);
            return;
        }
        // Only rows with reachability above zero open; a device unseen for two timer resets has
        // decayed to zero and the tap does nothing.
        if (mData.get(position).getReachability() > 0) {
            // The whole bean goes to the target screen, which gets the scanned BluetoothDevice
            // through it.
            intent.putExtra("intent_key_bluetoothdevice", mData.get(position));
            switch (mData.get(position).getType()) {
                case "1501":
                case "8552":
                    intent.setClass(mActivity, MeteringActivity.class);
                    break;
                case "8553":
                    intent.setClass(mActivity, Metering3PhaseActivity.class);
                    break;
                case "8610":
                    intent.setClass(mActivity, SocketActivity.class);
                    break;
                case "6601":
                case "8603":
                case "8605":
                case "8710":
                case "8720":
                case "8760":
                case "8780":
                    intent.setClass(mActivity, ControlerActivity.class);
                    break;
                case "0010":
                case "8261":
                case "8320":
                    intent.setClass(mActivity, ProbeActivity.class);
                    break;
                case "8321":
                    intent.setClass(mActivity, LmSensorActivity.class);
                    break;
                case "8811":
                    intent.setClass(mActivity, PanelHplcActivity.class);
                    break;
                case "8815":
                case "8816":
                    intent.setClass(mActivity, Gateway4GSettingActivity.class);
                    break;
                // A type with no screen here shows a toast asking for the latest version and opens
                // nothing.
                default:
                    showToast("请升级最新版本！");
                    return;
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Enters selection mode: hides the host's bottom bar and the add button, then selects the
        // pressed row.
        mActivity.hideBottom();
        setViewVisible(findViewById(R.id.device_add_btn), false);
        showFunction(position);
        // Consumed, so no click follows on release to toggle the item off again.
        return true;
    }

    private void showFunction(int position) {
        // Starts at the unpin label and switches to the pin label as soon as one selected row is
        // not pinned; for two selected rows with one pinned the label becomes "置顶", so setTop pins
        // both.
        topStatus = "取消置顶";
        setViewVisible(mFunctionLl, true);
        setViewVisible(getTitleLeftIv(), true);
        getTitleLeftIv().setImageResource(R.drawable.ic_normal);
        mSelectDeviceCount = 0;
        mSelectGroupCount = 0;
        // A position outside mData, such as the -1 passed by select-all, skips the toggle and only
        // recounts.
        if (position >= 0 && position < mData.size()) {
            mData.get(position).setSelect(!mData.get(position).isSelect());
        }
        boolean selectStatus = true;
        // The select-all icon shows only when every row is selected; with an empty mData the loop
        // never clears selectStatus and the select icon is shown.
        for (DeviceBean bean : mData) {
            if (bean.isSelect()) {
                if (bean.getType().equals("9999")) {
                    mSelectGroupCount++;
                } else {
                    mSelectDeviceCount++;
                }
                if (!bean.isTop()) {
                    topStatus = "置顶";
                }
            } else {
                selectStatus = false;
            }
        }
        if (selectStatus) {
            getTitleLeftIv().setImageResource(R.drawable.ic_select);
        } else {
            getTitleLeftIv().setImageResource(R.drawable.ic_normal);
        }

        // With nothing selected every bar button is greyed, and unSelect makes onClick ignore them
        // all.
        if (mSelectDeviceCount + mSelectGroupCount == 0) {
            setTextColor(R.id.device_dismiss_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setTextColor(R.id.device_rename_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setTextColor(R.id.device_top_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setTextColor(R.id.device_delete_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setTextColor(R.id.device_share_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setTextColor(R.id.device_group_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setTextColor(R.id.device_more_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
            setText(R.id.device_top_tv, "置顶");
            reNameClickable = false;
            mergeClickable = false;
            dismissClickable = false;
            unSelect = true;
            mAdapter.notifyDataSetChanged();
            return;
        }
        setTextColor(R.id.device_top_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        setTextColor(R.id.device_delete_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        setTextColor(R.id.device_share_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        setTextColor(R.id.device_more_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        setText(R.id.device_top_tv, topStatus);
        unSelect = false;

        // Rename needs exactly one selected row.
        if (mSelectDeviceCount + mSelectGroupCount == 1) {
            reNameClickable = true;
            setTextColor(R.id.device_rename_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        } else {
            reNameClickable = false;
            setTextColor(R.id.device_rename_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
        }
        // Grouping needs at least one device and at most one group; for example two devices plus
        // one group enables it and merge adds the devices to that group.
        if (mSelectDeviceCount >= 1 && mSelectGroupCount < 2) {
            mergeClickable = true;
            setTextColor(R.id.device_group_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        } else {
            mergeClickable = false;
            setTextColor(R.id.device_group_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
        }
        // Ungrouping is enabled only when one or more groups and no devices are selected.
        if (mSelectDeviceCount > 0 || mSelectGroupCount <= 0) {
            dismissClickable = false;
            setTextColor(R.id.device_dismiss_tv, ContextCompat.getColor(mActivity, R.color.color_hint));
        } else {
            dismissClickable = true;
            setTextColor(R.id.device_dismiss_tv, ContextCompat.getColor(mActivity, R.color.color_tv));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The first switch handles controls that work in any state; the second handles bar buttons
        // and is skipped while nothing is selected.
        switch (view.getId()) {
            case R.id.base_back_iv:
                // Flips the stored select-all flag and applies it to every row, then recounts with
                // no extra toggle.
                selectAll = !selectAll;
                if (selectAll) {
                    getTitleLeftIv().setImageResource(R.drawable.ic_select);
                } else {
                    getTitleLeftIv().setImageResource(R.drawable.ic_normal);
                }
                for (DeviceBean bean : mData) {
                    bean.setSelect(selectAll);
                }
                showFunction(-1);
                break;
            case R.id.base_right_iv:
                // The group screen is reused in search mode.
                Intent intent = new Intent(mActivity, DeviceGroupActivity.class);
                intent.putExtra("intent_key_search_device", true);
                startActivity(intent);
                break;
            case R.id.device_add_btn:
                gotoActivity(AddDeviceActivity.class);
                break;
        }
        if (unSelect) {
            return;
        }
        switch (view.getId()) {
            case R.id.device_dismiss_tv:
                if (!dismissClickable) {
                    return;
                }
                dismissGroup();
                break;
            case R.id.device_rename_tv:
                // 重命名
                if (!reNameClickable) {
                    return;
                }
                reName();
                break;
            // merge checks mergeClickable itself.
            case R.id.device_group_tv:
                merge();
                break;
            case R.id.device_top_tv:
                setTop();
                break;
            case R.id.device_delete_tv:
                String message;
                // With any group selected the message stays general, since members are deleted
                // too; otherwise it names the device count, for example 3.
                if (mSelectGroupCount > 0) {
                    message = "确认要删除所选的组与设备吗？\n删除后需要重新添加配对";
                } else {
                    message = String.format("确认要删除所选的%s个设备吗？\n删除后需要重新添加配对", mSelectDeviceCount);
                }
                new TipsDialog(mActivity)
                        .setTitle("删除")
                        .setMessage(message)
                        .setConfirmName("刪除")
                        .setOnTipsDialogConfirmClickListener(this::delete)
                        .show();
                break;
            case R.id.device_share_tv:
                share();
                break;
            case R.id.device_more_tv:
                setViewVisible(mMoreFunctionLl, !mMoreFunctionLl.isShown());
                break;
        }
    }

    private void dismissGroup() {
        List<String> list = new ArrayList<>();
        // A group row's MAC is its name (see merge), or its id for a shared group, so deleting by
        // MAC removes the group row itself. Its members are then ungrouped so they reappear in the
        // grid.
        for (DeviceBean bean : mGroupList) {
            if (bean.isSelect()) {
                list.add(bean.getGroupName());
                mDBHelper.deleteDevice(bean.getMac());
            }
        }
        for (DeviceBean bean : mDeviceList) {
            if (TextUtils.isEmpty(bean.getGroupName())) {
                continue;
            }
            for (String gName : list) {
                if (gName.equals(bean.getGroupName())) {
                    bean.setGroupName("");
                    mDBHelper.updateDevice(bean);
                }
            }
        }
        cleanSelect();
        refreshDeviceList();
    }

    private void reName() {
        // reNameClickable ensures exactly one row is selected, so the loop finds that one.
        DeviceBean selectDevice = null;
        for (DeviceBean bean : mData) {
            if (bean.isSelect()) {
                selectDevice = bean;
            }
        }
        if (selectDevice == null) {
            return;
        }
        final DeviceBean device = selectDevice;
        // The old group name is captured before the dialog so members still carrying it can be
        // found after the group is renamed.
        final String groupName = device.getGroupName();
        // 重命名
        ReNameDialog dialog = new ReNameDialog();
        dialog.setTitle("重命名");
        dialog.setName(selectDevice.getName());
        if (selectDevice.getType().equals("9999")) {
            dialog.setMessage("请为组重命名");
        } else {
            dialog.setMessage("请为设备重命名");
        }
        dialog.show(mActivity.getSupportFragmentManager(), "");
        // The dialog's callback runs later; its lambda uses the final copies taken above.
        dialog.setOnReNameCallback((dialog1, name) -> {
            if (device.getType().equals("9999")) {
                // 判断是否重名
                if (checkGroupName(name)) {
                    showToast("已有同名组，请重命名。");
                    return;
                }
                // Only the group and member names change; the group row's MAC and id keep their
                // earlier values.
                device.setGroupName(name);
                // 有组信息的设备修改组名
                for (DeviceBean bean : mDeviceList) {
                    if (!TextUtils.isEmpty(bean.getGroupName()) && bean.getGroupName().equals(groupName)) {
                        bean.setGroupName(name);
                        mDBHelper.updateDevice(bean);
                    }
                }
            }
            device.setName(name);
            mDBHelper.updateDevice(device);
            refreshDeviceList();
            cleanSelect();
            dialog1.dismiss();
        });
    }

    private void setTop() {
        for (DeviceBean bean : mData) {
            if (bean.isSelect()) {
                // Every selected row moves in the direction shown on the button, as set by the
                // last showFunction pass.
                if (topStatus.equals("置顶")) {
                    bean.setTop(true);
                } else {
                    bean.setTop(false);
                }
                mDBHelper.updateDevice(bean);
            }
        }
        cleanSelect();
        refreshDeviceList();
    }

    private void delete() {
        List<String> groups = new ArrayList<>();
        // Group names are collected from every selected row; an ungrouped device contributes an
        // empty name, which the member loop below skips, so only deleted groups take their members
        // with them.
        for (DeviceBean bean : mData) {
            if (bean.isSelect()) {
                groups.add(bean.getGroupName());
                mDBHelper.deleteDevice(bean.getMac());
            }
        }
        for (DeviceBean bean : mDeviceList) {
            if (groups.size() == 0) {
                break;
            }
            if (TextUtils.isEmpty(bean.getGroupName())) {
                continue;
            }
            for (String groupName : groups) {
                if (groupName.equals(bean.getGroupName())) {
                    // Removing from mDeviceList inside this loop works because the copy-on-write
                    // list's iterator walks a snapshot taken when the loop began.
                    mDeviceList.remove(bean);
                    mDBHelper.deleteDevice(bean.getMac());
                }
            }
        }
        cleanSelect();
        refreshDeviceList();
    }

    private void share() {
        List<DeviceBean> list = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();
        // Collects each selected row, plus every member of each selected group; for example one
        // group with two members and one device sends four beans.
        for (DeviceBean bean : mData) {
            if (!bean.isSelect()) {
                continue;
            }
            if (bean.getType().equals("9999")) {
                // Members are picked by an exact match with a selected group's name.
                groupNames.add(bean.getGroupName());
            }
            list.add(bean);
        }
        for (DeviceBean bean : mDeviceList) {
            if (groupNames.isEmpty()) {
                break;
            }
            if (TextUtils.isEmpty(bean.getGroupName())) {
                continue;
            }
            if (groupNames.contains(bean.getGroupName())) {
                list.add(bean);
            }
        }
        String json = mJsonContent.getShareDeviceJson(list);
        // The JSON is capped at 300 characters; larger selections show a limit toast and nothing
        // is shared.
        if (json.length() > 300) {
            showToast("单次分享设备数量超出限制。");
            return;
        }
        Intent intent = new Intent(getContext(), ShareDeviceActivity.class);
        // The payload is prefixed before it is handed to the share screen.
        intent.putExtra("intent_key_share_device", "HYYH01|" + json);
        startActivity(intent);
    }

    private void merge() {
        if (!mergeClickable) {
            return;
        }
        // With no group selected, a new group is created from the selected devices; otherwise they
        // join the single selected group.
        if (mSelectGroupCount < 1) {
            ReNameDialog dialog = new ReNameDialog();
            dialog.setTitle("设备组命名");
            dialog.setMessage("请为组命名");
            dialog.show(mActivity.getSupportFragmentManager(), "");
            dialog.setOnReNameCallback((dialog1, name) -> {
                // A new group row uses its name as MAC, id, name and group name, with type "9999"
                // and reachability 0 until the timer sees one of its members.
                final DeviceBean group = new DeviceBean();
                group.setMac(name);
                group.setId(name);
                group.setName(name);
                group.setType("9999");
                group.setGroupName(name);
                group.setReachability(0);
                // 判断是否重名
                if (checkGroupName(name)) {
                    showToast("已有同名组，请重命名。");
                    return;
                }
                for (DeviceBean bean : mData) {
                    if (bean.isSelect()) {
                        // The group's id gathers member ids: naming "Kitchen" with devices 12 and
                        // 34 gives "Kitchen,12,34", which is what uiRunnable's id containment test
                        // matches.
                        group.setId(group.getId() + "," + bean.getId());
                        bean.setGroupName(name);
                        mDBHelper.replaceDevice(bean);
                    }
                }
                // The group row is stored after its members, so it carries the full id list.
                mDBHelper.replaceDevice(group);
                cleanSelect();
                refreshDeviceList();
                dialog1.dismiss();
            });
        } else {
            DeviceBean selectGroup = null;
            // mergeClickable allows at most one selected group, so the loop finds that one.
            for (DeviceBean bean : mData) {
                if (bean.isSelect() && bean.getType().equals("9999")) {
                    selectGroup = bean;
                }
            }
            if (selectGroup == null) {
                return;
            }
            // 已有组合并到已有组中
            for (DeviceBean bean : mData) {
                if (bean.isSelect() && !bean.getType().equals("9999")) {
                    bean.setGroupName(selectGroup.getGroupName());
                    mDBHelper.updateDevice(bean);
                    // Each joining device's id is appended to the group's id list, in the same
                    // form as a new group.
                    selectGroup.setId(selectGroup.getId() + "," + bean.getId());
                }
            }
            mDBHelper.updateDevice(selectGroup);
            cleanSelect();
            refreshDeviceList();
        }
    }

    /**
     * 判断是否重名
     *
     * @param name 组名
     * @return 重名返回 true
     */
    private boolean checkGroupName(String name) {
        // Compares exact group names against the groups loaded at the last refresh.
        for (DeviceBean bean : mGroupList) {
            if (bean.getGroupName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_scaing_result");
        filter.addAction("action_share_result");
        // Not exported, so only this app's own broadcasts reach the receiver.
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        // init registers the receiver each time the view is created, so it goes with the view.
        if (mActivity != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Scanning feeds this fragment only while it is resumed, and the reachability timer starts
        // here.
        BluetoothScanUtil.get().setCallback(this);
        uiHandler.post(uiRunnable);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops scan callbacks and the timer so neither touches rows while the fragment is paused.
        BluetoothScanUtil.get().removeCallback(this);
        if (uiHandler != null) {
            uiHandler.removeCallbacks(uiRunnable);
        }
        super.onPause();
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; uiRunnable reposts itself on it.
     */
    private Handler uiHandler = new Handler();
    /**
     * Runs about once a second from onResume until onPause. The first cycle takes ticks 0 to 5;
     * after a reset scanTime goes from 0 to 1, so later cycles take five ticks.
     */
    private Runnable uiRunnable = new Runnable() {
        @Override
        public void run() {
            boolean needRefresh = false;
            // On the fifth tick the scan results are dropped and the callback removed, so the
            // lists below are matched with nothing new arriving.
            if (scanTime == 5) {
                mScanDeviceList.clear();
                BluetoothScanUtil.get().removeCallback(DeviceFragment.this);
                needRefresh = true;
            }
            // A row matches a scan result when its id contains the scanned id and the types agree;
            // a group row skips the type test, so it matches any member whose id its id list
            // contains.
            for (DeviceBean bean : mData) {
                String mac = bean.getMac();
                for (DeviceBean b : mScanDeviceList) {
                    if (!bean.getId().contains(b.getId())
                            || !bean.getType().equals(b.getType()) && !bean.getType().equals("9999")) {
                        continue;
                    }
                    // Only a row of the same type takes the scanned MAC; a group keeps its own.
                    if (bean.getType().equals(b.getType())) {
                        bean.setMac(b.getMac());
                    }
                    // A redraw is needed only when a row goes from unreachable to reachable.
                    if (bean.getReachability() < 1) {
                        needRefresh = true;
                    }
                    if (!bean.getType().equals("9999")) {
                        bean.setDelay(b.isDelay());
                    }
                    bean.setReachability(2);
                    bean.setDevice(b.getDevice());
                    // A changed MAC is saved with the old MAC as the key, so the stored row is
                    // found and updated.
                    if (!mac.equals(b.getMac()) && !bean.getType().equals("9999")) {
                        mDBHelper.updateDevice(bean, mac);
                    }
                }
            }
            // After the reset every row loses one reachability step: a device seen once goes from
            // 2 to 1, then to 0 at the next reset unless it is seen again.
            if (scanTime == 5) {
                BluetoothScanUtil.get().setCallback(DeviceFragment.this);
                // 重置定时器
                scanTime = 0;
                for (DeviceBean bean : mData) {
                    if (bean.getReachability() > 0) {
                        bean.setReachability(bean.getReachability() - 1);
                    }
                }
            }
            if (needRefresh) {
                mAdapter.notifyDataSetChanged();
            }
            scanTime++;
            uiHandler.postDelayed(uiRunnable, 1000);
        }
    };

    /**
     * Leaves selection mode: clears every row's selection, shows the add button and the host's
     * bottom bar again and hides both action bars and the select-all icon.
     */
    private void cleanSelect() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(false);
        }
        setViewVisible(findViewById(R.id.device_add_btn), true);
        setViewVisible(findViewById(R.id.device_function_ll), false);
        setViewVisible(findViewById(R.id.device_more_function_ll), false);
        setViewVisible(getTitleLeftIv(), false);
        mActivity.showBottom();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the back press was used to leave selection mode; false leaves it for the
     * caller.
     */
    public boolean interceptOnBack() {
        if (mFunctionLl.isShown()) {
            cleanSelect();
            setViewVisible(mFunctionLl, false);
            return true;
        }
        return false;
    }
}
