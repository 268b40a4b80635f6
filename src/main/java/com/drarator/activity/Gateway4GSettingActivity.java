/*
 * Shows a settings list for a device reached over the link inherited from MyGattDetail, keeps it
 * current by polling, and writes changes back. A runnable that re-posts itself sends a read
 * request every delayed ms, and status picks which request. onResponse counts replies and fills
 * either the enable switch and device clock, or a hex dump in the last row; after the hex dump it
 * slows polling to 5000 ms. A second runnable moves the stored clock on each second and redraws
 * row 1. Taps toggle the enable bit, write a new clock through two dialogs, or open other screens;
 * the write flag pauses polling until a write reply arrives.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.SettingAdapter;
import com.drarator.bean.ScanBean;
import com.drarator.dialog.TimeDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;
import com.drarator.utils.DateStyle;
import com.drarator.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Gateway4GSettingActivity extends MyGattDetail implements BaseQuickAdapter.OnItemClickListener {

    private SettingAdapter mAdapter;
    private List<ScanBean> mData = new ArrayList<>();

    /**
     * One shared 20-byte frame for every request. Each sender overwrites only the bytes it needs,
     * so the other bytes keep whatever an earlier frame left there.
     */
    private byte[] mBody = new byte[20];

    /**
     * True while a write is waiting for its reply. The poll skips sending until onResponse sees
     * the write reply and clears the flag.
     */
    private boolean write;

    private int status = 0;             // number of responses received, selects the poll request
    /**
     * Poll period in ms. It starts at 300, becomes 5000 after the first hex-dump reply, and
     * onActivityResult sets it back to 300.
     */
    private int delayed = 300;

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before anything else, so the loop keeps running through the early
            // return. A new value of delayed takes effect from the next post.
            mHandler.postDelayed(mRunnable, delayed);
            if (isOnPause() || write) {
                return;
            }
            write = false;
            // Before any reply, the request carries 0 and 0xff in bytes 2 and 3; from the second
            // reply on it carries 0xff and 0. When status is exactly 1 neither branch runs, so
            // mBody is sent as it was last filled.
            if (status == 0) {
                mBody[0] = (byte) 0xa8;
                mBody[1] = 3;
                mBody[2] = 0;
                mBody[3] = (byte) 0xff;
            }
            else if(status > 1){
                mBody[0] = (byte) 0xa8;
                mBody[1] = 3;
                mBody[2] = (byte) 0xff;
                mBody[3] = 0x0;
            }

            sendToBox(mBody);
        }
    };

    private TimeDialog mDateDialog;
    private TimeDialog mTimeDialog;

    /**
     * Device clock in epoch ms. It stays 0 until a clock reply or a clock write sets it.
     */
    private long timeStamp;
    private Handler mTimeHandler = new Handler();
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled first, so the tick keeps coming every second even when the run returns
            // early.
            mTimeHandler.postDelayed(mTimeRunnable, 1000);

            if (timeStamp == 0) {
                return;
            }

            //adjust time
            timeStamp = timeStamp + 1000;
            // The clock has already been moved on before this check, so time keeps running while
            // paused and is correct when the screen comes back.
            if (isOnPause()) {
                return;
            }

            String time = DateUtil.getInstance().stamp2String(timeStamp, DateStyle.YYYY_MM_DD_HH_MM_SS.getValue());
            // Row 1 is the time row, the second one added in init.
            mData.get(1).setContent(time);
            mAdapter.notifyItemChanged(1);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    @Override
    protected void init() {
        super.init();
        setTitle("4G网关设置");

        ScanBean scanBean = new ScanBean();
        scanBean.setName("时序使能");
        scanBean.setSwitchBtn(true);
        mData.add(scanBean);

        scanBean = new ScanBean();
        scanBean.setName("时间");
        mData.add(scanBean);

        scanBean = new ScanBean();
        scanBean.setName("通道1");
        mData.add(scanBean);

        scanBean = new ScanBean();
        scanBean.setName("通道2");
        mData.add(scanBean);

        scanBean = new ScanBean();
        scanBean.setName("通道3");
        mData.add(scanBean);

        scanBean = new ScanBean();
        scanBean.setName("控制");
        mData.add(scanBean);

        scanBean = new ScanBean();
        scanBean.setName("节假日");
        mData.add(scanBean);

        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);
        RecyclerView rv = findViewById(R.id.common_list_rv);
        mAdapter = new SettingAdapter(mData);
        mAdapter.setLinearLayoutManagerV(rv);
        rv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        findViewById(R.id.common_list_confirm_btn).setOnClickListener(v -> finish());

        mHandler.post(mRunnable);
        mTimeHandler.post(mTimeRunnable);
    }

    /**
     * Write replies are split off first, as the existing comment says. Every other reply raises
     * status, and byte 2 picks the parse: 0 means the enable flag and clock, any other value means
     * a hex dump for the last row.
     */
    @Override
    protected void onResponse(byte[] bytes) {
        // Replies with 0x86 in byte 1 answer a write: they end it and do not advance status.
        if(bytes[1] == (byte) 0x86){
            write = false;
            return;
        }

        //时序使能 0关  1开
        status++;
        if (bytes[2] == 0) {
            // Bit 0x80 of byte 5 is the enable flag, the same bit onItemClick sends when switching
            // on.
            if ((bytes[5] & 0x80) == 0) {
                mData.get(0).setContent("0");
            } else {
                mData.get(0).setContent("1");
            }
            mAdapter.notifyDataSetChanged();
            int year = CommonUtil.mergeByteToInt(bytes[6], bytes[7]);
            int month = bytes[8] & 0xff;
            int day = bytes[9] & 0xff;
            int hour = bytes[10] & 0xff;
            int minute = bytes[11] & 0xff;
            int second = bytes[12] & 0xff;

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            // The device month is 1-based and Calendar's is 0-based, so a month byte of 3 becomes
            // Calendar.MONTH 2, which is March.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            // MILLISECOND is never set, so the stored stamp keeps the sub-second part of the
            // phone's current time.
            timeStamp = calendar.getTimeInMillis();
        }
        else {
            int length = bytes.length;
            StringBuilder temp = new StringBuilder();
            // Each byte from index 10 to the end becomes two hex digits, zero-padded and later
            // uppercased: 0x0A, 0xFF gives "0AFF". A reply of 10 bytes or fewer gives an empty
            // string.
            for (int i = 10; i < length; i++) {
                String tempStr = Integer.toHexString(bytes[i] & 0xff);
                if (tempStr.length() == 1) {
                    tempStr = "0" + tempStr;
                }
                temp.append(tempStr);
            }

            mData.get(mData.size() - 1).setContent(temp.toString().toUpperCase());
            mAdapter.notifyDataSetChanged();

            // Only this reply kind slows polling; replies with byte 2 equal to 0 leave delayed as
            // it is.
            delayed = 5000;
        }
    }

    /**
     * 设置日期
     */
    private void setDate(){
        if(mDateDialog == null){
            mDateDialog = new TimeDialog();
        }

        mDateDialog.setType(0);
        mDateDialog.show(getSupportFragmentManager(), "");
        // The time dialog opens only after a date is picked, and its handler captures y, m and d.
        // Both dialogs are created once and reused, and their listeners are replaced on each call.
        mDateDialog.setOnTimeChoiceListener((y, m, d) -> {
            if (mTimeDialog == null) {
                mTimeDialog = new TimeDialog();
            }
            mTimeDialog.setType(1);
            mTimeDialog.show(getSupportFragmentManager(), "");
            mTimeDialog.setOnTimeChoiceListener((h, minute, s) -> {
                mBody[0] = (byte) 0xa8;
                mBody[1] = 6;
                mBody[2] = 0;
                mBody[3] = 31;
                mBody[4] = 0;

                mBody[5] = 0;
                // Byte 6 is ORed with 3, so any bits an earlier frame set there stay set.
                mBody[6] |= 3;
                // The year goes high byte first: 2024 is 0x07E8, so byte 7 gets 0x07 and byte 8
                // gets 0xE8.
                mBody[7] = (byte) (y >> 8);
                mBody[8] = (byte) (y & 0xff);
                mBody[9] = (byte) m;
                mBody[10] = (byte) d;

                mBody[11] = (byte) h;
                mBody[12] = (byte) minute;
                mBody[13] = (byte) s;

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, y);
                calendar.set(Calendar.MONTH, m - 1);
                calendar.set(Calendar.DAY_OF_MONTH, d);
                calendar.set(Calendar.HOUR_OF_DAY, h);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, s);

                // The shown clock jumps to the chosen time at once, without waiting for the next
                // clock reply.
                timeStamp = calendar.getTimeInMillis();
                // Set before sending, so the poll cannot send its own frame until the write reply
                // clears the flag.
                write = true;

                sendToBox(mBody);
            });

        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Row 0 toggles the enable flag and row 1 starts the clock dialogs. Rows 2 to 4 open the
        // timer list, row 5 opens the control screen, and row 6 does nothing.
        switch (position){
            case 0:
                mBody[0] = (byte) 0xa8;
                mBody[1] = 6;
                mBody[2] = 0;
                mBody[3] = 1;
                mBody[5] = 0;

                // The switch row and byte 5 change together before any reply. Content "0" becomes
                // "1" and sends 0x80; any other content becomes "0" and sends 0.
                if (mData.get(0).getContent().equals("0")) {
                    mData.get(0).setContent("1");
                    mBody[5] = (byte) 0x80;
                } else {
                    mData.get(0).setContent("0");
                    mBody[5] = 0;
                }
                mAdapter.notifyItemChanged(0);

                write = true;
                sendToBox(mBody);
                break;
            case 1:
                setDate();
                break;
            case 2:
            case 3:
            case 4:
                Intent it = new Intent(this, TimerListActivity.class);
                it.putExtra("intent_key_bluetoothdevice", getDevice());
                // Subtracting one turns rows 2, 3 and 4 into timer numbers 1, 2 and 3.
                it.putExtra("intent_key_timer_device_number", position - 1);
                startActivity(it);
                break;
                case 5:
                    it = new Intent(this, Gateway4GControlActivity.class);
                    it.putExtra("intent_key_bluetoothdevice", getDevice());
                    startActivity(it);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is never started in this class. On an OK result the poll starts over
        // with status 1 and the short period.
        if(requestCode == 12 && resultCode == RESULT_OK){
            status = 1;
            delayed = 300;
            // Removing the pending run before posting keeps a single loop, and the new post sends
            // at once instead of after up to 5000 ms.
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables re-post themselves, so without these removals they would keep firing
        // after the screen is gone.
        try {
            mHandler.removeCallbacks(mRunnable);
            mTimeHandler.removeCallbacks(mTimeRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
