/*
 * Checks that a TipsDialog built with R.style.AppTheme resolves attributes from that theme rather
 * than from a default dialog theme.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;

import com.drarator.draggridview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    /** A theme given to the dialog is the one it wears. */
    @Test
    public void takesTheThemeGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TypedValue floating = new TypedValue();
        // With resolveRefs true, the boolean windowIsFloating lands in floating.data as an int. It
        // is 0 for false, where a floating dialog theme would give non-zero.
        new TipsDialog(activity, R.style.AppTheme).getContext().getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true);
        assertEquals(0, floating.data);
    }
}
