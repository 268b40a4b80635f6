/*
 * Drives LmSensorActivity for a device advertised as id 12345678, type 8321: it checks the read
 * frame the screen polls with, feeds two replies and checks the light and colour-temperature
 * views, then checks that the title bar's right icon starts HplcSettingActivity with the same
 * bean. The steps run in order: open the screen, stop advertising, idle 500 ms so the first poll
 * goes out, then reply.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LmSensorActivityTest {

    @Test
    public void pollsByIdShowsLuxAndColourTemperatureAndOpensHplcSettings() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:12345678:8321", "AA:BB:CC:09:07:01");
        DeviceBean bean = Screens.bean(device, "12345678", "8321");
        bean.setName("客厅");
        ActivityController<LmSensorActivity> screen = Screens.open(LmSensorActivity.class, bean);
        LmSensorActivity a = screen.get();
        device.stopAdvertising();
        Screens.idleFor(500);
        String read = Shown.last(device);
        // Each byte takes three characters in the hex text, so the first 14 characters are the
        // first five bytes and substring(18) starts at the seventh byte; the sixth byte is left
        // unchecked.
        assertEquals("12 34 56 78 00", read.substring(0, 14));
        assertEquals("30 06 06 00 58 03 00 0F", read.substring(18));

        // 12345 hundredths of lux, 4000 K
        device.reply(bytes(0x12, 0x34, 0x56, 0x78, 0, 1, 0x30, 0x0E, 0x0E, 0, 0x58, 0x83, 0x00, 0x0F,
                0, 0, 0x30, 0x39, 0, 0, 0x0F, 0xA0));
        // 0x3039 is 12345 hundredths, 123.45 lux, shown as 123; 0x0FA0 is 4000, shown with the 色温
        // prefix.
        Screens.idle();
        assertEquals("123", Screens.text(a, R.id.probe_light_tv));
        assertEquals("色温：4000K", Screens.text(a, R.id.probe_temp_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.probe_temp_tv).getVisibility());
        device.reply(bytes(0x12, 0x34, 0x56, 0x78, 0, 1, 0x30, 0x0E, 0x0E, 0, 0x58, 0x83, 0x00, 0x0F,
                0, 0, 0, 99, 0, 0, 0, 0));
        // 99 hundredths (0.99 lux) shows as 0, so the fraction is dropped, not rounded; a colour
        // temperature of 0 hides its view with GONE.
        Screens.idle();
        assertEquals("0", Screens.text(a, R.id.probe_light_tv));
        assertEquals(View.GONE, a.findViewById(R.id.probe_temp_tv).getVisibility());

        Screens.click(a, R.id.base_right_iv);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HplcSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12345678", ((DeviceBean) next.getParcelableExtra("intent_key_bluetoothdevice")).getId());
        SettingScreens.closedSendsNothing(screen, device, 6000);
    }
}
