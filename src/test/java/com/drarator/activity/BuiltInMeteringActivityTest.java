package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.activity.SettingScreens.open;
import static com.drarator.activity.SettingScreens.standIn;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuiltInMeteringActivityTest {

    @Test
    public void readsTheEnvironmentOnceThenTheMeterAndKeepsReadingsMarkedInvalid() {
        DeviceStandIn.Device device = standIn("2111", "AA:BB:CC:DD:E3:01");
        // Environment: period 60, 25.00 ℃, 45.6 %. Meter: 220.00 V, 5.00 A, 12.345 kWh, 1.100 kW, PF 0.950, 50 Hz.
        device.respond(f -> f[2] == 0
                ? frame(0xA3, 0x83, 0x00, 0xFF, 0x00, 0x3C, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x74, 0x77, 0x01, 0xC8)
                : frame(0xA3, 0x83, 0xFF, 0x00, 0x55, 0xF0, 0x01, 0xF4, 0x00, 0x00, 0x30, 0x39, 0x04, 0x4C, 0x03, 0xB6,
                0x13, 0x88));
        ActivityController<BuiltInMeteringActivity> controller = open(BuiltInMeteringActivity.class, device, "12340001", 4000);
        BuiltInMeteringActivity activity = controller.get();

        assertEquals("A3 03 00 FF", head(device.written().get(0), 4));
        for (byte[] f : device.written().subList(1, device.written().size())) {
            assertEquals("A3 03 FF 00", head(f, 4));
        }
        assertEquals("60", text(activity, R.id.builtin_metering_hczq_tv));
        assertEquals("温度：25℃", text(activity, R.id.builtin_metering_wd_tv));
        assertEquals("湿度：45.6%", text(activity, R.id.builtin_metering_sd_tv));
        assertEquals("220.0", text(activity, R.id.builtin_metering_dy_tv));
        assertEquals("5.0", text(activity, R.id.builtin_metering_dl_tv));
        assertEquals("12.345", text(activity, R.id.builtin_metering_dn_tv));
        assertEquals("1.1", text(activity, R.id.builtin_metering_gl_tv));
        assertEquals("0.95", text(activity, R.id.builtin_metering_glys_tv));
        assertEquals("50.0", text(activity, R.id.builtin_metering_pl_tv));

        // 0xFFFF marks voltage, current and power factor invalid: the last good readings stay.
        byte[] invalid = MeteringActivityTest.INVALID.clone();
        invalid[0] = (byte) 0xA3;
        device.reply(invalid);
        Screens.idle();
        assertEquals("220.0", text(activity, R.id.builtin_metering_dy_tv));
        assertEquals("5.0", text(activity, R.id.builtin_metering_dl_tv));
        assertEquals("0.95", text(activity, R.id.builtin_metering_glys_tv));

        // 100000.001 kWh keeps its thousandths.
        device.reply(frame(0xA3, 0x83, 0xFF, 0x00, 0x55, 0xF0, 0x01, 0xF4, 0x05, 0xF5, 0xE1, 0x01));
        Screens.idle();
        assertEquals("100000.001", text(activity, R.id.builtin_metering_dn_tv));

        // A closed screen polls no more.
        SettingScreens.closedSendsNothing(controller, device, 10000);
    }
}
