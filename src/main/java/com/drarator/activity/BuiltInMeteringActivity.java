/*
 * Polls the box first for environment readings and then for meter readings, and shows them as
 * text. mRunnable reschedules itself and sends the request in mBody that state selects. onResponse
 * moves state from 0 to 1 on an environment reply (bytes 2 and 3 are 0x00 and 0xFF) and from 1 to
 * 2 on a meter reply (0xFF and 0x00). From state 1 on, only the meter request is sent, and
 * onDestroy stops the loop.
 */
package com.drarator.activity;

import android.os.Handler;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;
import com.vise.log.ViseLog;

import java.text.DecimalFormat;

public class BuiltInMeteringActivity extends MyGattDetail {

    private TextView hczq;
    private TextView wd;
    private TextView sd;

    private TextView dy;
    private TextView dl;
    private TextView dn;
    private TextView gl;
    private TextView glys;
    private TextView pl;

    @Override
    protected void init() {
        super.init();
        hczq = findViewById(R.id.builtin_metering_hczq_tv);//环测周期
        wd = findViewById(R.id.builtin_metering_wd_tv);//温度
        sd = findViewById(R.id.builtin_metering_sd_tv);//湿度
        dy = findViewById(R.id.builtin_metering_dy_tv);//电压
        dl = findViewById(R.id.builtin_metering_dl_tv);//电流
        dn = findViewById(R.id.builtin_metering_dn_tv);//电能
        gl = findViewById(R.id.builtin_metering_gl_tv);//功率
        glys = findViewById(R.id.builtin_metering_glys_tv);//功率因数
        pl = findViewById(R.id.builtin_metering_pl_tv);//频率
        mHandler.post(mRunnable);

    }

    /**
     * Never cleared between ticks; each case sets bytes 0 to 3 itself and the remaining bytes stay
     * zero.
     */
    private byte[] mBody = new byte[20];
    private Handler mHandler = new Handler();
    private int state;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before the pause check, so the loop keeps running until onDestroy removes
            // it: every 300 ms until the meter reply arrives, then every 3 s.
            if (state < 2) {
                mHandler.postDelayed(mRunnable, 300);
            } else {
                mHandler.postDelayed(mRunnable, 3000);
            }
            if (isOnPause())
                return;
            switch (state) {
                case 0:
                    mBody[0] = (byte) 0xA3;
                    mBody[1] = 0x03;
                    mBody[2] = 0x00;
                    mBody[3] = (byte) 0xFF;
                    break;
                case 1:
                case 2:
                    mBody[0] = (byte) 0xA3;
                    mBody[1] = 0x03;
                    mBody[2] = (byte) 0xFF;
                    mBody[3] = 0x00;
                    break;

            }

            sendToBox(mBody);
        }
    };

    @Override
    protected void onResponse(byte[] bytes) {
        //内置环境测量
        if (bytes[2] == 0x0 && bytes[3] == (byte) 0xFF) {//环测周期

            state = 1;


            // Each merged value is scaled per field: a raw temperature of 29815 gives (29815 -
            // 27315) / 100 = 25.00, and a raw humidity of 455 gives 45.5.
            int period = CommonUtil.mergeByteToInt(bytes[4], bytes[5]);
            hczq.setText(String.valueOf(period));
            float wdValue = ((float) CommonUtil.mergeByteToInt(bytes[16], bytes[17]) - 27315) / 100;

            wd.setText(String.format("温度：%s℃", CommonUtil.floatToString(wdValue)));
            float sdValue = CommonUtil.mergeByteToInt(bytes[18], bytes[19]) / 10f;
            sd.setText(String.format("湿度：%s%%", CommonUtil.floatToString(sdValue)));


        } else if (bytes[2] == (byte) 0xFF && bytes[3] == 0x0) {//电表信息

            state = 2;


            // Voltage, current and frequency are in hundredths, while energy, power and power
            // factor are in thousandths; for example, a raw energy of 12345 shows as "12.345".
            float dyValue = CommonUtil.mergeByteToInt(bytes[4], bytes[5]) / 100f;
            float dlValue = CommonUtil.mergeByteToInt(bytes[6], bytes[7]) / 100f;

            double dnValue = CommonUtil.mergeByteToLong(bytes[8], bytes[9], bytes[10], bytes[11]) / 1000d;

            float glValue = CommonUtil.mergeByteToInt(bytes[12], bytes[13]) / 1000f;
            float glysValue = CommonUtil.mergeByteToInt(bytes[14], bytes[15]) / 1000f;

            gl.setText(String.valueOf(glValue));

            // A merged value of 65535 (655.35 after scaling, or 65.535 for the power factor)
            // leaves the earlier text in place; power and frequency have no such check.
            if (dyValue != 655.35f) {
                dy.setText(String.valueOf(dyValue));
            }
            if (dlValue != 655.35f) {
                dl.setText(String.valueOf(dlValue));
            }

            if (glysValue!= 65.535f) {
                glys.setText(String.valueOf(glysValue));
            }

            ViseLog.d(dnValue);
            DecimalFormat df = new DecimalFormat("##0.000");
            dn.setText(df.format(dnValue));

            float plValue = CommonUtil.mergeByteToInt(bytes[16], bytes[17]) / 100f;
            pl.setText(String.valueOf(plValue));

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling poll when the screen is destroyed.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_builtin_metering;
    }
}
