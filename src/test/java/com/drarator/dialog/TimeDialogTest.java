/*
 * Drives the year, month and day wheels of a TimeDialog of type 0. It checks that a year change
 * resets month and day to 1, and that the day wheel is rebuilt for each month and year, leap years
 * included. Confirm must then hand the chosen date to the listener with a 1-based month.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cncoderx.wheelview.WheelView;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeDialogTest {

    /** The date wheels offer the days of the chosen month, and a new year starts from January 1. */
    @Test
    public void dayWheelFollowsMonthAndLeapYears() throws Exception {
        FragmentActivity activity = (FragmentActivity) StartApp.launch();
        TimeDialog dialog = new TimeDialog();
        dialog.setType(0);
        dialog.show(activity.getSupportFragmentManager(), "");
        // The lambda cannot assign locals, so it writes into this array for the assertions at the
        // end.
        int[] chosen = new int[3];
        dialog.setOnTimeChoiceListener((y, m, d) -> {
            chosen[0] = y;
            chosen[1] = m;
            chosen[2] = d;
        });
        Screens.idle();
        View root = dialog.getView();
        WheelView year = root.findViewById(R.id.time_picker1);
        WheelView month = root.findViewById(R.id.time_picker2);
        WheelView day = root.findViewById(R.id.time_picker3);

        // The year wheel's index is the year minus 2022, so index 2 is 2024.
        year.setCurrentIndex(2024 - 2022);
        assertEquals("1", month.getCurrentItem().toString());
        assertEquals("1", day.getCurrentItem().toString());
        month.setCurrentIndex(1);
        // Index 40 is past any month's length, so the wheel settles on its last day, 29 for
        // February 2024, a leap year.
        day.setCurrentIndex(40);
        assertEquals("29", day.getCurrentItem().toString());
        // 2100 is divisible by 100 but not by 400, so it is not a leap year and February ends on
        // 28.
        year.setCurrentIndex(2100 - 2022);
        month.setCurrentIndex(1);
        day.setCurrentIndex(40);
        assertEquals("28", day.getCurrentItem().toString());
        // Index 3 is April, which ends on 30.
        month.setCurrentIndex(3);
        day.setCurrentIndex(40);
        assertEquals("30", day.getCurrentItem().toString());

        root.findViewById(R.id.time_confirm_btn).performClick();
        // The listener gets the month as a number from 1, so April arrives as 4, not the wheel
        // index 3.
        assertEquals(2100, chosen[0]);
        assertEquals(4, chosen[1]);
        assertEquals(30, chosen[2]);
    }
}
