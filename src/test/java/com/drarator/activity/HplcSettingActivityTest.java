/*
 * Exercises HplcSettingActivity against an advertised device. openAndRead opens the screen for a
 * stored bean, stops advertising, waits, feeds one read reply and idles, leaving the device and
 * the screen controller in fields for the tests to use. The first test checks the read request,
 * the displayed values and the network-code warning. It then edits the NID through a four-wheel
 * picker and the reply time through a two-field dialog, and checks the write frame, the success
 * toast, that the screen finishes and that it sends nothing once closed. The second test walks
 * each field's refused values and the reply-time dialog's checks, with nothing written until every
 * value is in range.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HplcSettingActivityTest {

    /**
     * Assigned by openAndRead; the tests read it for written frames and use it to send replies.
     */
    private DeviceStandIn.Device device;
    private ActivityController<HplcSettingActivity> screen;

    /** Opens the screen for device 1234560A and answers its read: NID 12AB, power 133, answer 3, interval 5. */
    private HplcSettingActivity openAndRead(String mac) {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1234560A:8321", mac);
        DeviceBean bean = Screens.bean(device, "1234560A", "8321");
        bean.setName("客厅");
        screen = Screens.open(HplcSettingActivity.class, bean);
        HplcSettingActivity a = screen.get();
        device.stopAdvertising();
        // Half a second gives the screen time to send its read; the reply is then fed and idled
        // through so the fields are filled before return.
        Screens.idleFor(500);
        device.reply(bytes(0x12, 0x34, 0x56, 0x0A, 0, 1, 0x30, 0x12, 0x12, 0, 0x17, 0x83, 0x00, 0xFF,
                0x12, 0xAB, 0, 0, 0, 0, 0, 0x85, 3, 5, 0x01, 0xF4, 0x03, 0xE8, 0, 2));
        Screens.idle();
        return a;
    }

    /**
     * Returns the newest toast text, which is null when no toast has been shown since the last
     * reset.
     */
    private static String set(HplcSettingActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        Screens.click(a, R.id.hplc_confirm_btn);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void readsSettingsEditsNidAndReplyTimeAndWritesThem() {
        HplcSettingActivity a = openAndRead("AA:BB:CC:09:08:01");
        // The byte after the first five is skipped by the two substrings, so its value does not
        // affect this check.
        String read = Shown.frames(device).get(0);
        assertEquals("12 34 56 0A 00", read.substring(0, 14));
        assertEquals("30 06 06 00 17 03 00 FF", read.substring(18));
        assertEquals("12AB", Screens.text(a, R.id.hplc_nid_tv));
        assertEquals("133", Screens.text(a, R.id.hplc_send_power_edit));
        // Reply time is shown as interval × 100 + answer × 10: interval 5 and answer 3 give 500 +
        // 30 = 530.
        assertEquals("530", Screens.text(a, R.id.hplc_answer_time_tv));
        assertEquals("5000", Screens.text(a, R.id.hplc_cycle_time_edit));
        assertEquals("1000", Screens.text(a, R.id.hplc_timeout_edit));
        assertEquals(View.VISIBLE, a.findViewById(R.id.hplc_warning_tv).getVisibility());
        assertEquals("无法组网，请排查网络播码是否一致！", Screens.text(a, R.id.hplc_warning_tv));

        Screens.click(a, R.id.hplc_nid_tv);
        View pid = Shown.dialog(a);
        int[] wheels = {R.id.pid_pickerview, R.id.pid_pickerview1, R.id.pid_pickerview2, R.id.pid_pickerview3};
        // Wheel indexes 3, 4, 10 and 11 select one hex digit per wheel, giving 34AB.
        for (int i = 0; i < 4; i++) {
            ((WheelView) pid.findViewById(wheels[i])).setCurrentIndex(new int[]{3, 4, 10, 11}[i]);
        }
        Shown.tap(pid, R.id.save_button_zigbee);
        assertEquals("34AB", Screens.text(a, R.id.hplc_nid_tv));

        Screens.click(a, R.id.hplc_answer_time_tv);
        View reply = Shown.dialog(a);
        assertEquals("5", ((TextView) reply.findViewById(R.id.reply_time_interval_edit)).getText().toString());
        ((EditText) reply.findViewById(R.id.reply_time_interval_edit)).setText("4");
        ((EditText) reply.findViewById(R.id.reply_time_answer_edit)).setText("7");
        Shown.tap(reply, R.id.reply_time_save_btn);
        // Interval 4 and answer 7 give 400 + 70 = 470.
        assertEquals("470", Screens.text(a, R.id.hplc_answer_time_tv));

        Screens.click(a, R.id.hplc_confirm_btn);
        String write = Shown.last(device);
        assertEquals("12 34 56 0A 00", write.substring(0, 14));
        // The write carries the read values, with the edited NID and reply-time fields in place of
        // the old ones.
        assertEquals("30 10 10 00 17 06 00 79 34 AB 00 85 07 04 01 F4 03 E8", write.substring(18));
        // This acknowledgement is what lets the screen show success and finish.
        device.reply(bytes(0x12, 0x34, 0x56, 0x0A, 0, 2, 0x30, 0x06, 0x06, 0, 0x17, 0xA6, 0x00, 0x78));
        Screens.idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Once the screen is closed, the device must receive no further frames over the long wait.
        SettingScreens.closedSendsNothing(screen, device, 15000);
    }

    @Test
    public void confirmChecksCycleTimeoutAndPowerRangesAndReplyTimeDialogChecksItsFields() {
        HplcSettingActivity a = openAndRead("AA:BB:CC:09:08:02");
        // Frames are counted before any confirm; every refused value must leave this count
        // unchanged.
        int sent = device.written().size();
        // Each row holds one field's refused values, and edges holds the value the field is left
        // at. Cycle time accepts 0 but refuses 4999, and power accepts 95 but refuses 94 and 138.
        String[][] bad = {{"", "4999", "600001"}, {"", "2001"}, {"", "94", "138"}};
        String[] edges = {"0", "2000", "95"};
        int[] fields = {R.id.hplc_cycle_time_edit, R.id.hplc_timeout_edit, R.id.hplc_send_power_edit};
        String[] toasts = {"请输入正确设备周期回码时间", "请输入正确设备超时时间", "请输入正确发射功率"};
        for (int f = 0; f < 3; f++) {
            for (String value : bad[f]) {
                ShadowToast.reset();
                // The value doubles as the failure message, so a failing case names itself.
                assertEquals(value, toasts[f], set(a, fields[f], value));
            }
            ((EditText) a.findViewById(fields[f])).setText(edges[f]);
        }
        assertEquals(sent, device.written().size());
        Screens.click(a, R.id.hplc_confirm_btn);
        // With the edge values in place, the tail shows cycle time 0 as 00 00, timeout 2000 as 07
        // D0 and power 95 as 5F.
        assertTrue(Shown.last(device), Shown.last(device).endsWith("00 79 12 AB 00 5F 03 05 00 00 07 D0"));

        Screens.click(a, R.id.hplc_answer_time_tv);
        View reply = Shown.dialog(a);
        // The interval is checked before the answer, and 50 and 200 are the largest values
        // accepted: 51 and 201 are refused.
        String[][] entries = {{"", "7", "请输入间隔回码时间"}, {"50", "", "请输入应答基础时间"},
                {"50", "201", "应答基础时间输入超出范围"}, {"51", "200", "间隔回码时间输入超出范围"}};
        for (String[] entry : entries) {
            ((EditText) reply.findViewById(R.id.reply_time_interval_edit)).setText(entry[0]);
            ((EditText) reply.findViewById(R.id.reply_time_answer_edit)).setText(entry[1]);
            Shown.tap(reply, R.id.reply_time_save_btn);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // Refused saves leave the shown value at 530; the final save of 50 and 200 gives 5000 +
        // 2000 = 7000.
        assertEquals("530", Screens.text(a, R.id.hplc_answer_time_tv));
        ((EditText) reply.findViewById(R.id.reply_time_interval_edit)).setText("50");
        Shown.tap(reply, R.id.reply_time_save_btn);
        assertEquals("7000", Screens.text(a, R.id.hplc_answer_time_tv));
    }
}
