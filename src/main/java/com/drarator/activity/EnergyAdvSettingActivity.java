/*
 * Shows and edits an energy module's transformer ratio (the "stall") and its accumulated energy.
 * It also offers to clear the energy count. A self-rescheduling runnable polls the device, and
 * each reply advances a small status machine. While status is 0, energy is read every second until
 * a reply arrives. Status 1 then asks for the stall setting. Status 2 reads energy every 30
 * seconds from then on. Save and clear requests share the same 20-byte mBody buffer as the polls,
 * and any write acknowledgement closes the screen.
 */
package com.drarator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.dialog.TipsDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.text.DecimalFormat;

/**
 * 能源管理模块高级设置
 */
public class EnergyAdvSettingActivity extends MyGattDetail implements View.OnClickListener {

    private TextView stallTv, energyTv;

    /**
     * Parallel to mStallSends: index i pairs the label shown with the byte sent and received for
     * it, so both arrays must keep 13 entries in the same order.
     */
    private String[] mStallTexts = new String[]{"无", "50:5","100:5","200:5",
            "300:5","400:5","500:5","600:5","800:5","1000:5","1500:5","2000:5","3000:5"};
    private byte[] mStallSends = new byte[]{                        0x00,
            0x01, 0x02, 0x04,   0x06, 0x08, 0x0a,   0x0c, 0x10, 0x14,   0x1e, 0x28, 0x3c};
    /**
     * Index into both stall arrays. It starts at 0 ("无") and is set either by a device reply or by
     * the picker.
     */
    private int position = 0;
    private byte[] mBody = new byte[20];

    /**
     * Polling stage: 0 until the first energy reply, 1 until the stall reply, 2 afterwards.
     */
    private int status;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("能源管理模块高级设置");
        stallTv = findViewById(R.id.energy_adv_setting_stall_tv);
        energyTv = findViewById(R.id.energy_adv_setting_energy_tv);
        findViewById(R.id.energy_adv_setting_stall_tv).setOnClickListener(this);
        findViewById(R.id.energy_adv_setting_energy_ll).setOnClickListener(this);
        findViewById(R.id.energy_adv_setting_confirm_tv).setOnClickListener(this);
        handler.post(runnable);
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            switch (status) {
                case 0:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    mBody[2] = -1;
                    mBody[3] = 0;
                    sendToBox(mBody);
                    // Retried every second so the first energy reading appears quickly.
                    handler.postDelayed(this, 1000);
                    break;
                case 1:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    mBody[2] = 0;
                    mBody[3] = -1;
                    sendToBox(mBody);
                    // A 30 s interval here only applies if the stall reply never comes. Once it
                    // does, status 2 takes over on the next run.
                    handler.postDelayed(this, 30000);
                    break;
                case 2:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 3;
                    mBody[2] = -1;
                    mBody[3] = 0;
                    sendToBox(mBody);
                    handler.postDelayed(this, 30000);
                    break;
            }
        }
    };

    @Override
    protected void onResponse(byte[] data) {
        // Any reply with byte 1 == 0x86 closes the screen, whether it answers the save or the
        // clear.
        if (data[1] == (byte) 0x86) {
            finish();
            return;
        }

        // A reply whose byte 2 is not -1 is treated as the stall reply and moves polling to status
        // 2.
        if(data[2] != -1) {
            status = 2;
            String stallStr = "无";
            // Matches byte 11 against the send codes; for example, 0x0a matches index 6, giving
            // "500:5". If nothing matches, the text shows "无" but position keeps its previous
            // value.
            for(int i= 0;i<mStallSends.length;i++) {
                if(data[11]==mStallSends[i]) {
                    position = i;
                    stallStr = mStallTexts[i];
                }
            }
            stallTv.setText(stallStr);
            return;
        }
        // Only the first energy reply advances the stage; later energy replies in status 2 leave
        // it there.
        if(status==0) {
            status = 1;
        }
        //  8 9 10 11：能量值
        long energyValue = CommonUtil.mergeByteToLong(
                data[8],
                data[9],
                data[10],
                data[11]);
        // The raw count is in thousandths. For example, 12345 shows as "12.345kW.h", and 500 shows
        // as "0.500kW.h" because the pattern forces one integer digit.
        double energyFloat = energyValue/1000d;
        DecimalFormat df = new DecimalFormat("##0.000");
        energyTv.setText(df.format(energyFloat)+"kW.h");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_energy_adv_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.energy_adv_setting_stall_tv:
                new OnePickerViewDialog()
                        .setData(mStallTexts)
                        .setPosition(position)
                        .setOnSaveClickListener(position -> {
                            // The lambda parameter shadows the field, hence this.position.
                            this.position = position;
                            stallTv.setText(mStallTexts[position]);
                        })
                        .show(getSupportFragmentManager(), "");
                break;
            case R.id.energy_adv_setting_energy_ll:
                new TipsDialog(this)
                        .setTitle("是否将数据清零")
                        .setMessage("数据清零后不可恢复，请谨慎操作！")
                        .setConfirmName("确定")
                        .setOnTipsDialogConfirmClickListener(()-> {
                            // Clear request: byte 2 is 12 and bytes 8 to 11 carry fixed marker
                            // values. These marker bytes stay in mBody for later sends.
                            mBody[0] = (byte) 0xA0;
                            mBody[1] = 6;
                            mBody[2] = 12;
                            mBody[3] = 0;
                            mBody[8] = (byte)0xfe;
                            mBody[9] = (byte)0xfe;
                            mBody[10] = (byte)0xaa;
                            mBody[11] = (byte)0xbb;
                            sendToBox(mBody);
                        })
                        .show();
                break;
            case R.id.energy_adv_setting_confirm_tv:
                mBody[0] = (byte) 0xA0;
                mBody[1] = 6;
                mBody[2] = 0;
                mBody[3] = 8;
                // The device receives the code for the chosen ratio in byte 11, the same byte the
                // stall reply is read from.
                mBody[11] = mStallSends[position];
                sendToBox(mBody);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler!=null) {
            // Removing the runnable stops polling after the screen is gone; nulling the handler
            // then marks it as released.
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
