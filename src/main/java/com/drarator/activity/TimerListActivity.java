/*
 * Lists the 16 timers of one device and loads their settings by paging through the device's timer
 * table. init builds 16 placeholder rows and starts a Handler loop that resends mBody. Each reply
 * to onResponse fills two rows and rewrites mBody to request the next half page, starting at page
 * 0xA9, until the second half of page 0xAC marks the table complete. Tapping a row opens
 * TimerSettingActivity for that timer, and a successful return restarts loading from the first
 * page.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.SettingAdapter;
import com.drarator.bean.ScanBean;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class TimerListActivity extends MyGattDetail implements BaseQuickAdapter.OnItemClickListener {
    private SettingAdapter mAdapter;
    private List<ScanBean> mData = new ArrayList<>();
    /**
     * Device number from the intent, defaulting to 1; it forms the high nibble of request byte 1.
     */
    private int deviceNumber;
    /**
     * Current page code sent in byte 0; pages 0xA9 to 0xAC cover rows 0 to 15.
     */
    private byte page = (byte) 0xA9;
    /**
     * Set once the last half page has arrived; later replies are then ignored until a reload.
     */
    private boolean complete;
    private byte[] mBody = new byte[20];
    private int delayed = 400;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    @Override
    protected void init() {
        super.init();

        deviceNumber = getIntent().getIntExtra("intent_key_timer_device_number", 1);
        setTitle("设备" + deviceNumber + "时序");
        for (int i = 1; i < 17; i++) {
            ScanBean bean = new ScanBean();
            bean.setName("时序" + i);
            mData.add(bean);
        }

        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);
        RecyclerView rv = findViewById(R.id.common_list_rv);
        mAdapter = new SettingAdapter(mData);
        mAdapter.setLinearLayoutManagerV(rv);
        rv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);


        findViewById(R.id.common_list_confirm_btn).setOnClickListener(view -> {
            finish();
        });


        mBody[0] = page;
        // Device 2 gives (2 << 4) | 0x03 = 0x23.
        mBody[1] = (byte) ((deviceNumber << 4) | 0x03);
        mBody[2] = 0;
        mBody[3] = (byte) 0xFF;
        mHandler.post(mRunnable);
    }

    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts before the pause check, so the loop keeps running while paused but sends
            // nothing.
            mHandler.postDelayed(mRunnable, delayed);
            if (isOnPause()) {
                return;
            }
            sendToBox(mBody);
        }
    };

    @Override
    protected void onResponse(byte[] data) {
        if (data[1] == (byte) 0x86) {
            return;
        }
        // The byte comparison is signed, so only first bytes from 0x80 to 0xA8 are dropped here.
        if (complete || data[0] < (byte) 0xA9) {
            return;
        }
        // The second half of page 0xAC is the last one: polling slows to 20 s and later replies
        // are skipped.
        if (data[0] == (byte) 0xAC && data[2] == (byte) 0xFF) {
            delayed = 20000;
            complete = true;
        }
        // each page holds four timers, two per half
        int first = (data[0] - (byte) 0xA9 & 0xFF) * 4;
        // With first computed as (page offset & 0xFF) * 4, reply page 0xAB gives 2 * 4 = 8. A page
        // past 0xAC gives 16 or more and is dropped, as is any reply shorter than 20 bytes.
        if (first + 3 >= mData.size() || data.length < 20) {
            return;
        }
        // A second-half reply fills rows first+2 and first+3 and sets the next request to the
        // first half of the following page; a first-half reply sets it to the second half of the
        // same page.
        if (data[2] == (byte) 0xFF) {
            first += 2;
            mBody[0] = ++page;
            mBody[2] = 0;
            mBody[3] = (byte) 0xFF;
        } else {
            mBody[2] = (byte) 0xFF;
            mBody[3] = 0;
        }
        // Each half carries two 8-byte records, at offsets 4 and 12.
        showContent(first, 4, data);
        showContent(first + 1, 12, data);
    }

    private void showContent(int first, int start, byte[] data) {
        int i = start;
        byte starthour = data[i++];//1
        byte startmin = data[i++];//2
        byte loop = data[i++];//3
        i++;//4
        byte levelcmd = data[i++];//5
        byte value = data[i++];//6
        byte timerState = data[i++];//7
        byte week = data[i];//入参起始位置+7

        // An hour or minute of 0xFF marks an empty slot, so the row keeps its earlier content.
        if (starthour == (byte) 0xFF) {
            ViseLog.d("return");
            return;
        }

        if (startmin == (byte) 0xFF) {
            ViseLog.d("return");
            return;
        }

        // The remaining fields treat 0xFF as 0.
        if (loop == (byte) 0xFF) {
            loop = (byte) 0;
        }

        if (levelcmd == (byte) 0xFF) {
            levelcmd = (byte) 0;
        }

        if (value == (byte) 0xFF) {
            value = (byte) 0;
        }

        if (timerState == (byte) 0xFF) {
            timerState = (byte) 0;
        }

        int hour = starthour & 0xFF;
        int minute = startmin & 0xFF;
        // Zero-pads both parts: 7 and 5 give 07:05.
        String startTime = (hour < 10 ? ("0" + hour) : hour) + ":"
                + (minute < 10 ? ("0" + minute) : minute);
        String triggerContent = CommonUtil.getShowWeek(week) + "  " + startTime + "\n"
                + CommonUtil.getShowLoopGroup(loop) + "\n"
                + showCmd(levelcmd, value) + "\n" + ((timerState & 0xff) == 0 ? "时序启动" : "时序关闭");
        // Replaces the row's text; the last line shows the timer as on when the state byte is 0
        // and off otherwise.
        mData.get(first).setContent(triggerContent);
        mAdapter.notifyDataSetChanged();
    }

    private String showCmd(byte levelcmd, byte value) {
        String result = "";

        // Bits 2 to 4 select a delay or light-mode prefix: levelcmd 0x0D gives 0x0C >> 2 = 3, the
        // 10-minute entry, and 0 adds nothing.
        switch ((byte) ((byte) (levelcmd & 0x1C) >> 2)) {
            case (byte) 0x01:
                result += "30秒" + "  ";
                break;
            case (byte) 0x02:
                result += "3分钟" + "  ";
                break;
            case (byte) 0x03:
                result += "10分钟" + "  ";
                break;
            case (byte) 0x04:
                result += "30分钟" + "  ";
                break;
            case (byte) 0x05:
                result += "有背景光" + "  ";
                break;
            case (byte) 0x06:
                result += "禁用感应" + "  ";
                break;
            case (byte) 0x07:
                result += "无背景光" + "  ";
                break;
            default:
                break;
        }
        // With bit 0 set, the low nibble of value picks a scene. Nonzero indexes are moved up by
        // 4, so 2 becomes 6, and an index past switchSceneData falls through to the colour and
        // brightness decoding.
        if (((levelcmd & 0x01) == 1)) {
            int sceneIndex = value & 0x0F;
            if (sceneIndex > 0) {
                sceneIndex += 4;
            }
            //显示场景
            if (sceneIndex < CommonUtil.switchSceneData.length)
                return result + (CommonUtil.switchSceneData[sceneIndex]);
        }
        StringBuilder sb = new StringBuilder();
        // The high nibble is a colour-temperature level from 1 to 8, and low nibbles 4 to 10 are
        // brightness levels 1 to 7: value 0x57 shows colour level 5 and brightness level 4.
        int warm = (value & 0xF0) >> 4;
        int brightness = value & 0x0F;

        if (warm > 0 && warm < 9) {
            sb.append("色温").append(warm).append("级,");
        }
        if (brightness > 3 && brightness < 11) {
            sb.append("亮度").append(brightness - 3).append("级");
        }
        if (sb.length() > 0) {
            result += sb;
        } else if (brightness == 1) {
            result += "关闭电源";
        } else if (brightness == 2) {
            result += "感应待机";
        } else if (brightness == 3 || brightness == 12) {
            result += "关闭";
        } else if (brightness == 11) {
            result += "打开";
        } else {
            // For any other code, the prefix keeps just one of its two trailing spaces.
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, TimerSettingActivity.class);
        intent.putExtra("intent_key_bluetoothdevice", getDevice());
        // Rows are 0-based and the timer order is 1-based; request code 12 ties the result to
        // onActivityResult.
        intent.putExtra("intent_key_timer_order", position + 1);
        intent.putExtra("intent_key_timer_device_number", deviceNumber);
        startActivityForResult(intent, 12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an OK result, all paging state is reset to reload from page 0xA9 at a 300 ms
        // interval; removing the callback first keeps only one loop running.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            complete = false;
            delayed = 300;
            // reload the list from the first page
            page = (byte) 0xA9;
            mBody[0] = page;
            mBody[2] = 0;
            mBody[3] = (byte) 0xFF;
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the loop so no requests are sent after the screen is destroyed.
            mHandler.removeCallbacks(mRunnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
