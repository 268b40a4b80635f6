/*
 * Reads and sets a power value on a device through framed requests sent by sendToBox. A repeating
 * read is sent every 300 ms until the first reply, then every 5 s. onResponse checks the reply's
 * command bytes, shows two two-byte fields through CommonUtil.mergeToHexString, fills the power
 * field once and sets a status text. The confirm button checks the typed power against 95-137 and
 * sends a write frame. Both frames start with the device id, a zero, a serial number, 0x30 and a
 * length byte given twice.
 */
package com.drarator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

/**
 * 配置区域面板
 */
public class PanelHplcActivity extends MyGattDetail {

    /**
     * The frame last built: buildRead makes a 14-byte read frame and buildWrite a 16-byte write.
     */
    private byte[] body = new byte[14];
    private TextView nidTv, pdTv, glEdit, stateTv;
    /**
     * Poll interval in ms: 300 at start, set to 5000 by the first reply of any length.
     */
    private int time = 300;
    /**
     * True after the first valid reply; from then on, replies no longer overwrite the power field,
     * so what the user types is kept.
     */
    boolean success = false;

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // buildRead makes a fresh array each run, so this sends the read frame even right
            // after a write has been built.
            buildRead();
            sendToBox(body);

            handler.postDelayed(runnable, time);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("配置区域面板");
        nidTv = findViewById(R.id.panel_hplc_nid_tv);
        pdTv = findViewById(R.id.panel_hplc_pd_tv);
        glEdit = findViewById(R.id.panel_hplc_gl_edit);
        stateTv = findViewById(R.id.panel_hplc_state_tv);


        // Typing is limited to digits; an empty field still fails parseInt and is caught below.
        glEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        handler.postDelayed(runnable, 200);

        // 获取焦点后，初始化光标到最后
        glEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((EditText) v).setSelection(glEdit.getText().length());
            }
        });

        findViewById(R.id.panel_hplc_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int power;
                try {
                    power = Integer.parseInt(glEdit.getText().toString());
                } catch (NumberFormatException e) {
                    showToast("请输入正确功率");
                    return;
                }
                // Values outside 95-137 inclusive get the same message as a parse failure; 137
                // still fits the single byte that buildWrite sends.
                if (power < 95 || power > 137) {
                    showToast("请输入正确功率");
                    return;
                }
                buildWrite(power);
                sendToBox(body);
            }
        });
    }

    @Override
    protected void onResponse(byte[] data) {
        // time is lowered before the length check, so even a short or unrelated reply slows
        // polling to 5 s.
        time = 5000;
        if (data.length < 22) {
            return;
        }

        // Bytes 11-13 must be 83 00 8B, while the read frame carries 03 00 8B at the same offsets.
        if (data[11] != (byte) 0x83 || data[12] != 0x00 || data[13] != (byte) 0x8B) {
            return;
        }
        String nidStr = CommonUtil.mergeToHexString(data[14], data[15]);
        String pdStr = CommonUtil.mergeToHexString(data[16], data[17]);
        // Byte 19 is read unsigned, so 0x89 shows as 137.
        int gl = (data[19] & 0xFF);
        byte state = data[21];

        nidTv.setText(nidStr);
        pdTv.setText(pdStr);
        if (!success) {
            glEdit.setText(String.valueOf(gl));
        }
        success = true;
        // Bit 0 is tested first: state 0x03 shows the module error, 0x02 the network error and
        // 0x00 normal.
        if ((state & 0x01) == 1) {
            stateTv.setText("模块异常");
            stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.drarator_err));
        } else if ((state & 0x02) == 2) {
            stateTv.setText("组网异常");
            stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.drarator_warn));
        } else {
            stateTv.setText("正常");
            stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 读取
     */
    private void buildRead() {
        // The device id is parsed as hex and written big-endian into bytes 0-3. Example:
        // 0x12345678 becomes 12 34 56 78.
        int id = CommonUtil.hexStringToInt(getDevice().getId());
        // Each call builds a new array, so the read and write frames never share bytes.
        body = new byte[14];

        body[0] = (byte) (id >> 24);   // nid
        body[1] = (byte) (id >> 16);
        body[2] = (byte) (id >> 8);
        body[3] = (byte) (id & 0xFF);

        body[4] = 0;                 // did
        // Only the low byte of getSerialNumber is sent.
        body[5] = (byte) getSerialNumber();           // sno - 序列号
        body[6] = 0x30;              // pid
        // Both length bytes equal the frame size minus 8: 14 - 8 = 6 here, and 16 - 8 = 8 in
        // buildWrite.
        body[7] = 6;                 // len
        body[8] = 6;                 // len

        body[9] = 0x00;
        body[10] = 0x17;
        body[11] = 0x03;
        body[12] = 0x00;
        body[13] = (byte) 0x8B;
    }

    // 写
    private void buildWrite(int power) {
        // Same header as buildRead except a length of 8; bytes 11-13 are 06 00 08, then a zero
        // byte and the power as the last byte.
        int id = CommonUtil.hexStringToInt(getDevice().getId());
        body = new byte[16];

        body[0] = (byte) (id >> 24);   // nid
        body[1] = (byte) (id >> 16);
        body[2] = (byte) (id >> 8);
        body[3] = (byte) (id & 0xFF);

        body[4] = 0;          // did
        body[5] = (byte) getSerialNumber();            // sno - 序列号
        body[6] = 0x30;              // pid
        body[7] = 8;                 // len
        body[8] = 8;                 // len

        body[9] = 0x00;
        body[10] = 0x17;
        body[11] = 0x06;
        body[12] = 0x00;
        body[13] = 0x08;

        body[14] = 0x00;
        body[15] = (byte) power;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_hplc;
    }
}
