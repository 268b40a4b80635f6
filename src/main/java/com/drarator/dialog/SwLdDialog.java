/*
 * Shows two seek bars in a full-width dialog anchored to the bottom of the window. The bars start
 * at the values stored by setSw and setLd, and both positions go to a listener when the confirm
 * button is pressed.
 */
package com.drarator.dialog;

import android.view.Gravity;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;

public class SwLdDialog extends BaseDialogFragment{

    private SeekBar mLdSb, mSwSb;
    /**
     * These are starting positions only and initView reads them once, so calling the setters after
     * the bars exist does not move them.
     */
    private int ld, sw;
    private OnSwLdChangeListener onSwLdChangeListener;

    @Override
    public Object getResId() {
        return R.layout.dialog_sw_ld;
    }

    @Override
    public void initView() {
        mLdSb = findViewById(R.id.sw_ld_seekBar1);
        mSwSb = findViewById(R.id.sw_ld_seekBar2);

        mLdSb.setProgress(ld);
        mSwSb.setProgress(sw);

        // The dialog is dismissed before the listener is called, and the call is skipped when no
        // listener is set; the listener receives the sw bar first and the ld bar second.
        findViewById(R.id.sw_ld_confirm_btn).setOnClickListener(v -> {
            dismiss();
            if(onSwLdChangeListener == null) return;
            onSwLdChangeListener.onSwLdChange(mSwSb.getProgress(), mLdSb.getProgress());
        });
    }

    @Override
    public void initData() {

    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public void setLd(int ld) {
        this.ld = ld;
    }

    public void setOnSwLdChangeListener(OnSwLdChangeListener onSwLdChangeListener) {
        this.onSwLdChangeListener = onSwLdChangeListener;
    }

    @Override
    public int getAnimationType() {
        return ANIMATION_BOTTOM;
    }

    @Override
    public int getViewGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getViewHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getViewWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public interface OnSwLdChangeListener{
        void onSwLdChange(int sw, int ld);
    }
}
