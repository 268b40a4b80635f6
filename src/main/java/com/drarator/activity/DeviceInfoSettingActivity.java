/*
 * Reads a device's name and remarks over the box connection, shows them for editing, and writes
 * them back only when something changed. Each step is triggered by the reply to the one before. On
 * open, the name is read and then the remarks. On confirm, the name is written, then the remarks,
 * then the screen closes. Replies are told apart by which of bytes 2 and 3 is -1, and by byte 1:
 * 0x83 answers a read, 0x86 a write. All requests reuse one 20-byte buffer.
 */
package com.drarator.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.utils.ChineseHAXutil;

/**
 * 设备信息设置
 */
public class DeviceInfoSettingActivity extends MyGattDetail implements View.OnClickListener {

    /**
     * Shared request frame. On writes, bytes 4 to 19 carry the 16 encoded text bytes.
     */
    private byte[] mBody = new byte[20];
    //设备名称、备注
    private String mDeviceName, mDeviceRemarks;
    //设备名称修改编辑框、备注修改编辑框
    private EditText mDeviceNameEdit, mDeviceRemarksEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设备信息设置");
        /**
         * 初始化控件
         */
        mDeviceNameEdit = findViewById(R.id.device_info_name_edit);
        mDeviceRemarksEdit = findViewById(R.id.device_info_remarks_edit);
        findViewById(R.id.device_info_confirm_btn).setOnClickListener(this);
        requestDeviceName();
    }

    @Override
    public void onClick(View v) {
        String name = mDeviceNameEdit.getText().toString();
        String remark = mDeviceRemarksEdit.getText().toString();
        // mDeviceName and mDeviceRemarks stay null until their read replies arrive, so confirming
        // before then counts as a change and uploads.
        if(name.equals(mDeviceName) && remark.equals(mDeviceRemarks)) {
            finish();
            return;
        }
        // Only the name is sent here. The remarks write is sent from onResponse once the device
        // acknowledges the name write.
        uploadDeviceName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info;
    }

    private void requestDeviceName() {
        mBody[0] = (byte) 0xA2;
        mBody[1] = 3;
        mBody[2] = -1;
        mBody[3] = 0;
        sendToBox(mBody);
    }

    /**
     * Byte 0 is not set here and relies on the 0xA2 left in mBody by requestDeviceName, which
     * always runs first.
     */
    private void requestDeviceRemarks() {
        mBody[1] = 3;
        mBody[2] = 0;
        mBody[3] = -1;
        sendToBox(mBody);
    }

    private void uploadDeviceName() {
        // StringtoHAX must return at least 16 bytes, or the arraycopy below throws.
        byte[] deviceNameHax = ChineseHAXutil.getInstance().StringtoHAX(mDeviceNameEdit.getText().toString(), 8);
        System.arraycopy(deviceNameHax, 0, mBody, 4, 16);
        mBody[1] = 6;
        mBody[2] = -1;
        mBody[3] = 0;
        sendToBox(mBody);
    }

    private void uploadDeviceRemarks() {
        byte[] deviceRemarksHax = ChineseHAXutil.getInstance().StringtoHAX(mDeviceRemarksEdit.getText().toString(), 8);
        System.arraycopy(deviceRemarksHax, 0, mBody, 4, 16);
        mBody[1] = 6;
        mBody[2] = 0;
        mBody[3] = -1;
        sendToBox(mBody);
    }

    @Override
    protected void onResponse(byte[] data) {
        // Byte 2 of -1 marks a name reply and byte 3 of -1 a remarks reply, matching how the
        // requests set them.
        if(data[2] == -1) {
            if (data[1] == (byte) 0x83) {
                // Chaining the remarks read off the name reply keeps the two reads from
                // overlapping.
                requestDeviceRemarks();
                byte[] name_hax = new byte[16];
                System.arraycopy(data, 4, name_hax, 0, 16);
                mDeviceName = ChineseHAXutil.getInstance().HAXtoString(name_hax);
                mDeviceNameEdit.setText(mDeviceName);
                updateDeviceName();
            } else if (data[1] == (byte) 0x86) {
                uploadDeviceRemarks();
            }
        } else if(data[3] == -1) {
            if (data[1] == (byte) 0x83) {
                byte[] remark_hax = new byte[16];   //  备注
                System.arraycopy(data, 4, remark_hax, 0, 16);
                mDeviceRemarks = ChineseHAXutil.getInstance().HAXtoString(remark_hax);
                mDeviceRemarksEdit.setText(mDeviceRemarks);
            } else if (data[1] == (byte) 0x86) {
                showToast("保存设置成功");
                // Only the name goes into the local database; remarks are kept on the device.
                updateDeviceName();
                finish();
            }
        }
    }

    private void updateDeviceName() {
        DeviceBean device = getDevice();
        String name = mDeviceNameEdit.getText().toString();
        // An empty name is skipped, so the stored record keeps its previous name.
        if(TextUtils.isEmpty(name))
            return;
        device.setName(name);
        DBHelper.getInstance().updateDevice(device);
    }
}
