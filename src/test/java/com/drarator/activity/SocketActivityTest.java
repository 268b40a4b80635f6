package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.open;
import static com.drarator.activity.SettingScreens.row;
import static com.drarator.activity.SettingScreens.rows;
import static com.drarator.activity.SettingScreens.standIn;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SocketActivityTest {

    @Test
    public void titleIconOpensTheSocketSettingsWithTheRowsOfItsTypeAndVersion() {
        DeviceStandIn.Device device = standIn("8610", "AA:BB:CC:DD:E4:01");
        // Version 0x8A10; wireless status 3 (module fault).
        device.respond(f -> f[0] == (byte) 0xA4 && f[1] == 3 ? frame(0xA4, 0x83, 0, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 3) : f[0] == (byte) 0xA0 && f[1] == 3 && f[3] == (byte) 0xFF
                ? MeteringActivityTest.ratio(0x8A10, 0) : MeteringSettingActivityTest.energyModule(f));
        MeteringSettingActivity settings = SettingScreens.openSettings(device, "86100001").get();

        assertEquals("智能插座设置", text(settings, R.id.base_title_tv));
        assertEquals(Arrays.asList("设备信息|", "无线配置|模块异常", "设备ID|86100001"), rows(settings));
        TextView status = row(settings, "无线配置").findViewById(R.id.setting_remarks_tv);
        assertEquals(settings.getColor(R.color.drarator_err), status.getCurrentTextColor());
    }

    @Test
    public void invalidMarkerKeepsTheLastVoltageCurrentAndPowerFactor() {
        DeviceStandIn.Device device = standIn("8610", "AA:BB:CC:DD:E4:02");
        SocketActivity activity = open(SocketActivity.class, device, "86100002", 0).get();
        device.reply(MeteringActivityTest.READINGS);
        device.reply(MeteringActivityTest.INVALID);
        Screens.idle();

        assertEquals("电  压(V): 220.0", text(activity, R.id.socket_volt_tv));
        assertEquals("电  流(A): 5.0", text(activity, R.id.socket_current_tv));
        assertEquals("功率因数: 0.95", text(activity, R.id.socket_power_factor_tv));
        assertEquals("0.000", text(activity, R.id.socket_energy_tv));
        device.reply(frame(0xA0, 0x83, 0xFF, 0x00, 0, 0, 0, 0, 0x01, 0x23, 0x45, 0x67));
        Screens.idle();
        assertEquals("19088.743", text(activity, R.id.socket_energy_tv));
    }
}
