/*
 * Runs a device pairing screen over the BLE link inherited from MyGattDetail. onCreate picks a
 * request frame from the device name length and type, shows per-type instructions, starts
 * picRunnable flipping the first-step image every 500 ms, and schedules updateRunnable.
 * updateRunnable sends mBody through sendToBox every second, while onResponse reads replies and
 * sets connectSuccess and then repareSuccess. The next button works only after connectSuccess, and
 * it shows hand. Once repareSuccess is set and hand is shown, updateRunnable broadcasts the
 * result, opens HomeActivity and stops, and onDestroy cancels both loops and disconnects.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.manager.BluetoothBleManager;
import com.drarator.utils.CommonUtil;

public class RepareActivity extends MyGattDetail {

    /**
     * Frame sent on every updateRunnable tick. Because it is a field, bytes that updateRunnable
     * rewrites, such as the trailer after connecting, stay changed on later ticks.
     */
    private byte[] mBody;
    /**
     * Set by onResponse once a reply shows pairing finished; together with hand being shown it
     * ends the send loop. Nothing here sets it back to false after onCreate.
     */
    private boolean repareSuccess = false;
    /**
     * Set by onResponse on the first matching reply; it unlocks the next button and, for the
     * 16-byte frame, the trailer switch.
     */
    private boolean connectSuccess;
    /**
     * Parsed from the device name; only buildNewBody reads it, keeping its low 32 bits.
     */
    private long id;
    /**
     * Second-step image; it becomes visible only in the next click handler, and updateRunnable
     * needs it shown to finish.
     */
    private ImageView hand;
    /**
     * First-step image whose tag, an Integer drawable id, tells picRunnable which pair of frames
     * to alternate.
     */
    private ImageView hand_no;
    private String mBluetoothName;
    private Handler handler;

    public RepareActivity() {
        // This is the default 20-byte frame. buildNewBody swaps in a 16-byte one, and only that
        // length has its trailer rewritten in updateRunnable.
        mBody = new byte[20];
        handler = new Handler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothName = getIntent().getStringExtra("intent_key_bluetooth_name");
        // Must run before buildNewBody below, which copies id into the frame's first four bytes.
        id = CommonUtil.hexStringToLong(getDevice().getName());
        final TextView ble_word = findViewById(R.id.Ble_word);
        // onResponse uses the same test to pick the reply format, so the two must change together.
        // This frame also ends AA 55 at bytes 14–15.
        if (getDevice().getName().length() == 8 && !getDevice().getType().equals("8815")) {
            buildNewBody();
        } else {
            // Only bytes 0–3 and 14–15 are set; the rest stay zero. For names not 8 characters
            // long, updateRunnable overwrites bytes 0–5 on every tick, so this header survives
            // only for 8-character names of type 8815.
            mBody[0] = (byte) 0xA4;
            mBody[1] = (byte) 0x03;
            mBody[2] = (byte) 0x80;
            mBody[3] = (byte) 0x00;
            mBody[14] = (byte) 0xAA;
            mBody[15] = (byte) 0x55;
        }
        repareSuccess = false;
        final TextView setP = findViewById(R.id.SetP);
        final Button next = findViewById(R.id.btn_next);
        hand = findViewById(R.id.hand);
        hand_no = findViewById(R.id.hand_no);
        // Every supported type tags hand_no before posting picRunnable, which calls
        // getTag().equals and so needs a tag; the default branch posts nothing.
        switch (getDevice().getType()) {
            case "0010":
            case "8261":
            case "8320": {
                setTitle("与感应器配对");
                setP.setText("请确认感应器指示灯是否在");
                ble_word.setText("红灯闪烁状态");
                // No image is set for hand_no here; the picRunnable run posted right after swaps
                // in sensing_probe_pairing1 and tags it.
                hand_no.setTag(R.drawable.sensing_probe_pairing0);
                picHandler.post(picRunnable);
                break;
            }
            case "8603":
            case "8605":
            case "8811": {
                if (getDevice().getType().equals("8603")) {
                    setTitle("与智能开关配对");
                } else {
                    setTitle("区域面板");
                }
                setP.setText("请确86盒指示灯是否在");
                ble_word.setText("绿灯闪烁状态");
                // hand_no's first shown image comes from picRunnable, which flips the
                // repair_back_0 tag to repair_back_1 on its first run.
                hand.setImageDrawable(getResources().getDrawable(R.drawable.repair_back_2));
                hand_no.setTag(R.drawable.repair_back_0);
                picHandler.post(picRunnable);
                break;
            }
            case "1501":
            case "8552":
            case "8553": {
                setTitle("与能源管理模块配对");
                hand.setImageDrawable(getResources().getDrawable(R.drawable.energy_manag2));
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.energy_manag1));
                setP.setText("请确认能源管理模块“状态”指示灯是否在");
                ble_word.setText("绿灯闪烁状态");
                hand_no.setTag(R.drawable.energy_manag1);
                picHandler.post(picRunnable);
                break;
            }
            case "8610": {
                setTitle("与智能插座配对");
                hand.setImageDrawable(getResources().getDrawable(R.drawable.repair_socket_04));
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.repair_socket_01));
                setP.setText("请确认智能插座“状态”指示灯是否在");
                ble_word.setText("红灯闪烁状态");
                hand_no.setTag(R.drawable.repair_socket_01);
                picHandler.post(picRunnable);
                break;
            }
            case "6601":
            case "8710":
            case "8720":
            case "8760":
            case "8780": {
                setTitle("与导轨智能开关配对");
                hand.setImageDrawable(getResources().getDrawable(R.drawable.guide_rail_pair2));
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.guide_rail_pair1));
                setP.setText("请确认导轨式智能开关“状态”指示灯是否在");
                ble_word.setText("绿灯闪烁状态");
                hand_no.setTag(R.drawable.guide_rail_pair1);
                picHandler.post(picRunnable);
                break;
            }
            case "8321": {
                setTitle("与感应器配对");
                setP.setText("请确认感应器指示灯是否在");
                ble_word.setText("红灯闪烁状态");
                hand_no.setTag(R.drawable.lm_sensor_pairing0);
                picHandler.post(picRunnable);
                break;
            }
            case "8815":
            case "8816": {
                setTitle("与4G网关配对");
                hand.setImageDrawable(getResources().getDrawable(R.drawable.bg_4g_pair2));
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.bg_4g_pair0));
                setP.setText("请确认4G网关“状态”指示灯是否在");
                ble_word.setText("绿灯闪烁状态");
                hand_no.setTag(R.drawable.bg_4g_pair0);
                picHandler.post(picRunnable);
                break;
            }
            default:
                // With next and hand hidden, hand is never shown, so updateRunnable keeps sending
                // every second until the activity is destroyed.
                hand_no.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                hand.setVisibility(View.GONE);
                ble_word.setVisibility(View.GONE);
                setP.setText("暂不支持该类型，请升级最新版本");
        }
        // The second step is reachable only after onResponse has set connectSuccess. It shows
        // hand, which updateRunnable checks before leaving.
        next.setOnClickListener((View v) -> {
            if (connectSuccess) {
                hand_no.setVisibility(View.GONE);
                next.setVisibility(View.INVISIBLE);
                hand.setVisibility(View.VISIBLE);
                ble_word.setVisibility(View.GONE);
                // Types 8603, 8605, 8811 and 8321 have no case here, so setP keeps its first-step
                // text for them.
                switch (getDevice().getType()) {
                    case "0010":
                    case "8261":
                    case "8320":
                        setP.setText("请确认感应器指示灯是否在");
                        break;
                    case "1501":
                    case "8552":
                    case "8553":
                        setP.setText("请长按能源管理模块上“配对”按键（如图所示）");
                        ble_word.setText("完成配对操作");
                        break;
                    case "6601":
                    case "8710":
                    case "8720":
                    case "8760":
                    case "8780":
                        setP.setText("请长按导轨式智能开关右侧“开”键（如图所示）");
                        ble_word.setText("完成配对操作");
                        break;
                    case "8610":
                        setP.setText("请长按智能插座上“配对”按键（如图所示）");
                        ble_word.setText("完成配对操作");
                        break;
                    case "8815":
                    case "8816":
                        setP.setText("请长按4G网关上“配对”按键（如图所示）");
                        ble_word.setText("完成配对操作");
                        break;
                }
            } else {
                showToast("请确认状态指示灯是否在闪烁状态，且位于手机附近");
            }
        });
        //延时跳转
        handler.postDelayed(updateRunnable, 1800);
    }

    /**
     * Only raises flags and never clears them. It uses the same name-length and type test as
     * onCreate, so each reply is read in the shape of the frame that was sent.
     */
    @Override
    protected void onResponse(byte[] response) {
        if (getDevice().getName().length() == 8 && !getDevice().getType().equals("8815")) {
            // Replies here are judged by their last two bytes. AA 55, the trailer buildNewBody
            // writes, marks the connection. 55 AA, the trailer updateRunnable switches to after
            // connecting, marks pairing. Each reply sets at most one flag.
            if (response[response.length - 2] == (byte) 0xAA && response[response.length - 1] == 0x55) {
                connectSuccess = true;
            } else if (response[response.length - 2] == (byte) 0x55 && response[response.length - 1] == (byte) 0xAA) {
                repareSuccess = true;
            }
        } else {
            // A reply counts only if it starts B1 83 C0 00. If bytes 4–5 are also 55 AA, as in B1
            // 83 C0 00 55 AA, that one reply sets both flags.
            if (response[0] == (byte) 0xb1 && response[1] == (byte) 0x83 &&
                    response[2] == (byte) 0xc0 && response[3] == (byte) 0x00) {
                connectSuccess = true;
                if (response[4] == (byte) 0x55 && response[5] == (byte) 0xaa) {
                    repareSuccess = true;
                }
            }
        }

    }

    /**
     * Each tick sends the frame unless the activity is finishing. It then either finishes the
     * pairing or reschedules itself 1000 ms later.
     */
    Runnable updateRunnable = new Runnable() {
        public void run() {
            if (!isFinishing()) {
                // Bytes 0–5 become B0 03 C0 00 AA 55 before every send, replacing the A4 03 80 00
                // header from onCreate; bytes 14–15 keep AA 55.
                if (getDevice().getName().length() != 8) {
                    mBody[0] = (byte) 0xb0;
                    mBody[1] = (byte) 0x03;
                    mBody[2] = (byte) 0xc0;
                    mBody[3] = (byte) 0x00;
                    mBody[4] = (byte) 0xaa;
                    mBody[5] = (byte) 0x55;
                }
                // Only the 16-byte frame from buildNewBody is switched. Once connectSuccess is
                // set, bytes 14–15 change from AA 55 to 55 AA and stay that way.
                if (mBody.length == 16 && connectSuccess) {
                    mBody[14] = (byte) 0x55;
                    mBody[15] = (byte) 0xaa;
                }
                sendToBox(mBody);
            }
            // isShown also needs the view attached with visible parents. hand becomes visible only
            // after next is clicked, so a repareSuccess arriving earlier just keeps the loop
            // going.
            if (repareSuccess && hand.isShown()) {
                if (!isFinishing()) {
                    // The same Intent is broadcast first, then reused with its action and extra to
                    // start HomeActivity.
                    Intent intent = new Intent("action_scaing_result");
                    intent.putExtra("draggridview", mBluetoothName);
                    sendBroadcast(intent);
                    intent.setClass(RepareActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                handler.removeCallbacks(updateRunnable);
            } else {
                // This still reschedules while the activity is finishing, where only the send is
                // skipped; onDestroy removes the callback.
                handler.postDelayed(updateRunnable, 1000L);
            }
        }
    };
    Handler picHandler = new Handler();
    /**
     * Flips hand_no between the two frames of one drawable family, with the tag tracking the
     * current frame. Families use distinct drawables, so after one pair flips the tag, the later
     * checks in the same run do not match it again. It must only be posted after hand_no has a
     * tag.
     */
    Runnable picRunnable = new Runnable() {
        @Override
        public void run() {
            // The repair_back frames belong to types 8603, 8605 and 8811; each pair below matches
            // another tagged case of onCreate's switch.
            if (hand_no.getTag().equals(R.drawable.repair_back_0)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.repair_back_1));
                hand_no.setTag(R.drawable.repair_back_1);
            } else if (hand_no.getTag().equals(R.drawable.repair_back_1)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.repair_back_0));
                hand_no.setTag(R.drawable.repair_back_0);
            }

            if (hand_no.getTag().equals(R.drawable.guide_rail_pair1)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.guide_rail_pair0));
                hand_no.setTag(R.drawable.guide_rail_pair0);
            } else if (hand_no.getTag().equals(R.drawable.guide_rail_pair0)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.guide_rail_pair1));
                hand_no.setTag(R.drawable.guide_rail_pair1);
            }

            if (hand_no.getTag().equals(R.drawable.energy_manag1)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.energy_manag0));
                hand_no.setTag(R.drawable.energy_manag0);
            } else if (hand_no.getTag().equals(R.drawable.energy_manag0)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.energy_manag1));
                hand_no.setTag(R.drawable.energy_manag1);
            }

            if (hand_no.getTag().equals(R.drawable.sensing_probe_pairing1)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.sensing_probe_pairing0));
                hand_no.setTag(R.drawable.sensing_probe_pairing0);
            } else if (hand_no.getTag().equals(R.drawable.sensing_probe_pairing0)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.sensing_probe_pairing1));
                hand_no.setTag(R.drawable.sensing_probe_pairing1);
            }

            if (hand_no.getTag().equals(R.drawable.repair_socket_01)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.repair_socket_02));
                hand_no.setTag(R.drawable.repair_socket_02);
            } else if (hand_no.getTag().equals(R.drawable.repair_socket_02)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.repair_socket_01));
                hand_no.setTag(R.drawable.repair_socket_01);
            }

            if (hand_no.getTag().equals(R.drawable.bg_4g_pair0)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.bg_4g_pair1));
                hand_no.setTag(R.drawable.bg_4g_pair1);
            } else if (hand_no.getTag().equals(R.drawable.bg_4g_pair1)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.bg_4g_pair0));
                hand_no.setTag(R.drawable.bg_4g_pair0);
            }

            if (hand_no.getTag().equals(R.drawable.lm_sensor_pairing0)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.lm_sensor_pairing1));
                hand_no.setTag(R.drawable.lm_sensor_pairing1);
            } else if (hand_no.getTag().equals(R.drawable.lm_sensor_pairing1)) {
                hand_no.setImageDrawable(getResources().getDrawable(R.drawable.lm_sensor_pairing0));
                hand_no.setTag(R.drawable.lm_sensor_pairing0);
            }

            // Reschedules every time; only onDestroy stops it.
            picHandler.postDelayed(picRunnable, 500L);
        }
    };

    /**
     * Replaces the 20-byte frame with a 16-byte one. Bytes 0–3 hold id's low 32 bits, most
     * significant first, so id 0x0A0B0C0D gives 0A 0B 0C 0D. Byte 5 is the low byte of
     * getSerialNumber(), so 300 gives 0x2C.
     */
    private void buildNewBody() {
        mBody = new byte[16];
        mBody[0] = (byte) (id >> 24);
        mBody[1] = (byte) (id >> 16);
        mBody[2] = (byte) (id >> 8);
        mBody[3] = (byte) (id);
        mBody[4] = 0;
        mBody[5] = (byte) getSerialNumber();
        mBody[6] = 0x30;
        mBody[7] = 0x06;
        mBody[8] = 0x06;
        mBody[9] = 0x00;
        mBody[10] = 0x15;
        mBody[11] = 0x03;
        mBody[12] = (byte) 0x80;
        mBody[13] = 0x00;
        mBody[14] = (byte) 0xAA;
        mBody[15] = 0x55;
    }

    @Override
    protected void onDestroy() {
        // Both loops are cancelled before the disconnect, so no queued tick is left to send
        // afterwards.
        handler.removeCallbacks(updateRunnable);
        picHandler.removeCallbacks(picRunnable);
        BluetoothBleManager.getInstance().disConnect();
        super.onDestroy();
    }
}
