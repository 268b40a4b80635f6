/*
 * Tests the pairing screen, opened as a scan tap opens it. It checks the hint shown on an early
 * tap, the query frames for 4- and 8-character ids, and completion once the reply trailer changes
 * from AA 55 to 55 AA. On completion the device is saved and the home grid opens. The last test
 * checks that destroying the screen leaves no update callback queued.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepareActivityTest {

    @Test
    public void pairsAFourCharacterIdAndAddsTheDeviceToTheGrid() throws Exception {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8610AB", "AA:BB:CC:DD:EE:01");
        RepareActivity repare = open(device, "1234", "8610").get();

        // A tap before any reply only shows the toast and keeps the hand image hidden.
        Screens.click(repare, R.id.btn_next);
        assertEquals("请确认状态指示灯是否在闪烁状态，且位于手机附近", ShadowToast.getTextOfLatestToast());
        assertFalse(repare.findViewById(R.id.hand).isShown());
        Screens.idleFor(1800);
        // After 1.8 s the first pairing query has been written.
        assertEquals("B0 03 C0 00 AA 55 00 00 00 00 00 00 00 00 AA 55 00 00 00 00", hex(device.lastWritten()));

        // A reply with a zero trailer lets the next tap move on to the long-press instruction.
        device.reply(bytes(0xB1, 0x83, 0xC0, 0x00, 0, 0));
        Screens.click(repare, R.id.btn_next);
        assertTrue(repare.findViewById(R.id.hand).isShown());
        assertEquals("请长按智能插座上“配对”按键（如图所示）", Screens.text(repare, R.id.SetP));

        // The 55 AA trailer completes pairing, which shows the success toast and starts
        // HomeActivity.
        device.reply(bytes(0xB1, 0x83, 0xC0, 0x00, 0x55, 0xAA));
        Screens.idleFor(1000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(repare).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The started intent is replayed to build the grid, which shows the id as the device name.
        Activity grid = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Screens.idle();
        assertEquals("1234", Screens.text(grid, R.id.device_name_tv));
        List<DeviceBean> saved = DBHelper.getInstance().getDeviceList();
        assertEquals(1, saved.size());
        // The saved type is the bean's 8610, not the longer type suffix in the advertised name.
        assertEquals("8610", saved.get(0).getType());
    }

    @Test
    public void eightCharacterIdSendsTheAddressedFrameAndAnswersByItsTrailer() throws Exception {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1A2B3C4D:8610AB", "AA:BB:CC:DD:EE:01");
        // Resetting the serial number fixes the frame bytes so the whole frame can be compared
        // exactly.
        MyGattDetail.setSerialNumber(0);
        RepareActivity repare = open(device, "1A2B3C4D", "8610").get();
        Screens.idleFor(1800);
        // The 8-character id is written as its four bytes 1A 2B 3C 4D at the head of the frame.
        assertEquals("1A 2B 3C 4D 00 01 30 06 06 00 15 03 80 00 AA 55", hex(device.lastWritten()));

        device.reply(bytes(0, 0, 0, 0, 0xAA, 0x55));
        Screens.click(repare, R.id.btn_next);
        assertTrue(repare.findViewById(R.id.hand).isShown());
        Screens.idleFor(1000);
        // After the AA 55 reply, the frame written next ends in 55 AA instead.
        assertEquals("1A 2B 3C 4D 00 01 30 06 06 00 15 03 80 00 55 AA", hex(device.lastWritten()));
    }

    @Test
    public void anAreaPanelKeepsItsTitleAndAScreenClosedEarlyStopsPolling() throws Exception {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8811", "AA:BB:CC:DD:EE:02");
        ActivityController<RepareActivity> screen = open(device, "1234", "8811");
        // Type 8811 keeps the title 区域面板.
        assertEquals("区域面板", Screens.text(screen.get(), R.id.base_title_tv));
        screen.destroy();
        Screens.idleFor(3000);
        int queued = 0;
        // Walks the main looper's message queue through its private mMessages and next fields,
        // counting messages whose callback is the screen's updateRunnable; none may remain 3 s
        // after destroy.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            queued += m.getCallback() == screen.get().updateRunnable ? 1 : 0;
        }
        assertEquals(0, queued);
    }

    /** As SearchBTActivity's tap opens it: the scanned id as the name, no id. */
    private static ActivityController<RepareActivity> open(DeviceStandIn.Device device, String id, String type) throws Exception {
        Screens.reset();
        StartApp.launch();
        DeviceBean bean = new DeviceBean();
        bean.setName(id);
        bean.setMac(device.mac);
        bean.setType(type);
        bean.setDevice(device.bluetoothDevice);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepareActivity.class);
        // The advertised name is passed alongside the bean as a separate extra.
        intent.putExtra("intent_key_bluetooth_name", device.name);
        intent.putExtra("intent_key_bluetoothdevice", bean);
        ActivityController<RepareActivity> repare = Robolectric.buildActivity(RepareActivity.class, intent).setup();
        Screens.idle();
        return repare;
    }
}
