/*
 * Shows and edits a device's wireless network settings, talking to the device through sendToBox
 * and onResponse. onCreate starts a runnable that sends a read request every 500 ms until
 * onResponse sees the matching read reply. That reply sets loadSuccess and goes to showContent,
 * which fills the views and the shared mBody buffer. Dialogs opened from onClick change the PID
 * bytes, answer and interval times and send power in fields only. The confirm button checks the
 * edit boxes, rebuilds mBody as a write frame and sends it, and a reply whose second byte is 0x86
 * closes the screen.
 */
package com.drarator.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drarator.bean.ReplyTimeDialog;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.dialog.PIDdialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.Arrays;

/**
 * 无线网络设置
 */
public class ZigbeeSettingActivity extends MyGattDetail implements View.OnClickListener {
    private TextView       mSendPowerTv;
    private TextView       mAnswerTimeTv;
    private TextView       mWarningTv;
    private TextView       mPIDtv;
    private EditText       mCycleEdit;
    private EditText       mTimeOutEdit;
    private TextView       mShortAddr;
    /**
     * Picker labels "1db" to "19db"; label index i stands for send power i + 1.
     */
    private String[]       mSendPowerLabels = new String[19];
    /**
     * Shared frame buffer: the poll writes a read request into its first four bytes, showContent
     * copies a reply into it, and confirm zeroes it and builds the write frame.
     */
    private byte[]         mBody        = new byte[20];
    private byte           mPidH;
    private byte           mPidL;
    /**
     * Raw byte values as received or set by ReplyTimeDialog; the screen shows a total derived from
     * them, not the values themselves.
     */
    private int            mAnswerTime;
    private int            mIntervalTime;
    /**
     * Set when a read reply arrives; the polling runnable checks it and stops.
     */
    private boolean        loadSuccess;
    /**
     * Last two characters of the device id, parsed as hex to give the reply count.
     */
    private String         mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("无线网络设置");
        mWarningTv = findViewById(R.id.zigbee_warning_tv);
        mPIDtv = findViewById(R.id.zigbee_pid_tv);
        mAnswerTimeTv = findViewById(R.id.zigbee_answer_time_tv);
        mCycleEdit = findViewById(R.id.zigbee_cycle_time_edit);
        mTimeOutEdit = findViewById(R.id.zigbee_timeout_edit);
        mSendPowerTv = findViewById(R.id.zigbee_send_power_tv);
        mShortAddr = findViewById(R.id.zigbee_saddr_tv);
        mPIDtv.setOnClickListener(this);
        mAnswerTimeTv.setOnClickListener(this);
        mSendPowerTv.setOnClickListener(this);
        findViewById(R.id.zigbee_confirm_btn).setOnClickListener(this);
        mDeviceId = getDevice().getId();
        // Keeps only the last two characters; an id shorter than two characters makes substring
        // throw.
        mDeviceId = mDeviceId.substring(mDeviceId.length() - 2);
        // Starts polling; handler and runnable are already set here because field initializers run
        // before onCreate.
        handler.post(runnable);
        for (int i = 0; i < 19; i++) {
            mSendPowerLabels[i] = i + 1 + "db";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee;
    }

