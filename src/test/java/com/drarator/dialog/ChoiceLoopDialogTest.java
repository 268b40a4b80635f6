/*
 * Drives the loop and lamp-group dialog over its packed byte. Bits 3 to 7 hold the loops, with
 * loop row n standing for bit n + 2, and bits 0 to 2 hold the lamp-group number, where 0 means all
 * groups. Opening reads the byte into the ticks of two six-row lists, tapping rows changes them,
 * and save hands the listener the byte and the text shown. A save is refused when no loop is
 * ticked, and ticking every loop also ticks the all-loops row.
 */
package com.drarator.dialog;

import static com.drarator.fragment.ControlerAllFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.draggridview.R;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoiceLoopDialogTest {

    /**
     * One host activity serves every dialog opened in a test.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<Object> saved = new ArrayList<>();
    private ChoiceLoopDialog dialog;

    private View open(int preset) {
        // Cleared on each open, so every check sees only that dialog's save.
        saved.clear();
        dialog = new ChoiceLoopDialog();
        dialog.setSelectLoop((byte) preset);
        // The byte is masked to 0 to 255 so it compares equal to literals such as 0xF8, which is
        // negative as a byte.
        dialog.setOnSaveLoopGroupListener((group, name) -> saved.addAll(Arrays.asList(group & 0xFF, name)));
        dialog.show(host.getSupportFragmentManager(), "");
        Screens.idle();
        return dialog.getView();
    }

    /** The ticks as shown, "1" for a ticked row. */
    private static String ticks(View root, int list) {
        RecyclerView rows = root.findViewById(list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // A row has a view holder only once it is laid out, so each position is scrolled to
            // and given time to bind before its tick is read.
            rows.scrollToPosition(i);
            Screens.idleFor(50);
            CheckBox tick = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.choice_loop_item_icon_iv);
            shown.append(tick.isChecked() ? '1' : '0');
        }
        return shown.toString();
    }

    private static int icon(View root, int list) {
        RecyclerView rows = root.findViewById(list);
        // Row 5 exists in both lists, and the resource its tick's background was created from
        // tells which icon that list uses.
        View tick = rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.choice_loop_item_icon_iv);
        return Shadows.shadowOf(tick.getBackground()).getCreatedFromResId();
    }

    private void save(View root) {
        root.findViewById(R.id.choice_loop_lampgroup_save_btn).performClick();
        Screens.idle();
    }

    @Test
    public void opensOnThePackedChoiceAndSavesTheTickedLoopsShiftedByThreeWithTheLampGroup() {
        View root = open(0xF8);
        // 0xF8 sets all five loop bits, so the all-loops row and every loop are ticked; the group
        // bits are 0, which ticks the all-groups row.
        assertEquals("111111", ticks(root, R.id.choice_loop_lampgroup_loop_rv));
        assertEquals("100000", ticks(root, R.id.choice_loop_lampgroup_lampgroup_rv));
        // Each list shows its own icon.
        assertEquals(R.drawable.ic_loop, icon(root, R.id.choice_loop_lampgroup_loop_rv));
        assertEquals(R.drawable.ic_lamp_group, icon(root, R.id.choice_loop_lampgroup_lampgroup_rv));
        save(root);
        assertEquals(Arrays.asList(0xF8, "全回路,全组"), saved);

        root = open(0x2A);
        // 0x2A is 0010 1010: bits 3 and 5 give loops one and three, and the low bits give group 2.
        assertEquals("010100", ticks(root, R.id.choice_loop_lampgroup_loop_rv));
        assertEquals("001000", ticks(root, R.id.choice_loop_lampgroup_lampgroup_rv));
        save(root);
        assertEquals(Arrays.asList(0x2A, "一、三回路,2组"), saved);

        root = open(0x10);
        assertEquals("001000", ticks(root, R.id.choice_loop_lampgroup_loop_rv));
        tapRow(root, R.id.choice_loop_lampgroup_lampgroup_rv, 5);
        save(root);
        // 0x10 is loop two at bit 4; tapping group row 5 adds 5 in the low bits, giving 0x15.
        assertEquals(Arrays.asList(0x15, "二回路,5组"), saved);

        // No loop bits read as all loops.
        root = open(0x00);
        assertEquals("111111", ticks(root, R.id.choice_loop_lampgroup_loop_rv));
    }

    @Test
    public void refusesNoLoopAndTicksAllLoopsOnceEveryLoopIsTicked() {
        View root = open(0xF8);
        tapRow(root, R.id.choice_loop_lampgroup_loop_rv, 0);
        // Unticking the all-loops row clears every loop row.
        assertEquals("000000", ticks(root, R.id.choice_loop_lampgroup_loop_rv));
        save(root);
        assertEquals("请选择回路", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isEmpty());
        // The refusal leaves the dialog open and calls no listener.
        assertTrue(dialog.getDialog().isShowing());
        // A lamp group without a loop is refused too.
        tapRow(root, R.id.choice_loop_lampgroup_lampgroup_rv, 2);
        save(root);
        assertTrue(saved.isEmpty());
        assertTrue(dialog.getDialog().isShowing());

        for (int row = 1; row <= 5; row++) {
            tapRow(root, R.id.choice_loop_lampgroup_loop_rv, row);
        }
        assertEquals("111111", ticks(root, R.id.choice_loop_lampgroup_loop_rv));
        save(root);
        // Ticking rows 1 to 5 also ticks the all-loops row, so the byte is 0xF8 with group 2
        // added: 0xFA.
        assertEquals(Arrays.asList(0xFA, "全回路,2组"), saved);
    }
}
