/*
 * Reads and edits an HPLC network configuration on the connected device through the MyGattDetail
 * send and response channel. onCreate fills a 14-byte read request once and starts runnable, which
 * resends it every time ms while the screen is not paused. onResponse fills the form from the
 * first ordinary reply only, and treats a reply whose byte 11 is 0xA6 as the write acknowledgement
 * that closes the screen. The confirm button validates the inputs, sets skip so the next poll
 * round is dropped, and sends a 24-byte write frame built from the edited fields and the dialog
 * values.
 */
package com.drarator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.bean.ReplyTimeDialog;
import com.drarator.dialog.PIDdialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

public class HplcSettingActivity extends MyGattDetail implements View.OnClickListener {
    /**
     * Filled once in onCreate, so every poll resends the same serial number byte.
     */
    private byte[] body = new byte[14];
    /**
     * Poll period in ms: 500 until the first reply arrives, then 5000 for as long as the screen
     * lives.
     */
    private int time = 500;
    private TextView mWarningTv;
    private TextView mNidTv;
    private TextView mAnswerTimeTv;
    private EditText mCycleEdit;
    /**
     * Raw units read from reply bytes 22 and 23 and written back unchanged; only the displayed
     * answer time is derived from them.
     */
    private int mAnswerTime;
    private int mIntervalTime;
    private EditText mTimeOutEdit;
    private EditText mSendPowerEdit;
    /**
     * Network id bytes from reply positions 14 and 15; the PID dialog can change them and
     * buildWrite sends them at frame positions 14 and 15.
     */
    private byte mPidH;
    private byte mPidL;
    private boolean skip;
    /**
     * Last two characters of the device id, parsed as hex to give the device index in the
     * answer-time formula.
     */
    private String mDeviceId;
    /**
     * Set after the first ordinary reply so that later poll replies do not overwrite what the user
     * has edited.
     */
    private boolean loadSuccess;

