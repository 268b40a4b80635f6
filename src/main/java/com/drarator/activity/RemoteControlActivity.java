/*
 * Runs the remote-control binding screen for one device. A loop on `mHandler` keeps sending the
 * same query frame, every 300 ms until the first 0xa0 answer and every 3 s after that. The
 * activation control writes a 0xa5 frame through the same `mBody` buffer, and the hint control
 * shows the binding steps in a dialog.
 */
package com.drarator.activity;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.drarator.dialog.TipsDialog;
import com.drarator.draggridview.R;

import java.util.Arrays;

public class RemoteControlActivity extends MyGattDetail implements View.OnClickListener {

    private LinearLayout mRemoteControlLl;
    /**
     * Starts at 0 and becomes 1 on the first 0xa0 answer; it never goes back.
     */
    private int state;
    private byte[] mBody = new byte[20];
    private Handler mHandler = new Handler();
    // Queries the device quickly until it first answers, then slowly
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == 0) {
                mHandler.postDelayed(this, 300);
            } else {
                mHandler.postDelayed(this, 3000);
            }
            if (isOnPause()) {
                return;
            }
            // The poll zero-fills the buffer and sets only bytes 0 and 1, so after any poll the
            // bytes past index 5 stay zero.
            Arrays.fill(mBody, (byte) 0);
            mBody[0] = (byte) 0xa0;
            mBody[1] = 3;
            mBody[2] = 0;
            mBody[3] = 0;
            sendToBox(mBody);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_control;
    }

    @Override
    protected void init() {
        super.init();
        setTitle("绑定遙控器");
        mRemoteControlLl = findViewById(R.id.remote_control_list_ll);
        findViewById(R.id.remote_control_activation_tv).setOnClickListener(this);
        findViewById(R.id.remote_control_hint_tv).setOnClickListener(this);
        mHandler.post(mRunnable);
    }

    @Override
    protected void onResponse(byte[] body) {
        if (body[0] == (byte) 0xa0) {
            state = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_control_activation_tv:
                // No zero-fill here: bytes 0 to 5 are overwritten, and the rest keep whatever the
                // last poll left in the buffer.
                mBody[0] = (byte) 0xa5;
                mBody[1] = 6;
                mBody[2] = 0;
                mBody[3] = 1;
                mBody[4] = 0;
                mBody[5] = 1;
                sendToBox(mBody);
                break;
            case R.id.remote_control_hint_tv:
                new TipsDialog(this).setMessage("绑定方式:先按“激活”按钮，再短按无线开关或遥控器左上角按键，感应器“嘀嘀”二声后，表示绑定成功。解绑方式：与绑定方式相同！")
                        .setConfirmName("确定").show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll loop so it does not outlive the screen.
        mHandler.removeCallbacks(mRunnable);
    }
}
