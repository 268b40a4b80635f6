/*
 * Plain Dialog that shows a progress layout with an optional message line. create inflates the
 * layout while the constructor runs, when no message is set yet, so the text stays hidden until
 * setMessage fills and reveals it. Touching outside does not cancel the dialog unless
 * setCancelOutside(true) is called.
 */
package com.drarator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.drarator.draggridview.R;

public class LoadingDialog extends Dialog {
    private TextView msgTv;
    private String message;
    private boolean isCancelOutside = false;

    public LoadingDialog(@NonNull Context context) {
        // Uses MyDialogStyle as the default theme.
        this(context, R.style.MyDialogStyle);
        create(context);
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        create(context);
    }

    /**
     * Also stored, so a later call to create shows it.
     */
    public LoadingDialog setMessage(String message) {
        this.message = message;
        if (msgTv != null) {
            msgTv.setText(message);
            msgTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public LoadingDialog setCancelOutside(boolean isCancelOutside) {
        this.isCancelOutside = isCancelOutside;
        setCanceledOnTouchOutside(isCancelOutside);
        return this;
    }

    public void create(Context context) {
        // Inflated with no parent and then set as the whole content view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null);
        msgTv = view.findViewById(R.id.progressbar_text);

        if (!TextUtils.isEmpty(message)) msgTv.setText(message);
        else msgTv.setVisibility(View.GONE);

        setContentView(view);
        setCanceledOnTouchOutside(isCancelOutside);
    }
}
