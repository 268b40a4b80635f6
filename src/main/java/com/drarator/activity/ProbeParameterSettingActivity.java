/*
 * Lets the user read and change a probe's light-sensing and person-sensing levels over the
 * connection that MyGattDetail provides. onCreate builds an 0xA0 query frame and starts the
 * handler loop. The first 0xA0 reply stops that loop, becomes the working frame and sets both
 * picker positions. The pickers change only those positions. The confirm button copies them into
 * bytes 10 and 12 of the working frame and sends it as a write, and the next reply of any kind
 * closes the screen.
 */
package com.drarator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;

/**
 * 探头参数设置
 * Polls the probe once a second until it reports its current light and person levels, then
 * writes edited levels back in the same 20-byte frame.
 */
public class ProbeParameterSettingActivity extends MyGattDetail implements View.OnClickListener {
    private OnePickerViewDialog mPickerViewDialog;
    private TextView mLightTv;                                                  //光感按钮
    private TextView mPersonTv;                                                 //人感按钮
    /**
     * Set once the save frame has been sent; from then on onResponse closes the screen instead of
     * parsing the reply.
     */
    private boolean finish;
    /**
     * The index into this array is the value carried in byte 10 of the frame, so byte 10 = 2 shows
     * "20~50LUX".
     */
    private String[] mLightContent = {"5~10LUX", "10~20LUX", "20~50LUX", "50~100LUX", "100~200LUX", "200~500LUX", "500~1000LUX", "1000~2000LUX",};
    /**
     * Positions 0 to 4 travel in byte 12 unchanged; positions 5 to 9 are shifted by 11 on save, so
     * position 7 is sent as 18.
     */
    private String[] mPersonContent = {"红外关闭，雷达关闭", "红外关闭，雷达1级", "红外关闭，雷达2级", "红外关闭，雷达3级", "红外关闭，雷达4级",
            "红外启用，雷达关闭", "红外启用，雷达1级", "红外启用，雷达2级", "红外启用，雷达3级", "红外启用，雷达4级"};
    private int mLightPosition = 0;
    private int mPersonPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_probe_parameter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("探头设置");
        mLightTv = findViewById(R.id.probe_parameter_light_tv);
        mPersonTv = findViewById(R.id.probe_parameter_person_tv);
        mLightTv.setOnClickListener(this);
        mPersonTv.setOnClickListener(this);
        findViewById(R.id.probe_parameter_confirm_btn).setOnClickListener(this);
        // Header of the query frame; bytes 4 to 19 stay zero. The mBody field initializer runs at
        // construction, so the array exists before these writes.
        mBody[0] = (byte) 0xA0;
        mBody[1] = 0x3;
        mBody[2] = 0x0;
        mBody[3] = 0x18;
        mHandler.post(mRunnable);
    }

    private byte[] mBody = new byte[20];
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Byte 1 selects the read command and is rewritten on each tick, so every poll goes
            // out as a query.
            mBody[1] = 0x3;
            sendToBox(mBody);
            // The runnable reschedules itself, so the query repeats until onResponse removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onResponse(byte[] body) {
        // After a save, any reply ends the screen without being parsed.
        if (finish) {
            finish();
            return;
        }
        if (body[0] != (byte) 0xA0) {
            return;
        }
        // The reply becomes the frame that is later edited and sent on save, so bytes this screen
        // does not touch go back as the probe reported them.
        mBody = body;
        mHandler.removeCallbacks(mRunnable);
        // & 0xFF reads the byte unsigned, so 0x80 gives 128 rather than -128; the length checks
        // below then skip values outside the arrays.
        mLightPosition = body[10] & 0xFF;
        mPersonPosition = body[12] & 0xFF;
        // Stored values above 5 are mapped back by subtracting 11, e.g. 16 becomes position 5 and
        // 20 becomes position 9.
        if ((body[12] & 0xFF) > 5) {
            mPersonPosition = (body[12] & 0xFF) - 11;
        }
        if (mLightPosition < mLightContent.length)
            mLightTv.setText(mLightContent[mLightPosition]);
        if (mPersonPosition < mPersonContent.length)
            mPersonTv.setText(mPersonContent[mPersonPosition]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a poll that is still pending if the screen closes before any
        // 0xA0 reply.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
    }

    /**
     * One dialog instance is reused; each call replaces its title, data, position and save
     * listener, and the tag decides which position and label the chosen index updates.
     */
    private void showDialog(final String tag, final String[] data, final int position) {
        if (mPickerViewDialog == null) {
            mPickerViewDialog = new OnePickerViewDialog();
        }
        mPickerViewDialog.setTitle(String.format("您可以调整下面档位控制%s传感器的工作范围", tag));
        mPickerViewDialog.setData(data);
        mPickerViewDialog.setPosition(position);
        mPickerViewDialog.setOnSaveClickListener(index -> {
            if (tag.equals("光感")) {
                mLightPosition = index;
                mLightTv.setText(mLightContent[this.mLightPosition]);
            } else if (tag.equals("人感")) {
                mPersonPosition = index;
                mPersonTv.setText(mPersonContent[this.mPersonPosition]);
            }
        });
        mPickerViewDialog.show(getSupportFragmentManager(), "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.probe_parameter_light_tv:
                showDialog("光感", mLightContent, mLightPosition);
                break;
            case R.id.probe_parameter_person_tv:
                showDialog("人感", mPersonContent, mPersonPosition);
                break;
            case R.id.probe_parameter_confirm_btn:                                  //保存
                // 0x6 marks the frame as a write; bytes other than 1, 10 and 12 keep the values
                // from the last reply, or the query header if no reply arrived.
                mBody[1] = 0x6;
                mBody[10] = (byte) mLightPosition;
                if (mPersonPosition < 5)
                    mBody[12] = (byte) mPersonPosition;
                else
                    mBody[12] = (byte) (mPersonPosition + 11);
                sendToBox(mBody);
                // The screen is not closed here; it waits for the probe's next reply in
                // onResponse.
                finish = true;
                break;
        }
    }
}
