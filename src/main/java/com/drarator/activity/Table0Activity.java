/*
 * Polls a device for a 16-entry table of values and lists each entry as its row index, its decimal
 * value and a four-digit hex form. init fills the list with zeros and starts a Handler loop that
 * sends a 20-byte request through sendToBox, flipping bytes 2 and 3 each time. onResponse writes
 * the returned pairs into one half of the list and slows the loop once a reply with byte 3 equal
 * to 0 arrives. The same list backs the adapter, and onDestroy stops the loop.
 */
package com.drarator.activity;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class Table0Activity extends MyGattDetail {

    private List<Integer> mData = new ArrayList<>();
    private Table0Adapter mAdapter;
    /**
     * Poll interval in milliseconds; onResponse raises it to 10000 and nothing lowers it again.
     */
    private long delayed = 300;
    private byte[] mBody = new byte[20];

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }

    @Override
    protected void init() {
        super.init();
        mBody[0] = (byte) 0xA0;
        mBody[1] = (byte) 0x03;
        // Starts as 0/0xFF so the runnable's first flip sends 0xFF/0 before any other request.
        mBody[2] = 0;
        mBody[3] = (byte) 0xFF;
        mHandler.post(mRunnable);
        findViewById(R.id.common_list_confirm_btn).setVisibility(View.GONE);
        RecyclerView rv = findViewById(R.id.common_list_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        rv.setAdapter(mAdapter = new Table0Adapter(mData));

        for (int i = 0; i < 16; i++) {
            mData.add(0);
        }
    }

    private Handler mHandler = new Handler();
    // Alternately requests the first and the second half of the table
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBody[2] == 0) {
                mBody[2] = (byte) 0xFF;
                mBody[3] = 0;
            } else {
                mBody[2] = 0;
                mBody[3] = (byte) 0xFF;
            }
            sendToBox(mBody);
            // Reposts itself, so sending continues until onDestroy removes it; a changed delayed
            // value applies from the next post.
            mHandler.postDelayed(mRunnable, delayed);
        }
    };

    @Override
    protected void onResponse(byte[] data) {
        int first = 4;
        int index = 0;
        // A reply with byte 3 equal to 0 fills rows 8 to 15, and any other reply fills rows 0 to
        // 7.
        if (data[3] == 0) {
            delayed = 10000;
            index = 8;//后8组

        }//前8组

        // Each byte pair from offset 4 becomes one row: a 20-byte reply yields 8 pairs, and the
        // bounds stop at the array end or at row 15.
        for (int i = first; i + 1 < data.length && index < mData.size(); i += 2) {
            mData.set(index, CommonUtil.mergeByteToInt(data[i], data[i + 1]));
            index++;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    public class Table0Adapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public Table0Adapter(List<Integer> data) {
            super(R.layout.item_table0, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            helper.setText(R.id.item_table0_register_tv, String.valueOf(helper.getAdapterPosition()));
            helper.setText(R.id.item_table0_decimal_tv, String.valueOf(item));
            StringBuilder sb = new StringBuilder(Integer.toHexString(item));
            // Pads to four digits: 255 gives "ff", two zeros are prepended, and the row shows
            // 00FF; strings of four or more characters are left unchanged.
            int need = 4 - sb.length();
            for (int i = 0; i < need; i++) {
                sb.insert(0, 0);
            }
            helper.setText(R.id.item_table0_hex_tv, sb.toString().toUpperCase());
        }
    }
}