    @Override
    protected void onResponse(final byte[] bytes) {
        // A second byte of 0x86 is the save acknowledgement; it is checked before the
        // read-response pattern.
        if (bytes[1] == (byte) 0x86) {
            showToast("保存设置成功");
            finish();
        } else if (bytes[0] == (byte) 0xA4 && bytes[2] == 0 && bytes[3] == -1) {
            // With the flag set, the next scheduled run of the runnable returns without sending or
            // posting again.
            loadSuccess = true;
            showContent(bytes);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showContent(byte[] bytes) {
        // Expects a 20-byte reply: indexes up to 19 are read, and a reply longer than mBody makes
        // arraycopy throw.
        System.arraycopy(bytes, 0, mBody, 0, bytes.length);
        mPidH = bytes[4];
        mPidL = bytes[5];
        mPIDtv.setText(CommonUtil.mergeToHexString(mPidH, mPidL));
        mSendPowerTv.setText(String.valueOf(bytes[11]));
        mAnswerTime = bytes[12] & 0xff;//应答时间
        mIntervalTime = bytes[13] & 0xff;
        // Last two id characters read as hex, e.g. "0A" gives 10.
        int replyCount = Integer.valueOf(mDeviceId,16) & 0xff;

        // Total answer time in tens: answer 5, interval 2 and count 10 give (5 + 10 * 2) * 10 =
        // 250.
        mAnswerTimeTv.setText(String.valueOf((mAnswerTime + (replyCount * mIntervalTime))* 10));
        int feedbackCycle = CommonUtil.mergeByteToInt(bytes[14], bytes[15]);//反馈周期
        // The device stores the cycle in tens, so it is shown multiplied by 10, and confirm
        // divides by 10 again.
        mCycleEdit.setText(String.valueOf(feedbackCycle * 10));
        // The timeout is shown unscaled, and confirm writes the typed value back as is into bytes
        // 16 and 17.
        mTimeOutEdit.setText(CommonUtil.mergeByteToString(bytes[16], bytes[17]));
        byte warnStatus = bytes[19];
        // Status 1 and 3 show the same module fault text and status 2 shows a network mismatch.
        // Status 0 hides the banner, and any other value leaves it as it was.
        switch (warnStatus) {
        case 2:
            mWarningTv.setVisibility(View.VISIBLE);
            mWarningTv.setBackgroundResource(R.color.drarator_warn);
            mWarningTv.setText("无法组网，请排查网络播码是否一致！");
            break;
        case 3:
            mWarningTv.setVisibility(View.VISIBLE);
            mWarningTv.setBackgroundResource(R.color.drarator_err);
            mWarningTv.setText("网络模块故障（无法远程控制），请排查网络模块是否正常！");
            break;
        case 1:
            mWarningTv.setVisibility(View.VISIBLE);
            mWarningTv.setBackgroundResource(R.color.drarator_err);
            mWarningTv.setText("网络模块故障（无法远程控制），请排查网络模块是否正常！");
            break;
        case 0:
            mWarningTv.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        // Byte 9 is read unsigned, so 0xFF shows as 255.
        mShortAddr.setText(String.valueOf((bytes[9] & 0xff)));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        switch (v.getId()) {
        case R.id.zigbee_pid_tv:
            // The dialog only changes the fields and the label; nothing is sent until confirm.
            new PIDdialog().setPidCodeH(mPidH).setPidCodeL(mPidL).setOnPIDcallback((pidH, pidL) -> {
                this.mPidH = pidH;
                this.mPidL = pidL;
                mPIDtv.setText(CommonUtil.mergeToHexString(mPidH, mPidL));
            }).show(fm, "");
            break;
        case R.id.zigbee_answer_time_tv:

            new ReplyTimeDialog().setIntervalTime(mIntervalTime).setAnswerTime(mAnswerTime).setOnReplycallback((intervalTime, answerTime) -> {
                mIntervalTime = intervalTime;
                mAnswerTime = answerTime;
                // Recomputes the displayed total with the same formula as showContent.
                int replyCount = Integer.valueOf(mDeviceId,16) & 0xff;
                mAnswerTimeTv.setText(String.valueOf((mAnswerTime + (replyCount * mIntervalTime)) * 10));
            }).show(fm, "");
            break;
        case R.id.zigbee_send_power_tv:
            // The label text is the power value, so value - 1 is the picker index and the chosen
            // index + 1 becomes the new value. Text that is not a number makes parseInt throw.
            new OnePickerViewDialog().setData(mSendPowerLabels).setPosition(Integer.parseInt(mSendPowerTv.getText().toString())-1).setOnSaveClickListener((options) -> mSendPowerTv.setText(String.valueOf(options + 1))).show(fm, "");
            break;
        case R.id.zigbee_confirm_btn:
            if (mCycleEdit.getText().length() < 1) {
                showToast("请输入正确设备周期回码时间");
                return;
            }
            int cycle = Integer.parseInt(mCycleEdit.getText().toString());
            // An empty box is refused above. Here 0 passes, as does any value from 5000 to 600000,
            // so 4000 is refused and 5000 accepted.
            if (cycle > 600000 || cycle > 0 && cycle < 5000) {
                showToast("请输入正确设备周期回码时间");
                return;
            }
            if (mTimeOutEdit.getText().length() < 1 || Integer.parseInt(mTimeOutEdit.getText().toString()) > 2000) {
                showToast("请输入正确设备超时时间");
                return;
            }
            // Clears the copied read reply, so bytes not set below, such as the short address at 9
            // and the status at 19, go out as zero.
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xA4;
            mBody[1] = 6;
            mBody[2] = 0;
            mBody[3] = 0x79;
            mBody[4] = mPidH;
            mBody[5] = mPidL;
            mBody[11] = Byte.parseByte(mSendPowerTv.getText().toString());
            mBody[12] = (byte) mAnswerTime;//应答时间
            mBody[13] = (byte) mIntervalTime;//间隔时间
            //周期回码
            int storedCycle = Integer.parseInt(mCycleEdit.getText().toString()) / 10;
            //不能超过65535
            mBody[14] = (byte) (storedCycle >> 8);
            // Bytes 14 and 15 hold the stored cycle, high byte first. For example, 5000 becomes
            // 500 and is written as 0x01 and 0xF4; the 600000 limit gives 60000, which fits in 16
            // bits.
            mBody[15] = (byte) (storedCycle & 0xFF);
            int timeout = Integer.parseInt(mTimeOutEdit.getText().toString());
            // The timeout goes high byte first into bytes 16 and 17, e.g. 1000 as 0x03 and 0xE8.
            mBody[16] = (byte) (timeout >> 8);
            mBody[17] = (byte) (timeout & 0xFF);
            sendToBox(mBody);
            break;
        default:
            break;
        }
    }

    /**
     * Created while the activity is constructed, so this Handler posts to that thread's Looper;
     * the runnable uses it to repeat itself.
     */
    @SuppressLint("HandlerLeak")
    Handler  handler  = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Returning here without posting again ends polling for good once the screen is paused
            // or loaded.
            if (isOnPause() || loadSuccess) {
                return;
            }
            // Read request header. Only the first four bytes are set, and the rest keep whatever
            // mBody already held.
            mBody[0] = (byte) 0xA4;
            mBody[1] = 3;
            mBody[2] = 0;
            mBody[3] = -1;
            sendToBox(mBody);
            // Retries every 500 ms until a read reply sets loadSuccess.
            handler.postDelayed(runnable, 500);
        }
    };
}
