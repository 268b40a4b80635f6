/*
 * Polls a three-phase metering device over the connection provided by MyGattDetail. It shows
 * temperature, humidity, per-phase power factor, energy, voltage and current, plus power computed
 * from them. A Handler runnable sends one four-byte query per tick, chosen from state, and
 * onResponse classifies each reply by its bytes, parses it, updates the TextViews and advances
 * state, so replies drive the sequence 0, 1, 2, 3 and back. Voltages, currents, power factors A
 * and B and ratio are stored by one reply and read while handling a later one, so the shown
 * figures depend on that order. The settings icon opens MeteringSettingActivity with the device
 * and the last version read.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.text.DecimalFormat;

/**
 * 三相能源管理模块
 * */
public class Metering3PhaseActivity extends MyGattDetail {

    /**
     * Advanced only by onResponse and read by mRunnable to pick the next query; states 0 and 3
     * send the same query, so after the first full round the cycle repeats 3, 1, 2, 3.
     */
    int state = 0;//0:初始状态,1:已读取温湿度,2:已读取电能,3:已读取电压，电流，功率因数
    /**
     * Taken from bytes 6–7 of the reply starting with 0xA0; it stays 0 until that reply arrives,
     * and 0 is what the settings screen receives if opened earlier.
     */
    int version = 0;//版本号

    //温度
    private TextView temperatureTv;
    //湿度
    private TextView humidityTv;
    //功率
    private TextView powerTv;
    //功率A
    private TextView powerATv;
    //功率B
    private TextView powerBTv;
    //功率C
    private TextView powerCTv;
    //电能
    private TextView electricEnergyTv;
    //电能A
    private TextView electricEnergyATv;
    //电能B
    private TextView electricEnergyBTv;
    //电能C
    private TextView electricEnergyCTv;
    //电压
    private TextView voltTv;
    //电压A
    private TextView voltATv;
    //电压B
    private TextView voltBTv;
    //电压C
    private TextView voltCTv;
    //电流
    private TextView electricCurrentTv;
    //电流A
    private TextView electricCurrentATv;
    //电流B
    private TextView electricCurrentBTv;
    //电流C
    private TextView electricCurrentCTv;
    //功率因数
    private TextView powerFactorTv;
    //功率因数A
    private TextView powerFactorATv;
    //功率因数B
    private TextView powerFactorBTv;
    //功率因数C
    private TextView powerFactorCTv;

    /**
     * format_2 always shows two decimals (0.5 gives "0.50") for voltage, current and power;
     * format_3 shows three for power factor and energy.
     */
    private DecimalFormat format_2;
    private DecimalFormat format_3;

    /**
     * Polling period, read on every tick; it starts at 300 ms and is raised to 3000 ms after the
     * first voltage/current reply, with nothing setting it back.
     */
    int delayMillis = 300;

    /**
     * Reused query buffer: only bytes 0–3 are written, bytes 4–19 stay zero, and the default
     * branch resends whatever it last held.
     */
    byte[] mBody = new byte[20];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("三相能源管理模块");
        //温度
        temperatureTv = findViewById(R.id.metering3_temperature_tv);
        //湿度
        humidityTv = findViewById(R.id.metering3_humidity_tv);
        //功率
        powerTv = findViewById(R.id.metering3_power_tv);
        //功率A
        powerATv = findViewById(R.id.metering3_power_a_tv);
        //功率B
        powerBTv = findViewById(R.id.metering3_power_b_tv);
        //功率C
        powerCTv = findViewById(R.id.metering3_power_c_tv);
        //电能
        electricEnergyTv = findViewById(R.id.metering3_energy_energy_tv);
        //电能A
        electricEnergyATv = findViewById(R.id.metering3_energy_energy_a_tv);
        //电能B
        electricEnergyBTv = findViewById(R.id.metering3_energy_energy_b_tv);
        //电能C
        electricEnergyCTv = findViewById(R.id.metering3_energy_energy_c_tv);
        //电压
        voltTv = findViewById(R.id.metering3_volt_tv);
        //电压A
        voltATv = findViewById(R.id.metering3_volt_a_tv);
        //电压B
        voltBTv = findViewById(R.id.metering3_volt_b_tv);
        //电压C
        voltCTv = findViewById(R.id.metering3_volt_c_tv);
        //电流
        electricCurrentTv = findViewById(R.id.metering3_electric_current_tv);
        //电流A
        electricCurrentATv = findViewById(R.id.metering3_electric_current_a_tv);
        //电流B
        electricCurrentBTv = findViewById(R.id.metering3_electric_current_b_tv);
        //电流C
        electricCurrentCTv = findViewById(R.id.metering3_electric_current_c_tv);
        //功率因数
        powerFactorTv = findViewById(R.id.metering3_power_factor_tv);
        //功率因数A
        powerFactorATv = findViewById(R.id.metering3_power_factor_a_tv);
        //功率因数B
        powerFactorBTv = findViewById(R.id.metering3_power_factor_b_tv);
        //功率因数C
        powerFactorCTv = findViewById(R.id.metering3_power_factor_c_tv);

