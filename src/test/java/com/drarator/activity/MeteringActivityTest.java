/*
 * Tests MeteringActivity, the single-phase reading screen, with frames built by
 * SettingScreens.frame. The first test lets the device answer polls itself and checks each value
 * view and the settings hand-off; the second feeds replies by hand to show that 0xFFFF fields keep
 * the last shown value while other fields still update, and that each CT ratio code shows its
 * ratio.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.activity.SettingScreens.open;
import static com.drarator.activity.SettingScreens.standIn;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeteringActivityTest {

    /** V 220.00, I 5.00, E 12.345 kWh, P 1.100 kW, PF 0.950. */
    static final byte[] READINGS = frame(0xA0, 0x83, 0xFF, 0x00, 0x55, 0xF0, 0x01, 0xF4, 0x00, 0x00, 0x30, 0x39,
            0x04, 0x4C, 0x03, 0xB6);
    /** V, I and PF 0xFFFF (invalid), the rest 0. */
    static final byte[] INVALID = frame(0xA0, 0x83, 0xFF, 0x00, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, 0xFF, 0xFF);

    /**
     * Builds the answer to the 00 FF read: the version goes big-endian into the seventh and eighth
     * bytes and the ratio code into the twelfth, so 0x8011 becomes 0x80, 0x11.
     */
    static byte[] ratio(int version, int code) {
        return frame(0xA0, 0x83, 0x00, 0xFF, 0, 0, version >> 8, version & 0xFF, 0, 0, 0, code);
    }

    @Test
    public void pollsReadingsAndRatioShowsThemAndOpensTheSettingsWithTheVersion() {
        DeviceStandIn.Device device = standIn("8552", "AA:BB:CC:DD:E1:01");
        // Frames with 0xFF as third byte get READINGS; the rest get version 0x8011 and code 0x14,
        // which the second test's table shows as 1000:5.
        device.respond(f -> f[2] == (byte) 0xFF ? READINGS : ratio(0x8011, 0x14));
        MeteringActivity activity = open(MeteringActivity.class, device, "12340001", 2500).get();

        List<String> heads = new ArrayList<>();
        for (byte[] f : device.written()) {
            heads.add(head(f, 4));
        }
        // Only the presence of both polls is checked, not their order or count; the list itself is
        // the failure message.
        assertTrue(heads.toString(), heads.contains("A0 03 FF 00") && heads.contains("A0 03 00 FF"));
        assertEquals("能源数据", text(activity, R.id.base_title_tv));
        // From READINGS: 0x55F0 = 22000 gives 220.0, 0x01F4 = 500 gives 5.0, 0x3039 = 12345 gives
        // 12.345, 0x044C = 1100 gives 1.1 and 0x03B6 = 950 gives 0.95.
        assertEquals("电  压(V): 220.0", text(activity, R.id.energy_volt_tv));
        assertEquals("电  流(A): 5.0", text(activity, R.id.energy_current_tv));
        assertEquals("功率因数: 0.95", text(activity, R.id.energy_power_factor_tv));
        assertEquals("1.1", text(activity, R.id.energy_power_tv));
        assertEquals("12.345", text(activity, R.id.energy_energy_tv));
        assertEquals("互感器变比: 1000:5", text(activity, R.id.energy_stall_tv));

        Screens.click(activity, R.id.base_right_iv);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeteringSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0x8011, next.getIntExtra("intent_key_version", 0));
    }

    @Test
    public void invalidMarkerKeepsTheLastReadingAndEachCtCodeShowsItsRatio() {
        DeviceStandIn.Device device = standIn("8552", "AA:BB:CC:DD:E1:02");
        // A wait of 0 leaves every reply to be fed by hand below.
        MeteringActivity activity = open(MeteringActivity.class, device, "12340002", 0).get();
        device.reply(READINGS);
        device.reply(INVALID);
        Screens.idle();
        assertEquals("电  压(V): 220.0", text(activity, R.id.energy_volt_tv));
        assertEquals("电  流(A): 5.0", text(activity, R.id.energy_current_tv));
        assertEquals("功率因数: 0.95", text(activity, R.id.energy_power_factor_tv));
        // Power is 0 in INVALID rather than a marker, so of the checked values only it changes, to
        // 0.0.
        assertEquals("0.0", text(activity, R.id.energy_power_tv));
        device.reply(frame(0xA0, 0x83, 0xFF, 0x00, 0, 0, 0, 0, 0x01, 0x23, 0x45, 0x67));
        Screens.idle();
        // 0x01234567 is 19088743 thousandths, shown as 19088.743.
        assertEquals("19088.743", text(activity, R.id.energy_energy_tv));

        // Each listed code times 50 gives the primary current, e.g. 0x14 = 20 gives 1000:5 and
        // 0x3C = 60 gives 3000:5; 0x00 and 0x03 both show 无.
        int[] codes = {0x00, 0x01, 0x02, 0x04, 0x06, 0x08, 0x0A, 0x0C, 0x10, 0x14, 0x1E, 0x28, 0x3C, 0x03};
        String[] ratios = {"无", "50:5", "100:5", "200:5", "300:5", "400:5", "500:5", "600:5", "800:5", "1000:5",
                "1500:5", "2000:5", "3000:5", "无"};
        for (int i = 0; i < codes.length; i++) {
            device.reply(ratio(0x8011, codes[i]));
            Screens.idle();
            assertEquals("互感器变比: " + ratios[i], text(activity, R.id.energy_stall_tv));
        }
    }
}
