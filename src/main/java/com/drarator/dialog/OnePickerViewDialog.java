/*
 * Shows a wheel picker anchored at the bottom over a string array, starting at a given index, and
 * reports the chosen index through one of two listeners. Settings go into fields through the
 * constructors or chained setters. initView reads those fields once, so setter calls after it has
 * run do not change what is shown. The left button reports to the save listener and dismisses. The
 * right button appears only when it has text, and it reports to the second listener.
 */
package com.drarator.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;

public class OnePickerViewDialog extends BaseDialogFragment {

    private Button mLeftBtn;
    private String mLeftBtnTxt;
    private Button mRightBtn;
    private String mRightBtnTxt;
    private String title;
    private String[] data;
    private int position;
    private OnSaveClickListener onSaveClickListener;
    private OnRightBtnClickListener onRightBtnClickListener;

    /**
     * A no-argument constructor lets the fragment be recreated by the system. Such an instance has
     * no data or listener until the setters supply them.
     */
    public OnePickerViewDialog() {
    }

    public OnePickerViewDialog(String title, String[] data, int position, OnSaveClickListener onSaveClickListener) {
        this.title = title;
        this.data = data;
        this.position = position;
        this.onSaveClickListener = onSaveClickListener;
    }

    /**
     * Leaves the save listener unset. The left button's handler calls it directly, so
     * setOnSaveClickListener must be called before the dialog is shown.
     */
    public OnePickerViewDialog(String title, String[] data, int position) {
        this.title = title;
        this.data = data;
        this.position = position;
    }

    @Override
    public Object getResId() {
        return R.layout.layout_onepicker;
    }

    @Override
    public void initView() {
        TextView titleTv = findViewById(R.id.pully_title);
        // A null or empty title hides the title view instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        WheelView wheelView = findViewById(R.id.radio_pick_wheelview);
        wheelView.setEntries(data);
        // position is a zero-based index into data, so 2 preselects the third entry. The buttons
        // report the wheel's live index, not this field.
        wheelView.setCurrentIndex(position);

        mLeftBtn = findViewById(R.id.save_btn);
        mRightBtn = findViewById(R.id.save_btn2);
        // Without custom text, the left button keeps the label from the layout.
        if (!TextUtils.isEmpty(mLeftBtnTxt)) {
            mLeftBtn.setText(mLeftBtnTxt);
        }
        mLeftBtn.setOnClickListener(v -> {
            // Reads the wheel at tap time, so the index reflects any scrolling done since the
            // dialog opened.
            onSaveClickListener.onSave(wheelView.getCurrentIndex());
            dismiss();
        });
        // The right button is optional: with no text it stays hidden and gets no handler. A
        // right-button listener is therefore needed only when setRightBtnTxt was given a non-empty
        // string.
        if (TextUtils.isEmpty(mRightBtnTxt)) {
            mRightBtn.setVisibility(View.GONE);
        } else {
            mRightBtn.setText(mRightBtnTxt);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setOnClickListener(v -> {
                onRightBtnClickListener.rightBtnClick(wheelView.getCurrentIndex());
                dismiss();
            });
        }
    }

    public OnePickerViewDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public OnePickerViewDialog setData(String[] data) {
        this.data = data;
        return this;
    }

    public OnePickerViewDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    public OnePickerViewDialog setLeftBtnTxt(String text) {
        this.mLeftBtnTxt = text;
        return this;
    }

    public OnePickerViewDialog setRightBtnTxt(String text) {
        this.mRightBtnTxt = text;
        return this;
    }


    public OnePickerViewDialog setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
        return this;
    }

    public OnePickerViewDialog setOnRightBtnClickListener(OnRightBtnClickListener onRightBtnClickListener) {
        this.onRightBtnClickListener = onRightBtnClickListener;
        return this;
    }

    @Override
    public void initData() {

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
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Receives the zero-based index into data of the entry shown when the left button was tapped.
     */
    public interface OnSaveClickListener {
        void onSave(int index);
    }


    public interface OnRightBtnClickListener {
        void rightBtnClick(int index);
    }
}
