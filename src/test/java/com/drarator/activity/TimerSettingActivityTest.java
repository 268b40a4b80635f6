package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static com.drarator.standin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.cncoderx.wheelview.WheelView;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingActivityTest {

    private static final String WRITE = "AA 26 00 F0 00 00 00 00 00 00 00 00 ";

    private static void rowOf(View dialog, int list, int position) {
        Shown.row(dialog.findViewById(list), position).findViewById(R.id.choice_loop_item_root_ll).performClick();
    }

    @Test
    public void loadsTimerSixKeepsItUnchangedAndWritesEveryEdit() throws Exception {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8815", "AA:BB:CC:09:0D:01");
        StartApp.launch();
        // as TimerListActivity opens timer 6 of channel 2
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerSettingActivity.class);
        intent.putExtra("intent_key_bluetoothdevice", Screens.bean(device, "1234", "8815"));
        intent.putExtra("intent_key_timer_order", 6);
        intent.putExtra("intent_key_timer_device_number", 2);
        TimerSettingActivity a = Robolectric.buildActivity(TimerSettingActivity.class, intent).setup().get();
        Screens.idle();
        device.stopAdvertising();
        Screens.idleFor(10000);
        assertEquals("时序6设置", text(a, R.id.base_title_tv));
        assertEquals("AA 23 00 F0 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", Shown.last(device));

        // 08:30, loop 1 group 5, colour temperature 3 brightness 3, enabled, Monday and Wednesday
        device.reply(bytes(0xAA, 0x23, 0x00, 0xF0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 30, 0x0D, 0, 0, 0x36, 0x80, 0xFA));
        Screens.idle();
        assertEquals("08:30", text(a, R.id.timer_time_tv));
        assertEquals("一回路,五组", text(a, R.id.timer_loop_group_tv));
        assertEquals("色温3级,亮度3级", text(a, R.id.timer_sw_ld_tv));
        assertEquals("未选择", text(a, R.id.timer_switch_scene_tv));
        assertEquals("周一、三", text(a, R.id.timer_week_tv));
        CompoundButton enable = a.findViewById(R.id.timer_enable_cb);
        assertTrue(enable.isChecked());
        Screens.click(a, R.id.timer_confirm_btn);
        assertEquals(WRITE + "08 1E 0D 00 00 36 80 FA", Shown.last(device));

        // the levels dialog opens on the stored levels, so saving it unchanged keeps them
        Screens.click(a, R.id.timer_sw_ld_ll);
        View levels = Shown.dialog(a);
        assertEquals(2, ((SeekBar) levels.findViewById(R.id.sw_ld_seekBar2)).getProgress());
        assertEquals(3, ((SeekBar) levels.findViewById(R.id.sw_ld_seekBar1)).getProgress());
        Shown.tap(levels, R.id.sw_ld_confirm_btn);
        assertEquals("色温3级,亮度3级", text(a, R.id.timer_sw_ld_tv));
        Screens.click(a, R.id.timer_confirm_btn);
        assertEquals(WRITE + "08 1E 0D 00 00 36 80 FA", Shown.last(device));

        // lights off (brightness 0) reopens as 0, so saving it unchanged keeps it off
        Screens.click(a, R.id.timer_sw_ld_ll);
        ((SeekBar) Shown.dialog(a).findViewById(R.id.sw_ld_seekBar1)).setProgress(0);
        Shown.tap(Shown.dialog(a), R.id.sw_ld_confirm_btn);
        Screens.click(a, R.id.timer_sw_ld_ll);
        levels = Shown.dialog(a);
        assertEquals(0, ((SeekBar) levels.findViewById(R.id.sw_ld_seekBar1)).getProgress());
        Shown.tap(levels, R.id.sw_ld_confirm_btn);
        assertEquals("色温3级,关灯", text(a, R.id.timer_sw_ld_tv));
        Screens.click(a, R.id.timer_confirm_btn);
        assertEquals(WRITE + "08 1E 0D 00 00 3B 80 FA", Shown.last(device));

        // CL 30 % packs loop bits 0 and 2 into the effect and the value
        Screens.click(a, R.id.timer_cl_ll);
        Shown.pick(a, R.id.radio_pick_wheelview, 3, R.id.save_btn);
        assertEquals("30%", text(a, R.id.timer_cl_tv));
        assertEquals("未选择", text(a, R.id.timer_sw_ld_tv));
        Screens.click(a, R.id.timer_confirm_btn);
        assertEquals(WRITE + "08 1E 0D 00 FE 9E 80 FA", Shown.last(device));

        Screens.click(a, R.id.timer_enable_ll);
        assertFalse(enable.isChecked());
        Screens.click(a, R.id.timer_week_ll);
        View week = Shown.dialog(a);
        rowOf(week, R.id.choice_week_rv, 1);
        Shown.tap(week, R.id.choice_week_confirm_btn);
        assertEquals("全周", text(a, R.id.timer_week_tv));
        Screens.click(a, R.id.timer_time_ll);
        View time = Shown.dialog(a);
        ((WheelView) time.findViewById(R.id.time_picker1)).setCurrentIndex(21);
        ((WheelView) time.findViewById(R.id.time_picker2)).setCurrentIndex(45);
        Shown.tap(time, R.id.time_confirm_btn);
        assertEquals("21:45", text(a, R.id.timer_time_tv));
        Screens.click(a, R.id.timer_loop_group_ll);
        View loops = Shown.dialog(a);
        rowOf(loops, R.id.choice_loop_lampgroup_lampgroup_rv, 0);
        Shown.tap(loops, R.id.choice_loop_lampgroup_save_btn);
        assertEquals("一回路,全组", text(a, R.id.timer_loop_group_tv));
        Screens.click(a, R.id.timer_switch_scene_ll);
        Shown.pick(a, R.id.radio_pick_wheelview, 7, R.id.save_btn);
        assertEquals("C场景", text(a, R.id.timer_switch_scene_tv));
        Screens.click(a, R.id.timer_gy_ll);
        Shown.pick(a, R.id.radio_pick_wheelview, 5, R.id.save_btn);
        assertEquals("3分钟", text(a, R.id.timer_gy_tv));
        Screens.click(a, R.id.timer_confirm_btn);
        assertEquals(WRITE + "15 2D 08 00 09 03 00 80", Shown.last(device));

        device.reply(bytes(0xAA, 0x86, 0x00, 0xF0));
        Screens.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
