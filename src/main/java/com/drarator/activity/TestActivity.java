/*
 * Screen for adding a device by a four-digit hex ID. On creation it shows the ID input and add
 * button and sends one request, then shows the ID carried in a reply. When a reply confirms the
 * add, it shows a toast and closes.
 */
package com.drarator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

public class TestActivity extends MyGattDetail implements View.OnClickListener {
    private byte[] mBody = new byte[20];
    private EditText mIdEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.add_id_ll).setVisibility(View.VISIBLE);
        mIdEdit = findViewById(R.id.add_id_edit);
        Button btn = findViewById(R.id.common_list_add_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);

        // Sent once on creation; no polling follows.
        mBody[0] = (byte) 0xA0;
        mBody[1] = (byte) 0x03;
        mBody[2] = (byte) 0xFF;
        mBody[3] = (byte) 0x00;
        sendToBox(mBody);
    }

    @Override
    protected void onResponse(byte[] data) {
        // Replies are dispatched on byte 1; values other than 0x83 and 0x86 are ignored.
        switch (data[1]) {
            case (byte) 0x83:
                // Bytes 12 and 13 of the reply hold the ID shown in the text view.
                String id = CommonUtil.mergeToHexString(data[12], data[13]);
                TextView tv = findViewById(R.id.bond_dev_id_tv);
                tv.setText(id);
                break;
            case (byte) 0x86:
                showToast("添加成功");
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the length is checked here, so any four characters reach the hex parse.
        if (mIdEdit.getText().length() != 4) {
            showToast("请输入正确ID");
            return;
        }
        int id = CommonUtil.hexStringToInt(mIdEdit.getText().toString());
        // Reuses the same buffer; bytes 4 to 11 stay zero because nothing else writes them.
        mBody[0] = (byte) 0xA0;
        mBody[1] = (byte) 0x06;
        mBody[2] = (byte) 0x10;
        mBody[3] = (byte) 0x00;
        // Splits the ID high byte first: input 1A2B gives 0x1A in byte 12 and 0x2B in byte 13.
        mBody[12] = (byte) (id >> 8);
        mBody[13] = (byte) (id & 0xFF);
        sendToBox(mBody);
    }
}
