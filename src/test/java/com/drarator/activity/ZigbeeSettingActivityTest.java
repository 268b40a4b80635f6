package com.drarator.activity;

import static com.drarator.activity.SettingScreens.dialog;
import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.standin.Screens.click;
import static com.drarator.standin.Screens.hex;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import com.cncoderx.wheelview.WheelView;
import com.drarator.bean.ReplyTimeDialog;
import com.drarator.dialog.PIDdialog;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZigbeeSettingActivityTest {

    /**
     * Set by open; each test reads the frames written to it and feeds it replies.
     */
    private DeviceStandIn.Device device;

    /** PID 1A2B, short address 129, power 10, answer 5, interval 2, cycle 600 (x10), timeout 1000, this status. */
    private static byte[] settings(int status) {
        // The cycle bytes 0x02 0x58 hold 600, which the screen shows as 6000; the timeout bytes
        // 0x03 0xE8 hold 1000.
        return frame(0xA4, 0x83, 0x00, 0xFF, 0x1A, 0x2B, 0, 0, 0, 0x81, 0, 0x0A, 0x05, 0x02, 0x02, 0x58, 0x03, 0xE8, 0,
                status);
    }

    private ZigbeeSettingActivity open(String mac) {
        device = SettingScreens.standIn("8552", mac);
        // Frames whose second byte is 3 are answered with the settings at status 2, and any other
        // frame gets null from the responder.
        device.respond(f -> f[1] == 3 ? settings(2) : null);
        // The id ends in "03": three reply slots.
        return SettingScreens.open(ZigbeeSettingActivity.class, device, "12340003", 1000).get();
    }

    private static void replyTime(ZigbeeSettingActivity activity, String interval, String answer) {
        // Tapping the answer-time text opens the reply-time dialog; the idle after save lets the
        // screen show the new value.
        click(activity, R.id.zigbee_answer_time_tv);
        View view = dialog(activity, ReplyTimeDialog.class);
        ((EditText) view.findViewById(R.id.reply_time_interval_edit)).setText(interval);
        ((EditText) view.findViewById(R.id.reply_time_answer_edit)).setText(answer);
        view.findViewById(R.id.reply_time_save_btn).performClick();
        Screens.idle();
    }

    private static void save(ZigbeeSettingActivity activity, String cycle, String timeout) {
        ((EditText) activity.findViewById(R.id.zigbee_cycle_time_edit)).setText(cycle);
        ((EditText) activity.findViewById(R.id.zigbee_timeout_edit)).setText(timeout);
        // Confirm validates both fields before anything is sent, so the tests compare
        // written-frame counts to detect a refusal.
        click(activity, R.id.zigbee_confirm_btn);
    }

    @Test
    public void showsTheWirelessSettingsAndWritesWhatTheUserChanged() {
        ZigbeeSettingActivity activity = open("AA:BB:CC:DD:E9:01");

        assertEquals("无线网络设置", text(activity, R.id.base_title_tv));
        assertEquals("1A2B", text(activity, R.id.zigbee_pid_tv));
        assertEquals("10", text(activity, R.id.zigbee_send_power_tv));
        // The shown answer time fits answer x 10 plus interval x 10 x 3 slots: 5 x 10 + 2 x 10 x 3
        // = 110, and later 20 and 4 give 200 + 120 = 320.
        assertEquals("110", text(activity, R.id.zigbee_answer_time_tv));
        assertEquals("6000", text(activity, R.id.zigbee_cycle_time_edit));
        assertEquals("1000", text(activity, R.id.zigbee_timeout_edit));
        assertEquals("129", text(activity, R.id.zigbee_saddr_tv));
        // Status 2 in the settings frame brings up the network-mismatch warning.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zigbee_warning_tv).getVisibility());
        assertEquals("无法组网，请排查网络播码是否一致！", text(activity, R.id.zigbee_warning_tv));

        click(activity, R.id.zigbee_pid_tv);
        View pid = dialog(activity, PIDdialog.class);
        int[] wheels = {R.id.pid_pickerview, R.id.pid_pickerview1, R.id.pid_pickerview2, R.id.pid_pickerview3};
        for (int i = 0; i < 4; i++) {
            ((WheelView) pid.findViewById(wheels[i])).setCurrentIndex(new int[]{3, 12, 4, 13}[i]);
        }
        pid.findViewById(R.id.save_button_zigbee).performClick();
        Screens.idle();
        assertEquals("3C4D", text(activity, R.id.zigbee_pid_tv));
        replyTime(activity, "4", "20");
        assertEquals("320", text(activity, R.id.zigbee_answer_time_tv));
        click(activity, R.id.zigbee_send_power_tv);
        // Picker index 14 shows power 15.
        SettingScreens.pick(activity, 14);
        assertEquals("15", text(activity, R.id.zigbee_send_power_tv));
        save(activity, "10000", "1500");
        // The written frame carries PID 3C 4D, power 0x0F, answer 0x14 (20), interval 4, cycle
        // 10000 divided by ten as 03 E8, and timeout 1500 as 05 DC.
        assertEquals("A4 06 00 79 3C 4D 00 00 00 00 00 0F 14 04 03 E8 05 DC 00 00", hex(device.lastWritten()));

        // A reply with 0x86 in its second byte answers the 0x06 write, after which the screen
        // shows the success toast and finishes.
        device.reply(frame(0xA4, 0x86, 0x00, 0x79));
        Screens.idle();
        assertEquals("保存设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksCycleTimeoutAndReplyTimeAndShowsTheWarningOfEachStatus() {
        ZigbeeSettingActivity activity = open("AA:BB:CC:DD:E9:02");
        int sent = device.written().size();
        String cycle = "请输入正确设备周期回码时间";
        String timeout = "请输入正确设备超时时间";
        // Each row holds cycle, timeout and the expected toast. An empty cycle, 4999 and 600001
        // fail the cycle check, and an empty timeout and 2001 fail the timeout check. A cycle of 0
        // passes.
        String[][] refused = {{"", "1000", cycle}, {"4999", "1000", cycle}, {"600001", "1000", cycle},
                {"0", "", timeout}, {"0", "2001", timeout}};
        for (String[] entry : refused) {
            save(activity, entry[0], entry[1]);
            assertEquals(entry[0] + "/" + entry[1], entry[2], ShadowToast.getTextOfLatestToast());
            // A refused save writes nothing, so the count stays at its value from just after
            // opening.
            assertEquals(sent, device.written().size());
        }
        save(activity, "0", "2000");
        // Each byte takes three characters of hex text, so characters 42 to 53 cover bytes 14 to
        // 17: cycle 0, then timeout 2000 (07 D0), the highest timeout the checks above accept.
        assertEquals("00 00 07 D0", hex(device.lastWritten()).substring(42, 53));

        // An answer of 201 and an interval of 51 are each refused, and the shown answer time keeps
        // 110.
        replyTime(activity, "4", "201");
        assertEquals("应答基础时间输入超出范围", ShadowToast.getTextOfLatestToast());
        replyTime(activity, "51", "20");
        assertEquals("间隔回码时间输入超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals("110", text(activity, R.id.zigbee_answer_time_tv));

        View warning = activity.findViewById(R.id.zigbee_warning_tv);
        // Status 1 switches the warning to the module-fault text on the error colour, and status 0
        // hides it.
        device.reply(settings(1));
        Screens.idle();
        assertEquals("网络模块故障（无法远程控制），请排查网络模块是否正常！", text(activity, R.id.zigbee_warning_tv));
        assertEquals(activity.getColor(R.color.drarator_err), ((ColorDrawable) warning.getBackground()).getColor());
        device.reply(settings(0));
        Screens.idle();
        assertEquals(View.GONE, warning.getVisibility());
    }
}
