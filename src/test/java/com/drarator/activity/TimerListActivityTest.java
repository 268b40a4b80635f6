package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.SettingAdapter;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TimerListActivityTest {

    private DeviceStandIn.Device device;

    /** The timer list of channel 2, opened from the gateway settings' row "通道2". */
    private TimerListActivity open(String mac) {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1234:8815", mac);
        ActivityController<Gateway4GSettingActivity> gateway = Screens.open(Gateway4GSettingActivity.class,
                Screens.bean(device, "1234", "8815"));
        device.stopAdvertising();
        Shown.row(gateway.get().findViewById(R.id.common_list_rv), 3).performClick();
        Intent intent = shadowOf(gateway.get()).getNextStartedActivity();
        gateway.pause().stop();
        TimerListActivity a = Robolectric.buildActivity(TimerListActivity.class, intent).setup().get();
        Screens.idleFor(400);
        return a;
    }

    private static String row(TimerListActivity a, int position) {
        return ((SettingAdapter) ((RecyclerView) a.findViewById(R.id.common_list_rv)).getAdapter()).getData().get(position).getContent();
    }

    @Test
    public void readsThePagesShowsEachTimerAndOpensOneForEditing() {
        TimerListActivity a = open("AA:BB:CC:09:0C:01");
        assertEquals("设备2时序", Screens.text(a, R.id.base_title_tv));
        assertEquals("A9 23 00 FF 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", Shown.last(device));
        device.reply(bytes(0xA9, 0x23, 0x00, 0xFF, 7, 5, 0xF8, 0, 0x09, 0x02, 0, 0x80, 18, 0, 0x0A, 0, 0, 0x36, 0x80, 0xFA));
        Screens.idleFor(400);
        assertEquals("全周  07:05\n全回路,全组\n3分钟  B场景\n时序启动", row(a, 0));
        assertEquals("周一、三  18:00\n一回路,二组\n色温3级,亮度3级\n时序关闭", row(a, 1));
        assertEquals("A9 23 FF 00", Shown.last(device).substring(0, 11));
        device.reply(bytes(0xA9, 0x23, 0xFF, 0x00, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, 6, 30, 0xFF, 0, 0x10, 0x0B, 0, 0x7F));
        Screens.idleFor(400);
        assertEquals("", row(a, 2));
        assertEquals("智能跳过  06:30\n全回路,全组\n30分钟  打开\n时序启动", row(a, 3));
        assertEquals("AA 23 00 FF", Shown.last(device).substring(0, 11));
        // the last half page completes the list: polling slows to 20 s
        device.reply(bytes(0xAC, 0x23, 0xFF, 0x00, 0, 0, 0, 0, 0, 0x0C, 0, 0x80, 0, 0, 0, 0, 0, 0x0C, 0, 0x80));
        Screens.idleFor(400);
        int sent = device.written().size();
        Screens.idleFor(10000);
        assertEquals(sent, device.written().size());

        Shown.row(a.findViewById(R.id.common_list_rv), 5).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TimerSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(12, next.requestCode);
        assertEquals(6, next.intent.getIntExtra("intent_key_timer_order", 0));
        assertEquals(2, next.intent.getIntExtra("intent_key_timer_device_number", 0));
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
        Screens.idleFor(10);
        assertEquals("A9 23 00 FF", Shown.last(device).substring(0, 11));
    }

    @Test
    public void commandTextsCoverSensorPrefixesSwitchCodesAndUnknownScenes() {
        TimerListActivity a = open("AA:BB:CC:09:0C:02");
        device.reply(bytes(0xA9, 0x23, 0x00, 0xFF, 1, 0, 0, 0, 0x04, 0x01, 1, 0x80, 2, 0, 0, 0, 0x14, 0x02, 0, 0x80));
        device.reply(bytes(0xA9, 0x23, 0xFF, 0x00, 3, 0, 0, 0, 0x18, 0x0C, 0, 0x80, 4, 0, 0, 0, 0x1C, 0x00, 0, 0x80));
        device.reply(bytes(0xAA, 0x23, 0x00, 0xFF, 5, 0, 0, 0, 0x01, 0x0F, 0, 0x80, 6, 0, 0, 0, 0x01, 0x00, 0, 0x80));
        Screens.idle();
        assertEquals("30秒  关闭电源", row(a, 0).split("\n")[2]);
        assertEquals("时序关闭", row(a, 0).split("\n")[3]);
        assertEquals("有背景光  感应待机", row(a, 1).split("\n")[2]);
        assertEquals("禁用感应  关闭", row(a, 2).split("\n")[2]);
        assertEquals("无背景光 ", row(a, 3).split("\n")[2]);
        // scene 15 is past the list and is read as levels, which it is not either
        assertEquals("全周  05:00\n全回路,全组\n\n时序启动", row(a, 4));
        assertEquals("无", row(a, 5).split("\n")[2]);
    }
}
