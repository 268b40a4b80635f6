/*
 * Polls a sensor device and shows its readings, with a switch that changes what the poll sends.
 * state picks the frame for each run: one of two read frames, which alternate as replies come in,
 * or a location frame while the switch is off. onResponse shows density from one reply form, and
 * version, error flag, light, temperature and humidity from the other, and it moves state and the
 * delay. The version also decides whether the switch row shows and is passed to
 * ProbeSettingActivity.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import me.imid.view.SwitchButton;

/**
 * 环境传感器
 */
public class ProbeActivity extends MyGattDetail implements View.OnClickListener {

    private TextView mLightTv, mTempTv, mHumidityTv, mCrowdDensityTv;
    private LinearLayout mDeviceErrorLl, mLocationLl;
    private SwitchButton mLocationBtn;
    private byte[] mBody = new byte[20];
    /**
     * state 0 or 1 selects a read frame and 2 the location frame; delayMillis starts at 200 ms and
     * becomes 3000 after the first status reply or any switch change.
     */
    private int state, version, delayMillis = 200;
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The run is rescheduled before the pause check, so polling continues while paused and
            // only the send is skipped; delayMillis is read again at each run.
            mHandler.postDelayed(mRunnable, delayMillis);
            if (isOnPause()) {
                return;
            }
            // mBody is not cleared between states, so bytes 4-5 written in state 2 stay in later
            // read frames.
            switch (state) {
                // 读取人流密度
                case 0:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;

                    mBody[2] = 0x00;
                    mBody[3] = (byte) 0xFF;
                    break;
                // 读取状态信息
                case 1:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;

                    mBody[2] = (byte) 0xFF;
                    mBody[3] = 0x00;
                    break;
                // 位置上报控制
                case 2:
                    // Only the low 16 bits of the id go into bytes 4-5, high byte first: id
                    // 0x12345678 gives 56 78.
                    int id = CommonUtil.hexStringToInt(getDevice().getId());
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x06;
                    mBody[2] = 0x00;
                    mBody[3] = 0x01;

                    mBody[4] = (byte) (id >> 8 & 0xFF);
                    mBody[5] = (byte) (id & 0xFF);
                    break;

                default:
                    break;
            }
            sendToBox(mBody);
        }
    };

    @Override
    protected void init() {
        super.init();
        setTitle("感应器");
        showRightIv();
        mDeviceErrorLl = findViewById(R.id.probe_device_error_ll);
        mLightTv = findViewById(R.id.probe_light_tv);
        mTempTv = findViewById(R.id.probe_temp_tv);
        mHumidityTv = findViewById(R.id.probe_humidity_tv);
        mCrowdDensityTv = findViewById(R.id.probe_crowd_density_tv);

        mLocationLl = findViewById(R.id.probe_location_ll);
        mLocationBtn = findViewById(R.id.probe_location_btn);

        findViewById(R.id.base_right_iv).setOnClickListener(this);
        mLocationLl.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);

        mLocationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                change(isChecked);
            }
        });

        mHandler.post(mRunnable);
    }

    @Override
    protected void onResponse(byte[] data) {
        if (data == null || data.length < 3) {
            return;
        }
        // Replies with 0x86 in byte 1 are excluded, so they change neither the view nor state.
        if (data[0] == (byte) 0xA0 && data[1] != (byte) 0x86) {

            // A reply with FF in byte 2 sets state 0, and any other long enough reply sets state
            // 1, so the two read frames alternate reply by reply.
            if (data[2] == (byte) 0xFF) {
                if (data.length < 6) {
                    return;
                }
                state = 0;
                // FF in byte 5 hides the density; otherwise the byte is shown unsigned, e.g. 0x32
                // as 50%.
                if (data[5] == (byte) 0xFF) {
                    mCrowdDensityTv.setVisibility(View.INVISIBLE);
                } else {
                    mCrowdDensityTv.setVisibility(View.VISIBLE);
                    mCrowdDensityTv.setText(String.format("人流密度：%s%%", data[5] & 0xFF));
                }
            } else {
                // The status form needs 20 bytes because byte 19 is the last one read.
                if (data.length < 20) {
                    return;
                }
                // 改成3秒请求一次
                delayMillis = 3000;

                state = 1;
                version = CommonUtil.mergeByteToInt(data[6], data[7]);
                setViewVisibility(mDeviceErrorLl, data[9] != 0);

                mLightTv.setText(CommonUtil.mergeByteToString(data[14], data[15]));

                if (data[16] == (byte) 0xFF && data[17] == (byte) 0xFF) {
                    mTempTv.setVisibility(View.INVISIBLE);
                } else {
                    // The merged value minus 27315, divided by 100, is the shown temperature:
                    // 29815 gives 25. FF FF in bytes 16-17 hides it instead.
                    float temp = CommonUtil.mergeByteToInt(data[16], data[17]);
                    temp = (temp - 27315) / 100;
                    mTempTv.setVisibility(View.VISIBLE);
                    mTempTv.setText(String.format("温度：%s℃", CommonUtil.floatToString(temp)));
                }

                if (data[18] == (byte) 0xFF && data[19] == (byte) 0xFF) {
                    mHumidityTv.setVisibility(View.INVISIBLE);
                } else {
                    // The merged value is in tenths: 655 shows as 65.5%.
                    float humidity = CommonUtil.mergeByteToInt(data[18], data[19]) / 10f;
                    mHumidityTv.setVisibility(View.VISIBLE);
                    mHumidityTv.setText(String.format("湿度：%s%%", CommonUtil.floatToString(humidity)));
                }

                // The row appears only for versions from 0x9015. Each such status reply sets the
                // switch on again, so a switch turned off goes back on at the next status reply.
                if (version >= 0x9015) {
                    mLocationLl.setVisibility(View.VISIBLE);
                    mLocationBtn.setChecked(true);
                } else {
                    mLocationLl.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 更多设置
            case R.id.base_right_iv:
                // While isLoadIng is true, the settings screen is not opened.
                if (isLoadIng()) {
                    return;
                }
                Intent intent = new Intent(ProbeActivity.this, ProbeSettingActivity.class);
                intent.putExtra("intent_key_bluetoothdevice", getDevice());
                intent.putExtra("intent_key_version", version);
                startActivity(intent);
                break;

            // 位置上报控制
            case R.id.probe_location_btn:
            case R.id.probe_location_ll:
                // Both the row and the switch flip the checked state; the change listener then
                // moves state through change.
                mLocationBtn.setChecked(!mLocationBtn.isChecked());
                break;

            default:
                break;
        }
    }

    /**
     * Off makes each run send the location frame, and on returns to the status read; both set a 3
     * s interval.
     */
    private void change(boolean isChecked) {
        // 传递位置
        if (!isChecked) {
            state = 2;
            delayMillis = 3000;
        } else {
            state = 1;
            delayMillis = 3000;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // The runnable reposts itself on every run, so removing it here is what stops the
            // poll.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_probe;
    }
}
