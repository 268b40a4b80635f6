/*
 * Builds a settings list for one connected device and keeps three of its rows filled from replies
 * to a repeating query loop. init adds rows by device type and the version extra, then posts
 * mRunnable, which sends one query frame per tick chosen by state. onResponse matches the reply's
 * first byte, fills the row and advances state, so the queries step A0, A1, A4 in that order.
 * Tapping a row opens another screen with the same device extra or, for the ratio row, a picker
 * whose choice is written back. mBody is one 20-byte buffer shared by the loop and the picker.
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

public class MeteringSettingActivity extends MyGattDetail implements BaseQuickAdapter.OnItemClickListener {

    private SettingAdapter mAdapter;

    private ScanBean zigbeeSetting;
    /**
     * Display labels for the ratio picker; index i here pairs with index i of mStallSends, both 13
     * entries long, so a picker index or a matched reply code converts between the two.
     */
    private String[] mStallTexts = new String[]{"无", "50:5", "100:5", "200:5", "300:5", "400:5", "500:5", "600:5", "800:5", "1000:5", "1500:5", "2000:5", "3000:5"};
    /**
     * Codes sent in, and read back from, byte 11 of the ratio frames; lookup is by equality, so if
     * two codes were equal the later index would win.
     */
    private byte[] mStallSends = new byte[]{0, 1, 2, 4, 6, 8, 10, 12, 16, 20, 30, 40, 60};
    private ScanBean useTime;
    private ScanBean transformerRatio;//互感器变比
    /**
     * Index of the current ratio in both tables, 0 until a reply matches; it preselects the picker
     * row.
     */
    private int ratioPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    /**
     * Which query the loop sends next: 0 ratio, 1 usage time, 2 wireless status, 3 the ratio again
     * at the slow rate; only onResponse advances it.
     */
    private int state = 0;
    private List<ScanBean> mData = new ArrayList<>();

    /**
     * Shared frame buffer; each sender clears it with Arrays.fill before filling, so no bytes from
     * the previous frame carry into the next.
     */
    private byte[] mBody = new byte[20];
    Handler mHandler = new Handler();

    @Override
    protected void init() {
        super.init();

        // A missing extra gives 0, which hides the device-info row (shown from 32785 up) and shows
        // the usage-time row (shown below 35344).
        int version = getIntent().getIntExtra("intent_key_version", 0);

        if (getDevice().getType().equals("8610")) {
            setTitle("智能插座设置");
        } else {
            setTitle("能源管理模块设置");
        }

        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);

        RecyclerView rv = findViewById(R.id.common_list_rv);

        //设备信息
        if (version >= 32785) {
            ScanBean deviceInfo = new ScanBean();
            deviceInfo.setName("设备信息");
            mData.add(deviceInfo);
        }

        //zigbee设置
        zigbeeSetting = new ScanBean();
        zigbeeSetting.setName("无线配置");
        mData.add(zigbeeSetting);

        // For type 8610 the serial and ratio rows are skipped, so transformerRatio stays null and
        // a ratio reply updates no row.
        if (!getDevice().getType().equals("8610")) {
            //RS485
            ScanBean rs485 = new ScanBean();
            rs485.setName("串口设置");
            mData.add(rs485);

            //互感器变比
            transformerRatio = new ScanBean();
            transformerRatio.setName("互感器变比");
            mData.add(transformerRatio);
        }

        //设备ID
        ScanBean id = new ScanBean();
        id.setName("设备ID");
        id.setContent(getDevice().getId());
        id.setNoArrow(true);
        mData.add(id);

        // From 35344 up useTime stays null; the loop still sends the usage query and its reply
        // still advances state, only the row update is skipped.
        if (version < 35344) {
            //使用时间
            useTime = new ScanBean();
            useTime.setName("使用时间");
            useTime.setNoArrow(true);
            mData.add(useTime);
        }

        mAdapter = new SettingAdapter(mData);
        mAdapter.setLinearLayoutManagerV(rv);
        rv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);


        //返回
        findViewById(R.id.common_list_confirm_btn).setOnClickListener(v -> finish());

        // Starts polling at once; the runnable reschedules itself, so it keeps running until
        // onDestroy removes it.
        mHandler.post(mRunnable);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling happens before the pause check, so ticks continue while paused and only
            // the send is skipped. Example: once state is 3 ticks are 20 s apart; the ratio reply
            // then sets state to 1, so the usage and wireless queries follow at 200 ms and the
            // full cycle repeats every 20 s.
            if (state < 3){//还有信息未就绪时才加速发送
                mHandler.postDelayed(this, 200);
            }else{
                mHandler.postDelayed(this, 20000);
            }
            if (isOnPause()) {
                return;
            }

            Arrays.fill(mBody, (byte) 0);
            switch (state) {
                case 0://互感器变比
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0xFF;
                    break;
                case 1://使用时间
                    mBody[0] = (byte) 0xA1;
                    mBody[1] = 3;
                    mBody[2] = (byte) 0xC0;
                    break;
                case 2://无线配置状态
                    mBody[0] = (byte) 0xA4;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0x80;
                    break;
                case 3://互感器变比
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    mBody[3] = (byte) 0xFF;
                    break;
            }
            sendToBox(mBody);
        }
    };

    @Override
    protected void onResponse(byte[] response) {
        // Only frames whose second byte is 0x83 are handled; the reads below go up to byte 19, so
        // a handled reply is expected to carry at least 20 bytes.
        if (response[1] != (byte) 0x83) {
            return;
        }
        switch (response[0]) {
            case (byte) 0xA0://互感器变比
                // Any ratio reply, even in the slow phase, puts state back to 1 and so restarts
                // the fast cycle.
                state = 1;
                // A code not found in the table leaves the shown ratio and ratioPosition
                // unchanged.
                for (int i = 0; i < mStallSends.length; i++) {
                    if (response[11] == mStallSends[i]) {
                        if (transformerRatio != null) {
                            ratioPosition = i;
                            transformerRatio.setContent(mStallTexts[i]);
                        }
                    }
                }
                break;
            case (byte) 0xA1://使用时间
                state = 2;
                if (useTime != null) {
                    // Bytes 18 and 19 are merged by CommonUtil.mergeByteToInt into the hour count
                    // shown in the row.
                    useTime.setContent(CommonUtil.mergeByteToInt(response[18], response[19]) + "小时");
                }
                break;
            case (byte) 0xA4://无线配置状态
                state = 3;
                // Status 0 and any value above 3 leave the row text as it was; 1 and 3 share one
                // message.
                switch (response[19]) {
                    case 0:
                        break;
                    case 1:
                    case 3:
                        zigbeeSetting.setContent("模块异常");
                        break;
                    case 2:
                        zigbeeSetting.setContent("无法组网");
                        break;
                }
                break;
        }
        // Redraws the whole list after every handled reply, including ones that changed nothing.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // The device goes under the same key MyGattDetail.init reads, so the opened screen
        // connects to this device.
        intent.putExtra("intent_key_bluetoothdevice", getDevice());
        // Dispatches on the row's display label, so a label changed in init must change here too;
        // rows with no case, such as the device ID, do nothing when tapped.
        switch (mData.get(position).getName()) {
            case "0号表测试":
                intent.setClass(this, Table0Activity.class);
                startActivity(intent);
                break;
            case "设备信息":
                intent.setClass(this, DeviceInfoSettingActivity.class);
                startActivity(intent);
                break;
            case "无线配置":
                intent.setClass(this, ZigbeeSettingActivity.class);
                startActivity(intent);
                break;
            case "串口设置":
                intent.setClass(this, RS485SettingActivity.class);
                startActivity(intent);
                break;
            case "互感器变比":
                // Reachable only when the ratio row exists, so transformerRatio is non-null inside
                // the save callback.
                new OnePickerViewDialog().setData(mStallTexts)
                        .setPosition(ratioPosition)
                        .setOnSaveClickListener(index -> {
                            try {
                                ratioPosition = index;
                                Arrays.fill(mBody, (byte) 0);
                                mBody[0] = (byte) 0xA0;
                                // Write frame: same first byte as the ratio query but byte 1 is 6,
                                // and the chosen code goes into byte 11, the byte replies are read
                                // from. Example: picking index 2 sends code 2 and shows label
                                // "100:5".
                                mBody[1] = 6;
                                mBody[3] = 8;
                                mBody[11] = mStallSends[index];
                                sendToBox(mBody);
                                // The row is updated right after sending without waiting for a
                                // reply; a later ratio reply overwrites it.
                                transformerRatio.setContent(mStallTexts[index]);
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .show(getSupportFragmentManager(), "");
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-posting loop; without this the handler would keep running the runnable
        // and holding this activity after it closes.
        mHandler.removeCallbacks(mRunnable);
    }
}
