/*
 * Checks Metering3PhaseActivity against a three-phase module that answers each written frame from
 * three fixed replies: an 0xA0 frame gets ENVIRONMENT, an 0xA1 frame with 0xFF as its third byte
 * gets ENERGY, and any other gets VOLTS_AMPS. The test checks the order of the written frame
 * heads, then each total with its three phases, then that the settings icon hands the version read
 * from ENVIRONMENT on to MeteringSettingActivity.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.activity.SettingScreens.open;
import static com.drarator.activity.SettingScreens.standIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Metering3PhaseActivityTest {

    /** Version 0x8021, 25.0 ℃, 45.6 %. */
    static final byte[] ENVIRONMENT = frame(0xA0, 0x83, 0x00, 0xFF, 0, 0, 0x80, 0x21, 0, 0, 0, 0, 0, 0, 0, 0,
            0x74, 0x77, 0x01, 0xC8);
    /** PF C 1.000; energies A 0x10000, B 10000, C 5000 (ten-thousandths); CT multiplier 2. */
    static final byte[] ENERGY = frame(0xA1, 0x83, 0xFF, 0x00, 0x03, 0xE8, 0x00, 0x01, 0x00, 0x00,
            0x00, 0x00, 0x27, 0x10, 0x00, 0x00, 0x13, 0x88, 0x00, 0x02);
    /** V 220/221/219; I 5/2/1 before the multiplier; PF A 0.900, B 0.800. */
    static final byte[] VOLTS_AMPS = frame(0xA1, 0x83, 0x00, 0xFF, 0x55, 0xF0, 0x56, 0x54, 0x55, 0x8C,
            0xC3, 0x50, 0x4E, 0x20, 0x27, 0x10, 0x03, 0x84, 0x03, 0x20);

    @Test
    public void pollsThePhasesAndShowsEachPhaseWithItsTotals() {
        DeviceStandIn.Device device = standIn("8553", "AA:BB:CC:DD:E2:01");
        device.respond(f -> f[0] == (byte) 0xA0 ? ENVIRONMENT : f[2] == (byte) 0xFF ? ENERGY : VOLTS_AMPS);
        ActivityController<Metering3PhaseActivity> screen = open(Metering3PhaseActivity.class, device, "12340001", 6000);
        Metering3PhaseActivity activity = screen.get();

        StringBuilder heads = new StringBuilder();
        for (byte[] f : device.written()) {
            heads.append(head(f, 4)).append(',');
        }
        // Polls cycle through environment, energy, then voltage and current, so the five frames
        // are one full cycle and the start of the next.
        assertEquals("A0 03 00 FF,A1 03 FF 00,A1 03 00 FF,A0 03 00 FF,A1 03 FF 00,", heads.toString());
        // Temperature 0x7477 is 29815 hundredths of a kelvin, 298.15 K, shown as 25.0℃; humidity
        // 0x01C8 is 456 tenths, 45.6%.
        assertEquals("三相能源管理模块 温度：25.0℃ 湿度：45.6%",
                texts(activity, R.id.base_title_tv, R.id.metering3_temperature_tv, R.id.metering3_humidity_tv));
        assertEquals("220.00 A：220.00 B：221.00 C：219.00", texts(activity, R.id.metering3_volt_tv,
                R.id.metering3_volt_a_tv, R.id.metering3_volt_b_tv, R.id.metering3_volt_c_tv));
        // Currents 50000, 20000 and 10000 ten-thousandths are 5, 2 and 1 A, doubled by the CT
        // multiplier to 10, 4 and 2, which sum to the 16.00 total.
        assertEquals("16.00 A：10.00 B：4.00 C：2.00", texts(activity, R.id.metering3_electric_current_tv,
                R.id.metering3_electric_current_a_tv, R.id.metering3_electric_current_b_tv,
                R.id.metering3_electric_current_c_tv));
        // The 0.900 total matches the mean of 0.900, 0.800 and 1.000.
        assertEquals("0.900 A：0.900 B：0.800 C：1.000", texts(activity, R.id.metering3_power_factor_tv,
                R.id.metering3_power_factor_a_tv, R.id.metering3_power_factor_b_tv, R.id.metering3_power_factor_c_tv));
        // Energies are doubled too: 0x10000 is 65536, 6.5536, doubled to 13.1072 and shown as
        // 13.107; B 1.0 and C 0.5 give 2.000 and 1.000, summing to 16.107.
        assertEquals("16.107 A：13.107 B：2.000 C：1.000", texts(activity, R.id.metering3_energy_energy_tv,
                R.id.metering3_energy_energy_a_tv, R.id.metering3_energy_energy_b_tv, R.id.metering3_energy_energy_c_tv));
        // Each phase power matches voltage times doubled current times power factor, e.g. A 220 ×
        // 10 × 0.9 = 1980 and B 221 × 4 × 0.8 = 707.2, and the total is their sum, 3125.20.
        assertEquals("3125.20 A：1980.00 B：707.20 C：438.00", texts(activity, R.id.metering3_power_tv,
                R.id.metering3_power_a_tv, R.id.metering3_power_b_tv, R.id.metering3_power_c_tv));

        Screens.click(activity, R.id.base_right_iv);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeteringSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0x8021, next.getIntExtra("intent_key_version", 0));
        SettingScreens.closedSendsNothing(screen, device, 9000);
    }

    /**
     * Joins the views' texts with single spaces so one assertion covers a total and its phases in
     * order.
     */
    private static String texts(Metering3PhaseActivity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? " " : "").append(Screens.text(activity, id));
        }
        return texts.toString();
    }
}
