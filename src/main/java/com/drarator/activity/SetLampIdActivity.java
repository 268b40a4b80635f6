/*
 * Sends fixed 20-byte frames through sendToBox to set a lamp id or switch a lamp on or off. From
 * init onward, a polling runnable sends a four-byte request every 300 ms while state is 0. Setting
 * the id and switching each run as a self-rescheduling runnable that sends one frame per step, 800
 * ms apart, indexed by the shared count field. The setting flag marks a sequence in progress, and
 * onClick refuses new work until the last step clears it, so the two sequences never use count at
 * the same time.
 */
package com.drarator.activity;

import android.os.Handler;
import android.view.View;

import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;
import com.vise.log.ViseLog;

import java.util.Arrays;

public class SetLampIdActivity extends MyGattDetail implements View.OnClickListener {


    /**
     * A single reusable frame buffer. Every sender zeroes it first so bytes left by an earlier
     * frame are not sent again.
     */
    private byte[] mBody = new byte[20];
    /**
     * 0 when idle, 1 while an id or switch sequence is running.
     */
    private int setting = 0;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is scheduled before the pause check, so while paused the loop keeps
            // running but sends nothing. Once state is nonzero, the runnable unschedules itself
            // and stops.
            if (state == 0) {
                mHandler.postDelayed(mRunnable, 300);
            } else {
                mHandler.removeCallbacks(mRunnable);
                return;
            }
            if (isOnPause()) return;
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xA0;
            mBody[1] = 3;
            mBody[2] = 0;
            mBody[3] = (byte) 0xFF;
            sendToBox(mBody);
        }
    };

    private Handler mSetLampIdHandler = new Handler();
    /**
     * Step index shared by both sequences; it is reset to 0 before either one is posted.
     */
    private int count;
    // Sends the lamp id high byte and low byte, each twice
    private Runnable mSetLampIdRunnable = new Runnable() {
        @Override
        public void run() {
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xA0;
            mBody[1] = 6;
            mBody[2] = 0;
            mBody[3] = (byte) 0x80;
            switch (count) {
                case 0:
                    mBody[18] = (byte) 0xC1;
                    // Worked example: id 0x1A2B puts 0x1A here, and the low-byte steps put 0x2B.
                    mBody[19] = (byte) (mLampId >> 8 & 0xFF);
                    break;
                case 1:
                    mBody[18] = (byte) 0xC0;
                    mBody[19] = (byte) (mLampId & 0xFF);
                    break;
                case 2:
                    mBody[18] = (byte) 0xC1;
                    mBody[19] = (byte) (mLampId >> 8 & 0xFF);
                    break;
                case 3:
                    mBody[18] = (byte) 0xC0;
                    mBody[19] = (byte) (mLampId & 0xFF);
                    break;
            }
            sendToBox(mBody);
            ViseLog.d("执行");
            count++;
            // Four steps 800 ms apart take about 2.4 s, after which setting returns to 0 and
            // clicks are accepted again.
            if (count > 3) {
                setting = 0;
                showToast("执行完成");
            } else {
                mSetLampIdHandler.postDelayed(mSetLampIdRunnable, 800);
            }


        }
    };
    private int mLampId;
    private Handler mControlHandler = new Handler();
    /**
     * Sends three frames 800 ms apart: the id high byte, the id low byte, then a final frame whose
     * byte 19 depends on openLamp. It uses mLampId from the last accepted dialog entry, which is 0
     * before any entry.
     */
    private Runnable mControlRunnable = new Runnable() {
        @Override
        public void run() {
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xA0;
            mBody[1] = 6;
            mBody[2] = 0;
            mBody[3] = (byte) 0x80;
            switch (count) {
                case 0:
                    mBody[18] = (byte) 0xD1;
                    mBody[19] = (byte) (mLampId >> 8 & 0xFF);
                    break;
                case 1:
                    mBody[18] = (byte) 0xD0;
                    mBody[19] = (byte) (mLampId & 0xFF);
                    break;
                case 2:
                    if (openLamp) {
                        mBody[18] = (byte) 0xD5;
                        mBody[19] = (byte) 0xCF;
                    } else {
                        mBody[18] = (byte) 0xD5;
                        mBody[19] = (byte) 0xCE;
                    }
                    break;
            }
            sendToBox(mBody);
            count++;
            if (count > 2) {
                setting = 0;
                showToast("执行完成");
            } else {
                mControlHandler.postDelayed(mControlRunnable, 800);
            }
        }
    };
    private boolean openLamp;
    private int state;

    @Override
    protected void init() {
        // super.init() runs first so the base class is set up before the polling loop starts
        // sending.
        super.init();
        setTitle("设置灯具ID");
        findViewById(R.id.setlamp_id_setid_ll).setOnClickListener(this);
        findViewById(R.id.setlamp_id_open_ll).setOnClickListener(this);
        findViewById(R.id.setlamp_id_close_ll).setOnClickListener(this);
        mHandler.post(mRunnable);
    }

    @Override
    protected void onResponse(byte[] data) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_lampid;
    }

    @Override
    public void onClick(View v) {
        // Guards every button, including the one that opens the id dialog, while a sequence is
        // running.
        if (setting != 0) {
            showToast("正在执行中");
            return;
        }
        switch (v.getId()) {
            case R.id.setlamp_id_setid_ll:
                showPutLampIdDialog();
                break;
            case R.id.setlamp_id_open_ll:
                count = 0;
                setting = 1;
                openLamp = true;
                // Removing any queued step before posting keeps two chains of the same runnable
                // from running at once.
                mControlHandler.removeCallbacks(mControlRunnable);
                mControlHandler.post(mControlRunnable);
                break;
            case R.id.setlamp_id_close_ll:
                count = 0;
                setting = 1;
                openLamp = false;
                mControlHandler.removeCallbacks(mControlRunnable);
                mControlHandler.post(mControlRunnable);
                break;
        }
    }

    /**
     * The input filter allows only hex digits and exactly four are required, so the parsed id lies
     * in 0x0000–0xFFFF and fits the two bytes sent; for example, "1a2b" parses to 6699. The dialog
     * closes only once the sequence has started; a parse failure shows an error and leaves it
     * open.
     */
    private void showPutLampIdDialog() {

        new ReNameDialog()
                .setMessage("请输入灯具ID号")
                .setInPutHint("灯具ID号为4位")
                .setDigits("0123456789ABCDEFabcdef")
                .setOnReNameCallback((dialog, input) -> {
                    if (input.length() == 4) {
                        try {
                            count = 0;
                            setting = 1;
                            mLampId = Integer.parseInt(input, 16);
                            mSetLampIdHandler.removeCallbacks(mSetLampIdRunnable);
                            mSetLampIdHandler.post(mSetLampIdRunnable);
                            showToast("正在设置灯具ID");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("输入错误");
                        }
                    } else {
                        showToast("输入超出范围");
                    }
                })
                .show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it no longer reschedules itself after the activity is gone.
        mHandler.removeCallbacks(mRunnable);
    }
}