        format_2 = new DecimalFormat("##0.00");
        format_3 = new DecimalFormat("##0.000");

        // Starts the polling loop, which keeps rescheduling itself until onDestroy removes it.
        mHandler.post(mRunnable);

        getRightIv().setOnClickListener(v -> {
            // Taps are ignored while a load is in progress.
            if (isLoadIng()) {
                return;
            }
            Intent intent = new Intent(Metering3PhaseActivity.this, MeteringSettingActivity.class);
            intent.putExtra("intent_key_bluetoothdevice", getDevice());
            intent.putExtra("intent_key_version", version);
            startActivity(intent);
        });
    }

    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the pause check, so while paused the loop keeps ticking
            // without sending and resumes sending as soon as isOnPause() turns false.
            mHandler.postDelayed(mRunnable, delayMillis);
            if (isOnPause()) {
                return;
            }
            //按当前状态依次发送下一条查询指令
            switch (state) {
                // If no reply arrives, state is unchanged and the same query is sent again on the
                // next tick.
                case 0:
                case 3:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;
                    mBody[2] = 0x00;
                    mBody[3] = (byte) 0xFF;
                    sendToBox(mBody);
                    break;
                case 1:
                    mBody[0] = (byte) 0xA1;
                    mBody[1] = 0x03;
                    mBody[2] = (byte) 0xFF;
                    mBody[3] = 0x00;
                    sendToBox(mBody);
                    break;
                case 2:
                    mBody[0] = (byte) 0xA1;
                    mBody[1] = 0x03;
                    mBody[2] = 0x00;
                    mBody[3] = (byte) 0xFF;
                    sendToBox(mBody);
                    break;
                default:
                    sendToBox(mBody);
            }
        }
    };

    /**
     * Multiplier for energy and current, read from bytes 18–19 of the reply whose byte 2 is 0xFF
     * and clamped to at least 1, so a raw 0 leaves values unscaled.
     */
    int ratio = 1;
    /**
     * Values kept between replies: voltages, currents and power factors A and B are set by the
     * last branch of onResponse and used by the middle branch for power and the power-factor
     * average; they are 0 until that first reply.
     */
    float voltage_a, voltage_b, voltage_c;
    float electric_current_a, electric_current_b, electric_current_c;
    //功率因数
    float power_factor_a, power_factor_b, power_factor_c;
    //电能
    long electric_energy_a_h;
    long electric_energy_a_l;
    long electric_energy_b_h;
    long electric_energy_b_l;
    long electric_energy_c_h;
    long electric_energy_c_l;

    @Override
    protected void onResponse(byte[] bytes) {
        // The branch is chosen from the reply bytes, not from state: a first byte of 0xA0 wins,
        // then byte 2 equal to 0xFF, and any other reply is parsed as voltage/current data. Every
        // branch reads up to index 19, so shorter replies throw.
        if ((bytes[0] & 0xFF) == 0xA0) {
            state = 1;
            version = CommonUtil.mergeByteToInt(bytes[6], bytes[7]);
            //温度
            float temperature = (CommonUtil.mergeByteToInt(bytes[16], bytes[17]) - 27315) / 100f;
            //湿度
            float humidity = CommonUtil.mergeByteToInt(bytes[18], bytes[19]) / 10f;
            // Temperature is (raw − 27315) / 100 and humidity is raw / 10, e.g. raw 29815 gives
            // 25.0℃ and raw 456 gives 45.6%; both are shown through Float.toString, not a
            // DecimalFormat.
            temperatureTv.setText("温度：" + temperature + "℃");
            humidityTv.setText("湿度：" + humidity + "%");
        } else if ((bytes[2] & 0xFF) == 0xFF) {
            state = 2;
            // Read before the energy values below so that this reply's ratio scales them; currents
            // use the ratio from the most recent reply of this kind.
            ratio = CommonUtil.mergeByteToInt(bytes[18], bytes[19]);
            if (ratio < 1) ratio = 1;
            //功率因数C
            power_factor_c = CommonUtil.mergeByteToInt(bytes[4], bytes[5]) / 1000f;
            //总功率因数
            float pf = (power_factor_a + power_factor_b + power_factor_c) / 3;
            // The average mixes power factor C from this reply with A and B from the last
            // voltage/current reply, e.g. 0.9, 0.8 and 1.0 average to "0.900".
            powerFactorTv.setText(format_3.format(pf));
            powerFactorATv.setText("A：" + format_3.format(power_factor_a));
            powerFactorBTv.setText("B：" + format_3.format(power_factor_b));
            powerFactorCTv.setText("C：" + format_3.format(power_factor_c));

            // Each phase's energy is ((h << 16) | l) / 10000 × ratio, e.g. h = 1, l = 0 and ratio
            // 2 give 65536 / 10000 × 2, shown as "13.107"; the fields are long, so the 16-bit
            // shift is done in long arithmetic.
            electric_energy_a_h = CommonUtil.mergeByteToInt(bytes[6], bytes[7]);
            electric_energy_a_l = CommonUtil.mergeByteToInt(bytes[8], bytes[9]);
            //电能A
            double electric_energy_a = ((electric_energy_a_h << 16) | electric_energy_a_l) / 10000.0 * ratio;

            electric_energy_b_h = CommonUtil.mergeByteToInt(bytes[10], bytes[11]);
            electric_energy_b_l = CommonUtil.mergeByteToInt(bytes[12], bytes[13]);
            //电能B
            double electric_energy_b = ((electric_energy_b_h << 16) | electric_energy_b_l) / 10000.0 * ratio;

            electric_energy_c_h = CommonUtil.mergeByteToInt(bytes[14], bytes[15]);
            electric_energy_c_l = CommonUtil.mergeByteToInt(bytes[16], bytes[17]);
            //电能C
            double electric_energy_c = ((electric_energy_c_h << 16) | electric_energy_c_l) / 10000.0 * ratio;

            //总电能
            double electric_energy = electric_energy_a + electric_energy_b + electric_energy_c;
            // The total is the plain sum of the three phases.
            electricEnergyTv.setText(format_3.format(electric_energy));
            electricEnergyATv.setText("A：" + format_3.format(electric_energy_a));
            electricEnergyBTv.setText("B：" + format_3.format(electric_energy_b));
            electricEnergyCTv.setText("C：" + format_3.format(electric_energy_c));
            //功率A
            float power_a = voltage_a * electric_current_a * power_factor_a;
            //功率B
            float power_b = voltage_b * electric_current_b * power_factor_b;
            //功率C
            float power_c = voltage_c * electric_current_c * power_factor_c;
            //总功率
            float power = power_a + power_b + power_c;
            // Power per phase is voltage × current × power factor, e.g. 220 × 2 × 0.9 = 396, shown
            // as "396.00"; before any voltage/current reply the voltage and current terms are 0,
            // so the power is 0.
            powerTv.setText(format_2.format(power));
            //功率A
            powerATv.setText("A：" + format_2.format(power_a));
            //功率B
            powerBTv.setText("B：" + format_2.format(power_b));
            //功率C
            powerCTv.setText("C：" + format_2.format(power_c));

        } else {
            state = 3;
            // From here on the loop ticks every 3 seconds.
            delayMillis = 3000;
            // Voltages are raw / 100, e.g. raw 22050 gives "220.50"; the headline voltage is the
            // mean of the three phases.
            voltage_a = CommonUtil.mergeByteToInt(bytes[4], bytes[5]) / 100f;

            voltage_b = CommonUtil.mergeByteToInt(bytes[6], bytes[7]) / 100f;

            voltage_c = CommonUtil.mergeByteToInt(bytes[8], bytes[9]) / 100f;

            //总相电压
            float voltage = (voltage_a + voltage_b + voltage_c) / 3;

            voltTv.setText(format_2.format(voltage));
            voltATv.setText("A：" + format_2.format(voltage_a));
            voltBTv.setText("B：" + format_2.format(voltage_b));
            voltCTv.setText("C：" + format_2.format(voltage_c));

            // Currents are raw / 10000 × ratio, e.g. raw 15000 with ratio 2 gives "3.00"; unlike
            // voltage, the headline current is the sum of the phases.
            electric_current_a = CommonUtil.mergeByteToInt(bytes[10], bytes[11]);
            //电流A
            electric_current_a = electric_current_a / 10000f * ratio;

            electric_current_b = CommonUtil.mergeByteToInt(bytes[12], bytes[13]);
            //电流B
            electric_current_b = electric_current_b / 10000f * ratio;

            electric_current_c = CommonUtil.mergeByteToInt(bytes[14], bytes[15]);
            //电流C
            electric_current_c = electric_current_c / 10000f * ratio;

            //总电流
            float electric_current = electric_current_a + electric_current_b + electric_current_c;

            electricCurrentTv.setText(format_2.format(electric_current));
            electricCurrentATv.setText("A：" + format_2.format(electric_current_a));
            electricCurrentBTv.setText("B：" + format_2.format(electric_current_b));
            electricCurrentCTv.setText("C：" + format_2.format(electric_current_c));

            //功率因数A
            power_factor_a = CommonUtil.mergeByteToInt(bytes[16], bytes[17]) / 1000f;

            //功率因数B
            power_factor_b = CommonUtil.mergeByteToInt(bytes[18], bytes[19]) / 1000f;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick so no query is sent after the screen is destroyed.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_metering_3phase;
    }
}
