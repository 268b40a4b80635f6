/*
 * Tests of device screens talking to the device advertised in setUp. SocketActivity polls, shows
 * the parsed reply and writes switch frames. HplcSettingActivity writes one frame that is longer
 * than 20 bytes. A refused connection ends in a timeout dialog whose confirm button connects once
 * the device stops refusing.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static com.drarator.standin.Screens.hex;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A device screen (MyGattDetail) connecting, writing frames and showing the replies. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExchangeTest {

    private DeviceStandIn.Device device;

    @Before
    public void setUp() {
        // A new device for each test, so refusal state and written frames from one test never
        // reach the next.
        device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8610AB", "AA:BB:CC:DD:EE:01");
    }

    @Test
    public void socketPollsShowsTheReadingsAndSwitches() {
        SocketActivity socket = Screens.open(SocketActivity.class, Screens.bean(device, "1234", "8610")).get();
        // After a second the poll frame has been written, and the loading view stays up until a
        // reply arrives.
        Screens.idleFor(1000);
        assertEquals("A0 03 FF 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.lastWritten()));
        assertTrue(socket.findViewById(R.id.base_loading_view).isShown());

        // V 220.00, I 5.00, E 12.345 kWh, P 3.000 kW, PF 1.000
        device.reply(bytes(0xA0, 0x83, 0xFF, 0x00, 0x55, 0xF0, 0x01, 0xF4, 0x00, 0x00, 0x30, 0x39,
                0x0B, 0xB8, 0x03, 0xE8, 0, 0, 0, 0));
        Screens.idle();
        // The reply hides the loading view. Energy 0x3039 is 12345, shown as "12.345", and power
        // 0x0BB8 is 3000, shown as "3.0".
        assertFalse(socket.findViewById(R.id.base_loading_view).isShown());
        assertEquals("电  压(V): 220.0", text(socket, R.id.socket_volt_tv));
        assertEquals("电  流(A): 5.0", text(socket, R.id.socket_current_tv));
        assertEquals("3.0", text(socket, R.id.socket_power_tv));
        assertEquals("12.345", text(socket, R.id.socket_energy_tv));

        Screens.click(socket, R.id.socket_on_btn);
        // The on and off frames differ only in the last byte, 40 against 00.
        assertEquals("A0 06 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 40", hex(device.lastWritten()));
        Screens.click(socket, R.id.socket_off_btn);
        assertEquals("A0 06 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.lastWritten()));
    }

    /** sendToBox takes frames longer than 20 bytes: the HPLC write has 24. */
    @Test
    public void hplcSettingWritesItsTwentyFourByteFrame() {
        // The id "0000120A" comes back as the first four bytes of the frame, 00 00 12 0A. The
        // bytes between the checked start and end are not fixed by the assertion.
        HplcSettingActivity hplc = Screens.open(HplcSettingActivity.class,
                Screens.bean(device, "0000120A", "8811")).get();
        ((EditText) hplc.findViewById(R.id.hplc_cycle_time_edit)).setText("5000");
        ((EditText) hplc.findViewById(R.id.hplc_timeout_edit)).setText("1000");
        ((EditText) hplc.findViewById(R.id.hplc_send_power_edit)).setText("100");

        Screens.click(hplc, R.id.hplc_confirm_btn);
        String frame = hex(device.lastWritten());
        // The hex text is the failure message, so a wrong length shows the whole frame.
        assertEquals(frame, 24, device.lastWritten().length);
        assertTrue(frame, frame.startsWith("00 00 12 0A 00 ")
                && frame.endsWith(" 30 10 10 00 17 06 00 79 00 00 00 64 00 00 01 F4 03 E8"));
    }

    @Test
    public void afterFiveFailedAttemptsTheDialogOffersARetryThatConnects() {
        // Refusing before the screen opens makes every connection attempt fail, so the timeout
        // dialog is already up when open returns.
        device.refuse(true);
        Screens.open(SocketActivity.class, Screens.bean(device, "1234", "8610"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("设备连接超时，请重试", ((TextView) dialog.findViewById(R.id.tips_message_tv)).getText().toString());
        assertFalse(device.isConnected());

        // Refusing is switched off before the confirm button is tapped, so the retry it starts can
        // succeed.
        device.refuse(false);
        dialog.findViewById(R.id.tips_confirm_btn).performClick();
        Screens.idleFor(1000);
        assertTrue(device.isConnected());
        // Only the first 11 characters are compared, the four bytes "A0 03 FF 00" of the poll
        // frame.
        assertEquals("A0 03 FF 00", hex(device.lastWritten()).substring(0, 11));
    }
}
