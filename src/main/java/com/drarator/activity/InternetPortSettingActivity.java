/*
 * Reads and writes a device's network port settings in two halves over the MyGattDetail channel,
 * each half a 20-byte frame starting with 0xAB. runnable first asks for the low half (byte 2 is
 * 0x00); once showContent has loaded it, runnable asks for the high half (byte 2 is 0xFF), and it
 * stops sending when loadStatus reaches 2. On confirm the fields are validated and sendLow writes
 * the data format, baud rate and ports. A 0x86 reply whose byte 2 is not 0xFF triggers sendHigh
 * with the IP and password, and a 0x86 reply whose byte 2 is 0xFF closes the screen.
 */
package com.drarator.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

public class InternetPortSettingActivity extends MyGattDetail implements View.OnClickListener {
    private OnePickerViewDialog mPickerViewDialog;
    private String[] mDataFormats;
    private String[] mBaudRates;
    private EditText localPortEdit;
    private EditText remotePortEdit;
    private EditText ipEdit;
    private EditText passwordEdit;
    /**
     * Indices into the DataFormat and BaudRate resource arrays, read from and sent to the device
     * as single bytes.
     */
    private int mDataFormatPosition;
    private int mBaudRatePosition;
    private TextView dataFormatTv;
    private TextView baudRateTv;
    /**
     * 0 means the low half is not loaded, 1 means the low half is loaded, and 2 means both halves
     * are loaded, after which polling sends nothing.
     */
    private int loadStatus;
    /**
     * A buffer shared by the poll and write frames; the write methods clear it with Arrays.fill
     * before filling it.
     */
    private byte[] mBody = new byte[20];

    @Override
    protected void onResponse(byte[] value) {
        // Byte 1 separates a read reply (0x83) from a write reply (0x86); other replies are
        // ignored.
        if (value[1] == (byte) 0x83) {
            showContent(value);
        } else if (value[1] == (byte) 0x86) {
            // A write reply for the high half ends the flow, and any other write reply, meaning
            // the low half, leads into sendHigh.
            if (value[2] == (byte) 0xFF) {
                finish();
            } else {
                sendHigh();
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle("互联网端口设置");
        mDataFormats = getResources().getStringArray(R.array.DataFormat);
        mBaudRates = getResources().getStringArray(R.array.BaudRate);
        dataFormatTv = findViewById(R.id.internet_port_setting_data_format_tv);
        baudRateTv = findViewById(R.id.internet_port_setting_baud_rate_tv);
        localPortEdit = findViewById(R.id.internet_port_setting_local_port_edit);
        remotePortEdit = findViewById(R.id.internet_port_setting_remote_port_edit);
        ipEdit = findViewById(R.id.internet_port_setting_ip_edit);
        passwordEdit = findViewById(R.id.internet_port_setting_password_edit);
        dataFormatTv.setOnClickListener(this);
        baudRateTv.setOnClickListener(this);
        findViewById(R.id.internet_port_setting_confirm_btn).setOnClickListener(this);
        handler.post(runnable);
    }

    Handler handler = new Handler();
    // Reads the low part of the settings first, then the high part, until both are loaded
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Keeps rescheduling every 500 ms even after both halves have loaded; only onDestroy
            // removes it.
            handler.postDelayed(this, 500);
            if (!isOnPause() && loadStatus != 2) {
                if (0 == loadStatus) {
                    mBody[0] = (byte) 0xAB;
                    mBody[1] = 0x03;
                    mBody[2] = 0x00;
                    mBody[3] = (byte) 0xFF;
                } else {
                    mBody[0] = (byte) 0xAB;
                    mBody[1] = 0x03;
                    mBody[2] = (byte) 0xFF;
                    mBody[3] = 0x00;
                }
                sendToBox(mBody);
            }
        }
    };

    private void showContent(byte[] value) {
        if (0 == value[2]) {
            loadStatus = 1;
            // Bytes 7 and 8 are used as received as array indices, and the ports are 16-bit pairs
            // at 10 to 13.
            mDataFormatPosition = value[7] & 0xFF;
            mBaudRatePosition = value[8] & 0xFF;
            dataFormatTv.setText(mDataFormats[mDataFormatPosition]);
            baudRateTv.setText(mBaudRates[mBaudRatePosition]);
            localPortEdit.setText(CommonUtil.mergeByteToString(value[10], value[11]));
            remotePortEdit.setText(CommonUtil.mergeByteToString(value[12], value[13]));
        } else {
            loadStatus = 2;
            // Masking with 0xFF shows each octet as 0 to 255; for example the byte -64 shows as
            // 192.
            ipEdit.setText(String.format("%s.%s.%s.%s", (value[4] & 0xFF), (value[5] & 0xFF), (value[6] & 0xFF), (value[7] & 0xFF)));
            byte[] bytes = new byte[8];
            // The password is the 8 bytes at positions 12 to 19; asciiToString drops the zero
            // bytes.
            System.arraycopy(value, 12, bytes, 0, bytes.length);
            passwordEdit.setText(asciiToString(bytes));
        }
    }

