/*
 * Edits one timer slot of a device and writes it back over the activity's transport. init reads
 * the slot and device numbers, wires the rows to dialogs and starts a runnable that sends a read
 * request every 10 seconds, skipping sends while paused. onResponse parses only the first data
 * reply into eight byte fields and renders them, showCmd decoding the packed effect and scene
 * bytes into labels. Each dialog's listener then edits those fields. The confirm button stops
 * polling and sends the fields with a write command, and a 0x86 reply closes the screen with
 * RESULT_OK.
 */
package com.drarator.activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.dialog.ChoiceWeekDialog;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.dialog.SwLdDialog;
import com.drarator.dialog.TimeDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import me.imid.view.SwitchButton;

/**
 * 时序设置
 */
public class TimerSettingActivity extends MyGattDetail implements View.OnClickListener {

    private TextView mTimeTv;
    private TextView mLoopGroupTv;
    private TextView mSwitchSceneTv;
    private TextView mSwLdTv;
    private TextView mGyTv;
    private TextView mCLTv;

    private TextView mWeekTv;
    private TimeDialog mTimeDialog;
    private OnePickerViewDialog mSwitchSceneDialog;
    private SwLdDialog mSwLdDialog;
    private OnePickerViewDialog mGyDialog;
    private OnePickerViewDialog mClDialog;
    private ChoiceWeekDialog mWeekDialog;

    private SwitchButton mEnableCb;

    /**
     * Shared by polling and confirm; buildBody rewrites bytes 0-3 on each use, while the eight
     * data bytes are only filled in by the confirm branch.
     */
    private byte[] mBody = new byte[20];

    /**
     * One-based slot number, 1 by default; buildBody and onResponse derive the group byte, the
     * slot mask and the data offset from it.
     */
    private int timerOrder;
    private int deviceNumber;
    /**
     * These eight fields mirror the eight data bytes in the order onResponse reads them and
     * confirm writes them.
     */
    private byte timeHour, timeMinute;// 时间
    private byte loopGroup, loopGroupExtra;// 回路组
    private byte effectByte;// 典型效果
    private byte sceneValue;// 典型场景或者场景色温亮度
    private byte enabledByte;// 是否激活
    private byte weekMask;// 星期

    /**
     * Bit 0 of effectByte: 0x01 for a typical scene, 0x00 for colour temperature/brightness or the
     * plain switch entries of the scene picker.
     */
    private byte cmdType;// 选中的类型
    /**
     * Kept already shifted into bits 2-4 (mask 0x1c), so it can be ORed straight into effectByte.
     */
    private byte gyBits;

    private ChoiceLoopDialog mLoopDialog;

