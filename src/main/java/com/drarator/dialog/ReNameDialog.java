/*
 * Shows a centred dialog with a title, a message and one text field, and passes the entered text
 * to a callback when confirm is pressed. Settings go into fields through chained setters. initView
 * looks up the views and wires both buttons. initData then copies the fields into those views, so
 * it depends on initView having run first. Empty input is refused with a toast of the message
 * text, and cancel only dismisses.
 */
package com.drarator.dialog;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;

public class ReNameDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleTv;
    private TextView messageTv;
    private EditText nameEdit;
    private String title;
    private String message;
    private String name;
    /**
     * Characters the field accepts. It is applied only when non-empty.
     */
    private String digits;
    private String inPutHint;
    private OnReNameCallback onReNameCallback;


    @Override
    public Object getResId() {
        return R.layout.layout_rename;
    }

    @Override
    public void initData() {
        titleTv.setText(title);
        messageTv.setText(message);
        nameEdit.setText(name);
        nameEdit.setHint(inPutHint);
        // With null or empty digits, the field keeps the key listener the layout gave it.
        if(!TextUtils.isEmpty(digits)){
            nameEdit.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
    }

    @Override
    public void initView() {
        titleTv = findViewById(R.id.rename_title_tv);
        messageTv = findViewById(R.id.rename_message_tv);
        nameEdit = findViewById(R.id.rename_name_edit);
        findViewById(R.id.rename_cancel_btn).setOnClickListener(this);
        findViewById(R.id.rename_confirm_btn).setOnClickListener(this);
    }

    public ReNameDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ReNameDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ReNameDialog setName(String name) {
        this.name = name;
        return this;
    }

    public ReNameDialog setInPutHint(String inPutHint) {
        this.inPutHint = inPutHint;
        return this;
    }

    /**
     * 设置输入框字符规则
     */
    public ReNameDialog setDigits(String digits) {
        this.digits = digits;
        return this;
    }

    public ReNameDialog setOnReNameCallback(OnReNameCallback onReNameCallback) {
        this.onReNameCallback = onReNameCallback;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.rename_cancel_btn:
                dismiss();
                break;
            case R.id.rename_confirm_btn:
                // Only a zero-length field is refused, so whitespace-only text passes. The message
                // text doubles as the toast shown here.
                if (nameEdit.getText().length() < 1) {
                    showToast(message);
                    return;
                }
                // Confirm does not dismiss the dialog. The callback receives the dialog and
                // decides when to close it; a dialog restored without one has none to call.
                if (onReNameCallback != null) onReNameCallback.onReName(this, nameEdit.getText().toString());
                break;
        }
    }

    public interface OnReNameCallback {
        void onReName(ReNameDialog dialog, String name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the callback when the view is destroyed, so the dialog no longer holds the
        // caller's listener. A view built later has no callback until one is set again.
        onReNameCallback = null;
    }

    @Override
    public int getAnimationType() {
        // Pairs with CENTER gravity and full width, so the dialog sits mid-screen across the
        // window.
        return ANIMATION_CENTER;
    }

    @Override
    public int getViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getViewGravity() {
        return Gravity.CENTER;
    }
}
