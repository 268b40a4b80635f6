package com.drarator.utils.statusbarutils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * @ClassName StatusBarCompat
 * @description: 状态栏颜色
 */
public class StatusBarCompat {

    /**
     * Sets the status bar colour. lightStatusBar true adds dark status bar icons; false leaves
     * the icon flags as they are, so a flag the caller set before stays.
     */
    public static void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (lightStatusBar) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
