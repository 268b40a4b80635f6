/*
 * Tests the common remote page of ControlerActivity against a DeviceStandIn device. Scene names
 * saved for the device's MAC show as hints under the scene buttons. A keep-alive frame is resent
 * until the device replies and then only about every 10 s. Each tap and long press must write its
 * command frame, built by keys(), and the version carried in the reply is passed on to
 * RailSettingActivity.
 */
package com.drarator.fragment;

import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarator.activity.ControlerActivity;
import com.drarator.activity.RailSettingActivity;
import com.drarator.bean.SceneBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlerFragmentTest {

    /** Old-layout frame with no loop, ending in the two command bytes. */
    private static String keys(int b18, int b19) {
        // Byte 3 is fixed at 0x80 and byte 16, the loop, is 0; only bytes 18 and 19 vary.
        return String.format("A0 06 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 %02X %02X", b18, b19);
    }

    @Test
    public void commonRemoteSendsItsKeysShowsSceneRemarksAndPollsUntilTheReplyGivesTheVersion() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8710", "AA:BB:CC:DD:EE:02");
        SceneBean scene = new SceneBean();
        scene.setMac(device.mac);
        scene.setSceneA("会客");
        // Stored before the activity opens, so the page finds the remark when it first builds its
        // buttons.
        DBHelper.getInstance().replaceScene(scene);
        ControlerActivity activity = Screens.open(ControlerActivity.class, Screens.bean(device, "1234", "8710")).get();

        View sceneA = activity.findViewById(R.id.controler_scene_a_btn);
        View sceneB = activity.findViewById(R.id.controler_scene_b_btn);
        assertEquals("会客", ((TextView) sceneA.findViewById(R.id.controler_btn_hint_tv)).getText().toString());
        // A scene with no remark hides its hint instead of showing empty text.
        assertEquals(View.GONE, sceneB.findViewById(R.id.controler_btn_hint_tv).getVisibility());

        // Keep-alive every 200 ms until a reply, then every 10 s.
        assertEquals("A0 03 00 FF 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.lastWritten()));
        int polls = device.written().size();
        Screens.idleFor(1000);
        // One second at one poll per 200 ms gives about five writes; at least four allows for
        // where the timer falls at the edges.
        assertTrue(device.written().size() >= polls + 4);
        // Bytes 6 and 7, 0x01 and 0x23, carry the version read later as 0x0123.
        device.reply(Screens.bytes(0xA0, 0x03, 0, 0, 0, 0, 0x01, 0x23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        Screens.idleFor(300);
        polls = device.written().size();
        Screens.idleFor(9000);
        // No write in 9 s, then exactly one in the next 1.5 s, shows the interval moved from 200
        // ms to about 10 s.
        assertEquals(polls, device.written().size());
        Screens.idleFor(1500);
        assertEquals(polls + 1, device.written().size());

        // The order matters because the light button alternates. The first tap sends 04 and the
        // second 05, so it is listed twice in a row.
        Object[][] taps = {
                {R.id.controler_on_btn, keys(0x00, 0x0B)}, {R.id.controler_off_btn, keys(0x00, 0x0C)},
                {R.id.controler_light_btn, keys(0x00, 0x04)}, {R.id.controler_light_btn, keys(0x00, 0x05)},
                {R.id.controler_color_temp_btn, keys(0x00, 0x10)},
                {R.id.controler_scene_a_btn, keys(0x01, 0x01)}, {R.id.controler_scene_e_btn, keys(0x01, 0x05)}};
        for (Object[] tap : taps) {
            Screens.click(activity, (int) tap[0]);
            assertEquals(tap[1], hex(device.lastWritten()));
        }
        // Long presses on light and colour temperature send E0 with C8 and CA, and on off the 00
        // 01 command.
        Object[][] holds = {
                {R.id.controler_light_btn, keys(0xE0, 0xC8)}, {R.id.controler_color_temp_btn, keys(0xE0, 0xCA)},
                {R.id.controler_off_btn, keys(0x00, 0x01)}};
        for (Object[] hold : holds) {
            activity.findViewById((int) hold[0]).performLongClick();
            assertEquals(hold[1], hex(device.lastWritten()));
        }

        // The version from the reply goes on to the switch settings.
        activity.findViewById(R.id.base_right_iv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RailSettingActivity.class.getName(), next.getComponent().getClassName());
        // Bytes 6 and 7 read high byte first: 0x01 << 8 | 0x23 = 0x0123, which is 291.
        assertEquals(0x0123, next.getIntExtra("intent_key_version", -1));

        Screens.click(activity, R.id.controler_all_function_btn);
        // The all-function button swaps the page, shown by the title change.
        assertEquals("全功能遥控器", Screens.text(activity, R.id.base_title_tv));
    }
}
