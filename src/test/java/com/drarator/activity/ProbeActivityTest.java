/*
 * Tests ProbeActivity, which alternates two reads: the 00 FF read returns version, fault flag,
 * light, temperature and humidity, and the FF 00 read returns crowd density. The first test also
 * toggles the location report and checks the version reaches ProbeSettingActivity; the second
 * shows that 0xFF markers hide readings and that version 0x9014 with no fault shows neither the
 * error row nor the location row.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeActivityTest {

    private DeviceStandIn.Device device;

    private ProbeActivity open(String mac) {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1A2B:8261", mac);
        ProbeActivity activity = Screens.open(ProbeActivity.class, Screens.bean(device, "1A2B", "8261")).get();
        Screens.idleFor(250);
        return activity;
    }

    @Test
    public void showsReadingsSwitchesLocationReportOffAndOpensSettings() {
        ProbeActivity a = open("AA:BB:CC:09:01:01");
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A0 03 00 FF"));

        // version 9015, fault, 300 lux, 298.15 K, 45.5 %
        device.reply(bytes(0xA0, 0x83, 0x00, 0xFF, 0, 0, 0x90, 0x15, 0, 1, 0, 0, 0, 0, 0x01, 0x2C, 0x74, 0x77, 0x01, 0xC7));
        Screens.idle();
        // 0x012C = 300 lux; 0x7477 = 29815 hundredths of a kelvin gives 25℃, without a decimal
        // here; 0x01C7 = 455 tenths gives 45.5%; the 1 in the tenth byte shows the fault row.
        assertEquals("300", text(a, R.id.probe_light_tv));
        assertEquals("温度：25℃", text(a, R.id.probe_temp_tv));
        assertEquals("湿度：45.5%", text(a, R.id.probe_humidity_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.probe_device_error_ll).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.probe_location_ll).getVisibility());
        CompoundButton location = a.findViewById(R.id.probe_location_btn);
        assertTrue(location.isChecked());

        Screens.idleFor(3000);
        // Three seconds on, the next poll is the FF 00 read, and its 0x2D = 45 shows as 45%.
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A0 03 FF 00"));
        device.reply(bytes(0xA0, 0x83, 0xFF, 0x00, 0x00, 0x2D));
        Screens.idle();
        assertEquals("人流密度：45%", text(a, R.id.probe_crowd_density_tv));

        Screens.click(a, R.id.probe_location_ll);
        // Clicking the row unchecks the switch, and within three seconds a write starting A0 06 00
        // 01 followed by the id 1A2B goes out; clicking the button itself checks it again.
        assertFalse(location.isChecked());
        Screens.idleFor(3000);
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A0 06 00 01 1A 2B"));
        Screens.click(a, R.id.probe_location_btn);
        assertTrue(location.isChecked());

        Screens.click(a, R.id.base_right_iv);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProbeSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0x9015, next.getIntExtra("intent_key_version", 0));
    }

    @Test
    public void missingReadingsAreHiddenAndOldFirmwareHasNoLocationRow() {
        ProbeActivity a = open("AA:BB:CC:09:01:02");
        device.reply(bytes(0xA0, 0x83, 0x00, 0xFF, 0, 0, 0x90, 0x14, 0, 0, 0, 0, 0, 0, 0, 5, 0xFF, 0xFF, 0xFF, 0xFF));
        device.reply(bytes(0xA0, 0x83, 0xFF, 0x00, 0x00, 0xFF));
        Screens.idle();
        assertEquals("5", text(a, R.id.probe_light_tv));
        // Light 0x0005 still shows, while the 0xFFFF temperature and humidity and the 0xFF density
        // are hidden with INVISIBLE, keeping their space.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.probe_temp_tv).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.probe_humidity_tv).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.probe_crowd_density_tv).getVisibility());
        // A fault byte of 0 hides the error row with GONE.
        assertEquals(View.GONE, a.findViewById(R.id.probe_device_error_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.probe_location_ll).getVisibility());
    }
}
