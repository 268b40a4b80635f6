/*
 * Exercises PanelActivity, which reads panel slots as two halves, lists them, edits one through
 * PanelChoiceActivity and writes both halves back. The shared fields steer the device built in
 * open(): reads decides whether read frames (second byte 3) get LOWER or UPPER, and ack decides
 * whether every other frame gets an acknowledgement echoing its third and fourth bytes. A test
 * flips these before or after opening to make the device slow or silent from then on. The h1600dp
 * qualifier gives the list the height to lay out row 8 as a child.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PanelActivityTest {

    private static final byte[] LOWER = bytes(0xAC, 0x83, 0x00, 0xFF,
            0x95, 0x0A,  // 1#: enabled, type 21, loop 1 group 2
            0x0B, 0x00,  // 2#: disabled, type 11, group 0
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    private static final byte[] UPPER = bytes(0xAC, 0x83, 0xFF, 0x00,
            0xA9, 0x12,  // 9#: enabled, type 41, loop 2 group 2
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    private DeviceStandIn.Device device;
    private boolean ack = true;
    private boolean reads = true;

    private PanelActivity open() {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8610", "AA:BB:CC:DD:EE:01");
        device.respond(f -> {
            if (f[1] == 3) {
                // A fourth byte of 0xFF asks for the lower half and anything else gets UPPER; each
                // half carries 16 slot bytes, two per slot, so eight slots, which is why 9# lands
                // on row 8.
                return reads ? (f[3] == (byte) 0xFF ? LOWER : UPPER) : null;
            }
            return ack ? bytes(0xAC, 0x86, f[2], f[3]) : null;
        });
        PanelActivity activity = Screens.open(PanelActivity.class, Screens.bean(device, "1234", "8610")).get();
        // Half a second lets both half reads go out, lower first.
        Screens.idleFor(500);
        return activity;
    }

    /**
     * getChildAt counts laid-out children, so this matches the adapter position only while the
     * list is unscrolled.
     */
    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.common_list_rv)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Compares icons by the resource id the drawable was created from.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void tick(View dialog, int list, int position) {
        RecyclerView rv = dialog.findViewById(list);
        rv.getChildAt(position).findViewById(R.id.choice_loop_item_root_ll).performClick();
        Screens.idle();
    }

    @Test
    public void readEditAndWriteBothHalves() {
        PanelActivity panels = open();
        assertEquals("AC 03 00 FF", hex(device.written().get(0)).substring(0, 11));
        assertEquals("AC 03 FF 00", hex(device.written().get(1)).substring(0, 11));
        View first = row(panels, 0);
        // Type 21 is 0x15, and 0x95 is that with 0x80 set for enabled; enabled rows show ic_125,
        // disabled ones ic_122.
        assertEquals(" 1#面板", text(first, R.id.panel_item_number_tv));
        assertEquals("两键场景面板1", text(first, R.id.panel_item_name_tv));
        assertEquals("一回路,二组", text(first, R.id.panel_item_group_tv));
        assertEquals(R.drawable.ic_125, image(first.findViewById(R.id.panel_item_enable_iv)));
        assertEquals(R.drawable.ic_122, image(row(panels, 1).findViewById(R.id.panel_item_enable_iv)));
        // Loop and group 0 show as 全回路,全组, and an empty slot shows 未使用 with no enable icon.
        assertEquals("全回路,全组", text(row(panels, 1), R.id.panel_item_group_tv));
        assertEquals("未使用", text(row(panels, 2), R.id.panel_item_name_tv));
        assertEquals(View.GONE, row(panels, 2).findViewById(R.id.panel_item_enable_iv).getVisibility());
        assertEquals("四键客控面板", text(row(panels, 8), R.id.panel_item_name_tv));

        // Edit 2#: type 四键场景面板 (43), enabled, loops 1 and 3 with lamp group 1.
        row(panels, 1).performClick();
        Intent intent = shadowOf(panels).getNextStartedActivity();
        PanelChoiceActivity choice = Robolectric.buildActivity(PanelChoiceActivity.class, intent).setup().get();
        RecyclerView types = choice.findViewById(R.id.common_list_rv);
        // Row 12 of the type list is 四键场景面板, type 43.
        types.getChildAt(12).performClick();
        Screens.idle();
        // 2# starts disabled, so one click turns it on.
        Screens.click(choice, R.id.panel_act_enable_iv);
        assertEquals(R.drawable.ic_125, image(choice.findViewById(R.id.panel_act_enable_iv)));
        Screens.click(choice, R.id.panel_act_group_ll);
        ChoiceLoopDialog loops = null;
        // The loop keeps the last fragment, the ChoiceLoopDialog just shown.
        for (Fragment f : choice.getSupportFragmentManager().getFragments()) {
            loops = (ChoiceLoopDialog) f;
        }
        View dialog = loops.getView();
        tick(dialog, R.id.choice_loop_lampgroup_loop_rv, 0); // untick all loops
        tick(dialog, R.id.choice_loop_lampgroup_loop_rv, 1);
        tick(dialog, R.id.choice_loop_lampgroup_loop_rv, 3);
        // Loop rows 1 and 3 with lamp-group row 1 give 一、三回路,1组.
        tick(dialog, R.id.choice_loop_lampgroup_lampgroup_rv, 1);
        dialog.findViewById(R.id.choice_loop_lampgroup_save_btn).performClick();
        Screens.idle();
        assertEquals("一、三回路,1组", Screens.text(choice, R.id.panel_act_group_name_tv));
        Screens.click(choice, R.id.common_list_confirm_btn);
        assertTrue(choice.isFinishing());
        // Robolectric does not deliver activity results by itself, so the choice screen's result
        // intent is handed back to PanelActivity here.
        shadowOf(panels).receiveResult(intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        Screens.idle();
        assertEquals("四键场景面板", text(row(panels, 1), R.id.panel_item_name_tv));
        assertEquals(" 2#面板", text(row(panels, 1), R.id.panel_item_number_tv));
        assertEquals(R.drawable.ic_125, image(row(panels, 1).findViewById(R.id.panel_item_enable_iv)));

        // Save: the lower half, then after its acknowledgement the upper half.
        int before = device.written().size();
        Screens.click(panels, R.id.common_list_confirm_btn);
        Screens.idleFor(100);
        // Type 43 is 0x2B, written as 0xAB with the enabled bit; the upper half follows unchanged
        // once the lower half is acknowledged.
        assertEquals("AC 06 00 FF 95 0A AB 29 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.written().get(before)));
        assertEquals("AC 06 FF 00 A9 12 00 00 00 00 00 00 00 00 00 00 00 00 00 00", hex(device.written().get(before + 1)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Screens.idleFor(1000);
        // A second later the toast is unchanged, so no failure followed the acknowledged save.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The lower half acknowledged late: the upper half still has its own second.
        ack = false;
        Screens.click(panels, R.id.common_list_confirm_btn);
        Screens.idleFor(600);
        device.reply(bytes(0xAC, 0x86, 0x00, 0xFF));
        Screens.idleFor(500);
        // With ack still false the upper half is never acknowledged; no failure toast has come
        // 1100 ms after the click because only 500 ms have passed since the upper half was
        // written.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSlowDeviceStillFillsBothHalves() {
        // With reads off, polls get no reply and the halves come only from the replies fed below.
        reads = false;
        PanelActivity panels = open();
        device.reply(LOWER);
        // A repeated lower half and a pause before the upper half still leave both halves filled.
        device.reply(LOWER);
        Screens.idleFor(200);
        device.reply(UPPER);
        Screens.idle();
        assertEquals("两键场景面板1", text(row(panels, 0), R.id.panel_item_name_tv));
        assertEquals("四键客控面板", text(row(panels, 8), R.id.panel_item_name_tv));
    }

    @Test
    public void unansweredWriteFailsAndLaterPollsKeepEdits() {
        PanelActivity panels = open();
        ack = false;
        Screens.click(panels, R.id.common_list_confirm_btn);
        // The count is taken after the click, so it already includes the lower-half write.
        int written = device.written().size();
        // The write fails after a second, and polling goes on.
        Screens.idleFor(1000);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        // No upper half is written while the lower one stays unacknowledged.
        assertEquals(written, device.written().size());
        Screens.idleFor(50_000);
        // Fifty seconds bring exactly one more frame, a poll.
        assertEquals(written + 1, device.written().size());

        // Once acknowledged, polling goes on, but its replies no longer overwrite the slots.
        device.reply(bytes(0xAC, 0x86, 0x00, 0xFF));
        device.reply(bytes(0xAC, 0x86, 0xFF, 0x00));
        Screens.idle();
        // Acknowledgements that arrive after the failure still bring the success toast.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        device.reply(bytes(0xAC, 0x83, 0x00, 0xFF, 0x8B, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        Screens.idle();
        assertEquals("两键场景面板1", text(row(panels, 0), R.id.panel_item_name_tv));
    }
}
