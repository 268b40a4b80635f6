/*
 * Works as the full-function remote control: buttons and seek bars turn user input into command
 * byte arrays and send them to the device of the host ControlerActivity. ContentBuild is made once
 * from the device id and type. Each build call takes a command name, a value and the loop group in
 * mLoopGroup, which every command shares. The user changes that group through ChoiceLoopDialog.
 * Commands go out only through the activity's sendToBox, and replies are ignored because
 * onResponse is empty.
 */
package com.drarator.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarator.activity.ControlerActivity;
import com.drarator.base.BaseGattFragment;
import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.dialog.LampColorSettingDialog;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;
import com.tools.ContentBuild;
import com.vise.log.ViseLog;

import me.imid.view.Image_but;

public class ControlerAllFragment extends BaseGattFragment implements View.OnClickListener,View.OnLongClickListener {
    private ControlerActivity mActivity;
    private ContentBuild send_con;
    private TextView groupTv = null;
    private SeekBar mLightSeekBar;
    private TextView mLightLvTv;
    /**
     * The index in this array is the position the scene picker returns, and that position is sent
     * as the Save value.
     */
    private String[] scene_name_stall = {"场景A", "场景B", "场景C", "场景D","场景E"};

    private ChoiceLoopDialog mChoiceLoopDialog;
    /**
     * The value 0 or the starting value -8 takes the whole-group path in changeLight and
     * onLongClick. Any other value is treated as a single loop.
     */
    private byte mLoopGroup = -8;
    private final byte[] mBody = new byte[20];
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_controler_all;
    }

    @Override
    protected void init() {
        // Everything below needs the host to be a ControlerActivity, because the device id and
        // type for ContentBuild come from it.
        if (!(getActivity() instanceof ControlerActivity)) return;
        mActivity = (ControlerActivity) getActivity();
        send_con = new ContentBuild(mActivity.getDevice().getId(), mActivity.getDevice().getType());
        setTitleBarVisible(false);
        groupTv = findViewById(R.id.control_all_group_name_tv);
        setTitle("全功能遥控器");
        findViewById(R.id.base_back_iv).setOnClickListener(this);
        findViewById(R.id.image_on).setOnClickListener(this);
        Image_but image_Off = findViewById(R.id.image_off);
        image_Off.setOnClickListener(this);
        image_Off.setOnLongClickListener(this);
        findViewById(R.id.image_A).setOnClickListener(this);
        findViewById(R.id.image_B).setOnClickListener(this);
        findViewById(R.id.image_C).setOnClickListener(this);
        findViewById(R.id.image_D).setOnClickListener(this);
        findViewById(R.id.image_E).setOnClickListener(this);
        findViewById(R.id.image_save).setOnClickListener(this);

        findViewById(R.id.Imagebutton_color_setting).setOnClickListener(this);



        SeekBar mSeekBar1 = findViewById(R.id.seekBar1);
        mSeekBar1.setOnSeekBarChangeListener(mSeekBarChangeListener);

        SeekBar mSeekBar2 = findViewById(R.id.seekBar2);
        mSeekBar2.setOnSeekBarChangeListener(mSeekBarChangeListener);

        SeekBar mSeekBar3 = findViewById(R.id.seekBar3);
        mSeekBar3.setOnSeekBarChangeListener(mSeekBarChangeListener);

        mLightSeekBar = findViewById(R.id.seekBar4);
        mLightSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // setProgress clamps to the bar's range, so -1 leaves the brightness bar at its minimum.
        // The percentage label is not set until changeLight runs.
        mLightSeekBar.setProgress(-1);
        mLightLvTv = findViewById(R.id.seekBar4_lv);

        findViewById(R.id.control_all_group_ll).setOnClickListener(this);
        findViewById(R.id.light_cut).setOnClickListener(this);
        findViewById(R.id.light_add).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Imagebutton_color_setting:
                // The dialog gets the current loop group and the device, and sends the bytes it
                // builds back through this fragment's sendToBox.
                new LampColorSettingDialog()
                        .setmLoop(mLoopGroup)
                        .setDevId(mActivity.getDevice().getId())
                        .setType(mActivity.getDevice().getType())
                        .setOnModifyColorListener(bytes -> sendToBox(bytes))
                        .show(mActivity.getSupportFragmentManager(), "");
                break;
            case R.id.image_on:
                sendToBox(send_con.build("on", 0,mLoopGroup));
                break;
            case R.id.image_off:
                sendToBox(send_con.build("off", 0,mLoopGroup));
                break;
            case R.id.image_A:
                sendToBox(send_con.build("A", 0,mLoopGroup));
                break;
            case R.id.image_B:
                sendToBox(send_con.build("B", 0,mLoopGroup));
                break;
            case R.id.image_C:
                sendToBox(send_con.build("C", 0,mLoopGroup));
                break;
            case R.id.image_D:
                sendToBox(send_con.build("D", 0,mLoopGroup));
                break;
            case R.id.image_E:
                sendToBox(send_con.build("E", 0,mLoopGroup));
                break;
            case R.id.image_save:
                new OnePickerViewDialog()
                        .setData(scene_name_stall)
                        .setPosition(0)
                        .setTitle("您可以把现在的光环境保存为以下场景")
                        .setOnSaveClickListener(position -> {
                            // Save sends the picked position as its value with loop 0 instead of
                            // mLoopGroup. Picking 场景C (position 2) sends build("Save", 2, 0).
                            sendToBox(send_con.build("Save", position,0));
                            showToast("该光环境被保存为" + scene_name_stall[position]);
                        }).show(mActivity.getSupportFragmentManager(), "");
                break;
            case R.id.control_all_group_ll:
                // One dialog is reused across taps, and its listener is set again after each show.
                // Choosing a group only updates mLoopGroup and the label; no command is sent.
                if (mChoiceLoopDialog == null) {
                    mChoiceLoopDialog = new ChoiceLoopDialog();
                }
                mChoiceLoopDialog.setSelectLoop(mLoopGroup);
                mChoiceLoopDialog.show(mActivity.getSupportFragmentManager(), "");
                mChoiceLoopDialog.setOnSaveLoopGroupListener((loopGroup, name) -> {
                    mLoopGroup = loopGroup;
                    groupTv.setText(name);
                });
                break;
            case R.id.light_cut:
                // The two step buttons keep progress from 0 to 99: minus stops at 0, plus stops
                // once it reaches 99. Each step then sends a brightness command through
                // changeLight.
                if (mLightSeekBar.getProgress() == 0) return;
                mLightSeekBar.setProgress(mLightSeekBar.getProgress() - 1);
                changeLight();
                break;
            case R.id.light_add:
                if (mLightSeekBar.getProgress() >= 99) return;
                mLightSeekBar.setProgress(mLightSeekBar.getProgress() + 1);
                changeLight();
                break;

        }
    }
    /**
     * seek bar 的拖动事件
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Commands go out only when a drag ends, not on each progress change, so one drag sends
        // one command.
        public void onStopTrackingTouch(final SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.seekBar1:
                    // On the first bar, progress 0 sends off instead of light_num 0.
                    if (seekBar.getProgress() == 0) {
                        sendToBox(send_con.build("off", 0,mLoopGroup));
                        return;
                    }
                    sendToBox(send_con.build("light_num", seekBar.getProgress(),mLoopGroup));
                    break;
                case R.id.seekBar2:
                    // The temperature value is one above progress: progress 0 sends 1.
                    sendToBox(send_con.build("temp_num", seekBar.getProgress() + 1,mLoopGroup));
                    break;
                case R.id.seekBar3:
                    // Integer division halves the color value: progress 7 sends 3.
                    sendToBox(send_con.build("Color", seekBar.getProgress() / 2,mLoopGroup));
                    break;
                case R.id.seekBar4:
                    changeLight();
                    break;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * The label shows progress + 1 and the device is sent progress + 2, capped at 100. For
     * example, progress 50 shows 51% and sends 52. Progress 98 sends 100, and progress 99 makes n
     * = 101, which is capped to 100.
     */
    private void changeLight() {
        mLightLvTv.setText("亮度：" + (mLightSeekBar.getProgress() + 1) + "%");
        int n = mLightSeekBar.getProgress() + 2;
        final int n1 = n >= 100 ? 100 : n;
        ViseLog.d(n1);
        // Whole group (0 or -8) is set directly; a single loop is pre-set first, then set after a short delay
        if(mLoopGroup==0||mLoopGroup== -8){
            sendToBox(send_con.build("light_num2", n1,mLoopGroup));
        }else {
            sendToBox(send_con.build("light_num2_1", n1,mLoopGroup));
            // The progress dialog stays up for the 800 ms between the first command and the
            // delayed light_num2 that follows it.
            mActivity.showProgressDialog();
            // A Handler created with no Looper argument posts to the calling thread's looper. Here
            // that is the UI thread running the click or seek-bar callback.
            new Handler().postDelayed(() -> {
                sendToBox(send_con.build("light_num2", n1,mLoopGroup));
                mActivity.dismissProgressDialog();
            }, 800);
        }
    }
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.image_off:
                // Long-pressing off sends cut only for the whole group. It returns true in every
                // case, so the long press is consumed and no click follows, even when nothing was
                // sent.
                if(mLoopGroup==0||mLoopGroup== -8){
                    sendToBox(send_con.build("cut", 0,0));
                }
                break;
        }
        return true;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResponse(byte[] bytes) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Every command in this fragment goes through the host activity's sendToBox.
     */
    private void sendToBox(byte[] bytes) {
        mActivity.sendToBox(bytes);
    }
}
