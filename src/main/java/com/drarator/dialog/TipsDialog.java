/*
 * Builds a full-screen modal prompt from the layout_tips layout that cannot be closed by touching
 * outside it. It has an optional title, a message, a confirm button with a caller-chosen label and
 * a cancel button. The setters store text and return the dialog for chaining, and show() then
 * pushes that text into the views. Either button dismisses the dialog, but only confirm reaches
 * the listener.
 */
package com.drarator.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarator.draggridview.R;

/**
 * 自定义提示框
 */
public class TipsDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private String title, message, confirmName;
    private OnTipsDialogConfirmClickListener onTipsDialogConfirmClickListener;

    public TipsDialog(Context context) {
        this(context, R.style.MyDialogStyle);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public void initView(Context context) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.layout_tips, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // mView keeps the inflated view so show() can look up its children each time it runs.
        mView = view;
        Window window = this.getWindow();
        WindowManager.LayoutParams windowMp = window.getAttributes();
        // Width and height are both MATCH_PARENT so the window covers the whole screen.
        windowMp.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowMp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowMp);
    }

    /**
     * Overloads Dialog's setTitle instead of calling it, so the text only appears through the
     * title view in show().
     */
    public TipsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipsDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipsDialog setConfirmName(String confirmName) {
        this.confirmName = confirmName;
        return this;
    }

    public TipsDialog setOnTipsDialogConfirmClickListener(OnTipsDialogConfirmClickListener onTipsDialogConfirmClickListener) {
        this.onTipsDialogConfirmClickListener = onTipsDialogConfirmClickListener;
        return this;
    }

    public void removeOnTipsDialogConfirmClickListener() {
        this.onTipsDialogConfirmClickListener = null;
    }

    @Override
    public void show() {
        super.show();

        TextView titleTV = mView.findViewById(R.id.tips_title_tv);
        TextView messageTV = mView.findViewById(R.id.tips_message_tv);
        Button confirmBtn = mView.findViewById(R.id.tips_confirm_btn);
        View cancelBtn = mView.findViewById(R.id.tips_cancel_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // A null or empty title hides the title view; any other title makes it visible again,
        // which matters when one instance is shown more than once.
        if(TextUtils.isEmpty(this.title)){
            titleTV.setVisibility(View.GONE);
        }else {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(this.title);
        }

        messageTV.setText(this.message);
        confirmBtn.setText(this.confirmName);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first for both buttons; the listener runs only for the confirm button
        // and only when one is set.
        this.dismiss();
        if(v.getId() == R.id.tips_confirm_btn){
            if(onTipsDialogConfirmClickListener == null) return;
            onTipsDialogConfirmClickListener.onConfirmClick();
        }
    }

    public interface OnTipsDialogConfirmClickListener{
        void onConfirmClick();
    }
}
