/*
 * Shows sensor settings and bound devices read from the box over a polled request and reply
 * exchange, and writes edited settings back. init builds the list with a header holding the two
 * sensor rows and starts mRunnable, which sends requests from the shared mBody buffer according to
 * state. onResponse moves state from 0 to 1 on a settings reply (byte 3 == 0xFF) and from 1 to 2
 * on a device-list reply (byte 2 == 0xFF), filling the header and mData. Picker choices and
 * per-device checkboxes only change local state until the confirm button calls save, which packs
 * them into one write frame. A reply with byte 1 == 0x86 closes the screen.
 */
package com.drarator.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.ProbeBindDeviceAdapter;
import com.drarator.bean.ProbeBindDeviceBean;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BindDeviceActivity extends MyGattDetail implements View.OnClickListener {
    private Button mConfirmBtn;
    /**
     * The index into this array is the light value from byte 10 of the settings reply, and save
     * sends it back unchanged.
     */
    private String[] mLightContent = new String[]{"5~10LUX", "10~20LUX", "20~50LUX", "50~100LUX", "100~200LUX", "200~500LUX", "500~1000LUX", "1000~2000LUX"};
    /**
     * Ten entries indexed by mPersonPosition, but the device value in byte 12 is remapped on read
     * and on write (see onResponse and save).
     */
    private String[] mPersonContent = new String[]{"红外关闭，雷达关闭", "红外关闭，雷达1级", "红外关闭，雷达2级", "红外关闭，雷达3级", "红外关闭，雷达4级", "红外启用，雷达关闭", "红外启用，雷达1级", "红外启用，雷达2级", "红外启用，雷达3级", "红外启用，雷达4级"};
    private int mLightPosition = 0;
    private int mPersonPosition = 0;
    private TextView mLightTv, mPersonTv;
    private ProbeBindDeviceAdapter mAdapter;
    private List<ProbeBindDeviceBean> mData = new ArrayList<>();
    /**
     * Flags unpacked from byte 11 of the settings reply: index i is the person flag and index i +
     * 4 is the light flag for device slot i. It stays null until the first settings reply.
     */
    private boolean[] responseEnable;
    /**
     * Kept from byte 13 of the settings reply only so save can echo it back unchanged.
     */
    private byte areaGroup;

    @Override
    protected void init() {
        super.init();
        setTitle("已绑定智能设备");

        // The adapter wraps mData itself, so analyseDevices refills that same list and
        // notifyDataSetChanged redraws it.
        mAdapter = new ProbeBindDeviceAdapter(mData);
        RecyclerView view = findViewById(R.id.common_list_rv);
        mConfirmBtn = findViewById(R.id.common_list_confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        mAdapter.setLinearLayoutManagerV(view);
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_bind_head, null);
        mAdapter.addHeaderView(headView);
        view.setAdapter(mAdapter);
        mLightTv = headView.findViewById(R.id.bind_light_tv);
        mPersonTv = headView.findViewById(R.id.bind_people_tv);
        headView.findViewById(R.id.bind_light_ll).setOnClickListener(this);
        headView.findViewById(R.id.bind_people_ll).setOnClickListener(this);
        mHandler.post(mRunnable);
    }

    private final Handler mHandler = new Handler();
    /**
     * 0 means settings not read yet, 1 means settings read and device list pending, 2 means device
     * list read; only onResponse advances it.
     */
    private int state;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the pause check, so the loop keeps running while paused,
            // until onDestroy removes it: every 200 ms until the device list arrives, then every
            // 20 s.
            if (state < 2) {
                mHandler.postDelayed(mRunnable, 200);
            } else {
                mHandler.postDelayed(mRunnable, 20000);
            }
            if (isOnPause()) return;
            // Cleared on each tick because the cases set different bytes and save leaves its own
            // bytes in this shared buffer.
            Arrays.fill(mBody, (byte) 0x00);
            switch (state) {
                case 0:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;
                    mBody[3] = (byte) 0xFF;
                    break;
                case 1:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;
                    mBody[2] = (byte) 0xFF;
                    break;
                // Once the list is loaded the settings request is repeated, but onResponse ignores
                // 0x83 replies in state 2.
                case 2:
                    mBody[0] = (byte) 0xA0;
                    mBody[1] = 0x03;
                    mBody[3] = (byte) 0xFF;
                    break;
            }
            sendToBox(mBody);
        }
    };

    private byte[] mBody = new byte[20];

    @Override
    protected void onResponse(byte[] bytes) {
        if (bytes[1] == (byte) 0x86) {
            finish();
            return;
        }
        if (bytes[1] == (byte) 0x83) {
            // After state 2, every 0x83 reply is ignored, so the periodic request does not
            // overwrite unsaved picker and checkbox edits.
            if (state != 2) {
                if (bytes[3] == (byte) 0xFF) {
                    state = 1;
                    mLightPosition = bytes[10] & 0xff;
                    mPersonPosition = bytes[12] & 0xff;
                    // Device values map to picker indexes: 0xFF becomes 6, values above 5 drop by
                    // 11 (16 gives 5, 20 gives 9), and 0 to 5 stay as they are; save applies the
                    // reverse offset.
                    if (mPersonPosition == 0xFF) {
                        mPersonPosition = 6;
                    } else if (mPersonPosition > 5) {
                        mPersonPosition = (bytes[12] & 0xff) - 11;
                    }
                    areaGroup = bytes[13];
                    // An out-of-range value leaves the text unchanged but keeps the raw index,
                    // which save then sends back.
                    if (mLightPosition < mLightContent.length) {
                        mLightTv.setText(mLightContent[mLightPosition]);
                    }
                    if (mPersonPosition < mPersonContent.length) {
                        mPersonTv.setText(mPersonContent[mPersonPosition]);
                    }
                    // Must be set before analyseDevices(), which reads these flags per slot.
                    responseEnable = Tools.getInstance().analyse_bool(bytes[11]);
                } else if (bytes[2] == (byte) 0xFF) {
                    state = 2;
                    analyseDevices(bytes);
                    // The confirm button stays hidden until at least one device slot is filled.
                    if (mData.size() > 0) {
                        mConfirmBtn.setVisibility(View.VISIBLE);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads four two-byte slots from bytes 12 to 19 of the device-list reply, each an id byte
     * followed by a group byte; ids 0 and 0xFF mark empty slots and are skipped. For example, slot
     * bytes 05 02 00 00 ... give one bean with num 0 and id "5". An exception is logged and leaves
     * mData holding the beans added before it.
     */
    private void analyseDevices(byte[] bytes) {
        try {
            mData.clear();
            byte[] slots = new byte[8];
            System.arraycopy(bytes, 12, slots, 0, 8);
            for (int i = 0; i < 4; i++) {
                if (slots[i * 2] != 0 && slots[i * 2] != (byte) 0xFF) {
                    ProbeBindDeviceBean bean = new ProbeBindDeviceBean();
                    bean.setLightChecked(responseEnable[i + 4]);
                    bean.setPersonChecked(responseEnable[i]);
                    // num keeps the slot index, so save writes flags back to the right bits even
                    // when empty slots were skipped.
                    bean.setNum(i);
                    bean.setId(String.valueOf(slots[i * 2] & 0xff));
                    bean.setGroup(Tools.getInstance().formatLoop(slots[i * 2 + 1] & 0xff));
                    mData.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnePickerViewDialog mPickerViewDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_light_ll:
                showDialog("光感", mLightContent, mLightPosition);
                break;
            case R.id.bind_people_ll:
                showDialog("人感", mPersonContent, mPersonPosition);
                break;
            case R.id.common_list_confirm_btn:
                // Saving needs responseEnable and the device list, which are only both present
                // once state reaches 2.
                if (state != 2) return;
                save();
                break;
        }
    }

    /**
     * Copies each row's checkbox states back into responseEnable by slot, packs the flags into one
     * byte and builds the write frame from the last-read values. Slots with no row keep the flags
     * read from the device.
     */
    private void save() {
        for (int i = 0; i < mData.size(); i++) {
            int num = mData.get(i).getNum();
            responseEnable[num + 4] = mData.get(i).isLightChecked();
            responseEnable[num] = mData.get(i).isPersonChecked();
        }
        byte res = Tools.getInstance().analyse_byte(responseEnable);
        mBody[0] = (byte) 0xA0;
        mBody[1] = 0x06;
        mBody[2] = 0x00;
        mBody[3] = 0x18;
        mBody[10] = (byte) mLightPosition;
        mBody[11] = res;
        // This reverses the read mapping: indexes 0 to 4 are sent as they are and 5 to 9 gain 11
        // (5 gives 16, 9 gives 20).
        if (mPersonPosition < 5) {
            mBody[12] = (byte) mPersonPosition;
        } else {
            mBody[12] = (byte) (mPersonPosition + 11);
        }
        mBody[13] = areaGroup;
        sendToBox(mBody);
    }


    /**
     * Reuses one dialog instance and resets its title, data, selection and listener on every call.
     * The listener tells the two pickers apart by the name string, so callers must pass exactly
     * these names. A choice only updates local fields, and nothing is sent until confirm.
     */
    private void showDialog(String name, String[] data, int position) {
        if (mPickerViewDialog == null) {
            mPickerViewDialog = new OnePickerViewDialog();
        }
        mPickerViewDialog.setTitle(String.format("您可以调整下面档位控制%s传感器的工作范围", name));
        mPickerViewDialog.setData(data);
        mPickerViewDialog.setPosition(position);
        mPickerViewDialog.setOnSaveClickListener(picked -> {
            if (name.equals("光感")) {
                mLightPosition = picked;
                mLightTv.setText(mLightContent[picked]);
            } else if (name.equals("人感")) {
                mPersonPosition = picked;
                mPersonTv.setText(mPersonContent[picked]);
            }
        });
        mPickerViewDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-rescheduling poll, which would otherwise keep posting after the screen
        // closes.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }
}
