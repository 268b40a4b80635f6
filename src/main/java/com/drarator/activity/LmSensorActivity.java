/*
 * Polls a light sensor through the box and shows its illuminance and, when nonzero, its colour
 * temperature. buildRead fills a 14-byte request once, and a handler loop resends it every 500 ms
 * until the first reply arrives, then every 2000 ms. The top-right icon opens HplcSettingActivity
 * for the same device unless a load is in progress.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

public class LmSensorActivity extends MyGattDetail {

    private TextView colorTempTv;
    private TextView luxTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_probe;
    }

    private byte[] body = new byte[14];
    /**
     * Polling interval in ms; onResponse raises it to 2000 after any reply, which takes effect at
     * the next reschedule.
     */
    private int time = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("照度传感器");
        luxTv = findViewById(R.id.probe_light_tv);
        colorTempTv = findViewById(R.id.probe_temp_tv);
        buildRead();
        handler.post(runnable);
        getRightIv().setOnClickListener(view -> {
            if (isLoadIng()) {
                return;
            }
            Intent intent = new Intent(LmSensorActivity.this, HplcSettingActivity.class);
            intent.putExtra("intent_key_bluetoothdevice", getDevice());
            startActivity(intent);
        });
    }

    @Override
    protected void onResponse(byte[] response) {
        time = 2000;
        // Bytes 12-13 are compared with the 0x000f that buildRead puts at the same offset, so
        // other replies are ignored.
        int funCode = (response[12] << 8) | response[13];
        if (funCode == 0x000f) {
            long lux = CommonUtil.mergeByteToLong(response[14], response[15], response[16], response[17]);
            long colorTemp = CommonUtil.mergeByteToLong(response[18], response[19], response[20], response[21]);
            // Integer division drops the last two digits, so a raw 12345 shows as 123.
            lux = lux / 100;
            if (colorTemp > 0) {
                colorTempTv.setVisibility(View.VISIBLE);
                colorTempTv.setText(String.format("色温：%sK", colorTemp));
            } else {
                colorTempTv.setVisibility(View.GONE);
            }
            luxTv.setText(String.valueOf(lux));
        }

    }

    private void buildRead() {
        // The device id's hex value fills bytes 0-3, most significant first.
        int prefix = CommonUtil.hexStringToInt(getDevice().getId());
        body[0] = (byte) (prefix >> 24);
        body[1] = (byte) (prefix >> 16);
        body[2] = (byte) (prefix >> 8);
        body[3] = (byte) (prefix & 0xff);
        body[4] = 0x00;
        // The serial number is read once here, so every repeated request carries the same value.
        body[5] = (byte) getSerialNumber();

        body[6] = 0x30;
        body[7] = 0x06;
        body[8] = 0x06;
        body[9] = 0x00;
        body[10] = 0x58;
        body[11] = 0x03;

        body[12] = 0x00;
        body[13] = 0x0f;
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is scheduled before the pause check, so polling resumes on its own
            // when the screen is no longer paused.
            handler.postDelayed(this, time);
            if (isOnPause()) {
                return;
            }
            sendToBox(body);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

}
