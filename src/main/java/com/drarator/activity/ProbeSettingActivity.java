/*
 * Builds the sensor settings menu for the connected device and keeps two of its rows updated from
 * periodic queries. onCreate decides which rows appear from the "intent_key_version" extra and
 * starts one self-rescheduling runnable. While state is 0, the runnable sends an 0xA1 query every
 * 200 ms. The 0xA1 reply fills the usage-time row and sets state to 1, after which an 0xA4 query
 * goes out every 20 s and its reply sets the status text of the wireless row. Tapping a row opens
 * the screen matched by the row's name and passes the device along.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.SettingAdapter;
import com.drarator.bean.ScanBean;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProbeSettingActivity extends MyGattDetail implements BaseQuickAdapter.OnItemClickListener {
    private SettingAdapter mAdapter;
    private List<ScanBean> mData = new ArrayList<>();
    private byte[] mBody = new byte[20];
    /**
     * Drives the query loop; onDestroy removes the pending runnable.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before anything else, so the loop keeps going while paused
            // and only the send is skipped.
            if (state == 0)
                mHandler.postDelayed(this, 200);
            else
                mHandler.postDelayed(this, 20000);
            if (isOnPause())
                return;
            // Clearing the frame keeps bytes from the other query type out of the current one.
            Arrays.fill(mBody, (byte) 0);
            switch (state) {
                case 0:
                    mBody[0] = (byte) 0xA1;
                    mBody[1] = 0x3;
                    mBody[2] = (byte) 0xC0;
                    break;
                case 1:
                    mBody[0] = (byte) 0xA4;
                    mBody[1] = 0x3;
                    mBody[3] = (byte) 0x80;
                    break;
            }
            sendToBox(mBody);
        }
    };
    private ScanBean useTime;
    /**
     * 0 while the usage time is still being requested, 1 afterwards. Versions without the
     * usage-time row start at 1, so the 0xA1 query that fills useTime is never sent for them.
     */
    private int state;
    private ScanBean zigbeeSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int version = getIntent().getIntExtra("intent_key_version", 0);
        setTitle("感应器设置");
        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.common_list_rv);
        // Version thresholds gate rows: 36882 or higher adds device info, above 36880 adds usage
        // time, and 36885 or higher adds remote binding. Version 36883, for example, shows device
        // info and usage time but no binding row.
        if (version >= 36882) {
            {
                ScanBean scanBean = new ScanBean();
                scanBean.setName("设备信息");
                mData.add(scanBean);
            }
        }
        {
            zigbeeSetting = new ScanBean();
            zigbeeSetting.setName("无线配置");
            mData.add(zigbeeSetting);
        }
        if (version >= 36885) {
            ScanBean scanBean = new ScanBean();
            scanBean.setName("绑定");
            scanBean.setContent("遥控器");
            mData.add(scanBean);
        }
        {
            ScanBean scanBean = new ScanBean();
            scanBean.setName("已绑定设备");
            mData.add(scanBean);
        }
        {
            ScanBean scanBean = new ScanBean();
            scanBean.setName("设备ID");
            // Read-only rows set no arrow and have no case in onItemClick, so tapping them does
            // nothing.
            scanBean.setContent(getDevice().getId());
            scanBean.setNoArrow(true);
            mData.add(scanBean);
        }
        if (version > 36880) {
            useTime = new ScanBean();
            useTime.setName("使用时间");
            useTime.setNoArrow(true);
            mData.add(useTime);
        } else {
            state = 1;
        }
        {
            ScanBean scanBean = new ScanBean();
            scanBean.setName("绑定测试");
            scanBean.setNoArrow(true);
            mData.add(scanBean);
        }
        mAdapter = new SettingAdapter(mData);
        mAdapter.setLinearLayoutManagerV(recyclerView);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        findViewById(R.id.common_list_confirm_btn).setOnClickListener(v -> {
            finish();
        });
        mHandler.post(mRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    @Override
    protected void onResponse(byte[] body) {
        if (body[1]==(byte) 0x86)
            return;
        // Only 0x83 replies are handled.
        if (body[1] != (byte) 0x83)
            return;
        // Byte 0 identifies which query the reply answers.
        switch (body[0]) {
            case (byte) 0xA1:
                // Switching state here moves the loop from the 200 ms usage-time poll to the 20 s
                // wireless poll.
                state = 1;
                // Bytes 18 and 19 are passed to CommonUtil.mergeByteToInt, and the result is shown
                // with an hours suffix.
                useTime.setContent(CommonUtil.mergeByteToInt(body[18], body[19]) + "小时");
                break;
            case (byte) 0xA4:
                // Byte 19 is the wireless status: 2 means no network could be formed, 1 or 3 a
                // module fault, and 0 clears the text; any other value leaves the previous text.
                if (body[19] == 2) {
                    zigbeeSetting.setContent("无法组网");
                } else if (body[19] == 1 || body[19] == 3) {
                    zigbeeSetting.setContent("模块异常");
                } else if (body[19] == 0) {
                    zigbeeSetting.setContent(null);
                }
                break;
        }
        // The whole list is redrawn because the rows were changed in place.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_bluetoothdevice", getDevice());
        // Dispatch uses the displayed name string, so row names here and in onCreate must stay in
        // step.
        switch (mData.get(position).getName()) {
            case "设备信息":
                intent.setClass(this, DeviceInfoSettingActivity.class);
                startActivity(intent);
                break;
            case "无线配置":
                intent.setClass(this, ZigbeeSettingActivity.class);
                startActivity(intent);
                break;
            case "绑定":
                intent.setClass(this, RemoteControlActivity.class);
                startActivity(intent);
                break;
            case "已绑定设备":
                intent.setClass(this, BindDeviceActivity.class);
                startActivity(intent);
                break;
            case "绑定测试":
                intent.setClass(this, TestActivity.class);
                startActivity(intent);
                break;
            case "0号表测试":
                intent.setClass(this, Table0Activity.class);
                startActivity(intent);
                break;
        }
    }
}
