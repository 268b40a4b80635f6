/*
 * Shows a settings list for one switch device and keeps its values in sync through a polling loop
 * over the link that `MyGattDetail` provides. `init` builds the list, which depends on the device
 * type and the firmware version passed in the intent, then posts `mRunnable`. Each run sends the
 * query frame chosen by `state`. `onResponse` is the only code that moves `state` forward, and it
 * also writes the answers into the list entries. Every outgoing frame, whether a poll or a write
 * from `setPow` or `setPattern`, is built in the one shared `mBody` buffer. The loop runs until
 * `onDestroy` removes it.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.SettingAdapter;
import com.drarator.bean.ScanBean;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RailSettingActivity extends MyGattDetail implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Backs the adapter in display order, and `onItemClick` looks entries up by their name through
     * this list.
     */
    private List<ScanBean> mData = new ArrayList<>();
    private SettingAdapter mAdapter;

    /**
     * Kept as fields so `onResponse` and `setPow` can update their content in place.
     * `zigbeeSettingBean` stays null when the version is 0x2a01.
     */
    private ScanBean powBean, zigbeeSettingBean;
    private ScanBean checkTimeBean, useTimeBean;

    /**
     * `state` selects the next query frame (0 to 4) and only advances when a matching answer
     * arrives. `version` falls back to 0 when the intent lacks it.
     */
    private int state = 0, version;
    /**
     * One 20-byte buffer is shared by every frame, so each sender zero-fills it first to avoid
     * leaking bytes from the previous frame.
     */
    private byte[] mBody = new byte[20];
    private Handler mHandler = new Handler();
    // Polls the device step by step (state 0..3), then keeps refreshing state 4 slowly
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the pause check, so the loop keeps ticking while paused
            // but sends nothing.
            if (state < 4) {
                mHandler.postDelayed(this, 200);
            } else {
                mHandler.postDelayed(this, 20 * 1000);
            }
            if (isOnPause()) {
                return;
            }
            Arrays.fill(mBody, (byte) 0);
            // State 4 repeats the state 2 query every 20 seconds as the steady-state refresh.
            switch (state) {
                case 0:
                    mBody[0] = (byte) 0xa0;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0xff;
                    break;
                case 1:
                    mBody[0] = (byte) 0xa1;
                    mBody[1] = 3;
                    mBody[2] = (byte) 0xc0;
                    break;
                case 2:
                    mBody[0] = (byte) 0xa4;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0x80;
                    break;
                case 3:
                    mBody[0] = (byte) 0xad;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0x01;
                    break;
                case 4:
                    mBody[0] = (byte) 0xa4;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0x80;
                    break;
            }
            sendToBox(mBody);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    @Override
    protected void init() {
        super.init();
        version = getIntent().getIntExtra("intent_key_version", 0);
        if (getDevice().getType().equals("8603") || getDevice().getType().equals("8605")) {
            setTitle("智能开关设置");
        } else {
            setTitle("导轨式智能开关设置");
        }
        // Versions compare as plain ints, so 0x2a01 (10753) passes this check against 0x2111
        // (8465).
        if (version >= 0x2111) {
            ScanBean deviceInfoBean = new ScanBean();
            deviceInfoBean.setName("设备信息");
            mData.add(deviceInfoBean);
        }
        ScanBean sceneRemarksBean = new ScanBean();
        sceneRemarksBean.setName("场景备注");
        mData.add(sceneRemarksBean);
        if (version == 0x2a01) {
            ScanBean internetSettingBean = new ScanBean();
            internetSettingBean.setName("互联网设置");
            // With version 0x2a01 the list holds only the device info and scene entries at this
            // point, so size minus 2 is 0 and this entry goes first.
            mData.add(mData.size() - 2, internetSettingBean);
        } else {
            zigbeeSettingBean = new ScanBean();
            zigbeeSettingBean.setName("无线配置");
            mData.add(zigbeeSettingBean);

            ScanBean rs485SettingBean = new ScanBean();
            rs485SettingBean.setName("串口设置");
            mData.add(rs485SettingBean);
        }
        ScanBean modeBean = new ScanBean();
        modeBean.setName("调光模式");
        mData.add(modeBean);
        ScanBean buildInBean = new ScanBean();
        buildInBean.setName("内置计量");
        mData.add(buildInBean);

        powBean = new ScanBean();
        powBean.setName("上电开关");
        // Its content is filled as "0" or "1" from the 0xa0 answer, and `setPow` reads that text
        // to decide which way to toggle.
        powBean.setSwitchBtn(true);
        powBean.setNoArrow(true);
        mData.add(powBean);

        ScanBean panelBean = new ScanBean();
        panelBean.setName("面板-测试阶段");
        mData.add(panelBean);

        ScanBean timingBean = new ScanBean();
        timingBean.setName("时序设置");
        mData.add(timingBean);

        ScanBean idBean = new ScanBean();
        idBean.setName("设备ID");
        idBean.setContent(getDevice().getId());
        idBean.setNoArrow(true);
        mData.add(idBean);

        useTimeBean = new ScanBean();
        useTimeBean.setName("使用时间");
        useTimeBean.setNoArrow(true);
        mData.add(useTimeBean);

        ScanBean meterTestBean = new ScanBean();
        meterTestBean.setName("0号表测试");
        mData.add(meterTestBean);

        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.common_list_rv);
        mAdapter = new SettingAdapter(mData);
        mAdapter.setLinearLayoutManagerV(recyclerView);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        findViewById(R.id.common_list_confirm_btn).setOnClickListener((v) -> {
            finish();
        });
        // Starts polling at state 0; `onDestroy` removes this callback.
        mHandler.post(mRunnable);
    }

    @Override
    protected void onResponse(byte[] body) {
        // Answers with 0x86 in byte 1 are dropped, and only 0x83 answers update state or the list.
        if (body[1] == (byte) 0x86) {
            return;
        }
        if (body[1] == (byte) 0x83) {
            switch (body[0]) {
                case (byte) 0xa0:
                    state = 1;
                    // The whole byte is kept so `setPow` can resend the other bits, but only bit 0
                    // is shown; for example, 0x03 is shown as "1". `groupInfo` is kept so it can
                    // be echoed back in the same write.
                    pow = body[12] & 0xff;
                    powBean.setContent(String.valueOf(1 & pow));
                    groupInfo = body[13];
                    break;
                case (byte) 0xa1:
                    state = 2;
                    String value = CommonUtil.mergeByteToInt(body[18], body[19]) + "小时";
                    useTimeBean.setContent(value);
                    break;
                case (byte) 0xa4:
                    // Firmware below 0x2811 skips query 3 and goes straight to steady state. Newer
                    // firmware moves to 3 only before state 4 is reached, so the repeating 0xa4
                    // poll in state 4 does not drop back.
                    if (version < 0x2811) {
                        state = 4;
                    } else if (state != 4) {
                        state = 3;
                    }
                    if (zigbeeSettingBean != null) {
                        // A value of 2 or of 1 or 3 sets a status text, and any other value leaves
                        // the previous text in place.
                        if (body[19] == 2) {
                            zigbeeSettingBean.setContent("无法组网");
                        } else if (body[19] == 1 || body[19] == 3) {
                            zigbeeSettingBean.setContent("模块异常");
                        }
                    }
                    break;
                case (byte) 0xad:
                    state = 4;
                    // Both values are kept for reuse in the 0xad write. A raw 0xff byte reads as
                    // -1 and is treated like 0.
                    checkTime = body[4];
                    returnPeriod = body[5];
                    if (checkTimeBean != null) {
                        if (checkTime == 0 || checkTime == -1) {
                            checkTimeBean.setContent("未启用");
                        } else {
                            checkTimeBean.setContent(checkTime + "小时一次");
                        }
                    }
                    break;
            }
            // Refreshes the whole list after any 0x83 answer, including opcodes that are not
            // handled above.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // Every screen started from here receives the current device under this key.
        intent.putExtra("intent_key_bluetoothdevice", getDevice());
        // Dispatch matches the displayed name, so renaming an entry in `init` requires the same
        // change to its case label.
        switch (mData.get(position).getName()) {
            case"场景备注":
                intent.setClass(this, SceneRemarksActivity.class);
                intent.putExtra("intent_key_device_mac", getDevice().getMac());
                startActivity(intent);
                break;
            case "上电开关":
                setPow();
                break;
            case "0号表测试":
                intent.setClass(this, Table0Activity.class);
                startActivity(intent);
                break;
            case "设置灯具ID":
                intent.setClass(this, SetLampIdActivity.class);
                startActivity(intent);
                break;
            case "串口设置":
                intent.setClass(this, RS485SettingActivity.class);
                startActivity(intent);
                break;
            case "无线配置":
                intent.setClass(this, ZigbeeSettingActivity.class);
                startActivity(intent);
                break;
            case "添加灯具":
                intent.setClass(this, AddLampActivity.class);
                startActivity(intent);
                break;
            case "时序设置":
                intent.setClass(this, Gateway4GSettingActivity.class);
                startActivity(intent);
                break;
            case "面板-测试阶段":
                intent.setClass(this, PanelActivity.class);
                startActivity(intent);
                break;
            case "互联网设置":
                intent.setClass(this, CommonListActivity.class);
                startActivity(intent);
                break;
            case "调光模式":
                setPattern();
                break;
            case "内置计量":
                intent.setClass(this, BuiltInMeteringActivity.class);
                startActivity(intent);
                break;
            case"故障检测时间":
                showCheckTimeDialog();
                break;
            case"设备信息":
                intent.setClass(this, DeviceInfoSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    private int pow;
    private byte groupInfo;

    private void setPattern() {
        new OnePickerViewDialog()
                .setData(new String[]{"标准模式", "工作模式", "酒店模式", "节律模式", "无感模式"})
                .setPosition(0).setLeftBtnTxt("永久保存").setRightBtnTxt("临时保存")
                .setOnSaveClickListener((index) -> {
                    // Makes the choice 1-based. "永久保存" writes it into both nibbles, so the third
                    // option becomes 3 and then 0x33. The right button writes it only in the low
                    // nibble, giving 0x03.
                    index++;
                    Arrays.fill(mBody, (byte) 0);
                    mBody[0] = (byte) 0xa0;
                    mBody[1] = 6;
                    mBody[2] = 0;
                    mBody[3] = (byte) 0x80;
                    mBody[18] = (byte) 0xc5;
                    mBody[19] = (byte) (index | (index << 4));
                    sendToBox(mBody);
                }).setOnRightBtnClickListener((index) -> {
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xa0;
            mBody[1] = 6;
            mBody[2] = 0;
            mBody[3] = (byte) 0x80;
            mBody[18] = (byte) 0xc5;
            mBody[19] = (byte) (index + 1);
            sendToBox(mBody);
        }).show(getSupportFragmentManager(), "");
    }

    private void setPow() {
        // Toggles bit 0. Clearing masks with 2, so only bit 1 survives; for example, pow 0x07
        // becomes 0x02. Setting ORs in 1 and keeps the rest.
        if (powBean.getContent().equals("1")) {
            powBean.setContent("0");
            pow = pow & 2;
        } else {
            powBean.setContent("1");
            pow = pow | 1;
        }
        // The list shows the new value before the write is sent. It is corrected on the next 0xa0
        // answer only if polling returns to state 0.
        mAdapter.notifyDataSetChanged();
        Arrays.fill(mBody, (byte) 0);
        mBody[0] = (byte) 0xa0;
        mBody[1] = 6;
        mBody[2] = 0;
        mBody[3] = (byte) 0x10;
        // Sends back the `pow` byte just updated together with the `groupInfo` from the last 0xa0
        // answer.
        mBody[12] = (byte) pow;
        mBody[13] = groupInfo;
        sendToBox(mBody);
    }

    private int checkTime, returnPeriod;

    private void showCheckTimeDialog() {
        OnePickerViewDialog pickerViewDialog = new OnePickerViewDialog();
        pickerViewDialog.setTitle("请选择故障检测周期时间");
        // 49 entries: index 0 is the off label and indexes 1 to 48 are hour counts, so a picked
        // index equals the hour value.
        String[] checkTimeArray = new String[49];
        for (int i = 0; i < checkTimeArray.length; i++) {
            if (i == 0) {
                checkTimeArray[i] = "关闭";
            } else {
                checkTimeArray[i] = String.valueOf(i);
            }
        }
        pickerViewDialog.setData(checkTimeArray);
        // Opens at the last period read from the device, so index and hour stay aligned.
        pickerViewDialog.setPosition(checkTime);
        pickerViewDialog.setOnSaveClickListener((index) -> {
            checkTime = index;
            if (checkTime == 0 || checkTime == -1) {
                checkTimeBean.setContent("未启用");
            } else {
                checkTimeBean.setContent(checkTime + "小时一次");
            }
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xad;
            mBody[1] = 6;
            mBody[3] = 1;
            // Values from 0 to 48 fit in a byte unchanged.
            mBody[4] = (byte) checkTime;
            mBody[5] = (byte) returnPeriod;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Without this call the handler keeps reposting `mRunnable` after the screen is gone.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
