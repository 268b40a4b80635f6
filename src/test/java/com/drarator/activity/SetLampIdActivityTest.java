/*
 * Tests the lamp id screen. It checks entry of an id through the rename dialog, the checks on its
 * length and characters, and the command frames written when the lamp is switched on and off while
 * a 300 ms status query keeps running. commands() keeps only frames whose byte 1 is 6 and reports
 * their bytes 18 and 19, so poll frames do not appear in those lists.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetLampIdActivityTest {

    private DeviceStandIn.Device device;

    /** Written command frames (byte 1 = 6), bytes 18 and 19 only. */
    private List<String> commands() {
        List<String> out = new ArrayList<>();
        for (byte[] f : device.written()) {
            if (f[1] == 6) {
                out.add(hex(new byte[]{f[18], f[19]}));
            }
        }
        return out;
    }

    private static void enterId(SetLampIdActivity activity, String id) {
        // Opens the rename dialog; the loop fills and confirms every added ReNameDialog, then
        // dismisses it itself.
        Screens.click(activity, R.id.setlamp_id_setid_ll);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReNameDialog && f.isAdded()) {
                ((EditText) f.getView().findViewById(R.id.rename_name_edit)).setText(id);
                f.getView().findViewById(R.id.rename_confirm_btn).performClick();
                ((ReNameDialog) f).dismiss();
            }
        }
        Screens.idle();
    }

    @Test
    public void setsTheIdThenSwitchesTheLamp() {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8610", "AA:BB:CC:DD:EE:01");
        // No row opens this screen; it starts from an intent with the device, as the manifest allows.
        ActivityController<SetLampIdActivity> screen = Screens.open(SetLampIdActivity.class, Screens.bean(device, "1234", "8610"));
        SetLampIdActivity activity = screen.get();
        // The first frame written is the A0 status query.
        Screens.idleFor(650);
        assertEquals("设置灯具ID", Screens.text(activity, R.id.base_title_tv));
        assertEquals("A0 03 00 FF 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.written().get(0)));
        // Counts frames sent so far so that later poll frames can be told apart from commands.
        int polls = device.written().size();

        // Three characters are refused with 输入超出范围, while the four-character 1a2b is accepted.
        enterId(activity, "123");
        assertEquals("输入超出范围", ShadowToast.getTextOfLatestToast());
        enterId(activity, "1a2b");
        assertEquals("正在设置灯具ID", ShadowToast.getTextOfLatestToast());
        // A tap while the id is still being set only shows 正在执行中.
        Screens.click(activity, R.id.setlamp_id_open_ll);
        assertEquals("正在执行中", ShadowToast.getTextOfLatestToast());
        Screens.idleFor(2400);
        assertEquals("执行完成", ShadowToast.getTextOfLatestToast());
        // The id 1a2b goes out as 1A and 2B, in byte 19 of a C1 and a C0 frame, and the pair is
        // sent twice.
        assertEquals(List.of("C1 1A", "C0 2B", "C1 1A", "C0 2B"), commands());

        Screens.click(activity, R.id.setlamp_id_open_ll);
        Screens.idleFor(1600);
        Screens.click(activity, R.id.setlamp_id_close_ll);
        Screens.idleFor(1600);
        // On sends D1 1A, D0 2B and D5 CF; off sends the same id pair, then D5 CE.
        assertEquals(List.of("C1 1A", "C0 2B", "C1 1A", "C0 2B", "D1 1A", "D0 2B", "D5 CF", "D1 1A", "D0 2B", "D5 CE"),
                commands());
        // The frame written last is the A0 06 00 80 command.
        assertEquals("A0 06 00 80", hex(device.lastWritten()).substring(0, 11));
        // The 300 ms poll runs on throughout.
        assertEquals(true, device.written().size() - polls - 10 >= 15);
        // The key filter keeps out other characters; were one to get in, the id is refused.
        enterId(activity, "12G4");
        // 12G4 is refused with 输入错误 and adds no command frame, so the count stays at 10.
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals(10, commands().size());

        // a closed screen stops polling
        SettingScreens.closedSendsNothing(screen, device, 1000);
    }
}
