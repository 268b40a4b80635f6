/*
 * Controls curtains through a 20-byte frame sent by ControlerActivity.sendToBox, and mirrors the
 * requested position by sliding the curtain image. Open, close and suspend send fixed order
 * values, while releasing the seek bar sends its gear. Both paths animate through translate, which
 * remembers the last gear and offset so each animation starts where the previous one ended. The
 * loop group chosen in ChoiceLoopDialog is folded into bytes 16, 18 and 19 by sendOrder.
 */
package com.drarator.fragment;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarator.activity.ControlerActivity;
import com.drarator.base.BaseGattFragment;
import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.draggridview.R;

public class CurtainsFragment extends BaseGattFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ControlerActivity mActivity;
    private ImageView mCurtainsFgIv;

    private TextView mLoopGroupTv;


    /**
     * Only bytes 0–3 and 16–19 are ever written, so bytes 4–15 stay zero.
     */
    private final byte[] mBody = new byte[20];

    /**
     * A dialog result of zero is turned back into this default.
     */
    private byte mLoopGroup = (byte) 0xF8;
    private int mCurrGear = 0; //当前档位

    private int mCurtainsHeight; //窗幔高度
    /**
     * TranslateAnimation moves only the drawing, not the view, so the last end offset is kept as
     * the next animation's start.
     */
    private int mStartPosition = 0; // 每次移动动画开始位置
    private SeekBar mSeekBar;
    private String mSelectLoopName = "全回路，全组";
    private ChoiceLoopDialog choiceLoopDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_curtains;
    }

    @Override
    protected void init() {

        setTitleBarVisible(false);
        setTitle("窗帘");

        mActivity = (ControlerActivity) getActivity();
        mLoopGroupTv = findViewById(R.id.curtains_fragment_loop_tv);
        mLoopGroupTv.setText(mSelectLoopName);
        mCurtainsFgIv = findViewById(R.id.curtains_fragment_fg_iv);
        mSeekBar = findViewById(R.id.curtains_fragment_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        mLoopGroupTv.setOnClickListener(this);
        findViewById(R.id.curtains_fragment_open_tv).setOnClickListener(this);
        findViewById(R.id.curtains_fragment_close_tv).setOnClickListener(this);
        findViewById(R.id.curtains_fragment_suspend_tv).setOnClickListener(this);

        mCurtainsFgIv.setImageResource(R.drawable.ic_curtains_fg);
        // The height is only known after layout, so it is read in a posted runnable. Until that
        // runs it is 0, and translate moves by nothing.
        mCurtainsFgIv.post(() -> mCurtainsHeight = mCurtainsFgIv.getHeight());
    }

    @Override
    public void onResponse(byte[] data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.curtains_fragment_close_tv:
                // onProgressChanged is empty, so setting the progress here only moves the thumb.
                mSeekBar.setProgress(0);
                sendOrder(103);
                translate(0);
                break;
            case R.id.curtains_fragment_loop_tv:
                choiceLoopGroup();
                break;
            case R.id.curtains_fragment_open_tv:
                mSeekBar.setProgress(10);
                sendOrder(102);
                translate(10);
                break;
            case R.id.curtains_fragment_suspend_tv:
                sendOrder(104);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        translate(seekBar.getProgress());
        // Sends only when the slider is released, passing the raw gear, which sendOrder scales.
        sendOrder(seekBar.getProgress());
    }

    private void choiceLoopGroup() {
        // One dialog instance is reused. Its selection is preset from the current group before
        // each show.
        if (choiceLoopDialog == null) {
            choiceLoopDialog = new ChoiceLoopDialog();
        }
        choiceLoopDialog.setSelectLoop(mLoopGroup);
        choiceLoopDialog.show(getActivity().getSupportFragmentManager(), "");
        choiceLoopDialog.setOnSaveLoopGroupListener((loops, loopTxt) -> {
            mLoopGroup = loops;
            if (mLoopGroup == 0x00 )
                mLoopGroup = (byte)0xF8;
            mLoopGroupTv.setText(loopTxt);
            mSelectLoopName = loopTxt;
        });
    }

    public void translate(int toGear) {
        // If the gear has not changed there is nothing to animate, as when the slider is dropped
        // on its current gear.
        if (mCurrGear == toGear)
            return;

        // Each gear is a tenth of the image height, rounded down. With height 500, going from gear
        // 2 to 6 gives a step of 50, a start of -100, a target of -300 and 4000 ms, one second per
        // gear.
        int height = mCurtainsHeight / 10;
        int toHeight = -(height * toGear);

        long durationMillis;
        if (mCurrGear > toGear) {
            durationMillis = (mCurrGear - toGear) * 1000L;
        } else {
            durationMillis = (toGear - mCurrGear) * 1000L;
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mStartPosition, toHeight);
        translateAnimation.setDuration(durationMillis);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setFillAfter(true);

        translateAnimation.setFillEnabled(true);
        mCurtainsFgIv.startAnimation(translateAnimation);
        mStartPosition = toHeight;
        mCurrGear = toGear;
    }


    private void sendOrder(int order) {
        // Only the low three bits of the group are used. Bits 1–2 go into the low bits of byte 18,
        // and bit 0 becomes bit 7 of byte 19.
        int perGroup = mLoopGroup & 0x07;
        mBody[0] = (byte) 0xA0;
        mBody[1] = (byte) 0x06;
        mBody[2] = (byte) 0x00;
        mBody[3] = (byte) 0xC0;

        mBody[16] = mLoopGroup;
        mBody[17] = (byte) 0x00;
        mBody[18] = (byte) (0xFC | (byte) ((perGroup >> 1) & 0xFF));

        byte direction = (byte) ((perGroup << 7) & 0x80);
        // Gears 0–10 become 0–100, while orders 102–104 pass through unchanged. For example,
        // perGroup 5 with gear 6 gives byte 18 = 0xFE and byte 19 = 60 | 0x80 = 0xBC. The default
        // group gives perGroup 0, so 0xFC and plain 60.
        if (order <= 10) {
            order = order * 10;
        }
        mBody[19] = (byte) order;
        mBody[19] = (byte) (mBody[19] | direction);
        mActivity.sendToBox(mBody);
    }
}