    /**
     * Set by the first data reply so that later poll replies do not overwrite edits the user has
     * made since.
     */
    private boolean loadSuccess;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timer;
    }

    @Override
    protected void init() {
        super.init();
        timerOrder = getIntent().getIntExtra("intent_key_timer_order", 1);
        deviceNumber = getIntent().getIntExtra("intent_key_timer_device_number", 1);
        setTitle("时序" + timerOrder + "设置");

        mEnableCb = findViewById(R.id.timer_enable_cb);
        mWeekTv = findViewById(R.id.timer_week_tv);
        mTimeTv = findViewById(R.id.timer_time_tv);
        mLoopGroupTv = findViewById(R.id.timer_loop_group_tv);
        mSwitchSceneTv = findViewById(R.id.timer_switch_scene_tv);
        mSwLdTv = findViewById(R.id.timer_sw_ld_tv);
        mGyTv = findViewById(R.id.timer_gy_tv);
        mCLTv = findViewById(R.id.timer_cl_tv);

        // Fires only when the new state differs from enabledByte, so setChecked calls made after
        // enabledByte has already changed do not toggle it back.
        mEnableCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != (enabledByte != 0)) setEnable();
        });
        findViewById(R.id.timer_enable_ll).setOnClickListener(this);
        findViewById(R.id.timer_week_ll).setOnClickListener(this);
        findViewById(R.id.timer_time_ll).setOnClickListener(this);
        findViewById(R.id.timer_loop_group_ll).setOnClickListener(this);
        findViewById(R.id.timer_switch_scene_ll).setOnClickListener(this);
        findViewById(R.id.timer_sw_ld_ll).setOnClickListener(this);
        findViewById(R.id.timer_gy_ll).setOnClickListener(this);
        findViewById(R.id.timer_cl_ll).setOnClickListener(this);
        findViewById(R.id.timer_confirm_btn).setOnClickListener(this);

        mHandler.post(mRunnable);
    }

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before the pause check so polling resumes after a pause; it stops only
            // when the callbacks are removed on confirm or in onDestroy.
            mHandler.postDelayed(mRunnable, 10000);
            if (isOnPause()) {
                return;
            }

            // Command byte with deviceNumber in the high nibble and 3 (read) in the low one, e.g.
            // device 2 gives 0x23; numbers above 15 lose their upper bits in the byte cast.
            buildBody((byte) (deviceNumber << 4 | 3));
            sendToBox(mBody);
        }
    };

    @Override
    protected void onResponse(byte[] body) {
        // An 0x86 reply ends the screen with RESULT_OK without parsing any data.
        if (body[1] == (byte) 0x86) {
            setResult(RESULT_OK);
            finish();
            return;// 设置成功
        }

        if (loadSuccess) {
            return;// 已读取到数据
        }

        // Set before parsing so that only this reply is used even if later replies arrive.
        loadSuccess = true;

        int index = 4;
        // Same offset rule as buildBody: slots with order mod 4 equal to 1 or 3 carry data at byte
        // 4, the others at 12, e.g. slot 2 reads bytes 12-19.
        if (timerOrder % 4 != 1 && timerOrder % 4 != 3) {
            index = 12;
        }

        timeHour = body[index++];
        timeMinute = body[index++];

        loopGroup = body[index++];
        loopGroupExtra = body[index++];

        effectByte = body[index++];
        sceneValue = body[index++];

        enabledByte = body[index++];
        weekMask = body[index];

        // 0xFF reads as -1 and is treated as unset, so it becomes 0; loopGroupExtra and weekMask
        // are kept as received.
        if (timeHour == -1) {
            timeHour = 0;
        }
        if (timeMinute == -1) {
            timeMinute = 0;
        }
        if (loopGroup == -1) {
            loopGroup = 0;
        }
        if (effectByte == -1) {
            effectByte = 0;
        }
        if (sceneValue == -1) {
            sceneValue = 0;
        }
        if (enabledByte == -1) {
            enabledByte = 0;
        }

        // Masks to unsigned and pads to two digits, e.g. hour 7 and minute 5 give "07:05".
        String time = ((timeHour & 0xff) < 10 ? ("0" + (timeHour & 0xff)) : (timeHour & 0xff))
                + ":" +
                ((timeMinute & 0xff) < 10 ? "0" + (timeMinute & 0xff) : (timeMinute & 0xff));

        mTimeTv.setText(time);
        mLoopGroupTv.setText(CommonUtil.getShowLoopGroup(loopGroup));

        showCmd();

        mEnableCb.setChecked(enabledByte != (byte) 0x00);
        mWeekTv.setText(CommonUtil.getShowWeek(weekMask));
    }

    /**
     * Resets all four labels, then fills in only the one that effectByte and sceneValue decode to.
     */
    private void showCmd() {
        mSwitchSceneTv.setText("未选择");
        mSwLdTv.setText("未选择");
        mCLTv.setText("未选择");
        mGyTv.setText("未选择");

        // Bits 2-4 give a code from 0 to 7; e.g. effectByte 0x09 masks to 0x08, code 2, shown as
        // "3分钟"; code 0 leaves the label unselected.
        gyBits = (byte) (effectByte & 0x1c);
        switch (gyBits >> 2) {
            default:
            case 0:
                break;

            case 1:// 30秒
                mGyTv.setText("30秒");
                break;

            case 2:// 3分钟
                mGyTv.setText("3分钟");
                break;

            case 3:// 10分钟
                mGyTv.setText("10分钟");
                break;

            case 4:// 30分钟
                mGyTv.setText("30分钟");
                break;

            case 5:
                mGyTv.setText("有背景光");
                break;

            case 6:
                mGyTv.setText("禁用感应");
                break;

            case 7:
                mGyTv.setText("无背景光");
                break;
        }

        // Bit 0 set means a typical scene. A low nibble n above 0 maps to switchSceneData[n + 4],
        // the inverse of setSwitchScene's position - 4. An index past the array returns without
        // setting cmdType.
        if ((effectByte & (byte) 0x01) == 1) {
            // 典型场景
            int index = sceneValue & 0x0f;
            if (index > 0) {
                index += 4;
            }
            if (index >= CommonUtil.switchSceneData.length) {
                return;
            }

            cmdType = 0x01;
            mSwitchSceneTv.setText(CommonUtil.switchSceneData[index]);
        } else {
            // 色温、亮度
            StringBuilder builder = new StringBuilder();
            // High nibble 1-8 is the colour temperature level and low nibble 4-10 is brightness
            // 1-7, e.g. 0x36 shows "色温3级,亮度3级".
            int sw = (sceneValue & 0xf0) >> 4;
            int ld = (sceneValue & 0x0f);
            if (sw > 0 && sw < 9) {
                builder.append("色温").append(sw).append("级,");
            }
            if (ld > 3 && ld < 11) {
                builder.append("亮度").append(ld - 3).append("级");
            }
            if (builder.length() > 0) {
                mSwLdTv.setText(builder.toString());
            } else {
                // If nothing decoded, the low nibble is read as a switch code written by
                // setSwitchScene; 0x0b (light off) from the colour dialog only reaches here when
                // the high nibble is outside 1-8.
                sw = sceneValue & 0x0f;
                switch (sw) {
                    default:
                        break;

                    case 1:    //关闭
                        mSwitchSceneTv.setText("关闭电源");
                        break;

                    case 2:    //待机
                        mSwitchSceneTv.setText("感应待机");
                        break;

                    case 3:    //关闭
                    case 0x0c:    //关闭
                        mSwitchSceneTv.setText("关闭");
                        break;

                    case 0x0b:    //开启
                        mSwitchSceneTv.setText("打开");
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timer_confirm_btn:
                // Polling stops first because the read request would rebuild mBody's header with
                // the read command.
                mHandler.removeCallbacks(mRunnable);
                // Same header with 6 (write) in the low nibble; the data bytes follow at the
                // offset buildBody returns.
                int index = buildBody((byte) (deviceNumber << 4 | 6));
                mBody[index++] = timeHour;
                mBody[index++] = timeMinute;
                mBody[index++] = loopGroup;
                mBody[index++] = loopGroupExtra;//回路组扩展
                mBody[index++] = effectByte;
                mBody[index++] = sceneValue;
                mBody[index++] = enabledByte;
                mBody[index] = weekMask;
                sendToBox(mBody);
                break;

            case R.id.timer_time_ll:
                if (mTimeDialog == null) {
                    mTimeDialog = new TimeDialog();
                }
                mTimeDialog.setDefault1(timeHour & 0xff);
                mTimeDialog.setDefault2(timeMinute & 0xff);
                mTimeDialog.setType(2);
                mTimeDialog.show(getSupportFragmentManager(), "");
                // The listener is registered on each click; it stores the raw values and formats
                // the label with the same zero padding as onResponse.
                mTimeDialog.setOnTimeChoiceListener((h, m, s) -> {
                    timeHour = (byte) h;
                    timeMinute = (byte) m;

                    h &= 0xff;
                    m &= 0xff;

                    String time = (h >= 10 ? h : "0" + h) + ":" + (m >= 10 ? m : "0" + m);
                    mTimeTv.setText(time);
                });
                break;

            case R.id.timer_enable_ll:
                setEnable();
                break;

            case R.id.timer_loop_group_ll:
                if (mLoopDialog == null) {
                    mLoopDialog = new ChoiceLoopDialog();
                }
                mLoopDialog.setSelectLoop(loopGroup);
                mLoopDialog.show(getSupportFragmentManager(), "");
                // The lambda parameter shadows the field, hence this.loopGroup.
                mLoopDialog.setOnSaveLoopGroupListener((loopGroup, show) -> {
                    this.loopGroup = loopGroup;
                    mLoopGroupTv.setText(show);
                });
                break;

            case R.id.timer_switch_scene_ll:
                if (mSwitchSceneDialog == null) {
                    mSwitchSceneDialog = new OnePickerViewDialog();
                }
                mSwitchSceneDialog.setData(CommonUtil.switchSceneData);
                mSwitchSceneDialog.show(getSupportFragmentManager(), "");
                mSwitchSceneDialog.setOnSaveClickListener(position -> {
                    setSwitchScene(position);
                    // Rebuilds effectByte from the cmdType that setSwitchScene just set, keeping
                    // the current timer bits.
                    effectByte = (byte) (cmdType | gyBits);
                });
                break;

            case R.id.timer_sw_ld_ll:
                if (mSwLdDialog == null) {
                    mSwLdDialog = new SwLdDialog();
                }
                mSwLdDialog.show(getSupportFragmentManager(), "");
                // The dialog works in level terms, so colour temperature is the high nibble minus 1
                // and brightness the low nibble minus 3 (0x0b, light off, is 0), the inverse of the
                // encoding below.
                mSwLdDialog.setSw(((sceneValue & 0xf0) >> 4) - 1);
                mSwLdDialog.setLd((sceneValue & 0x0f) == 0x0b ? 0 : (sceneValue & 0x0f) - 3);
                mSwLdDialog.setOnSwLdChangeListener((sw, ld) -> {
                    mSwitchSceneTv.setText("未选择");
                    mCLTv.setText("未选择");
                    // Inverse of the reading above: level sw + 1 goes in the high nibble, and ld 0
                    // becomes 0x0b, otherwise ld + 3; e.g. sw 2, ld 4 gives 0x37.
                    sceneValue = (byte) ((sw + 1) << 4);
                    if (ld == 0) {
                        sceneValue |= 0x0b;//关灯
                        mSwLdTv.setText("色温" + (sw + 1) + "级,关灯");
                    } else {
                        sceneValue |= (byte) (ld + 3);
                        mSwLdTv.setText("色温" + (sw + 1) + "级,亮度" + ld + "级");
                    }

                    // Clearing bit 0 makes showCmd decode sceneValue as colour temperature and
                    // brightness.
                    cmdType = 0x00;
                    effectByte = (byte) (gyBits | cmdType);
                });
                break;

            case R.id.timer_gy_ll:
                if (mGyDialog == null) {
                    mGyDialog = new OnePickerViewDialog();
                }
                mGyDialog.setData(CommonUtil.gyData);
                mGyDialog.show(getSupportFragmentManager(), "");
                mGyDialog.setOnSaveClickListener(position -> {
                    setGy(position);
                    effectByte = (byte) (gyBits | cmdType);
                });
                break;

            case R.id.timer_cl_ll:
                if (mClDialog == null) {
                    mClDialog = new OnePickerViewDialog();
                }
                mClDialog.setData(CommonUtil.clData);
                mClDialog.show(getSupportFragmentManager(), "");
                mClDialog.setOnSaveClickListener(position -> {
                    // setCl writes effectByte and sceneValue itself, without cmdType or gyBits.
                    setCl(position);
                });
                break;

            case R.id.timer_week_ll:
                if (mWeekDialog == null) {
                    mWeekDialog = new ChoiceWeekDialog();
                }
                mWeekDialog.setDefWeek(weekMask);
                mWeekDialog.show(getSupportFragmentManager(), "");
                // The lambda parameter shadows the field, hence this.weekMask.
                mWeekDialog.setOnSaveClickListener((weekMask, show) -> {
                    this.weekMask = weekMask;
                    mWeekTv.setText(show);
                });
                break;
        }
    }

    /**
     * Flips between 0 and 0x80 (only the top bit marks enabled). setChecked then calls the switch
     * listener, which does nothing because the states already match.
     */
    private void setEnable() {
        enabledByte = enabledByte == 0 ? (byte) 0x80 : 0;
        mEnableCb.setChecked(enabledByte != 0);
    }

    /**
     * Positions 0-4 are switch actions with cmdType 0 and fixed scene codes. Positions 5 and up
     * are typical scenes with cmdType 1 and sceneValue position - 4, so position 5 gives 1. An
     * out-of-range position only resets the label.
     */
    private void setSwitchScene(int position) {
        try {
            if (position >= CommonUtil.switchSceneData.length) {
                mSwitchSceneTv.setText("未选择");
                return;
            }

            mSwitchSceneTv.setText(CommonUtil.switchSceneData[position]);

            mSwLdTv.setText("未选择");
            mCLTv.setText("未选择");

            cmdType = 0x00;

            switch (position) {
                default:
                    cmdType = 0x01;
                    sceneValue = (byte) (position - 4);
                    break;

                case 0:
                    sceneValue = 0x00;
                    break;

                case 1:    //打开
                    sceneValue = 0x0B;
                    break;

                case 2:    //关闭
                    sceneValue = 0x0C;
                    break;

                case 3:    //感应待机
                    sceneValue = 0x02;
                    break;

                case 4:    //关闭电源
                    sceneValue = 0x01;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("错误 " + position);
        }
    }

    /**
     * Maps the picker position to a 3-bit code: 1-3 give 7, 6 and 5, and 4 and up give position -
     * 3, so position 4 is code 1 ("30秒" in showCmd). An out-of-range position leaves gyBits
     * unchanged.
     */
    private void setGy(int position) {
        try {
            if (position >= CommonUtil.gyData.length) {
                showToast("错误");
                mGyTv.setText("未选择");
                return;
            }

            mGyTv.setText(CommonUtil.gyData[position]);

            switch (position) {
                default:
                    gyBits = (byte) (position - 3);
                    break;

                case 0:
                    gyBits = 0x00;
                    break;

                case 1:   //无背景光
                    gyBits = 0x07;
                    break;

                case 2:   //禁用感应
                    gyBits = 0x06;
                    break;

                case 3:   //有背景光
                    gyBits = 0x05;
                    break;
            }

            // Moves the code into bits 2-4, e.g. position 2 gives 0x06, then 0x18.
            gyBits <<= 2;
        } catch (Exception e) {
            e.printStackTrace();
            showToast("错误 " + position);
        }
    }

    /**
     * Selecting this clears the other three labels and writes effectByte and sceneValue directly
     * from the picker position and two loopGroup bits.
     */
    private void setCl(int position) {
        try {
            if (position >= CommonUtil.clData.length) {
                showToast("错误");
                mCLTv.setText("未选择");
                return;
            }

            mSwitchSceneTv.setText("未选择");
            mSwLdTv.setText("未选择");
            mGyTv.setText("未选择");

            mCLTv.setText(CommonUtil.clData[position]);

            // Masking with 0x05 keeps loopGroup bits 0 and 2. Bit 2 moves to bit 1 of effectByte
            // over a 0xfc base, and bit 0 moves to bit 7 of sceneValue. E.g. loopGroup 0x05 gives
            // effectByte 0xfe and bit 7 set.
            byte loop_group = (byte) (loopGroup & 0x05);
            effectByte = (byte) (0xfc | (loop_group >> 1));
            loop_group = (byte) ((loop_group << 7) & 0x80);

            switch (position) {
                default:
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Positions 1-10 give 10 to 100, e.g. 3 gives 0x1e, all below 0x80 so bit 7
                    // stays free; position 0 or any other keeps the old sceneValue before bit 7 is
                    // ORed in.
                    sceneValue = (byte) (position * 10);
                    break;

                case 11:
                    sceneValue = 0x66;
                    break;

                case 12:
                    sceneValue = 0x67;
                    break;
            }

            sceneValue = (byte) (loop_group | sceneValue);

        } catch (Exception e) {
            e.printStackTrace();
            showToast("错误 " + position);
        }
    }

    /**
     * 组装时序请求的头部，返回数据的起始位置
     */
    private int buildBody(byte command) {
        // Four slots share one group byte: slots 1-4 give 169 and slots 5-8 give 170.
        mBody[0] = (byte) ((timerOrder - 1) / 4 + 168 + 1);
        mBody[1] = command;

        int index = 4;
        // Bytes 2-3 mark the slot's nibble within its group: slot mod 4 of 1 gives 00 0F, 2 gives
        // 00 F0, 3 gives 0F 00 and 0 gives F0 00; even slots also move the data offset to 12.
        switch (timerOrder % 4) {
            case 0:
                mBody[2] = (byte) 0xF0;
                mBody[3] = 0x00;
                index = 12;
                break;

            case 1:
                mBody[2] = 0x00;
                mBody[3] = (byte) 0x0F;
                break;

            case 2:
                mBody[2] = 0x00;
                mBody[3] = (byte) 0xF0;
                index = 12;
                break;

            case 3:
                mBody[2] = 0x0F;
                mBody[3] = 0x00;
                break;
        }

        return index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the polling runnable so it does not keep sending after the activity is gone.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
