/*
 * Checks the progress dialog a launched screen opens, and the theme a LoadingDialog takes from its
 * constructor.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;

import com.drarator.base.BaseActivity;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    /** The progress dialog closes on a touch outside it, as its screen asks, and wears the theme it is given. */
    @Test
    public void progressDialogClosesOnAnOutsideTouchAndTakesTheThemeGiven() throws Exception {
        BaseActivity activity = (BaseActivity) StartApp.launch();
        activity.showProgressDialog();
        // The latest dialog is the one showProgressDialog has just opened.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());

        TypedValue floating = new TypedValue();
        // AppTheme resolves windowIsFloating to false (data 0), so the dialog's context wears the
        // theme passed in and not a floating dialog theme.
        new LoadingDialog(activity, R.style.AppTheme).getContext().getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true);
        assertEquals(0, floating.data);
    }
}
