/*
 * Tests the rail switch settings list, opened with a device bean and a firmware version extra,
 * against a DeviceStandIn that answers every query frame. It checks the order of the written
 * queries, the row set each version and type gets, what the rows show from the replies, the frames
 * written by the power-on switch and the dimming-mode picker, and which screen each row opens.
 * open() sets the shared device and activity fields that the other helpers read, so each test
 * calls it first. The tall h1200dp qualifier matters because names() and row() read laid-out child
 * views, and those cover only the rows that fit on screen.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.view.SwitchButton;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RailSettingActivityTest {

    private DeviceStandIn.Device device;
    private RailSettingActivity activity;

    /** Opens the list as the remote's right icon does; the device answers each query. */
    private void open(String type, int version, int zigbeeState) throws Exception {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1234:" + type, "AA:BB:CC:DD:EE:01");
        // The lambda echoes the table byte and puts 0x01 in byte 18. Byte 19 is 0x2C for table
        // 0xA1, which gives 0x012C = 300, and zigbeeState for every other table. The cast to byte
        // is needed because 0xA1 is negative as a Java byte.
        device.respond(f -> f[1] != 3 ? null : Screens.bytes(f[0], 0x83, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                3, 0x25, 0, 0, 0, 0, 0x01, f[0] == (byte) 0xA1 ? 0x2C : zigbeeState)); // pow 3; 0x012C hours
        StartApp.launch();
        // The version extra decides the row set: 0x2811, 0x2110 and 0x2a01 each give a different
        // list below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RailSettingActivity.class)
                .putExtra("intent_key_bluetoothdevice", Screens.bean(device, "1234", type)).putExtra("intent_key_version", version);
        activity = Robolectric.buildActivity(RailSettingActivity.class, intent).setup().get();
        // One second lets the chain of initial queries and replies run to its end.
        Screens.idleFor(1000);
    }

    private List<String> queries() {
        List<String> out = new ArrayList<>();
        for (byte[] f : device.written()) {
            // Keeps the first four bytes of each frame, which is enough to tell the tables and
            // function codes apart.
            out.add(hex(Arrays.copyOf(f, 4)));
        }
        return out;
    }

    private List<String> names() {
        RecyclerView rv = activity.findViewById(R.id.common_list_rv);
        List<String> out = new ArrayList<>();
        // Only rows laid out as children are read, in their on-screen order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.setting_name_tv)).getText().toString());
        }
        return out;
    }

    private View row(String name) {
        // A missing name gives index -1, for which getChildAt returns null.
        return ((RecyclerView) activity.findViewById(R.id.common_list_rv)).getChildAt(names().indexOf(name));
    }

    private TextView remark(String name) {
        return row(name).findViewById(R.id.setting_remarks_tv);
    }

    /** Taps 调光模式, turns the wheel and presses one of the two buttons. */
    private View pickMode(int index, int button) {
        row("调光模式").performClick();
        Screens.idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment is the picker dialog that the tap has just shown.
        View dialog = shown.get(shown.size() - 1).getView();
        ((WheelView) dialog.findViewById(R.id.radio_pick_wheelview)).setCurrentIndex(index);
        dialog.findViewById(button).performClick();
        Screens.idle();
        return dialog;
    }

    @Test
    public void pollFillsRowsThenPowerOnSwitchAndDimmingModeWrite() throws Exception {
        // Zigbee state 2 must show 无法组网 in the warning color.
        open("8610", 0x2811, 2);
        assertEquals("导轨式智能开关设置", Screens.text(activity, R.id.base_title_tv));
        // After the 0xAD answer the next query is already due in 200 ms; then every 20 s.
        assertEquals(Arrays.asList("A0 03 00 FF", "A1 03 C0 00", "A4 03 00 80", "AD 03 00 01", "A4 03 00 80"), queries());
        assertEquals("300小时", remark("使用时间").getText().toString());
        assertEquals("1234", remark("设备ID").getText().toString());
        assertEquals("无法组网", remark("无线配置").getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.drarator_warn), remark("无线配置").getCurrentTextColor());
        // The reply turns the switch on, and nothing is written back for it.
        SwitchButton power = row("上电开关").findViewById(R.id.setting_cb);
        assertTrue(power.isChecked());
        // The five frames are all queries, so setting the switch from the reply wrote nothing.
        assertEquals(5, device.written().size());

        // The user turns power-on off: bit 0 cleared, bit 1 and the group info kept.
        power.performClick();
        Screens.idle();
        assertFalse(power.isChecked());
        // The 03 from the reply becomes 02 in byte 12, and byte 13 keeps 25.
        assertEquals("A0 06 00 10 00 00 00 00 00 00 00 00 02 25 00 00 00 00 00 00", hex(device.lastWritten()));
        assertEquals(6, device.written().size());

        // Dimming mode 酒店模式 (index 2): permanent puts it in both nibbles, temporary in one.
        View dialog = pickMode(2, R.id.save_btn);
        assertEquals("永久保存", ((TextView) dialog.findViewById(R.id.save_btn)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.pully_title).getVisibility());
        // Wheel index 2 gives the value 3 in both nibbles of byte 19; index 4 with the second
        // button below gives 5, in the low nibble only.
        assertEquals("A0 06 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C5 33", hex(device.lastWritten()));
        pickMode(4, R.id.save_btn2);
        assertEquals("A0 06 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C5 05", hex(device.lastWritten()));
        // Both button presses closed the picker dialog, so no fragment remains.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void olderFirmwareSkipsFaultQueryAndShowsModuleFault() throws Exception {
        // Version 0x2110 with type 8603 gets a different title and starts its list with 场景备注.
        open("8603", 0x2110, 1);
        assertEquals("智能开关设置", Screens.text(activity, R.id.base_title_tv));
        assertEquals("场景备注", names().get(0));
        // No 0xAD query is sent, and the repeated A4 frame is the next poll.
        assertEquals(Arrays.asList("A0 03 00 FF", "A1 03 C0 00", "A4 03 00 80", "A4 03 00 80"), queries());
        assertEquals("模块异常", remark("无线配置").getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.drarator_err), remark("无线配置").getCurrentTextColor());
        Screens.idleFor(20_000);
        // After 20 s the fifth frame is another 0xA4 query.
        assertEquals("A4 03 00 80", queries().get(4));
    }

    @Test
    public void internetFirmwareRowsAndEachRowsScreen() throws Exception {
        open("8610", 0x2a01, 0);
        assertEquals(Arrays.asList("互联网设置", "设备信息", "场景备注", "调光模式", "内置计量", "上电开关",
                "面板-测试阶段", "时序设置", "设备ID", "使用时间", "0号表测试"), names());
        // The null entries, 设备ID and 使用时间, start no screen.
        Class<?>[] screens = {CommonListActivity.class, DeviceInfoSettingActivity.class, SceneRemarksActivity.class,
                null, BuiltInMeteringActivity.class, null, PanelActivity.class, Gateway4GSettingActivity.class,
                null, null, Table0Activity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows 3 (调光模式, which opens a dialog) and 5 (上电开关, a switch) start no activity, so the
            // loop skips them.
            if (i != 3 && i != 5) {
                row(names().get(i)).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
                if (next != null) {
                    // Each started screen gets the same device bean, identified here by its MAC.
                    assertEquals("AA:BB:CC:DD:EE:01", ((DeviceBean) next.getParcelableExtra("intent_key_bluetoothdevice")).getMac());
                }
            }
        }
        row("场景备注").performClick();
        assertEquals("AA:BB:CC:DD:EE:01", shadowOf(activity).getNextStartedActivity().getStringExtra("intent_key_device_mac"));
        // Only one intent came from the 场景备注 tap, so the queue is now empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
