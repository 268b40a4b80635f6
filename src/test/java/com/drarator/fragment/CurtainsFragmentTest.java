/*
 * Tests the curtains page, third in the ControlerActivity view pager, against a DeviceStandIn
 * device, reusing the frame, dialog and touch helpers of ControlerAllFragmentTest. Open, stop and
 * close each write one frame carrying the chosen loop and group, first the default whole group and
 * then lamp group 3 picked in ChoiceLoopDialog. Releasing the seek bar sends its position and sets
 * the length of the curtain image's animation.
 */
package com.drarator.fragment;

import static com.drarator.fragment.ControlerAllFragmentTest.frame;
import static com.drarator.fragment.ControlerAllFragmentTest.release;
import static com.drarator.fragment.ControlerAllFragmentTest.shown;
import static com.drarator.fragment.ControlerAllFragmentTest.tapRow;
import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.drarator.activity.ControlerActivity;
import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurtainsFragmentTest {

    @Test
    public void curtainsOpenStopCloseAndGoToAGearForTheChosenLoop() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8710", "AA:BB:CC:DD:EE:05");
        ControlerActivity activity = Screens.open(ControlerActivity.class, Screens.bean(device, "1234", "8710")).get();
        ((ViewPager) activity.findViewById(R.id.match_viewpager)).setCurrentItem(2);
        Screens.idle();
        assertEquals("全回路，全组", Screens.text(activity, R.id.curtains_fragment_loop_tv));

        Screens.click(activity, R.id.curtains_fragment_open_tv);
        // For 0xF8 the group bits are 0, so byte 18 stays FC and byte 19 has no top bit; 102 is
        // the open code.
        assertEquals(frame(0xC0, 0xF8, 0xFC, 102), hex(device.lastWritten()));
        // Open moves the bar to 10, its top, as a release at half giving 5 shows, and runs the
        // curtain animation for 10 s.
        assertEquals(10000, activity.findViewById(R.id.curtains_fragment_fg_iv).getAnimation().getDuration());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.curtains_fragment_seekbar)).getProgress());

        // All loops, lamp group 3: 0xFB; group bits 1-2 go to byte 18, bit 0 to the top of byte 19.
        Screens.click(activity, R.id.curtains_fragment_loop_tv);
        View loops = shown(activity, ChoiceLoopDialog.class).getView();
        tapRow(loops, R.id.choice_loop_lampgroup_lampgroup_rv, 3);
        loops.findViewById(R.id.choice_loop_lampgroup_save_btn).performClick();
        Screens.idle();
        assertEquals("全回路,3组", Screens.text(activity, R.id.curtains_fragment_loop_tv));
        Screens.click(activity, R.id.curtains_fragment_suspend_tv);
        // For 0xFB, group bits 1-2 are 01, turning FC into FD, and bit 0 is 1, adding 0x80 to the
        // stop code 104.
        assertEquals(frame(0xC0, 0xFB, 0xFD, 0x80 | 104), hex(device.lastWritten()));
        Screens.click(activity, R.id.curtains_fragment_close_tv);
        assertEquals(frame(0xC0, 0xFB, 0xFD, 0x80 | 103), hex(device.lastWritten()));

        View page = activity.findViewById(R.id.curtains_fragment_seekbar).getRootView();
        release(page, R.id.curtains_fragment_seekbar, 0.5f);
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.curtains_fragment_seekbar)).getProgress());
        // The gear goes out as progress times ten, 5 to 50, with the same group top bit. The
        // animation lasts 1000 ms per step, 5 giving 5000 ms.
        assertEquals(frame(0xC0, 0xFB, 0xFD, 0x80 | 50), hex(device.lastWritten()));
        assertEquals(5000, activity.findViewById(R.id.curtains_fragment_fg_iv).getAnimation().getDuration());
    }
}