    private void showDialog(String[] data, int position, int flag) {
        if (null == mPickerViewDialog) {
            mPickerViewDialog = new OnePickerViewDialog();
        }
        mPickerViewDialog.setData(data);
        mPickerViewDialog.setPosition(position);
        mPickerViewDialog.setOnSaveClickListener(options -> {
            if (1 == flag) {
                // The modulo keeps the chosen index inside its array.
                mDataFormatPosition = options % mDataFormats.length;
            } else if (2 == flag) {
                mBaudRatePosition = options % mBaudRates.length;
            }
            // Both labels are refreshed because the same listener serves both pickers.
            dataFormatTv.setText(mDataFormats[mDataFormatPosition]);
            baudRateTv.setText(mBaudRates[mBaudRatePosition]);
        });
        mPickerViewDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.internet_port_setting_data_format_tv:
                showDialog(mDataFormats, mDataFormatPosition, 1);
                break;
            case R.id.internet_port_setting_baud_rate_tv:
                showDialog(mBaudRates, mBaudRatePosition, 2);
                break;
            case R.id.internet_port_setting_confirm_btn:
                // Ports above 65535 would not fit in the two bytes that sendLow writes for each
                // port.
                if (TextUtils.isEmpty(localPortEdit.getText()) || CommonUtil.stringToInt(localPortEdit.getText().toString()) > 65535) {
                    showToast("请输入正确本地端口");
                    return;
                }
                if (TextUtils.isEmpty(remotePortEdit.getText()) || CommonUtil.stringToInt(remotePortEdit.getText().toString()) > 65535) {
                    showToast("请输入正确远程端口");
                    return;
                }
                if (!checkIp(ipEdit.getText().toString())) {
                    showToast("请输入正确ip地址");
                    return;
                }
                if (TextUtils.isEmpty(passwordEdit.getText())) {
                    showToast(passwordEdit.getHint().toString());
                    return;
                }
                // Only the low half is sent here; the high half follows from onResponse once the
                // device answers.
                sendLow();
                break;
        }
    }

    private void sendLow() {
        // Clearing first keeps bytes left from the previous frame out of this one.
        Arrays.fill(mBody, (byte) 0);
        mBody[0] = (byte) 0xAB;
        mBody[1] = 0x06;
        mBody[3] = (byte) 0xFF;
        mBody[7] = (byte) mDataFormatPosition;
        mBody[8] = (byte) mBaudRatePosition;
        int localPort = CommonUtil.stringToInt(localPortEdit.getText().toString());
        mBody[10] = (byte) (localPort >> 8);
        mBody[11] = (byte) (localPort & 0xFF);
        int remotePort = CommonUtil.stringToInt(remotePortEdit.getText().toString());
        mBody[12] = (byte) (remotePort >> 8);
        mBody[13] = (byte) (remotePort & 0xFF);
        sendToBox(mBody);
    }

    private void sendHigh() {
        Arrays.fill(mBody, (byte) 0);
        mBody[0] = (byte) 0xAB;
        mBody[1] = 0x06;
        mBody[2] = (byte) 0xFF;
        String[] split = ipEdit.getText().toString().split("\\.");
        // Indexing 0 to 3 relies on checkIp having required four dotted parts.
        mBody[4] = (byte) CommonUtil.stringToInt(split[0]);
        mBody[5] = (byte) CommonUtil.stringToInt(split[1]);
        mBody[6] = (byte) CommonUtil.stringToInt(split[2]);
        mBody[7] = (byte) CommonUtil.stringToInt(split[3]);
        // Each char is narrowed to one byte. The copy starts at position 12, so the password must
        // be at most 8 characters to fit the 20-byte frame.
        byte[] bytes = stringToAscii(passwordEdit.getText().toString());
        System.arraycopy(bytes, 0, mBody, 12, bytes.length);
        sendToBox(mBody);
    }

    private byte[] stringToAscii(String password) {
        char[] chars = password.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * Every zero byte is skipped, not only trailing padding.
     */
    private String asciiToString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        byte zero = 0;
        for (byte aByte : bytes) {
            if (zero != aByte) {
                stringBuilder.append((char) aByte);
            }
        }
        return stringBuilder.toString();
    }

    private Boolean checkIp(String str) {
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return Pattern.compile(regex).matcher(str).matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-rescheduling poll so it stops posting once the activity is destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_internet_setting_port;
    }
}
