/*
 * Scans the lamp table held by a box and lets the user add lamps by hex id and toggle each lamp's
 * check flag. A Handler loop calls getData every 200 ms. Through states 0 to 8 it walks four pages
 * (0x10 to 0x13), two halves each, and then the 0xAD status page; onResponse parses each reply,
 * fills mLampMap keyed by lamp number and advances the state. Once the state reaches 9 the loop
 * slows to 20 s, format applies the enable and fault bits, and refresh lists every lamp that has
 * an id. Adding waits for state 10 and writes the id into the first empty slot; an add
 * acknowledgement restarts the scan from state 0.
 */
package com.drarator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.LampAdapter;
import com.drarator.bean.LampBean;
import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddLampActivity extends MyGattDetail implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private LampAdapter mAdapter;
    // 发送给盒子的包体
    private byte[] mBody;
    /**
     * Lamps shown in the list, rebuilt by refresh from mLampMap. Its size caps adding at 64, which
     * is four pages of sixteen.
     */
    private List<LampBean> mData;
    private RecyclerView mRecyclerView;
    // 按编号存储灯具
    private Map<Integer, LampBean> mLampMap;
    private String mLampId = "";
    // 灯ID数组
    private final byte[] mLampIdArray = new byte[2];

    /**
     * Scan step. Values 0 to 8 select the next table request, 9 means the enable bits have
     * arrived, and 10 means the fault bits have arrived and the list is ready; onClick refuses to
     * add before 10.
     */
    private int state = 0;

    // 灯具故障状态
    private final byte[] mLampStates = new byte[8];
    /**
     * Check-enable bits, one per lamp, in the same layout as mLampStates. They are written by the
     * 0xAD reply and by onItemClick, and the whole array is sent back on each toggle.
     */
    private final byte[] mLampCheckEnables = new byte[8];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lamp_add;
    }

    @Override
    protected void init() {
        super.init();
        setTitle("添加灯具");
        findViewById(R.id.lamp_add_input_ll).setOnClickListener(this);
        findViewById(R.id.lamp_add_qr_ll).setOnClickListener(this);
        mLampMap = new LinkedHashMap<>();
        mData = new ArrayList<>();
        mAdapter = new LampAdapter(mData);
        mRecyclerView = findViewById(R.id.lamp_add_rv);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLinearLayoutManagerV(mRecyclerView);
        mAdapter.setOnItemClickListener(this);

        // Prepared for the state 0 request, although getData rewrites the buffer before each send.
        mBody = new byte[20];
        mBody[0] = 0x10;
        mBody[1] = 0x03;
        mBody[2] = 0x00;
        mBody[3] = (byte) 0xFF;

        // Starts polling at once. onDestroy removes the callback so polling stops with the
        // activity.
        mHandler.post(mRunnable);
    }


    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            getData();
            // Polls quickly until the enable reply sets state 9. After that, the status page is
            // reread every 20 seconds to refresh the fault bits.
            if (state < 9) {
                mHandler.postDelayed(this, 200);
            } else {
                mHandler.postDelayed(this, 20000);
            }
        }
    };

    @Override
    protected void onResponse(byte[] response) {
        // A reply whose byte 1 is 0x86 and byte 0 is not 0xAD counts as a stored lamp. Resetting
        // the state and reposting immediately rescans every page so the new id is read back.
        if (response[0] != (byte) 0xAD && response[1] == (byte) 0x86) {
            showToast("添加成功");
            state = 0;
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
            return;
        }

        // Status page: byte 3 set to 0xFF marks the enable half, with bits at bytes 12 to 19. Byte
        // 2 set to 0xFF or 0x3C marks the fault half, with bits at bytes 8 to 15, after which the
        // list is rebuilt.
        if (response[0] == (byte) 0xAD) {
            if (response[3] == (byte) 0xFF) {
                state = 9;
                System.arraycopy(response, 12, mLampCheckEnables, 0, 8);
                format(mLampCheckEnables, "enable");
            } else if (response[2] == (byte) 0xFF || response[2] == 0x3C) {
                state = 10;
                System.arraycopy(response, 8, mLampStates, 0, 8);
                format(mLampStates, "fault");
                refresh();
            }
            return;
        }

        // 灯具编号
        int code = 0;
        int index = 0;

        // Each page holds 16 lamps in two halves: byte 3 0xFF marks the first half and byte 2 0xFF
        // the second. The half sets the first lamp number and the next state; for example, the
        // second half of page 0x11 starts at 24 and moves to state 4.
        switch (response[0]) {
            case 0x10:
                if (response[3] == (byte) 0xFF) {
                    code = 0;
                    state = 1;
                } else if (response[2] == (byte) 0xFF) {
                    code = 8;
                    state = 2;
                }
                break;
            case 0x11:
                if (response[3] == (byte) 0xFF) {
                    code = 16;
                    state = 3;
                } else if (response[2] == (byte) 0xFF) {
                    code = 24;
                    state = 4;
                }
                break;
            case 0x12:
                if (response[3] == (byte) 0xFF) {
                    code = 32;
                    state = 5;
                } else if (response[2] == (byte) 0xFF) {
                    code = 40;
                    state = 6;
                }
                break;
            case 0x13:
                if (response[3] == (byte) 0xFF) {
                    code = 48;
                    state = 7;
                } else if (response[2] == (byte) 0xFF) {
                    code = 56;
                    state = 8;
                }
                break;
        }

        // Each id takes two bytes, starting at byte 4. A 20-byte reply therefore yields eight
        // lamps numbered code to code+7, with addr 0 to 7 in the first half or 8 to 15 in the
        // second.
        for (int i = 4; i < response.length; i += 2) {
            LampBean bean = new LampBean();
            bean.setNumber(code);
            code++;
            bean.setPage(response[0]);
            if (response[3] == (byte) 0xFF) {
                bean.setAddr(index);
            } else if (response[2] == (byte) 0xFF) {
                bean.setAddr(index + 8);
            }
            index++;
            // Every slot is stored, empty ones included, so saveInfo can find a free page and addr
            // to write into.
            mLampMap.put(bean.getNumber(), bean);

            String lampId = CommonUtil.mergeToHexString(response[i], response[i + 1]);
            // 0000 and FFFF mark an empty slot. The bean stays in the map without an id, which
            // keeps it out of the list and available for adding.
            if (lampId.equals("0000") || lampId.equals("FFFF")) {
                continue;
            }

            bean.setId(lampId);
            bean.setNormal(true);
        }
    }

    /**
     * Bit j of byte i belongs to lamp i * 8 + j, counted from the high bit, so 0x40 in byte 1 is
     * lamp 9. A set enable bit only sets the check flag; a clear one leaves it unchanged. A fault bit
     * sets the lamp faulty when set and normal when clear. Lamps without an id are skipped.
     */
    private void format(byte[] lamps, String type) {
        for (int i = 0; i < lamps.length; i++) {
            for (int j = 0; j < 8; j++) {
                LampBean lampBean = mLampMap.get(i * 8 + j);
                if (lampBean == null || TextUtils.isEmpty(lampBean.getId())) {
                    continue;
                }
                byte mask = (byte)(0x80 >> j);
                if ((mask & lamps[i]) != 0) {
                    if (type.equals("fault")) {
                        lampBean.setNormal(false);
                    }

                    if (type.equals("enable")) {
                        lampBean.setCheck(true);
                    }
                } else if (type.equals("fault")) {
                    lampBean.setNormal(true);
                }
            }
        }
    }

    /**
     * Iterates in insertion order, which the first scan fills by ascending lamp number. Slots
     * without an id are left out.
     */
    private void refresh() {
        mData.clear();
        for (Map.Entry<Integer, LampBean> entry: mLampMap.entrySet()){
            if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue().getId())) {
                mData.add(entry.getValue());
            }
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Byte 1 set to 0x03 means a read. Byte 0 selects the page and bytes 2 and 3 select the half,
     * matching the reply layout that onResponse expects. States 9 and 10 both reread the fault
     * half.
     */
    private void getData() {
        Arrays.fill(mBody, (byte) 0);
        mBody[1] = 0x03;

        switch (state) {
            case 0:
                mBody[0] = 0x10;
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xFF;
                break;
            case 1:
                mBody[0] = 0x10;
                mBody[2] = (byte) 0xFF;
                mBody[3] = 0x00;
                break;
            case 2:
                mBody[0] = 0x11;
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xFF;
                break;
            case 3:
                mBody[0] = 0x11;
                mBody[2] = (byte) 0xFF;
                mBody[3] = 0x00;
                break;
            case 4:
                mBody[0] = 0x12;
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xFF;
                break;
            case 5:
                mBody[0] = 0x12;
                mBody[2] = (byte) 0xFF;
                mBody[3] = 0x00;
                break;
            case 6:
                mBody[0] = 0x13;
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xFF;
                break;
            case 7:
                mBody[0] = 0x13;
                mBody[2] = (byte) 0xFF;
                mBody[3] = 0x00;
                break;
            case 8:
                mBody[0] = (byte) 0xAD;
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xFF;
                break;
            case 9:
            case 10:
                mBody[0] = (byte) 0xAD;
                mBody[2] = (byte) 0xFF;
                mBody[3] = 0x00;
                break;
            default:
                break;
        }
        sendToBox(mBody);
    }

    private void showPutLampIdDialog() {
        ReNameDialog dialog = new ReNameDialog();
        dialog.setTitle("添加灯具")
                .setMessage("请输入灯具ID号")
                .setInPutHint("灯具ID号为4位")
                .setDigits("0123456789ABCDEFabcdef")
                .setOnReNameCallback((dialog1, txt) -> {
                    // An id must be exactly four hex digits and is packed big-endian, so 1A2B
                    // gives bytes 0x1A and 0x2B. The dialog closes only after a valid id has been
                    // sent.
                    if (txt.length() == 4) {
                        try {
                            mLampId = txt.toUpperCase();
                            int tmp = Integer.parseInt(txt, 16);
                            mLampIdArray[0] = (byte) (tmp >> 8 & 0xFF);
                            mLampIdArray[1] = (byte) (tmp & 0xFF);
                            saveInfo();
                            dialog1.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("输入错误");
                        }
                    } else {
                        showToast("输入超出范围");
                    }
                }).show(getSupportFragmentManager(), "");
    }

    /**
     * Writes into the first map entry without an id, in insertion order, and sends only one write.
     * If every slot already has an id, nothing is sent.
     */
    private void saveInfo() {

        for (Map.Entry<Integer, LampBean> entry : mLampMap.entrySet()) {
            LampBean bean = entry.getValue();
            if (TextUtils.isEmpty(bean.getId())) {

                addLamp((byte) bean.getPage(), bean.getAddr());
                return;
            }
        }
    }

    /**
     * Builds a write (byte 1 set to 0x06) for one slot. Addr 0 to 7 sets bit addr in byte 3, addr
     * 8 to 15 sets bit addr-8 in byte 2, and the id goes into the byte pair at 4 + 2*(addr mod 8).
     * For example, addr 10 gives byte 2 = 0x04 and id bytes at 8 and 9.
     */
    private void addLamp(byte page, int addr) {
        byte[] buffer = new byte[20];

        byte first = 0;
        byte second = 0;
        int index;
        if (addr >= 0 && addr <= 15) {
            if (addr < 8) {
                index = addr * 2;
                second = (byte) (0xFF & (1 << addr));
            } else {
                index = (addr - 8) * 2;
                first = (byte) (0xFF & (1 << (addr - 8)));
            }
        } else {
            showToast("参数错误");
            return;
        }
        buffer[0] = page;
        buffer[1] = 0x06;
        buffer[2] = first;
        buffer[3] = second;
        buffer[index + 4] = mLampIdArray[0];
        buffer[index + 5] = mLampIdArray[1];
        ViseLog.d(index);
        sendToBox(buffer);
    }

    @Override
    public void onClick(View v) {

        // State 10 means the full scan has finished, so the map holds the free slots that saveInfo
        // needs.
        if (state != 10) {
            showToast("请等待...");
            return;
        }

        if (mData.size()==64) {
            showToast("光源已达上限");
            return;
        }

        switch (v.getId()) {
            case R.id.lamp_add_input_ll:
                // 输入界面
                showPutLampIdDialog();
                break;
            case R.id.lamp_add_qr_ll:
                // 扫二维码界面
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 6 is matched in onActivityResult to read the scanned id.
                startActivityForResult(intent, 6);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            if (data != null) {
                mLampId = data.getStringExtra("intent_key_scan_result");
                // The scanned text goes through the same four-hex-digit check and packing as
                // manual input. Anything else shows an error and nothing is sent.
                if (mLampId.length() == 4) {
                    try{
                        int tmp = Integer.parseInt(mLampId, 16);
                        mLampIdArray[0] = (byte) (tmp >> 8 & 0xFF);
                        mLampIdArray[1] = (byte) (tmp & 0xFF);

                        saveInfo();
                    } catch (Exception e) {
                        ViseLog.e(e.toString());
                        showToast("请扫描正确二维码");
                    }
                } else {
                    showToast("请扫描正确二维码");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LampBean item = mData.get(position);
        // Number/8 selects the enable byte. Within a block of eight, addr mod 8 equals number mod
        // 8, so it selects the bit; for example, lamp 13 with addr 13 toggles character 5 of byte
        // 1.
        byte bt = mLampCheckEnables[item.getNumber() / 8];
        int index = item.getAddr();
        if (index > 7) {
            index -= 8;
        }
        char[] tmp = CommonUtil.byteToBinaryString(bt).toCharArray();

        tmp[index] = tmp[index] == '1' ? '0' : '1';

        mLampCheckEnables[item.getNumber() / 8] = (byte) Integer.parseInt(new String(tmp), 2);

        // Sends the whole enable table back as an 0xAD write with byte 3 set to 0xF0 and the bits
        // at bytes 12 to 19, the same offsets the enable reply used. The item's flag is flipped
        // locally without waiting for a reply.
        Arrays.fill(mBody, (byte) 0);
        mBody[0] = (byte) 0xAD;
        mBody[1] = 0x06;
        mBody[3] = (byte) 0xF0;
        System.arraycopy(mLampCheckEnables, 0, mBody, 12, mLampCheckEnables.length);
        sendToBox(mBody);
        item.setCheck(!item.isCheck());
        mAdapter.notifyDataSetChanged();
    }
}
