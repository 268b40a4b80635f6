/*
 * A single test opens DeviceInfoSettingActivity from the MeteringSettingActivity list. The
 * device's respond handler answers A2 frames and passes every other frame to
 * MeteringSettingActivityTest.energyModule. It checks that the name and remarks are read into the
 * fields and that confirming writes both back, name first. It also checks the toast and that the
 * activity finishes, and that the database name follows both the read and the write.
 */
package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;
import com.drarator.utils.ChineseHAXutil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoSettingActivityTest {

    @Test
    public void readsNameAndRemarksWritesBothBackAndKeepsTheNameInTheDatabase() {
        ChineseHAXutil hax = ChineseHAXutil.getInstance();
        DeviceStandIn.Device device = SettingScreens.standIn("8552", "AA:BB:CC:DD:E7:01");
        device.respond(f -> {
            if (f[0] != (byte) 0xA2) {
                return MeteringSettingActivityTest.energyModule(f);
            }
            // A read, f[1] == 3, gets a 0x83 reply and a write gets 0x86, with bytes 2 and 3
            // echoed. A read with f[2] == -1, that is 0xFF, returns the name; any other read
            // returns the remarks.
            byte[] reply = frame(0xA2, f[1] == 3 ? 0x83 : 0x86, f[2], f[3]);
            if (f[1] == 3) {
                // The 16 bytes from StringtoHAX with length 8 fill reply bytes 4 to 19.
                System.arraycopy(hax.StringtoHAX(f[2] == -1 ? "一号表" : "配电房", 8), 0, reply, 4, 16);
            }
            return reply;
        });
        // The bean is saved first so that the name read from the device can later be checked
        // against the database row.
        DBHelper.getInstance().replaceDevice(Screens.bean(device, "12340001", "8552"));
        ActivityController<MeteringSettingActivity> settings = SettingScreens.openSettings(device, "12340001");
        SettingScreens.clickRow(settings.get(), "设备信息");
        DeviceInfoSettingActivity activity = SettingScreens.follow(settings, DeviceInfoSettingActivity.class).get();

        assertEquals("设备信息设置", Screens.text(activity, R.id.base_title_tv));
        assertEquals("一号表", Screens.text(activity, R.id.device_info_name_edit));
        assertEquals("配电房", Screens.text(activity, R.id.device_info_remarks_edit));
        assertEquals("一号表", DBHelper.getInstance().getDeviceByMac(device.mac).getName());

        ((EditText) activity.findViewById(R.id.device_info_name_edit)).setText("二号表");
        Screens.click(activity, R.id.device_info_confirm_btn);
        List<byte[]> written = device.written();
        // The last two frames are the name write, selector FF 00, and then the remarks write, 00
        // FF. The remarks are written again unchanged.
        assertEquals("A2 06 FF 00 " + hex(hax.StringtoHAX("二号表", 8)), hex(written.get(written.size() - 2)));
        assertEquals("A2 06 00 FF " + hex(hax.StringtoHAX("配电房", 8)), hex(written.get(written.size() - 1)));
        assertEquals("保存设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("二号表", DBHelper.getInstance().getDeviceByMac(device.mac).getName());
    }
}
