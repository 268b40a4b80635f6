/*
 * Hosts a QR-code scanning fragment and turns a decoded string into broadcasts and an activity
 * result. The fragment reports through analyzeCallback, which sorts a non-empty result into share
 * codes, 12-character codes and everything else before the activity closes. The icon button
 * toggles the flashlight, and the cancel button closes the screen without a result.
 */
package com.drarator.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarator.base.BaseActivity;
import com.drarator.draggridview.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.vise.log.ViseLog;

public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    private CaptureFragment captureFragment;
    private ImageView openLightIv;
    private boolean openLight = false;

    @Override
    protected void init() {

        //初始化arguments
        captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_capture);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_root_fl, captureFragment).commit();

        openLightIv = findViewById(R.id.image_light);
        openLightIv.setOnClickListener(this);
        findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the title bar is hidden again after the screen returns from the
        // background.
        setTitleBarVisible(false);
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            ViseLog.d("result: " + result);
            Intent resultIntent = new Intent();
            // An empty result finishes without setResult, so the caller receives the default
            // RESULT_CANCELED.
            if (TextUtils.isEmpty(result)) {
                showToast("Scan failed!");
            } else {
                // Share codes contain "HYYH01" and '|'-separated fields, and only the second field
                // is broadcast; without one nothing is.
                if (result.contains("HYYH01")) {
                    String[] strings = result.split("\\|");
                    if (strings.length > 1) {
                        Intent shareIntent = new Intent("action_share_result");
                        shareIntent.putExtra("share_string", strings[1]);
                        sendBroadcast(shareIntent);
                    }
                } else if (result.length() != 12) {
                    Intent intent = new Intent("action_scaing_result");
                    intent.putExtra("draggridview", result);
                    sendBroadcast(intent);
                }
                resultIntent.putExtra("intent_key_scan_result", result);
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            // A failure only shows a toast and leaves the activity open.
            showToast("Scan failed!");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_light:
                // The icon shows the state being switched to: the on image when the light is
                // turned on, the off image when it is turned off.
                if (openLight) {
                    openLightIv.setImageResource(R.drawable.image_flash_off);
                } else {
                    openLightIv.setImageResource(R.drawable.image_flash_on);
                }
                openLight = !openLight;
                CodeUtils.isLightEnable(openLight);
                break;
            case R.id.btn_cancel_scan:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }
}