    @Override
    protected void onResponse(byte[] value) {
        // Any reply slows polling to 5 s, because the runnable reads this field each time it
        // reschedules.
        time = 5000;
        // The length check guards the index 11 read on short replies.
        if (value.length > 11 && value[11] == (byte) 0xA6) {
            showToast("设置成功");
            finish();
        } else {
            if (loadSuccess) {
                return;
            }
            showContent(value);
            loadSuccess = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("HPLC网络设置");
        mWarningTv = findViewById(R.id.hplc_warning_tv);
        mNidTv = findViewById(R.id.hplc_nid_tv);
        mAnswerTimeTv = findViewById(R.id.hplc_answer_time_tv);
        mCycleEdit = findViewById(R.id.hplc_cycle_time_edit);
        mTimeOutEdit = findViewById(R.id.hplc_timeout_edit);
        mSendPowerEdit = findViewById(R.id.hplc_send_power_edit);
        mNidTv.setOnClickListener(this);
        mAnswerTimeTv.setOnClickListener(this);
        findViewById(R.id.hplc_confirm_btn).setOnClickListener(this);
        String id = getDevice().getId();
        // Requires an id of at least two characters; for example an id of 00A1B203 gives 03.
        mDeviceId = id.substring(id.length() - 2);
        // The body must be filled before the first post, since run sends it straight away.
        buildRead();
        handler.post(runnable);
    }

    Handler handler = new Handler();
    // Polls the device with the read request; one round is skipped right after a write
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes first, so polling goes on even in rounds that send nothing; only
            // onDestroy stops it.
            handler.postDelayed(runnable, time);
            // A round lost to a pause also clears skip, because the else branch runs whenever
            // either condition blocks the send.
            if (!isOnPause() && !skip) {
                sendToBox(body);
            } else {
                skip = false;
            }
        }
    };

    private void showContent(byte[] value) {
        // Reads reply indices 14 through 29, so the reply must be at least 30 bytes long.
        mNidTv.setText(CommonUtil.mergeToHexString(value[14], value[15]));
        mPidH = value[14];
        mPidL = value[15];
        mSendPowerEdit.setText(String.valueOf(value[21] & 0xFF));
        mAnswerTime = value[22] & 0xFF;
        mIntervalTime = value[23] & 0xFF;
        int i = Integer.valueOf(mDeviceId, 16) & 0xFF;
        // With device index 3, interval 5 and answer 2, this shows (3*5+2)*10 = 170.
        mAnswerTimeTv.setText(String.valueOf((i * mIntervalTime + mAnswerTime) * 10));
        int cycleTime = CommonUtil.mergeByteToInt(value[24], value[25]);
        // The cycle is stored in tens: a stored 600 is shown as 6000, and buildWrite divides by 10
        // on the way back.
        mCycleEdit.setText(String.valueOf(cycleTime * 10));
        mTimeOutEdit.setText(CommonUtil.mergeByteToString(value[26], value[27]));
        // Status byte 29: 0 hides the banner, 1 or 3 show the error text, 2 shows the networking
        // warning, and any other value leaves the banner as it was.
        switch (value[29]) {
            case 0:
                mWarningTv.setVisibility(View.GONE);
                break;
            case 1:
            case 3:
                mWarningTv.setVisibility(View.VISIBLE);
                mWarningTv.setBackgroundResource(R.color.drarator_err);
                mWarningTv.setText("网络模块故障（无法远程控制），请排查网络模块是否正常！");
                break;
            case 2:
                mWarningTv.setVisibility(View.VISIBLE);
                mWarningTv.setBackgroundResource(R.color.drarator_warn);
                mWarningTv.setText("无法组网，请排查网络播码是否一致！");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hplc_answer_time_tv:
                // The dialog edits only the two raw values, so the display is recomputed here with
                // the same formula as showContent.
                new ReplyTimeDialog().setIntervalTime(mIntervalTime)
                        .setAnswerTime(mAnswerTime).setOnReplycallback((intervalTime, answerTime) -> {
                    mIntervalTime = intervalTime;
                    mAnswerTime = answerTime;
                    int i = Integer.valueOf(mDeviceId, 16) & 0xFF;
                    mAnswerTimeTv.setText(String.valueOf((i * mIntervalTime + mAnswerTime) * 10));
                }).show(getSupportFragmentManager(), "");
                break;
            case R.id.hplc_confirm_btn:
                // Empty text is rejected before parseInt, which throws on an empty string.
                if (1 > mCycleEdit.getText().length()) {
                    showToast("请输入正确设备周期回码时间");
                    return;
                }
                int cycle = Integer.parseInt(mCycleEdit.getText().toString());
                // Accepts 0 or 5000 through 600000; for example 3000 is rejected and 0 passes.
                if (cycle > 600000 || (cycle > 0 && cycle < 5000)) {
                    showToast("请输入正确设备周期回码时间");
                    return;
                }
                // The timeout upper bound is 2000, and the value is sent without scaling.
                if (1 > mTimeOutEdit.getText().length() || Integer.parseInt(mTimeOutEdit.getText().toString()) > 2000) {
                    showToast("请输入正确设备超时时间");
                    return;
                }
                int power = CommonUtil.stringToInt(mSendPowerEdit.getText().toString());
                // The accepted range 95 to 137 fits in the single byte written at frame position
                // 17.
                if (power < 95 || power > 137) {
                    showToast("请输入正确发射功率");
                    return;
                }
                // Set before sending so that the next scheduled poll does not go out right behind
                // the write.
                skip = true;
                buildWrite();
                break;
            case R.id.hplc_nid_tv:
                new PIDdialog().setPidCodeH(mPidH)
                        .setPidCodeL(mPidL).setOnPIDcallback((h, l) -> {
                    mPidH = h;
                    mPidL = l;
                    mNidTv.setText(CommonUtil.mergeToHexString(h, l));
                }).show(getSupportFragmentManager(), "");
                break;
            default:
        }
    }

    // Write frame: device address, serial number, header, then network id, power, reply and cycle/timeout settings
    private void buildWrite() {
        // The id is parsed as hex and its low 32 bits fill bytes 0 to 3, most significant first;
        // for example 1A2B3C4D gives 1A 2B 3C 4D.
        long addrL = CommonUtil.hexStringToLong(getDevice().getId());
        // Only the low byte of the serial number goes into the frame.
        int access = getSerialNumber();
        byte[] bytes = new byte[24];
        bytes[0] = (byte) (addrL >> 24);
        bytes[1] = (byte) (addrL >> 16);
        bytes[2] = (byte) (addrL >> 8);
        bytes[3] = (byte) (addrL);
        bytes[4] = 0x00;
        bytes[5] = (byte) access;
        bytes[6] = 0x30;
        bytes[7] = 0x10;
        bytes[8] = 0x10;
        bytes[9] = 0x00;
        bytes[10] = 0x17;
        bytes[11] = 0x06;
        bytes[12] = 0x00;
        bytes[13] = 0x79;
        bytes[14] = mPidH;
        bytes[15] = mPidL;
        bytes[16] = 0;
        bytes[17] = (byte) CommonUtil.stringToInt(mSendPowerEdit.getText().toString());
        bytes[18] = (byte) mAnswerTime;
        bytes[19] = (byte) mIntervalTime;
        // Divides back to the stored tens unit: 6000 becomes 600, sent as 0x02 0x58.
        int cycle = Integer.parseInt(mCycleEdit.getText().toString()) / 10;
        bytes[20] = (byte) (cycle >> 8);
        bytes[21] = (byte) (cycle & 0xFF);
        // Sent as a big-endian 16-bit value; 2000 becomes 0x07 0xD0.
        int timeOutTime = Integer.parseInt(mTimeOutEdit.getText().toString());
        bytes[22] = (byte) (timeOutTime >> 8);
        bytes[23] = (byte) (timeOutTime & 0xFF);
        sendToBox(bytes);
    }

    // Read request frame, sent periodically by the runnable
    private void buildRead() {
        long addrL = CommonUtil.hexStringToLong(getDevice().getId());
        int access = getSerialNumber();
        body[0] = (byte) (addrL >> 24);
        body[1] = (byte) (addrL >> 16);
        body[2] = (byte) (addrL >> 8);
        body[3] = (byte) (addrL);
        body[4] = 0x00;
        body[5] = (byte) access;
        body[6] = 0x30;
        body[7] = 0x06;
        body[8] = 0x06;
        body[9] = 0x00;
        body[10] = 0x17;
        body[11] = 0x03;
        body[12] = 0;
        body[13] = (byte) 0xFF;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-rescheduling poll, which would otherwise keep posting after the
        // activity is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hplc_setting;
    }
}
