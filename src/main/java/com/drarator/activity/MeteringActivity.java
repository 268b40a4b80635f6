/*
 * Polls a metering device over the connection from MyGattDetail and shows one set of voltage,
 * current, power factor, power and energy, the transformer ratio setting and today's date. A
 * Handler runnable sends one of two four-byte queries chosen by state. onResponse recognises the
 * two reply headers, updates the TextViews and sets state, which picks both the next query and the
 * next delay. Until replies arrive, queries repeat every second. Once the ratio reply has come,
 * the cycle is readings, then the ratio query 30 s later, then readings 1 s after that.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 能源数据界面
 *  */

public class MeteringActivity extends MyGattDetail {
    private TextView mVoltageTv;//电压
    private TextView mCurrentTv;//电流
    private TextView mPowerfactorTv;//功率因素
    private TextView mStallTv;//互感器的变比
    private TextView mPowerTv;//功率
    private TextView mEnergyTv;//电功
    /**
     * mStallSends and mStallTexts are parallel arrays of 13 entries: a reply byte equal to
     * mStallSends[i] is shown as mStallTexts[i].
     */
    private byte[] mStallSends = new byte[]{0x00, 0x01, 0x02, 0x04, 0x06, 0x08, 0x0a, 0x0c, 0x10, 0x14, 0x1e, 0x28, 0x3c};
    private String[] mStallTexts = new String[]{"无", "50:5", "100:5", "200:5", "300:5", "400:5", "500:5", "600:5", "800:5", "1000:5", "1500:5", "2000:5", "3000:5"};
    /**
     * 0 before any reply, 1 after a readings reply and 2 after a ratio reply; it decides both the
     * next query and the delay.
     */
    private int state;//记录发送的标志
    private byte[] mBody = new byte[20];
    private int version;

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //定时器，读取到变比之后，把时间调长一些
            if (state == 2) {
                // The delay is chosen from state at tick time: in state 2 it waits 30 s and sends
                // the readings query, whose reply sets state 1, so the next tick sends the ratio
                // query and waits only 1 s.
                mHandler.postDelayed(mRunnable, 30000);
            } else {
                mHandler.postDelayed(mRunnable, 1000);
            }
            // Pausing skips only the send; the next tick is already scheduled, so polling resumes
            // by itself.
            if (isOnPause()) return;
            switch (state) {
                case 0:
                case 2:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;
                    mBody[2] = (byte) 0xFF;
                    mBody[3] = 0x00;
                    sendToBox(mBody);
                    break;
                case 1:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;
                    mBody[2] = 0x00;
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
        setTitle("能源数据");
        showRightIv();
        mVoltageTv = findViewById(R.id.energy_volt_tv);//电压
        mCurrentTv = findViewById(R.id.energy_current_tv);//电流
        mPowerfactorTv = findViewById(R.id.energy_power_factor_tv);//功率因数
        mStallTv = findViewById(R.id.energy_stall_tv);//互感器的变比
        TextView time_tv = findViewById(R.id.energy_time_tv);//显示时间
        mPowerTv = findViewById(R.id.energy_power_tv);//系统功率
        mEnergyTv = findViewById(R.id.energy_energy_tv);//系统电功
        // Formatted once at creation; the date is not refreshed while the screen stays open.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");//日期格式
        String nowdata = dateFormat.format(date);//获取当前的日期
        time_tv.setText(nowdata); //用来显示手机的时间

        getRightIv().setOnClickListener(v -> {
            if (isLoadIng()) {
                return;
            }
            Intent intent = new Intent(MeteringActivity.this, MeteringSettingActivity.class);
            intent.putExtra("intent_key_bluetoothdevice", getDevice());
            intent.putExtra("intent_key_version", version);
            startActivity(intent);
        });
        // Starts the polling loop, stopped only in onDestroy.
        mHandler.post(mRunnable);
    }


    @Override
    protected void onResponse(byte[] bytes) {
        // Only replies matching all four header bytes are used; any other reply is ignored and
        // state is left unchanged, so the same query is retried.
        if (bytes[0] == (byte) 0xA0 && bytes[1] == (byte) 0x83 && bytes[2] == (byte) 0xFF && bytes[3] == (byte) 0x00) {
            //电压、电流、电功、功率、功率因数
            state = 1;
            //电压
            float voltage = CommonUtil.mergeByteToInt(bytes[4], bytes[5]) / 100f;

            //电流
            float current = CommonUtil.mergeByteToInt(bytes[6], bytes[7]) / 100f;

            //电能
            double energy = CommonUtil.mergeByteToLong(bytes[8], bytes[9], bytes[10], bytes[11]) / 1000d;

            //功率
            float power = CommonUtil.mergeByteToInt(bytes[12], bytes[13]) / 1000f;

            //功率因素
            float power_factor = CommonUtil.mergeByteToInt(bytes[14], bytes[15]) / 1000f;
            // Voltage and current are raw / 100, power and power factor are raw / 1000, and energy
            // is a four-byte value / 1000. Power is shown unformatted (raw 1500 gives "1.5"), and
            // energy with three decimals.
            mPowerTv.setText(String.valueOf(power));

            // A raw 65535 divides to exactly 655.35 (65.535 for the power factor). Such a reading is
            // skipped, so the previous text stays on screen.
            if (voltage != 655.35f) {
                mVoltageTv.setText(String.format("电  压(V): %s", voltage));//显示电压
            }
            if (current != 655.35f) {
                mCurrentTv.setText(String.format("电  流(A): %s", current));//显示电流
            }
            if (power_factor != 65.535f) {
                mPowerfactorTv.setText(String.format("功率因数: %s", power_factor));//显示功率因数
            }

            mEnergyTv.setText(new DecimalFormat("##0.000").format(energy));
        }
        // A separate if rather than else-if, but the two headers differ in bytes 2–3, so at most
        // one branch runs per reply.
        if (bytes[0] == (byte) 0xA0 && bytes[1] == (byte) 0x83 && bytes[2] == (byte) 0x00 && bytes[3] == (byte) 0xFF) {
            //变比
            state = 2;
            // Version and the ratio byte at index 11 come only from this reply; version stays 0
            // until it arrives.
            version = CommonUtil.mergeByteToInt(bytes[6], bytes[7]);
            String text = "互感器变比: 无";
            // A byte not found in mStallSends keeps the default text, and 0x00 also maps to "无";
            // e.g. 0x02 matches index 2 and shows "100:5".
            for (int i = 0; i < mStallSends.length; i++) {
                if (bytes[11] == mStallSends[i]) {
                    text = String.format("互感器变比: %s", mStallTexts[i]);
                }
            }
            mStallTv.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick so no query is sent after the screen is destroyed.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_energy;
    }
}
