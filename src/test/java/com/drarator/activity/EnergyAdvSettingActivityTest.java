/*
 * A single test of EnergyAdvSettingActivity, opened straight from an intent. The respond handler
 * answers only reads, f[1] == 3: selector FF returns energy 0x3039 and any other selector returns
 * the ratio byte 0x08. The test checks the energy and ratio shown and that a reply pushed later
 * updates the energy. It writes a newly picked ratio, checks that clearing energy waits for the
 * dialog's confirm, and checks that the acknowledgement finishes the screen.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.standin.Screens.click;
import static com.drarator.standin.Screens.text;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnergyAdvSettingActivityTest {

    @Test
    public void showsEnergyAndRatioWritesTheRatioAndClearsEnergyOnlyAfterConfirming() {
        DeviceStandIn.Device device = SettingScreens.standIn("8552", "AA:BB:CC:DD:E6:01");
        // Returning null gives no reply, so writes stay unanswered until the test replies itself.
        device.respond(f -> f[1] != 3 ? null : f[2] == (byte) 0xFF
                ? frame(0xA0, 0x83, 0xFF, 0x00, 0, 0, 0, 0, 0x00, 0x00, 0x30, 0x39)
                : frame(0xA0, 0x83, 0x00, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0x08));
        // Nothing in the app opens this screen; it starts from an intent with the device.
        EnergyAdvSettingActivity activity = SettingScreens.open(EnergyAdvSettingActivity.class, device, "12340001", 2500).get();

        assertEquals("能源管理模块高级设置", text(activity, R.id.base_title_tv));
        // Energy 0x3039 is 12345, shown with three decimals as 12.345, and ratio byte 0x08 is
        // shown as 400:5.
        assertEquals("12.345kW.h", text(activity, R.id.energy_adv_setting_energy_tv));
        assertEquals("400:5", text(activity, R.id.energy_adv_setting_stall_tv));
        // A later reply is still shown: 0x01234567 is 19088743, giving 19088.743.
        device.reply(frame(0xA0, 0x83, 0xFF, 0x00, 0, 0, 0, 0, 0x01, 0x23, 0x45, 0x67));
        Screens.idle();
        assertEquals("19088.743kW.h", text(activity, R.id.energy_adv_setting_energy_tv));

        click(activity, R.id.energy_adv_setting_stall_tv);
        // Wheel index 12 shows 3000:5, and confirming writes it as 3C in byte 11.
        SettingScreens.pick(activity, 12);
        assertEquals("3000:5", text(activity, R.id.energy_adv_setting_stall_tv));
        click(activity, R.id.energy_adv_setting_confirm_tv);
        assertEquals("A0 06 00 08 00 00 00 00 00 00 00 3C", head(device.lastWritten(), 12));

        click(activity, R.id.energy_adv_setting_energy_ll);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("数据清零后不可恢复，请谨慎操作！", ((TextView) tips.findViewById(R.id.tips_message_tv)).getText().toString());
        // Opening the dialog alone sends nothing, so the last frame is still the ratio write.
        assertEquals("A0 06 00 08", head(device.lastWritten(), 4));
        tips.findViewById(R.id.tips_confirm_btn).performClick();
        Screens.idle();
        assertEquals("A0 06 0C 00 00 00 00 00 FE FE AA BB", head(device.lastWritten(), 12));

        // The 0x86 acknowledgement for selector 0C 00 closes the screen.
        device.reply(frame(0xA0, 0x86, 0x0C, 0x00));
        Screens.idle();
        assertTrue(activity.isFinishing());
    }
}
