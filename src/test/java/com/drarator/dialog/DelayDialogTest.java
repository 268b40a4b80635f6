/*
 * Starts and then stops a countdown in the delay dialog, changes the hour picker, and lets two
 * minutes of clock time pass. The test then checks that nothing has reset the picker. The
 * callbacks do nothing, so only the dialog's own pickers are observed.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cncoderx.wheelview.WheelView;
import com.drarator.draggridview.R;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayDialogTest {

    /** A stopped countdown stays stopped: the next choice is not reset when its time would have run out. */
    @Test
    public void stoppedCountdownLeavesTheNextChoiceAlone() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DelayDialog dialog = new DelayDialog();
        dialog.setLoop(0xF8);
        dialog.setScene(0);
        dialog.setOnDelayCallback(new DelayDialog.OnDelayCallback() {
            @Override
            public void startDelay(long seconds, int scene) {
            }

            @Override
            public void stopDelay() {
            }
        });
        dialog.show(host.getSupportFragmentManager(), "");
        Screens.idle();
        View root = dialog.getView();
        WheelView hours = root.findViewById(R.id.delay_hour_picker);
        WheelView minutes = root.findViewById(R.id.delay_min_picker);
        View button = root.findViewById(R.id.delay_confirm_btn);

        minutes.setCurrentIndex(1);
        // The first click starts the countdown for the chosen minutes, and the second stops it
        // before any time passes.
        button.performClick();
        button.performClick();
        hours.setCurrentIndex(2);
        // Two minutes pass the point where the stopped countdown would have ended, so a timer
        // still pending would have fired by now.
        Screens.idleFor(120_000);
        assertEquals(2, hours.getCurrentIndex());
    }
}
