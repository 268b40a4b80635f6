/*
 * Reads and writes a device's serial-port settings: address, data format and baud rate. init
 * starts a 300 ms loop that sends an 0xA4 read frame until the first 0x83 reply sets state to 1.
 * That reply fills the address field and the two picker positions. The pickers change only those
 * positions. save validates the address, writes it and both positions into bytes 5 to 7 of the
 * same frame with byte 1 set to 0x6, and sends it, and the 0x86 confirmation then closes the
 * screen.
 */
package com.drarator.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;

/**
 * 串口设置
 */
public class RS485SettingActivity extends MyGattDetail implements View.OnClickListener {
    private EditText mAddressEdit;
    private TextView mDataFormatTv;                 //数据格式
    private TextView mBaudRateTv;                   //波特率
    private OnePickerViewDialog mPickerViewDialog;
    private String[] mDataFormatContent;
    private String[] mBaudRateContent;
    /**
     * Indices into the string arrays loaded from resources in init; the device sends and receives
     * these indices, not the displayed text.
     */
    private int mDataFormatPosition = 0;
    private int mBaudRatePosition = 0;
    private byte[] mBody = new byte[20];
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before the pause check, so polling continues while paused,
            // only without sending.
            if (state == 0) {
                mHandler.postDelayed(mRunnable, 300);
                if (isOnPause())
                    return;
                mBody[0] = (byte) 0xA4;
                mBody[1] = 0x3;
                mBody[2] = (byte) 0x3;
                mBody[3] = (byte) 0x0;
                sendToBox(mBody);
            } else {
                // Once a reply has set state to 1, the next run cancels the loop, and the read
                // header stays in mBody for save.
                mHandler.removeCallbacks(mRunnable);
            }
        }
    };
    private int state;

    @Override
    protected void init() {
        super.init();
        setTitle("串口设置");
        mAddressEdit = findViewById(R.id.r485setting_address_edit);
        mDataFormatTv = findViewById(R.id.r485setting_data_format_tv);
        mBaudRateTv = findViewById(R.id.r485setting_baud_rate_tv);
        mDataFormatContent = getResources().getStringArray(R.array.DataFormat);
        mBaudRateContent = getResources().getStringArray(R.array.BaudRate);
        mDataFormatTv.setOnClickListener(this);
        mBaudRateTv.setOnClickListener(this);
        findViewById(R.id.r485setting_confirm_btn).setOnClickListener(this);
        mHandler.post(mRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_r485setting;
    }

    @Override
    protected void onResponse(byte[] body) {
        // An 0x83 reply carries the current settings. An 0x86 reply confirms a save and closes the
        // screen.
        if (body[1] == (byte) 0x83) {
            state = 1;
            // Bytes 5, 6 and 7 are read unsigned, so 0xC8 gives address 200 rather than -56.
            mAddressEdit.setText(String.valueOf(body[5] & 0xFF));
            mDataFormatPosition = (body[6] & 0xFF);
            mBaudRatePosition = (body[7] & 0xFF);
            setText();
        } else if (body[1] == (byte) 0x86) {
            showToast("设置保存成功");
            finish();
        }
    }

    private void setText() {
        // Out-of-range indices are reported in a toast and leave the label unchanged, so a device
        // value beyond the resource arrays does not throw.
        if (mDataFormatPosition < mDataFormatContent.length)
            mDataFormatTv.setText(mDataFormatContent[mDataFormatPosition]);
        else
            showToast("串口数据格式 错误 " + mDataFormatPosition);
        if (mBaudRatePosition < mBaudRateContent.length)
            mBaudRateTv.setText(mBaudRateContent[mBaudRatePosition]);
        else
            showToast("波特率 错误 " + mBaudRatePosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r485setting_baud_rate_tv:
                showDialog(mBaudRateContent, mBaudRatePosition, 2);
                break;
            case R.id.r485setting_confirm_btn:
                save();
                break;
            case R.id.r485setting_data_format_tv:
                showDialog(mDataFormatContent, mDataFormatPosition, 1);
                break;
        }
    }

    private void showDialog(final String[] data, final int position, final int clickId) {
        if (mPickerViewDialog == null) {
            mPickerViewDialog = new OnePickerViewDialog();
        }
        mPickerViewDialog.setData(data);
        mPickerViewDialog.setPosition(position);
        // The modulo keeps the chosen index inside the array; clickId 1 targets the data format
        // and 2 the baud rate.
        mPickerViewDialog.setOnSaveClickListener(selected -> {
            if (clickId == 1) {
                mDataFormatPosition = selected % mDataFormatContent.length;
            } else if (clickId == 2) {
                mBaudRatePosition = selected % mBaudRateContent.length;
            }
            setText();
        });
        mPickerViewDialog.show(getSupportFragmentManager(), "");
    }

    private void save() {
        if (TextUtils.isEmpty(mAddressEdit.getText().toString())) {
            showToast("请输入地址");
            return;
        }
        int address;
        try {
            address = Integer.parseInt(mAddressEdit.getText().toString());
        } catch (NumberFormatException e) {
            // not a number or too long for an int
            showToast("输入超出范围");
            return;
        }
        // The accepted address range is 1 to 246, so 0 or 247 is rejected before anything is sent.
        if (address > 246 || address < 1) {
            showToast("输入超出范围");
            return;
        }
        // mBody still holds the 0xA4 header and byte 2 of the read frame, so the write reuses them
        // with byte 1 changed to 0x6; the screen stays open until the 0x86 reply.
        mBody[1] = 0x6;
        mBody[5] = (byte) address;
        mBody[6] = (byte) mDataFormatPosition;
        mBody[7] = (byte) mBaudRatePosition;
        sendToBox(mBody);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a read poll that is still pending if the screen closes before any reply.
        mHandler.removeCallbacks(mRunnable);
    }
}
