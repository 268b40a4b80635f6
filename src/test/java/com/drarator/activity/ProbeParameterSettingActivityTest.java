/*
 * Tests ProbeParameterSettingActivity: it polls one 00 18 read until a reply comes, then stops;
 * the light and person levels are picked on a wheel and written back in a frame that keeps the
 * other reply bytes, and the acknowledgement finishes the screen.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeParameterSettingActivityTest {

    @Test
    public void readsLevelsStopsPollingAndWritesTheEditedLevelsBack() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1A2B:8261", "AA:BB:CC:09:05:01");
        ProbeParameterSettingActivity a = Screens.open(ProbeParameterSettingActivity.class,
                Screens.bean(device, "1A2B", "8261")).get();
        Screens.idleFor(1000);
        assertEquals("A0 03 00 18 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", Shown.last(device));
        // light level 2, person 17 (infrared on, radar 1), area 0x0A
        device.reply(bytes(0xA0, 0x83, 0x00, 0x18, 0, 0, 0, 0, 0, 0, 2, 0x33, 17, 0x0A, 0, 0, 0, 0, 0, 0));
        Screens.idle();
        // The eleventh byte holds the light level and the thirteenth the person value; 0x33 and
        // the area byte 0x0A are carried into the write unchanged.
        assertEquals("20~50LUX", Screens.text(a, R.id.probe_parameter_light_tv));
        assertEquals("红外启用，雷达1级", Screens.text(a, R.id.probe_parameter_person_tv));
        int sent = device.written().size();
        Screens.idleFor(3000);
        // No frame goes out in the three seconds after the reply, so polling has stopped.
        assertEquals(sent, device.written().size());

        Screens.click(a, R.id.probe_parameter_light_tv);
        Shown.pick(a, R.id.radio_pick_wheelview, 4, R.id.save_btn);
        assertEquals("100~200LUX", Screens.text(a, R.id.probe_parameter_light_tv));
        Screens.click(a, R.id.probe_parameter_person_tv);
        Shown.pick(a, R.id.radio_pick_wheelview, 3, R.id.save_btn);
        assertEquals("红外关闭，雷达3级", Screens.text(a, R.id.probe_parameter_person_tv));
        Screens.click(a, R.id.probe_parameter_confirm_btn);
        // Wheel position 4 is written as 04 for 100~200LUX, and position 3 as 03 for 红外关闭，雷达3级,
        // where the read's 17 showed 红外启用，雷达1级.
        assertEquals("A0 06 00 18 00 00 00 00 00 00 04 33 03 0A 00 00 00 00 00 00", Shown.last(device));
        device.reply(bytes(0xA0, 0x86, 0x00, 0x18));
        Screens.idle();
        assertTrue(a.isFinishing());
    }
}
