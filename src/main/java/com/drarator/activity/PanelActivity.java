/*
 * Reads sixteen panel slots from the device in two halves of eight, shows them in a list and
 * writes them back in the same two halves. A repeating poll asks for slots 0-7 every 200 ms until
 * their reply is applied, then asks for slots 8-15 every 50 s. onResponse applies each half once
 * and uses state to know which half it expects. Tapping a slot opens PanelChoiceActivity, whose
 * result replaces that slot. The confirm button writes slots 0-7; their acknowledgement starts the
 * write of slots 8-15, whose acknowledgement shows success, and suspend holds off polling during
 * the exchange.
 */
package com.drarator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.PanelAdapter;
import com.drarator.bean.PanelBean;
import com.drarator.draggridview.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanelActivity extends MyGattDetail implements View.OnClickListener {

    private byte[] mBody = new byte[20];
    /**
     * 0 until the slots 0-7 reply is applied, 1 until the slots 8-15 reply is applied, then 2;
     * from then on, data replies are ignored.
     */
    private int state = 0;
    private boolean suspend;
    /**
     * Counts the writes, so a write's timeout knows whether a later write has replaced it.
     */
    private int writes;
    private PanelAdapter mAdapter;
    private List<PanelBean> mData = new ArrayList<>();

    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The delay is chosen from state at each run, so the rate drops from 200 ms to 50 s as
            // soon as the first half has been read.
            if (state == 0) {
                mHandler.postDelayed(this, 200);
            } else {
                mHandler.postDelayed(this, 50 * 1000);
            }

            // Rescheduling has already happened above, so a paused screen or a pending write skips
            // only this send and the poll keeps running.
            if (isOnPause() || suspend) {
                return;
            }

            // mBody is shared with buildBody, so it is cleared first; bytes 4-19 of a poll frame
            // are always zero.
            Arrays.fill(mBody, (byte) 0);
            // Bytes 2-3 mark the half: 00 FF asks for slots 0-7 and FF 00 asks for slots 8-15, the
            // same markers that buildBody and onResponse use.
            if (state == 0) {
                mBody[0] = (byte) 0xAC;
                mBody[1] = 0x03;
                mBody[3] = (byte) 0xFF;
            } else {
                mBody[0] = (byte) 0xAC;
                mBody[1] = 0x03;
                mBody[2] = (byte) 0xFF;
            }

            sendToBox(mBody);
        }
    };

    @Override
    protected void init() {
        super.init();
        mHandler.post(mRunnable);
        findViewById(R.id.common_list_confirm_btn).setOnClickListener(this);
        initRv();
    }

    private void initRv() {
        // 初始化数据源
        for (int i = 0; i < 4 * 4; i++) {
            // onActivityResult uses a returned bean's position as the index into mData, so
            // positions must stay within 0-15.
            mData.add(new PanelBean(i + 1, i));
        }
        mAdapter = new PanelAdapter(mData);
        RecyclerView listRv = findViewById(R.id.common_list_rv);
        mAdapter.setLinearLayoutManagerV(listRv);
        listRv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PanelActivity.this, PanelChoiceActivity.class);
                // The cast requires PanelBean to be Serializable; the edited slot comes back in
                // onActivityResult under the same key.
                intent.putExtra("intent_key_panel", (Serializable) mData.get(position));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onResponse(byte[] buffer) {
        // Replies shorter than four bytes are dropped because the marker checks below read bytes
        // 1-3.
        if (buffer == null || buffer.length < 4) {
            return;
        }
        // 0x86 in byte 1 marks a write acknowledgement; with FF in byte 3 it answers the slots 0-7
        // write, so the slots 8-15 write follows at once.
        if (buffer[1] == (byte) 0x86 && buffer[3] == (byte) 0xFF) {
            suspend = false;
            buildBody(8);
            return;
        }

        // With FF in byte 2 it answers the slots 8-15 write and ends the two-step save; clearing
        // suspend lets polling resume and makes the pending one-second timeout do nothing.
        if (buffer[1] == (byte) 0x86 && buffer[2] == (byte) 0xFF) {
            suspend = false;
            showToast("修改成功");
            return;
        }

        int index = 0;
        // Only the first reply for slots 0-7, then the first for slots 8-15, is applied. A late
        // second reply for slots 0-7 and later poll replies leave local edits untouched.
        if (buffer[2] == (byte) 0xFF) {
            // FF in byte 2 means the reply carries slots 8-15, so parsing starts at list index 8.
            index = 8;
        }

        if (state != index / 8) {
            return;
        }
        state++;
        // Each slot takes two bytes from byte 4 on, so a 20-byte reply fills eight slots; the loop
        // stops early on a shorter reply or at the end of the list.
        for (int i = 4; i + 1 < buffer.length && index < mData.size(); i += 2) {
            // Example: bytes 85 03 give flag 1 from bit 7, type 5 from the low six bits, and group
            // 3; bit 6 is not read.
            int flag = (buffer[i] >> 7) & 1;
            int type = buffer[i] & 0x3F;
            // The group is the signed byte, so values from 0x80 up become negative.
            int group = buffer[i + 1];

            PanelBean bean = mData.get(index);
            bean.setType((byte) type);
            // A group byte of 0 is kept locally as -8; buildBody later sends -8 as byte 0xF8.
            if (group == 0) {
                bean.setGroup((byte) -8);
            } else {
                bean.setGroup((byte) group);
            }
            bean.setEnable((byte) flag);
            index++;
        }
        // The whole list is redrawn because up to eight slots change at once.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only slots 0-7 are written here; slots 8-15 follow from onResponse once the first write
        // is acknowledged.
        buildBody(0);
    }

    /**
     * index is the first slot to send, 0 or 8. Setting suspend holds off polling until the ack,
     * or the failure a second later, clears it.
     */
    private void buildBody(int index) {
        suspend = true;
        final int write = ++writes;
        // Zeroing the buffer leaves skipped slots as 00 00 and removes bytes left over from an
        // earlier poll frame.
        Arrays.fill(mBody, (byte) 0);
        if (index == 0) {
            mBody[0] = (byte) 0xAC;
            mBody[1] = 0x06;
            // 上半区, 下半区
            mBody[2] = 0;
            mBody[3] = (byte) 0xFF;

        } else {
            mBody[0] = (byte) 0xAC;
            mBody[1] = 0x06;
            // 上半区, 下半区
            mBody[2] = (byte) 0xFF;
            mBody[3] = 0;
        }

        int bodyIndex = 4;
        for (int i = index; i < index + 8; i++) {
            // A slot with type 0 is skipped and its two bytes stay zero, but it still takes up its
            // place, so later slots keep their offsets.
            if (mData.get(i).getType() == 0) {
                bodyIndex += 2;
            } else {
                // enable is moved into bit 7 and ORed with type. For example, enable 1, type 5 and
                // group 3 give bytes 85 03, the layout that onResponse decodes.
                int flag = (byte) (mData.get(i).getEnable() << 7);
                int type = mData.get(i).getType();

                int group = mData.get(i).getGroup();
                mBody[bodyIndex++] = (byte) (flag | type);
                mBody[bodyIndex++] = (byte) group;
            }
        }
        sendToBox(mBody);
        // 1 秒内没有响应, 提示修改失败
        new Handler().postDelayed(() -> {
            try {
                // Example: confirm starts write 1, and its acknowledgement starts write 2 within
                // the second. At write 1's timeout, writes is 2, so nothing is shown, while write
                // 2's own timeout can still report failure.
                if (suspend && write == writes) {
                    suspend = false;
                    showToast("修改失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only with RESULT_OK and data, so backing out of the chooser leaves
        // the slot unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Object object = data.getSerializableExtra("intent_key_panel");
            if (object instanceof PanelBean) {
                PanelBean bean = (PanelBean) object;
                int position = bean.getPosition();
                // The edited slot is stored locally and reaches the device only at the next
                // confirm.
                mData.set(position, bean);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll; a pending one-second write timeout is on a separate Handler and is not
        // removed here.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

}
