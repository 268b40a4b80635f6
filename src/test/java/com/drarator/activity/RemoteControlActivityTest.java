/*
 * Tests the remote-control screen. It checks the empty 0xA0 query it polls with, the slower
 * polling once the device has answered, the activation frame written on tap, the binding hint
 * dialog, and that polling stops once the screen is closed.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {

    @Test
    public void pollsSlowerOnceAnsweredActivatesAndShowsTheHint() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1A2B:8261", "AA:BB:CC:09:03:01");
        ActivityController<RemoteControlActivity> screen = Screens.open(RemoteControlActivity.class, Screens.bean(device, "1A2B", "8261"));
        RemoteControlActivity a = screen.get();
        Screens.idleFor(300);
        // The first poll has gone out within 300 ms of opening.
        assertEquals("A0 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", Shown.last(device));
        device.reply(bytes(0xA0, 0x83, 0x00, 0x00));
        Screens.idleFor(400);
        // Counted 400 ms after the reply; no frame follows for the next 2.5 s, but one does within
        // the 0.6 s after that.
        int sent = device.written().size();
        Screens.idleFor(2500);
        assertEquals(sent, device.written().size());
        Screens.idleFor(600);
        assertEquals(sent + 1, device.written().size());

        Screens.click(a, R.id.remote_control_activation_tv);
        // Tapping activate writes an A5 command frame.
        assertEquals("A5 06 00 01 00 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00", Shown.last(device));

        Screens.click(a, R.id.remote_control_hint_tv);
        Dialog tips = ShadowDialog.getLatestDialog();
        // The hint opens as a dialog whose message starts with the binding steps.
        assertTrue(tips.isShowing());
        assertTrue(((TextView) tips.findViewById(R.id.tips_message_tv)).getText().toString().startsWith("绑定方式:先按“激活”按钮"));
        assertEquals("确定", ((TextView) tips.findViewById(R.id.tips_confirm_btn)).getText().toString());

        // a closed screen stops polling
        SettingScreens.closedSendsNothing(screen, device, 6000);
    }
}
