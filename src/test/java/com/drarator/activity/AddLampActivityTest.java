package com.drarator.activity;

import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddLampActivityTest {

    /** The box's lamp table: 64 ids (0 = empty), the check-enable and the fault bitmaps. */
    private final int[] ids = new int[64];
    private final byte[] enables = new byte[8];
    private final byte[] faults = new byte[8];
    private DeviceStandIn.Device device;
    private ActivityController<AddLampActivity> controller;

    /** Answers reads from the table and stores each added id, as the box does. */
    private byte[] answer(byte[] f) {
        byte[] a = Arrays.copyOf(f, 20);
        a[1] = (byte) (f[1] == 3 ? 0x83 : 0x86);
        boolean lower = f[3] != 0;
        if (f[0] == (byte) 0xAD) {
            System.arraycopy(lower ? enables : faults, 0, a, lower ? 12 : 8, 8);
            return f[1] == 6 ? null : a;
        }
        int base = (f[0] - 0x10) * 16 + (lower ? 0 : 8);
        for (int i = 0; i < 8; i++) {
            if (f[1] == 6 && ((lower ? f[3] : f[2]) >> i & 1) == 1) {
                ids[base + i] = (f[4 + 2 * i] & 0xFF) << 8 | (f[5 + 2 * i] & 0xFF);
            } else if (f[1] == 3) {
                a[4 + 2 * i] = (byte) (ids[base + i] >> 8);
                a[5 + 2 * i] = (byte) ids[base + i];
            }
        }
        return a;
    }

    private AddLampActivity open() {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8610", "AA:BB:CC:DD:EE:01");
        device.respond(this::answer);
        // No row opens this screen; it starts from an intent with the device, as the manifest allows.
        controller = Screens.open(AddLampActivity.class, Screens.bean(device, "1234", "8610"));
        return controller.get();
    }

    private static List<String> rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.lamp_add_rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.lamp_item_number_tv, R.id.lamp_item_id_tv, R.id.lamp_item_state_tv, R.id.lamp_item_enable_tv}) {
                sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
            out.add(sb.toString().trim());
        }
        return out;
    }

    private static ReNameDialog enterId(Activity activity, String id) {
        List<Fragment> shown = ((AddLampActivity) activity).getSupportFragmentManager().getFragments();
        ReNameDialog dialog = (ReNameDialog) shown.get(shown.size() - 1);
        ((EditText) dialog.getView().findViewById(R.id.rename_name_edit)).setText(id);
        dialog.getView().findViewById(R.id.rename_confirm_btn).performClick();
        Screens.idle();
        return dialog;
    }

    @Test
    public void readsTableAddsALampAndTogglesItsCheck() {
        ids[0] = 0x1A2B;
        ids[2] = 0x3C4D;
        enables[0] = (byte) 0x80;  // lamp 0 checked
        faults[0] = 0x20;          // lamp 2 faulty
        AddLampActivity activity = open();
        Screens.idleFor(3000);
        List<String> queries = new ArrayList<>();
        for (byte[] f : device.written()) {
            queries.add(hex(Arrays.copyOf(f, 4)));
        }
        assertEquals(Arrays.asList("10 03 00 FF", "10 03 FF 00", "11 03 00 FF", "11 03 FF 00", "12 03 00 FF",
                "12 03 FF 00", "13 03 00 FF", "13 03 FF 00", "AD 03 00 FF", "AD 03 FF 00"), queries.subList(0, 10));
        assertEquals(Arrays.asList("01 1A2B 在线 故障检测开", "03 3C4D 异常 故障检测关"), rows(activity));

        // Typed id goes to the first free slot (lamp 2: page 0x10, address 1).
        Screens.click(activity, R.id.lamp_add_input_ll);
        enterId(activity, "abcd");
        assertEquals("10 06 00 02 00 00 AB CD 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.written().get(10)));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Screens.idleFor(3000);
        assertEquals(Arrays.asList("01 1A2B 在线 故障检测开", "02 ABCD 在线 故障检测关", "03 3C4D 异常 故障检测关"),
                rows(activity));

        // Tapping a lamp flips its bit in the check bitmap and sends the whole bitmap.
        ((RecyclerView) activity.findViewById(R.id.lamp_add_rv)).getChildAt(0).performClick();
        Screens.idle();
        assertEquals("AD 06 00 F0 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.lastWritten()));
        assertEquals("01 1A2B 在线 故障检测关", rows(activity).get(0));

        // A lamp whose fault clears shows online at the next fault poll.
        faults[0] = 0;
        Screens.idleFor(20000);
        assertEquals("03 3C4D 在线 故障检测关", rows(activity).get(2));
    }

    @Test
    public void idChecksWaitingScanAndFullTable() {
        AddLampActivity activity = open();
        Screens.click(activity, R.id.lamp_add_input_ll);
        assertEquals("请等待...", ShadowToast.getTextOfLatestToast());
        Screens.idleFor(3000);

        Screens.click(activity, R.id.lamp_add_input_ll);
        ReNameDialog dialog = enterId(activity, "");
        assertEquals("请输入灯具ID号", ShadowToast.getTextOfLatestToast());
        enterId(activity, "12");
        assertEquals("输入超出范围", ShadowToast.getTextOfLatestToast());
        enterId(activity, "12G4");
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals(10, device.written().size());
        dialog.dismiss();

        // Scanned codes: four hex digits, or the scan is refused.
        Screens.click(activity, R.id.lamp_add_qr_ll);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        for (String code : new String[]{"12345", "XYZW"}) {
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("intent_key_scan_result", code));
            assertEquals("请扫描正确二维码", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(10, device.written().size());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("intent_key_scan_result", "5e6f"));
        assertEquals("10 06 00 01 5E 6F 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.lastWritten()));
        Screens.idleFor(3000);

        // With all 64 slots taken no more lamps are added.
        Arrays.fill(ids, 0x0101);
        device.reply(Screens.bytes(0x10, 0x86, 0x00, 0x01));
        Screens.idleFor(3000);
        Screens.click(activity, R.id.lamp_add_input_ll);
        assertEquals("光源已达上限", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A closed screen polls the box no more.
        SettingScreens.closedSendsNothing(controller, device, 60000);
    }
}
