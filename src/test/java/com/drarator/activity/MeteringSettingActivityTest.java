/*
 * Tests MeteringSettingActivity for an energy module whose replies come from energyModule: it
 * checks the row labels with their remarks, the warn colour on the wireless status, that picking a
 * CT ratio writes its code and updates the row, and that the device-info row starts
 * DeviceInfoSettingActivity.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.clickRow;
import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static com.drarator.activity.SettingScreens.rows;
import static com.drarator.activity.SettingScreens.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeteringSettingActivityTest {

    /**
     * An energy module's answers: readings and ratio (version 0x8011, 1000:5), usage time 1234 h
     * and wireless status 2 (no network).
     */
    static byte[] energyModule(byte[] f) {
        // Only reads, second byte 3, are answered, so the ratio write gets no reply.
        if (f[1] != 3) {
            return null;
        }
        switch (f[0] & 0xFF) {
            case 0xA0:
                return f[2] == (byte) 0xFF ? MeteringActivityTest.READINGS : MeteringActivityTest.ratio(0x8011, 0x14);
            case 0xA1:
                // The last two bytes, 0x04D2 = 1234, fill the usage-time row as 1234小时.
                return frame(0xA1, 0x83, 0xC0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x04, 0xD2);
            case 0xA4:
                // Only the read with 0x80 as fourth byte is answered; status 2 in its last byte
                // shows as 无法组网.
                return f[3] == (byte) 0x80 ? frame(0xA4, 0x83, 0, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2) : null;
            default:
                return null;
        }
    }

    @Test
    public void listsTheModuleRowsWithTheirRepliesAndWritesTheChosenCtRatio() {
        DeviceStandIn.Device device = standIn("8552", "AA:BB:CC:DD:E5:01");
        device.respond(MeteringSettingActivityTest::energyModule);
        MeteringSettingActivity activity = SettingScreens.openSettings(device, "12340001").get();

        assertEquals("能源管理模块设置", Screens.text(activity, R.id.base_title_tv));
        // Rows read as label|remark, with nothing after the bar when a row has no remark; the
        // device ID is the id given to openSettings.
        assertEquals(Arrays.asList("设备信息|", "无线配置|无法组网", "串口设置|", "互感器变比|1000:5",
                "设备ID|12340001", "使用时间|1234小时"), rows(activity));
        TextView status = SettingScreens.row(activity, "无线配置").findViewById(R.id.setting_remarks_tv);
        assertEquals(activity.getColor(R.color.drarator_warn), status.getCurrentTextColor());

        clickRow(activity, "互感器变比");
        SettingScreens.pick(activity, 12);
        // Position 12 writes code 0x3C in the twelfth byte and shows 3000:5, matching the
        // thirteenth entry of MeteringActivityTest's code table; only the first twelve bytes are
        // checked.
        assertEquals("A0 06 00 08 00 00 00 00 00 00 00 3C", head(device.lastWritten(), 12));
        assertTrue(rows(activity).contains("互感器变比|3000:5"));

        clickRow(activity, "设备信息");
        assertEquals(DeviceInfoSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
