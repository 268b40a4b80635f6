/*
 * Full-width dialog anchored at the bottom that edits two integers, an interval time and an answer
 * time. Callers set both values and a callback through the chainable setters before showing it.
 * initView copies the values into the two edit fields, and the save button checks them and reports
 * them through OnReplycallback before dismissing.
 */
package com.drarator.bean;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;

/**
 * 应答时间设置Dialog
 */

public class ReplyTimeDialog extends BaseDialogFragment {
    private int intervalTime;
    private int answerTime;
    private OnReplycallback onReplycallback;

    @Override
    public Object getResId() {
        return R.layout.layout_reply_time;
    }

    @Override
    public void initView() {
        EditText intervalEt = findViewById(R.id.reply_time_interval_edit);
        intervalEt.setText(String.valueOf(intervalTime));
        EditText answerEt = findViewById(R.id.reply_time_answer_edit);
        answerEt.setText(String.valueOf(answerTime));
        View saveBtn = findViewById(R.id.reply_time_save_btn);
        // Checks run in order: interval empty, answer empty, answer above 200, interval above 50;
        // the first failure shows a prompt and leaves the dialog open.
        saveBtn.setOnClickListener(v -> {
            if(intervalEt.getText().length()<1) {
                showToast("请输入间隔回码时间");
            } else if(answerEt.getText().length()<1) {
                showToast("请输入应答基础时间");
            } else {
                // The fields are overwritten before the range checks, so a rejected value such as
                // an interval of 60 stays in intervalTime and is what getIntervalTime returns.
                intervalTime = Integer.valueOf(intervalEt.getText().toString());
                answerTime = Integer.valueOf(answerEt.getText().toString());
                if(answerTime>200) {
                    showToast("应答基础时间输入超出范围");
                } else if(intervalTime>50) {
                    showToast("间隔回码时间输入超出范围");
                } else {
                    if(null!=onReplycallback) {
                        onReplycallback.callback(intervalTime,answerTime);
                    }
                    // Dismissed only after every check passes, whether or not a callback is set.
                    dismiss();
                }
            }
        });
    }

    @Override
    public int getViewGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getViewWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getViewHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void initData() {

    }

    public int getIntervalTime() {
        return intervalTime;
    }

    /**
     * Returns this so calls can chain, e.g. new
     * ReplyTimeDialog().setIntervalTime(5).setAnswerTime(100).
     */
    public ReplyTimeDialog setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public ReplyTimeDialog setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
        return this;
    }

    public ReplyTimeDialog setOnReplycallback(OnReplycallback onReplycallback) {
        this.onReplycallback = onReplycallback;
        return this;
    }

    @Override
    public int getAnimationType() {
        return ANIMATION_BOTTOM;
    }

    public interface OnReplycallback {
        void callback(int intervalTime,int answerTime);
    }
}
