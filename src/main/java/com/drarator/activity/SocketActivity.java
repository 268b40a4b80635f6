/*
 * Shows voltage, current, power factor, power and energy readings from a connected device and lets
 * the user switch it on or off. onCreate starts mRunnable, which sends a reading or version
 * request depending on state and then reschedules itself. onResponse parses the replies, fills the
 * text views and advances state, which changes both the next request and its delay. Frames go out
 * through sendToBox from MyGattDetail, and replies come back through onResponse. The settings icon
 * opens MeteringSettingActivity with the device and the last version read.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class SocketActivity extends MyGattDetail implements View.OnClickListener{

    /**
     * Shared 20-byte frame, reused by the poller and the on/off buttons.
     */
    private byte[] mBody = new byte[20];
    private Handler mHandler = new Handler();


    private TextView mVoltageTv;
    private TextView mCurrentTv;
    private TextView mPowerfactorTv;
    private TextView mPowerTv;
    private TextView mEnergyTv;

    /**
     * Set from a version reply. It stays 0 until one arrives and is passed to
     * MeteringSettingActivity as it stands.
     */
    private int version;
    /**
     * 0 until the first reading reply, 1 after a reading reply, 2 after a version reply.
     */
    private int state;

    // Polls the socket: readings in states 0 and 2, version in state 1
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The delay is picked from state at the start of each tick: 30 s in state 2, otherwise
            // 1 s. After a version reply, the next tick comes 1 s later and asks for readings.
            // That reading reply sets state 1, but the tick already queued keeps its 30 s delay,
            // so the version request follows 30 s later and the cycle repeats.
            if (state == 2) {
                mHandler.postDelayed(mRunnable, 30000);
            } else {
                mHandler.postDelayed(mRunnable, 1000);
            }
            if (isOnPause()) return;
            Arrays.fill(mBody, (byte) 0);
            switch (state) {
                case 0:
                case 2:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    // -1 is 0xFF. A reading reply carries 0xFF, 0x00 in bytes 2 and 3, which is
                    // how onResponse tells it apart from a version reply, where those bytes are
                    // 0x00, 0xFF.
                    mBody[2] = -1;
                    mBody[3] = 0;
                    sendToBox(mBody);
                    break;
                case 1:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    mBody[2] = 0;
                    mBody[3] = (byte) 0xFF;
                    sendToBox(mBody);
                    break;
                default:
                    sendToBox(mBody);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("智能插座");
        showRightIv();
        mVoltageTv = findViewById(R.id.socket_volt_tv);
        mCurrentTv = findViewById(R.id.socket_current_tv);
        mPowerfactorTv = findViewById(R.id.socket_power_factor_tv);
        TextView timeTv = findViewById(R.id.socket_time_tv);
        mPowerTv = findViewById(R.id.socket_power_tv);
        mEnergyTv = findViewById(R.id.socket_energy_tv);

        // Today's date, formatted once at creation in a year, month, day pattern.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        timeTv.setText(simpleDateFormat.format(date));
        getRightIv().setOnClickListener(this);
        findViewById(R.id.socket_on_btn).setOnClickListener(this);
        findViewById(R.id.socket_off_btn).setOnClickListener(this);
        // Polling starts only after the views are bound, because replies write into them.
        mHandler.post(mRunnable);
    }
    @Override
    protected void onResponse(byte []data){

        // Bytes 0 to 3 are a header. In a reading reply, bytes 4 to 15 are merged by CommonUtil in
        // pairs, or a group of four for energy. Replies whose second byte is 0x86 are dropped
        // before any parsing.
        byte first = data[0];
        byte second = data[1];
        byte third = data[2];
        byte fourth = data[3];

        if (second == (byte) 0x86) {
            return;
        }

        byte voltHigh;
        byte voltLow;
        byte currentHigh;
        byte currentLow;
        byte energy1High;
        byte energy1Low;
        byte energy2High;
        byte energy2Low;
        float volts;
        float current;
        double energy;
        float power;
        float powerFactor;
        byte powerHigh;
        byte powerLow;
        byte powerfactorHigh;
        byte powerfactorLow;
        if (first == (byte) 0xA0 && second == (byte) 0x83 && third == (byte) 0xFF && fourth == (byte) 0x00) {
            state = 1;

            voltHigh = data[4];
            voltLow = data[5];
            // Divided by 100, so a merged value of 22050 shows as 220.5 V.
            volts = CommonUtil.mergeByteToInt(voltHigh, voltLow) / 100f;

            currentHigh = data[6];
            currentLow = data[7];
            current = CommonUtil.mergeByteToInt(currentHigh, currentLow) / 100f;

            energy1High = data[8];
            energy1Low = data[9];
            energy2High = data[10];
            energy2Low = data[11];
            // Energy uses four bytes and a divisor of 1000, so a merged value of 12345 shows as
            // 12.345 after the three-decimal format below.
            energy = CommonUtil.mergeByteToLong(energy1High, energy1Low, energy2High, energy2Low) / 1000d;

            powerHigh = data[12];
            powerLow = data[13];
            // Power and power factor are divided by 1000; for example, 985 gives a power factor of
            // 0.985.
            power = CommonUtil.mergeByteToInt(powerHigh, powerLow) / 1000f;

            powerfactorHigh = data[14];
            powerfactorLow = data[15];
            powerFactor = CommonUtil.mergeByteToInt(powerfactorHigh, powerfactorLow) / 1000f;
            // Power is shown without the invalid-value checks applied to the other readings.
            mPowerTv.setText(String.valueOf(power));
            // 655.35 (65.535 for the power factor) marks an invalid reading
            if (volts != 655.35f) {
                mVoltageTv.setText(String.format("电  压(V): %s", volts));

            }
            if (current != 655.35f) {
                mCurrentTv.setText(String.format("电  流(A): %s", current));
            }
            if (powerFactor != 65.535f) {
                mPowerfactorTv.setText(String.format("功率因数: %s", powerFactor));
            }
            DecimalFormat decimalFormat = new DecimalFormat("##0.000");
            mEnergyTv.setText(decimalFormat.format(energy));

        }
        if (first == (byte) 0xA0 && second == (byte) 0x83 && third == 0x00 && fourth == (byte) 0xFF) {
            // A version reply moves to state 2 and takes the version from bytes 6 and 7.
            state = 2;
            version = CommonUtil.mergeByteToInt(data[6], data[7]);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.base_right_iv:
                // The settings icon does nothing while isLoadIng() is true.
                if(isLoadIng())return;
                Intent intent = new Intent(this,MeteringSettingActivity.class);
                intent.putExtra("intent_key_bluetoothdevice", getDevice());
                intent.putExtra("intent_key_version", version);
                startActivity(intent);
                break;
            case R.id.socket_on_btn:
                // On and off send the same header and differ only in byte 19: 0x40 versus 0x00.
                mBody[0] = (byte) 0xA0;
                mBody[1] = 6;
                mBody[2] = 0;
                mBody[3] = (byte) 0x80;
                mBody[18] = 0;
                mBody[19] = 0x40;
                sendToBox(mBody);
                break;
            case R.id.socket_off_btn:
                mBody[0] = (byte) 0xA0;
                mBody[1] = 6;
                mBody[2] = 0;
                mBody[3] = (byte) 0x80;
                mBody[18] = 0;
                mBody[19] = 0x00;
                sendToBox(mBody);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the polling loop before the handler reference is
        // dropped.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_socket;
    }
}
