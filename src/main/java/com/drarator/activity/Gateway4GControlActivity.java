/*
 * Sends lighting commands (on, off, scenes A to E, brightness, colour temperature) through a 4G
 * gateway to a chosen channel and loop group. ContentBuild builds each command frame, and send
 * stamps the target device number into byte 1 before it goes out. A self-rescheduling runnable
 * polls the gateway state with a separate buffer. It polls every 300 ms until the first reply,
 * then every 20 s. Picker dialogs update deviceNumber and loopGroup, which all later commands use.
 */
package com.drarator.activity;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;
import com.tools.ContentBuild;

/**
 * 4G网关模块控制
 */
public class Gateway4GControlActivity extends MyGattDetail implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private OnePickerViewDialog choiceDeviceDialog;
    private ChoiceLoopDialog choiceLoopDialog;

    private final byte[] body = new byte[20];
    private TextView deviceNameTv, groupNameTv;
    /**
     * Polling interval in milliseconds. onResponse raises it after the first reply.
     */
    private long delayed = 300;
    /**
     * Built in init from the current device's id and type. It supplies the frame for every
     * command.
     */
    private ContentBuild contentBuild;
    //  设备号 默认0 所有设备
    private int deviceNumber = 0;
    //  网关回路和组 默认-8 所有回路和组
    private byte loopGroup = (byte)0xf8;

    @Override
    protected void onResponse(byte[] data) {
        // Any reply slows polling: the next scheduled run uses the new delay.
        delayed = 20000;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway4g_control;
    }

    @Override
    protected void init() {
        super.init();
        // Starts polling before the views are set up, so the first status request goes out right
        // away.
        mHandler.post(mRunnable);
        setTitle("4G网关控制");
        contentBuild = new ContentBuild(getDevice().getId(), getDevice().getType());
        deviceNameTv = findViewById(R.id.control_gateway4g_device_name);
        groupNameTv = findViewById(R.id.control_gateway4g_group_name);
        deviceNameTv.setOnClickListener(this);
        groupNameTv.setOnClickListener(this);
        findViewById(R.id.control_gateway4g_on).setOnClickListener(this);
        findViewById(R.id.control_gateway4g_off).setOnClickListener(this);
        findViewById(R.id.control_gateway4g_scene_a).setOnClickListener(this);
        findViewById(R.id.control_gateway4g_scene_b).setOnClickListener(this);
        findViewById(R.id.control_gateway4g_scene_c).setOnClickListener(this);
        findViewById(R.id.control_gateway4g_scene_d).setOnClickListener(this);
        findViewById(R.id.control_gateway4g_scene_e).setOnClickListener(this);
        ((SeekBar)findViewById(R.id.control_gateway4g_light)).setOnSeekBarChangeListener(this);
        ((SeekBar)findViewById(R.id.control_gateway4g_color)).setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_gateway4g_device_name:
                // Dialogs are created once and reused. The save listener is set again on each
                // open, replacing the previous one.
                if (choiceDeviceDialog == null) {
                    choiceDeviceDialog = new OnePickerViewDialog();
                    choiceDeviceDialog.setTitle("设备选择");
                    choiceDeviceDialog.setData(new String[]{"所有设备","通道1","通道2","通道3"});
                }
                choiceDeviceDialog.setPosition(deviceNumber);
                choiceDeviceDialog.show(getSupportFragmentManager(), "");
                // The picker index doubles as the device number: 0 means all devices, and 1 to 3 a
                // single channel.
                choiceDeviceDialog.setOnSaveClickListener(deviceNumber -> {
                    this.deviceNumber = deviceNumber;
                    if(deviceNumber==0) {
                        deviceNameTv.setText("所有设备");
                        return;
                    }
                    deviceNameTv.setText("设备"+deviceNumber);
                });
                break;
            case R.id.control_gateway4g_group_name:
                if (choiceLoopDialog == null) {
                    choiceLoopDialog = new ChoiceLoopDialog();
                }
                choiceLoopDialog.setSelectLoop(loopGroup);
                choiceLoopDialog.show(getSupportFragmentManager(), "");
                choiceLoopDialog.setOnSaveLoopGroupListener((loopGroup, s) -> {
                    this.loopGroup = loopGroup;
                    groupNameTv.setText(s);
                });
                break;
            case R.id.control_gateway4g_on:
                // Every command is built with value 0 except temp_num and light_num. Each takes
                // the current loop group, 0xf8 by default.
                send(contentBuild.build("on", 0, loopGroup));
                break;
            case R.id.control_gateway4g_off:
                send(contentBuild.build("off", 0, loopGroup));
                break;
            case R.id.control_gateway4g_scene_a:
                send(contentBuild.build("A", 0, loopGroup));
                break;
            case R.id.control_gateway4g_scene_b:
                send(contentBuild.build("B", 0, loopGroup));
                break;
            case R.id.control_gateway4g_scene_c:
                send(contentBuild.build("C", 0, loopGroup));
                break;
            case R.id.control_gateway4g_scene_d:
                send(contentBuild.build("D", 0, loopGroup));
                break;
            case R.id.control_gateway4g_scene_e:
                send(contentBuild.build("E", 0, loopGroup));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch(seekBar.getId()) {
            case R.id.control_gateway4g_color:
                // Adding 1 keeps the sent value from ever being 0; for example, progress 0 sends
                // 1.
                send(contentBuild.build("temp_num", seekBar.getProgress() + 1, loopGroup));
                break;
            case R.id.control_gateway4g_light:
                // Brightness 0 becomes an explicit off command instead of light_num 0.
                if (seekBar.getProgress() == 0)
                    send(contentBuild.build("off", 0, loopGroup));
                else
                    send(contentBuild.build("light_num", seekBar.getProgress(), loopGroup));
                break;
        }
    }

    //  写入设备号后发送
    private void send(byte[] data) {
        // The device number goes in the high nibble and 6 in the low nibble; for example,
        // deviceNumber 2 gives 0x26, and 0 gives 0x06.
        data[1] = (byte)((deviceNumber<<4)|6);
        sendToBox(data);
    }

    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before the pause check keeps the polling loop alive while paused. Only
            // the send is skipped.
            mHandler.postDelayed(mRunnable, delayed);
            if (isOnPause()) {
                return;
            }
            body[0] = (byte) 0xA0;
            body[1] = 3;
            body[2] = 0;
            body[3] = -1;
            // Status poll uses its own body buffer, so command frames built by ContentBuild never
            // disturb it.
            sendToBox(body);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the pending poll so the runnable stops rescheduling itself after the
            // activity is destroyed.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
