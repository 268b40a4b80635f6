/*
 * Drives the probe settings screen against a DeviceStandIn device under Robolectric. It checks
 * which rows the screen lists, what each row shows from the device's replies, which query frames
 * it writes and which screen each row opens. The first test reaches the screen through
 * ProbeActivity's right icon after a 0xA0 reply, then answers the 0xA1 and 0xA4 queries in turn.
 * The second test opens the screen directly with no 0xA0 reply and sees a shorter row list. Both
 * tests share the device field that reply() writes to, so a test must assign it before calling
 * reply().
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.SettingAdapter;
import com.drarator.bean.ScanBean;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProbeSettingActivityTest {

    private DeviceStandIn.Device device;

    /** A 20-byte reply to a read of this table, with bytes 18 and 19. */
    private void reply(int table, int b18, int b19) {
        // Bytes 2 and 3 are 0xC0, 0 for table 0xA1 and 0, 0x80 for any other table, matching the
        // "A1 03 C0 00" and "A4 03 00 80" query heads asserted below; bytes 18 and 19 carry the
        // value under test.
        device.reply(bytes(table, 0x83, table == 0xA1 ? 0xC0 : 0, table == 0xA1 ? 0 : 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, b18, b19));
        // Lets the screen handle the reply before the caller reads its rows.
        Screens.idle();
    }

    /**
     * Reads titles from the adapter's data rather than from bound views, so rows that are not laid
     * out are still counted.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (ScanBean bean : ((SettingAdapter) rv.getAdapter()).getData()) {
            names.add(bean.getName());
        }
        return names;
    }

    @Test
    public void newFirmwareListsEveryRowShowsUsageAndWirelessStateAndOpensScreens() {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1A2B:8261", "AA:BB:CC:09:02:01");
        ActivityController<ProbeActivity> opened = Screens.open(ProbeActivity.class, Screens.bean(device, "1A2B", "8261"));
        device.stopAdvertising();
        ProbeActivity probe = opened.get();
        // Answers the first query before the tap; the second test sends no 0xA0 reply and ends up
        // with four rows instead of seven.
        device.reply(bytes(0xA0, 0x83, 0x00, 0xFF, 0, 0, 0x90, 0x15, 0, 0, 0, 0, 0, 0, 0, 1, 0x74, 0x77, 0x01, 0xC7));
        Screens.click(probe, R.id.base_right_iv);
        opened.pause().stop();
        // Robolectric does not launch the started activity itself, so the intent ProbeActivity
        // started is replayed here to build the settings screen.
        ProbeSettingActivity a = Robolectric.buildActivity(ProbeSettingActivity.class,
                shadowOf(probe).getNextStartedActivity()).setup().get();
        Screens.idleFor(200);
        RecyclerView rv = a.findViewById(R.id.common_list_rv);
        // The indexes used below follow this order: 1 is 无线配置, 2 is 绑定, 4 is 设备ID and 5 is 使用时间.
        assertEquals(Arrays.asList("设备信息", "无线配置", "绑定", "已绑定设备", "设备ID", "使用时间", "绑定测试"), names(rv));
        assertEquals("遥控器", Shown.content(rv, 2));
        assertEquals("1A2B", Shown.content(rv, 4));
        // The message argument prints the last frame if the check fails.
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A1 03 C0 00"));

        // Bytes 18 and 19, 0x01 and 0x2C, form 0x012C = 300, which shows as 300小时; the 20 s wait
        // lets the next query, for table 0xA4, go out.
        reply(0xA1, 0x01, 0x2C);
        Screens.idleFor(20000);
        assertEquals("300小时", Shown.content(rv, 5));
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A4 03 00 80"));
        // A value of 2 shows 无法组网; the second test shows that 3 gives 模块异常 and 0 gives no text.
        reply(0xA4, 0, 2);
        assertEquals("无法组网", Shown.content(rv, 1));

        // The two null entries are 设备ID and 使用时间, whose rows start no screen.
        Class<?>[] opens = {DeviceInfoSettingActivity.class, ZigbeeSettingActivity.class, RemoteControlActivity.class,
                BindDeviceActivity.class, null, null, TestActivity.class};
        for (int i = 0; i < opens.length; i++) {
            Shown.row(rv, i).performClick();
            // Each call takes the next started intent off the queue, so every loop pass sees only
            // the intent from its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            // The row's title serves as the failure message.
            assertEquals(names(rv).get(i), opens[i] == null ? null : opens[i].getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void oldFirmwareHidesNewerRowsAndPollsOnlyTheWirelessState() {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1A2B:8261", "AA:BB:CC:09:02:02");
        // Opened straight from a bean, with no 0xA0 reply and no tap through ProbeActivity.
        ProbeSettingActivity a = Screens.open(ProbeSettingActivity.class, Screens.bean(device, "1A2B", "8261")).get();
        device.stopAdvertising();
        // The 20 s wait lets the poll send its 0xA4 query.
        Screens.idleFor(20000);
        RecyclerView rv = a.findViewById(R.id.common_list_rv);
        assertEquals(Arrays.asList("无线配置", "已绑定设备", "设备ID", "绑定测试"), names(rv));
        assertTrue(Shown.last(device), Shown.last(device).startsWith("A4 03 00 80"));
        reply(0xA4, 0, 3);
        assertEquals("模块异常", Shown.content(rv, 0));
        reply(0xA4, 0, 0);
        // A value of 0 clears the remark to null rather than leaving the previous text or showing
        // a blank string.
        assertNull(((SettingAdapter) rv.getAdapter()).getData().get(0).getContent());
    }
}
