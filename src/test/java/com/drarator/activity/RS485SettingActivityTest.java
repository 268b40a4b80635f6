/*
 * Tests the serial-port settings screen. It checks how address, data format and baud are read from
 * a 0xA4 reply, how the address is range-checked before anything is written, which frame the
 * confirm button writes, and that a closed screen stops querying. respond answers each query on
 * its own, while reply injects one frame by hand.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.activity.SettingScreens.open;
import static com.drarator.activity.SettingScreens.standIn;
import static com.drarator.standin.Screens.click;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RS485SettingActivityTest {

    @Test
    public void showsAddressFormatAndBaudAndWritesTheChangedSettings() {
        DeviceStandIn.Device device = standIn("8552", "AA:BB:CC:DD:E8:01");
        // The lambda answers frames whose second byte is 3 and returns null for all others.
        device.respond(f -> f[1] == 3 ? frame(0xA4, 0x83, 0x03, 0x00, 0x00, 0x05, 0x01, 0x03) : null);
        RS485SettingActivity activity = open(RS485SettingActivity.class, device, "12340001", 1000).get();

        assertEquals("串口设置", text(activity, R.id.base_title_tv));
        // In the reply, byte 5 (0x05) shows as address 5, format index 1 as 8E1 and baud index 3
        // as 9600.
        assertEquals("5", text(activity, R.id.r485setting_address_edit));
        assertEquals("8E1（偶校验）", text(activity, R.id.r485setting_data_format_tv));
        assertEquals("9600", text(activity, R.id.r485setting_baud_rate_tv));

        click(activity, R.id.r485setting_baud_rate_tv);
        // Wheel index 4 gives 19200, and the same index is written as the frame's last byte.
        SettingScreens.pick(activity, 4);
        assertEquals("19200", text(activity, R.id.r485setting_baud_rate_tv));
        ((EditText) activity.findViewById(R.id.r485setting_address_edit)).setText("200");
        click(activity, R.id.r485setting_confirm_btn);
        // The address 200 goes out as 0xC8, followed by format index 01 kept from the reply and
        // the newly picked baud index 04.
        assertEquals("A4 06 03 00 00 C8 01 04", head(device.lastWritten(), 8));

        // The acknowledgement, with 0x86 in byte 1, is what shows the toast and finishes the
        // screen.
        device.reply(frame(0xA4, 0x86, 0x03, 0x00));
        Screens.idle();
        assertEquals("设置保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressMustBeOneTo246AndUnknownIndexesAreReported() {
        DeviceStandIn.Device device = standIn("8552", "AA:BB:CC:DD:E8:02");
        RS485SettingActivity activity = open(RS485SettingActivity.class, device, "12340002", 0).get();
        // An unknown format index is reported with its value in the toast, and the baud check
        // below works the same way.
        device.reply(frame(0xA4, 0x83, 0x03, 0x00, 0x00, 0x05, 0x09, 0x00));
        Screens.idle();
        assertEquals("串口数据格式 错误 9", ShadowToast.getTextOfLatestToast());
        device.reply(frame(0xA4, 0x83, 0x03, 0x00, 0x00, 0x05, 0x00, 0x08));
        Screens.idle();
        assertEquals("波特率 错误 8", ShadowToast.getTextOfLatestToast());

        EditText address = activity.findViewById(R.id.r485setting_address_edit);
        // Counts the frames sent so far; each refused input below must leave this count unchanged.
        int sent = device.written().size();
        // The refused inputs are empty, too long, 0 and 247; the bounds 1 and 246 below are
        // accepted and written as 01 and F6.
        String[][] refused = {{"", "请输入地址"}, {"99999999999", "输入超出范围"}, {"0", "输入超出范围"}, {"247", "输入超出范围"}};
        for (String[] entry : refused) {
            address.setText(entry[0]);
            click(activity, R.id.r485setting_confirm_btn);
            // The input itself serves as the failure message, so a failing case names the value
            // that slipped through.
            assertEquals(entry[0], entry[1], ShadowToast.getTextOfLatestToast());
            assertEquals(entry[0], sent, device.written().size());
        }
        address.setText("1");
        click(activity, R.id.r485setting_confirm_btn);
        assertEquals("A4 06 03 00 00 01", head(device.lastWritten(), 6));
        address.setText("246");
        click(activity, R.id.r485setting_confirm_btn);
        assertEquals("A4 06 03 00 00 F6", head(device.lastWritten(), 6));
    }

    @Test
    public void aClosedScreenStopsAskingADeviceThatNeverAnswers() {
        DeviceStandIn.Device device = standIn("8552", "AA:BB:CC:DD:E8:03");
        ActivityController<RS485SettingActivity> screen = open(RS485SettingActivity.class, device, "12340003", 1000);
        // The device here is never made to answer, so the check runs with the screen still
        // polling.
        SettingScreens.closedSendsNothing(screen, device, 1000);
    }
}
