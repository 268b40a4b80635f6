/*
 * Shows one of four fixed web pages, chosen by an intent extra that also sets the title, in a
 * WebView with JavaScript and wide-viewport layout on. Fullscreen video requests from the page go
 * through the chrome client into showCustomView, which lays the video view over the window's decor
 * view, and hideCustomView takes it off again. The back icon and back key walk the page history
 * before finishing, and while fullscreen any key press first leaves fullscreen.
 */
package com.drarator.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.drarator.base.BaseActivity;
import com.drarator.draggridview.R;
import com.vise.log.ViseLog;

/**
 * WebView
 */
public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    protected void init() {
        // Missing or unknown types fall to the default branch, leaving the URL and title empty.
        int type = getIntent().getIntExtra("intent_key_common_type", 0);
        String url = "";
        String title = "";
        switch (type) {
            default:
                break;

            case 1://常见问题
                title = getString(R.string.problem);
                url = "http://www.vendor.example/page1000037";
                break;

            case 2://关于我们
                title = getString(R.string.our_company);
                url = "http://www.vendor.example";
                break;

            case 3://低功耗
                title = getString(R.string.low_info);
                url = "http://www.vendor.example/page1000047";
                break;

            case 4://使用说明
                title = "使用说明";
                url = "http://docs.vendor.example/dshow.aspx?s=appdocument";
                break;
        }
        setTitle(title);

        mWebView = findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.requestFocusFromTouch();
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSetting.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        webSetting.setJavaScriptEnabled(true); // 设置js可用
        webSetting.setAllowFileAccess(true); // 设置访问文件
        webSetting.setBuiltInZoomControls(true);//开启放大
        webSetting.setSupportZoom(false);//不支持缩放
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //加载需要显示的网页
        mWebView.loadUrl(url);
        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient());
        // Routes the page's fullscreen enter and exit requests to the two methods below.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                ViseLog.d("进入全屏");
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                ViseLog.d("退出全屏");
                hideCustomView();
            }
        });

        // Goes back in web history while there is one, otherwise closes the screen.
        getBackIv().setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
    }

    /**
     * customView is non-null only while a fullscreen view is on screen; the other three fields
     * belong to that same view.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean isFullScreen = false; //是否全屏
    private FrameLayout fullscreenContainer;
    private View customView;

    /**
     * A second request while one view is shown is refused by ending it at once. Otherwise the view
     * is wrapped in a full-size FrameLayout added to the decor view, which is cast to FrameLayout.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        isFullScreen = true;
        customViewCallback = callback;
        ViewGroup.LayoutParams fullscreenContainerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FrameLayout(WebViewActivity.this);
        fullscreenContainer.addView(view, fullscreenContainerParams);
        decor.addView(fullscreenContainer, fullscreenContainerParams);
        customView = view;
    }

    /**
     * 隐藏视频全屏
     */
    public void hideCustomView() {
        // Does nothing when no view is shown, so the chrome client and the back key can both call
        // this.
        if (customView == null) {
            return;
        }
        isFullScreen = false;
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        mWebView.setVisibility(View.VISIBLE);
        // Tells the WebView that fullscreen has ended.
        customViewCallback.onCustomViewHidden();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key while fullscreen only exits fullscreen and reports the event as not handled.
        if (isFullScreen) {
            hideCustomView();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
