/*
 * Tests of Gateway4GSettingActivity for an 8815 device, a list whose rows are read from and
 * written to the device. The first test answers the status poll, watches the shown clock tick, and
 * answers the second poll, A8 03 FF 00, whose bytes fill row 6. It then turns the timers off,
 * checks that polling waits for the 0x86 acknowledgement, and checks that polling starts again
 * afterwards. The second test sets the clock through the date and time dialogs and checks where
 * rows 2 to 6 lead.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.adapter.SettingAdapter;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Gateway4GSettingActivityTest {

    private DeviceStandIn.Device device;

    /**
     * Each test passes its own MAC to a new device, so no device state is shared between tests.
     */
    private Gateway4GSettingActivity open(String mac) {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1234:8815", mac);
        Gateway4GSettingActivity a = Screens.open(Gateway4GSettingActivity.class, Screens.bean(device, "1234", "8815")).get();
        device.stopAdvertising();
        Screens.idleFor(300);
        return a;
    }

    /** Status reply: timers on, 2024-03-15 10:20:30. */
    private void replyStatus() {
        // Year 0x07E8 is 2024, followed by month 3, day 15 and time 10:20:30.
        device.reply(bytes(0xA8, 0x83, 0x00, 0xFF, 0, 0x80, 0x07, 0xE8, 3, 15, 10, 20, 30, 0, 0, 0, 0, 0, 0, 0));
        Screens.idle();
    }

    @Test
    public void showsTimerEnableTickingClockAndHolidaysAndPollsAgainAfterAWrite() {
        Gateway4GSettingActivity a = open("AA:BB:CC:09:0A:01");
        RecyclerView rv = a.findViewById(R.id.common_list_rv);
        // Fetching a row forces the list layout first, and the first poll reads A8 03 00 FF.
        Shown.row(rv, 0);
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A8 03 00 FF"));
        replyStatus();
        assertTrue(((CompoundButton) Shown.row(rv, 0).findViewById(R.id.setting_cb)).isChecked());
        // Each idleFor(1000) moves the shown clock one second past the replied 10:20:30.
        Screens.idleFor(1000);
        assertEquals("2024-03-15 10:20:31", Shown.content(rv, 1));
        Screens.idleFor(1000);
        assertEquals("2024-03-15 10:20:32", Shown.content(rv, 1));
        // A second status reply leads to the A8 03 FF 00 poll within 300 ms.
        replyStatus();
        Screens.idleFor(300);
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A8 03 FF 00"));
        device.reply(bytes(0xA8, 0x83, 0xFF, 0x00, 0, 0, 0, 0, 0, 0, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13));
        Screens.idle();
        // Reply bytes 10 to 19 are shown as joined hex in row 6.
        assertEquals("0A0B0C0D0E0F10111213", Shown.content(rv, 6));

        Shown.row(rv, 0).performClick();
        // Turning the timers off writes selector 00 01 with every data byte zero and sets the row
        // content to "0" at once.
        assertEquals("A8 06 00 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", Shown.last(device));
        assertEquals("0", ((SettingAdapter) rv.getAdapter()).getData().get(0).getContent());
        assertFalse(((CompoundButton) Shown.row(rv, 0).findViewById(R.id.setting_cb)).isChecked());
        int sent = device.written().size();
        // Until the write is acknowledged, five seconds pass with no new frame.
        Screens.idleFor(5000);
        assertEquals(sent, device.written().size());
        device.reply(bytes(0xA8, 0x86, 0x00, 0x01));
        // Once 86 00 01 arrives, polling goes on with the A8 03 FF 00 read.
        Screens.idleFor(5000);
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A8 03 FF 00"));
    }

    @Test
    public void setsTheClockThroughDateAndTimeDialogsAndOpensChannelsAndControl() {
        Gateway4GSettingActivity a = open("AA:BB:CC:09:0A:02");
        RecyclerView rv = a.findViewById(R.id.common_list_rv);
        Shown.row(rv, 1).performClick();
        View date = Shown.dialog(a);
        ((WheelView) date.findViewById(R.id.time_picker1)).setCurrentIndex(2025 - 2022);
        ((WheelView) date.findViewById(R.id.time_picker2)).setCurrentIndex(11);
        ((WheelView) date.findViewById(R.id.time_picker3)).setCurrentIndex(30);
        Shown.tap(date, R.id.time_confirm_btn);
        View time = Shown.dialog(a);
        ((WheelView) time.findViewById(R.id.time_picker1)).setCurrentIndex(23);
        ((WheelView) time.findViewById(R.id.time_picker2)).setCurrentIndex(59);
        ((WheelView) time.findViewById(R.id.time_picker3)).setCurrentIndex(58);
        Shown.tap(time, R.id.time_confirm_btn);
        // The time 23:59:58 is written as 17 3B 3A, and 03 comes before the year bytes.
        assertEquals("A8 06 00 1F 00 00 03 07 E9 0C 1F 17 3B 3A 00 00 00 00 00 00", Shown.last(device));
        Screens.idleFor(1000);
        assertEquals("2025-12-31 23:59:59", Shown.content(rv, 1));
        Screens.idleFor(1000);
        // Two ticks take the shown clock over the new year.
        assertEquals("2026-01-01 00:00:00", Shown.content(rv, 1));

        // Rows 2 to 4 open TimerListActivity with device numbers 1 to 3, and row 5 opens the
        // control screen.
        for (int row = 2; row <= 5; row++) {
            Shown.row(rv, row).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(row == 5 ? Gateway4GControlActivity.class.getName() : TimerListActivity.class.getName(),
                    next.getComponent().getClassName());
            if (row < 5) {
                assertEquals(row - 1, next.getIntExtra("intent_key_timer_device_number", 0));
            }
        }
        // Row 6 starts no activity.
        Shown.row(rv, 6).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
