/*
 * Shows a fixed shop web page in a WebView with JavaScript enabled, and handles the page's
 * requests to go full screen. The WebChromeClient passes each full-screen view to showCustomView,
 * which wraps it in a FrameLayout placed on the activity's decor view. hideCustomView takes it off
 * again. customView and customViewCallback hold the single active full-screen view between those
 * two calls. isFullScreen, canGoBack, goBack and loadUrl are public members for the host.
 */
package com.drarator.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.drarator.base.BaseFragment;
import com.drarator.draggridview.R;
import com.vise.log.ViseLog;

public class MallFragment extends BaseFragment {

    public WebView mWebView;

    private View customView;

    private FrameLayout fullscreenContainer;

    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * True from showCustomView until hideCustomView.
     */
    public boolean isFullScreen = false;


    @Override
    protected int getLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    protected void init() {
        setTitle("企业商城");
        mWebView = findViewById(R.id.webview);
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebView.loadUrl("http://www.shop.example/product.aspx");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //进入全屏的时候
                ViseLog.d("进入全屏");
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                //退出全屏的时候
                ViseLog.d("退出全屏");
                hideCustomView();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mWebView.clearCache(true);
        // A fullscreen view is taken off the window, and the WebView goes with its view.
        hideCustomView();
        mWebView.destroy();
    }

    public void loadUrl() {
        // Reloads the start page. It does nothing before init has created the WebView.
        if (mWebView != null) {
            mWebView.loadUrl("http://www.shop.example/product.aspx");
        }
    }

    public boolean canGoBack() {
        // canGoBack and goBack use mWebView directly, so init must have run first.
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one full-screen view is allowed at a time. A second request is declined at once by
        // reporting it as hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        isFullScreen = true;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The decor view is cast to FrameLayout, and the container covers the whole window with
        // MATCH_PARENT.
        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new FrameLayout(getActivity());
        fullscreenContainer.addView(view, params);
        decorView.addView(fullscreenContainer, params);
        customView = view;
        customViewCallback = callback;

    }

    public void hideCustomView() {
        // With no full-screen view there is nothing to undo, so the call from onDestroyView does
        // nothing outside full screen.
        if (customView == null) {
            return;
        }
        isFullScreen = false;

        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        mWebView.setVisibility(View.VISIBLE);
        // The callback is told last, after the container is removed and the references are
        // cleared.
        customViewCallback.onCustomViewHidden();
    }


}
