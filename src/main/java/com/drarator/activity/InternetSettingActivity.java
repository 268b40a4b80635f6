/*
 * Reads and writes a device's network settings over the box link, in two 20-byte halves that share
 * one buffer. A 500 ms handler loop sends read command 0x03 for the first half, then, once that
 * half arrives, for the second. The first half fills the DHCP/static choice, port, IP, mask and
 * gateway; the second fills the DNS, MAC text and restart timeout. Saving validates the fields,
 * sends command 0x06 with the first half, and sends the second half only after the device answers
 * the first. An answer whose third byte is 0xFF shows a toast and finishes the screen.
 */
package com.drarator.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.regex.Pattern;

public class InternetSettingActivity extends MyGattDetail implements View.OnClickListener {

    private EditText ipEdit;
    private EditText maskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;
    private EditText portEdit;
    /**
     * 超时重启时间
     */
    private EditText restartTimeEdit;
    private TextView macTv;


    private RadioButton staticIpBtn;
    private RadioButton dhcpIpBtn;
    private LinearLayout setIpLl;

    /**
     * Shared 20-byte frame for every request. Bytes 0-3 hold the lead byte, the command and the
     * half marker (0x00,0xFF for the first half, 0xFF,0x00 for the second), and each later write
     * overwrites only the bytes it sets, so earlier contents can remain.
     */
    private byte[] mBody = new byte[20];
    private String mIpRegular = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
    /**
     * 加载状态 0:未加载 1:子版加载， 2：母版加载
     */
    private int loadStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_internet_setting;
    }

    @Override
    protected void onResponse(byte[] response) {
        // 0x83 and 0x86 are the sent command codes 0x03 and 0x06 with the high bit set.
        if (response[1] == (byte) 0x83) {
            showContent(response);
        } else if (response[1] == (byte) 0x86) {
            // A byte of 0xFF reads as -1 in Java, so this branch is the answer to the second half;
            // any other value answers the first half and triggers sending the second.
            if (response[2] == -1) {
                showToast("保存成功");
                finish();
            } else {
                sendHigh();
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle("互联网基础设置");
        // Starts polling at once while loadStatus is still 0, so the first request asks for the
        // first half.
        handler.post(runnable);
        staticIpBtn = findViewById(R.id.internet_setting_ip_type_static_btn);
        dhcpIpBtn = findViewById(R.id.internet_setting_ip_type_auto_btn);
        setIpLl = findViewById(R.id.internet_setting_ip_ll);

        ipEdit = findViewById(R.id.internet_setting_ip_edit);
        maskEdit = findViewById(R.id.internet_setting_subnet_mask_edit);
        gatewayEdit = findViewById(R.id.internet_setting_gateway_edit);
        dnsEdit = findViewById(R.id.internet_setting_dns_edit);
        macTv = findViewById(R.id.internet_setting_mac_tv);
        portEdit = findViewById(R.id.internet_setting_port_edit);
        restartTimeEdit = findViewById(R.id.internet_setting_restart_time_edit);

        staticIpBtn.setOnClickListener(this);
        dhcpIpBtn.setOnClickListener(this);
        findViewById(R.id.internet_setting_confirm_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runnable reposts itself on every tick, so it must be removed here or it keeps
        // sending after the screen closes.
        handler.removeCallbacks(runnable);
    }

    private void showContent(byte[] response) {
        // Third byte 0 marks the first half; any other value is taken as the second half and ends
        // loading by setting loadStatus to 2.
        if (response[2] == 0) {
            //为子版
            loadStatus = 1;
            // Posting now sends the second-half request right away instead of waiting for the next
            // 500 ms tick.
            handler.post(runnable);
            if (response[5] == 0) {
                //静态IP
                setIpLl.setVisibility(View.VISIBLE);
                staticIpBtn.setChecked(true);
            } else {
                //动态IP
                setIpLl.setVisibility(View.GONE);
                dhcpIpBtn.setChecked(true);
            }
            portEdit.setText(CommonUtil.mergeByteToString(response[6], response[7]));
            // Masking with 0xff turns a signed byte into 0-255, so a byte of -64 prints as 192.
            ipEdit.setText(String.format("%s.%s.%s.%s", response[8] & 0xff, response[9] & 0xff,
                    response[10] & 0xff, response[11] & 0xff));
            maskEdit.setText(String.format("%s.%s.%s.%s", response[12] & 0xff, response[13] & 0xff,
                    response[14] & 0xff, response[15] & 0xff));
            gatewayEdit.setText(String.format("%s.%s.%s.%s", response[16] & 0xff, response[17] & 0xff,
                    response[18] & 0xff, response[19] & 0xff));
        } else {
            loadStatus = 2;
            dnsEdit.setText(String.format("%s.%s.%s.%s", response[4] & 0xff, response[5] & 0xff,
                    response[6] & 0xff, response[7] & 0xff));
            macTv.setText(CommonUtil.mergeToHexString(response[12], response[13], response[14],
                    response[15], response[16], response[17]));
            restartTimeEdit.setText(CommonUtil.mergeByteToString(response[18], response[19]));
        }
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes first, so the loop keeps ticking every 500 ms even while paused
            // or after loading ends; those ticks simply send nothing.
            handler.postDelayed(this, 500);
            if (isOnPause()) {
                return;
            }
            if (loadStatus == 2) {
                return;
            }
            if (loadStatus == 0) {
                //开始加载
                mBody[0] = (byte) 0xAA;
                mBody[1] = 0x03;
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xFF;

            } else {
                //继续加载
                mBody[0] = (byte) 0xAA;
                mBody[1] = 0x03;
                mBody[2] = (byte) 0xff;
                mBody[3] = 0x00;
            }
            sendToBox(mBody);

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.internet_setting_ip_type_static_btn:
                //静态ip
                setViewVisibility(setIpLl, true);
                break;
            case R.id.internet_setting_ip_type_auto_btn:
                //动态ip
                setViewVisibility(setIpLl, false);
                break;
            case R.id.internet_setting_confirm_btn:
                if (dhcpIpBtn.isChecked()) {
                    //动态DHCP
                    mBody[5] = 0x01;
                } else {
                    //静态DHCP
                    mBody[5] = 0x00;
                }
                checkInPut();
                break;
            default:
                break;
        }
    }

    private void checkInPut() {

        boolean isClickStaticBtn = staticIpBtn.isChecked();
        // IP, mask and gateway are checked only when static is chosen; DNS, port and restart time
        // are checked in both modes, and the first failure shows its toast and stops the save.
        if (!checkIp(ipEdit.getText().toString()) && isClickStaticBtn) {
            showToast("请输入正确IP地址");
            return;
        }
        if (!checkIp(maskEdit.getText().toString()) && isClickStaticBtn) {
            showToast("请输入正确子网掩码");
            return;
        }
        if (!checkIp(gatewayEdit.getText().toString()) && isClickStaticBtn) {
            showToast("请输入正确网关");
            return;
        }

        if (!checkIp(dnsEdit.getText().toString())) {
            showToast("请输入正确DNS地址");
            return;
        }
        // Empty text, or a value above 65535 that would not fit the two bytes it is sent in, is
        // rejected.
        if (TextUtils.isEmpty(portEdit.getText()) ||
                !(CommonUtil.stringToInt(portEdit.getText().toString()) <= 65535)) {
            showToast("请输入正确HTTP服务端口");
            return;
        }
        if (TextUtils.isEmpty(restartTimeEdit.getText()) ||
                !(CommonUtil.stringToInt(restartTimeEdit.getText().toString()) <= 65535)) {
            showToast("请输入正确超时重启时间");
            return;
        }

        sendLow(isClickStaticBtn);
    }

    /**
     * 发送低位设置IP
     */
    private void sendLow(Boolean isClickStaticBtn) {
        mBody[0] = (byte) 0xAA;
        mBody[1] = 0x06;
        mBody[2] = 0x00;
        mBody[3] = (byte) 0xFF;
        //paragraph0

        mBody[4] = 0;
        mBody[5] = 0;

        // The port goes high byte first: 8080 gives 8080>>8 = 31 in byte 6 and 8080&0xff = 144 in
        // byte 7.
        int portInt = CommonUtil.stringToInt(portEdit.getText().toString());
        mBody[6] = (byte) (portInt >> 8);
        mBody[7] = (byte) (portInt & 0xff);

        // For DHCP only bytes 0-7 are written, so bytes 8-19 keep whatever the shared buffer held
        // before.
        if (!isClickStaticBtn) {
            //动态获取IP
            mBody[5] = 0x01;
            sendToBox(mBody);
            return;
        }
        // The text already passed mIpRegular, so split gives four numeric parts; casting 192 to
        // byte stores -64, the same bit pattern.
        String[] ipsSp = ipEdit.getText().toString().split("\\.");
        mBody[8] = (byte) CommonUtil.stringToInt(ipsSp[0]);
        mBody[9] = (byte) CommonUtil.stringToInt(ipsSp[1]);
        mBody[10] = (byte) CommonUtil.stringToInt(ipsSp[2]);
        mBody[11] = (byte) CommonUtil.stringToInt(ipsSp[3]);

        String[] maskSp = maskEdit.getText().toString().split("\\.");
        mBody[12] = (byte) CommonUtil.stringToInt(maskSp[0]);
        mBody[13] = (byte) CommonUtil.stringToInt(maskSp[1]);
        mBody[14] = (byte) CommonUtil.stringToInt(maskSp[2]);
        mBody[15] = (byte) CommonUtil.stringToInt(maskSp[3]);

        String[] gateSp = gatewayEdit.getText().toString().split("\\.");
        mBody[16] = (byte) CommonUtil.stringToInt(gateSp[0]);
        mBody[17] = (byte) CommonUtil.stringToInt(gateSp[1]);
        mBody[18] = (byte) CommonUtil.stringToInt(gateSp[2]);
        mBody[19] = (byte) CommonUtil.stringToInt(gateSp[3]);

        sendToBox(mBody);
    }

    /**
     * Called from onResponse only after the device has answered the first half, so the two halves
     * always go out in order.
     */
    private void sendHigh() {
        mBody[0] = (byte) 0xAA;
        mBody[1] = 0x06;
        mBody[2] = (byte) 0xff;
        mBody[3] = 0x00;

        //paragraph1
        String[] dnsSp = dnsEdit.getText().toString().split("\\.");
        mBody[4] = (byte) CommonUtil.stringToInt(dnsSp[0]);
        mBody[5] = (byte) CommonUtil.stringToInt(dnsSp[1]);
        mBody[6] = (byte) CommonUtil.stringToInt(dnsSp[2]);
        mBody[7] = (byte) CommonUtil.stringToInt(dnsSp[3]);

        char[] macCh = macTv.getText().toString().toCharArray();
        byte[] macBytes = new byte[6];
        // With twelve hex digits and no separators, each even index i pairs chars i and i+1 into
        // byte i/2, so 0A1B2C3D4E5F gives 0x0A, 0x1B, up to 0x5F; odd indexes do nothing.
        for (int i = 0; i < macCh.length; i++) {
            if (i == 0) {
                macBytes[0] = (byte) Integer.parseInt(macCh[0] + "" + macCh[1], 16);
            } else {
                if (i % 2 == 0) {
                    macBytes[i / 2] = (byte) Integer.parseInt(macCh[i] + "" + macCh[i + 1], 16);
                }
            }
        }
        System.arraycopy(macBytes, 0, mBody, 12, 6);

        // A restart time of 300 is stored as 300>>8 = 1 in byte 18 and 300&0xff = 44 in byte 19.
        int reTime = CommonUtil.stringToInt(restartTimeEdit.getText().toString());
        mBody[18] = (byte) (reTime >> 8);
        mBody[19] = (byte) (reTime & 0xff);
        sendToBox(mBody);

    }

    /**
     * 检测ip地址是否符合
     */
    private boolean checkIp(String ip) {
        // matches() requires the whole text to fit, so trailing spaces or a fifth part fail.
        return Pattern.compile(mIpRegular).matcher(ip).matches();
    }

}
