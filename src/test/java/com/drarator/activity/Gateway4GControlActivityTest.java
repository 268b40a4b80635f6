/*
 * A single test of Gateway4GControlActivity for an 8815 device. After the opening read, it picks a
 * device from a wheel dialog and a loop and lamp group from a two-list dialog. Each button and
 * slider then writes a frame that shares the prefix HEAD and differs only in its last two bytes.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Gateway4GControlActivityTest {

    /**
     * The 18 bytes common to every control frame below; each frame ends with a two-byte code
     * appended to this prefix.
     */
    private static final String HEAD = "A0 26 00 C0 00 00 00 00 00 00 00 00 00 00 00 00 0A 00 ";

    @Test
    public void choosesDeviceAndLoopGroupThenSwitchesScenesBrightnessAndColourTemperature() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8815", "AA:BB:CC:09:0B:01");
        Gateway4GControlActivity a = Screens.open(Gateway4GControlActivity.class, Screens.bean(device, "1234", "8815")).get();
        device.stopAdvertising();
        Screens.idleFor(300);
        // The actual frame is the failure message.
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A0 03 00 FF"));

        Screens.click(a, R.id.control_gateway4g_device_name);
        // Wheel index 2 selects "设备2".
        Shown.pick(a, R.id.radio_pick_wheelview, 2, R.id.save_btn);
        assertEquals("设备2", Screens.text(a, R.id.control_gateway4g_device_name));

        Screens.click(a, R.id.control_gateway4g_group_name);
        View loops = Shown.dialog(a);
        RecyclerView loopRv = loops.findViewById(R.id.choice_loop_lampgroup_loop_rv);
        RecyclerView groupRv = loops.findViewById(R.id.choice_loop_lampgroup_lampgroup_rv);
        // Loops 0 and 1 and group 2 are tapped before saving, and the label then reads "一回路,2组".
        Shown.row(loopRv, 0).findViewById(R.id.choice_loop_item_root_ll).performClick();
        Shown.row(loopRv, 1).findViewById(R.id.choice_loop_item_root_ll).performClick();
        Shown.row(groupRv, 2).findViewById(R.id.choice_loop_item_root_ll).performClick();
        Shown.tap(loops, R.id.choice_loop_lampgroup_save_btn);
        assertEquals("一回路,2组", Screens.text(a, R.id.control_gateway4g_group_name));

        int[] buttons = {R.id.control_gateway4g_on, R.id.control_gateway4g_off, R.id.control_gateway4g_scene_a,
                R.id.control_gateway4g_scene_c, R.id.control_gateway4g_scene_e};
        // Codes are parallel to buttons: on 00 0B, off 00 0C, scenes A, C and E 01 01, 01 03 and
        // 01 05.
        String[] codes = {"00 0B", "00 0C", "01 01", "01 03", "01 05"};
        for (int i = 0; i < buttons.length; i++) {
            Screens.click(a, buttons[i]);
            assertEquals(HEAD + codes[i], Shown.last(device));
        }
        SeekBar light = a.findViewById(R.id.control_gateway4g_light);
        light.setProgress(3);
        // setProgress does not call onStopTrackingTouch, so the listener method is called directly
        // to send the frame.
        a.onStopTrackingTouch(light);
        assertEquals(HEAD + "00 06", Shown.last(device));
        light.setProgress(0);
        a.onStopTrackingTouch(light);
        // Brightness 0 writes 00 0C, the same code as the off button.
        assertEquals(HEAD + "00 0C", Shown.last(device));
        SeekBar colour = a.findViewById(R.id.control_gateway4g_color);
        colour.setProgress(2);
        a.onStopTrackingTouch(colour);
        assertEquals(HEAD + "00 30", Shown.last(device));
    }
}
