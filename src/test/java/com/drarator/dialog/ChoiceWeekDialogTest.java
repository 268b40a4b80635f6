/*
 * Checks both directions between the week dialog's ticks and its mask byte over nine rows: smart
 * skip, whole week, then Monday to Sunday. Ticking whole week ticks every day, ticking all days
 * ticks whole week, and ticking smart skip clears the rest. An empty choice is refused and the
 * dialog stays open. The one dialog instance is reopened with each preset, and the listener fields
 * hold the last saved mask and label.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The week mask: bit 7 for a day list, bits 0-6 (Monday first) set for days left out. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWeekDialogTest {

    /**
     * Reused by every open, so isAdded tells whether the last save closed it.
     */
    private final ChoiceWeekDialog dialog = new ChoiceWeekDialog();
    private FragmentActivity activity;
    private byte week;
    private String shown;

    /** Opens the dialog as the timer screen does: preset, show, then listen. */
    private void open(int preset) {
        dialog.setDefWeek((byte) preset);
        dialog.show(activity.getSupportFragmentManager(), "");
        dialog.setOnSaveClickListener((w, s) -> {
            week = w;
            shown = s;
        });
        Screens.idle();
    }

    private RecyclerView rows() {
        return dialog.getView().findViewById(R.id.choice_week_rv);
    }

    private String ticks() {
        StringBuilder sb = new StringBuilder();
        // Child index is taken as row position, so the nine rows are expected to be laid out in
        // order.
        for (int i = 0; i < rows().getChildCount(); i++) {
            sb.append(((CheckBox) rows().getChildAt(i).findViewById(R.id.choice_loop_item_icon_iv)).isChecked() ? '1' : '0');
        }
        return sb.toString();
    }

    private void tap(int... positions) {
        for (int p : positions) {
            rows().getChildAt(p).findViewById(R.id.choice_loop_item_root_ll).performClick();
            Screens.idle();
        }
    }

    private void save() {
        dialog.getView().findViewById(R.id.choice_week_confirm_btn).performClick();
        Screens.idle();
    }

    @Test
    public void ticksBecomeTheMaskAndTheMaskTheTicks() throws Exception {
        activity = (FragmentActivity) StartApp.launch();
        // Whole week: 全周 and every day ticked.
        open(0x80);
        assertEquals("011111111", ticks());
        tap(1);
        // Unticking whole week clears every day as well.
        assertEquals("000000000", ticks());
        save();
        assertEquals("请选择执行日期", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        // Monday and Wednesday: every other day's bit is set.
        tap(2, 4);
        save();
        // Monday and Wednesday leave bits 1, 3, 4, 5 and 6 set, which is 0x7A, and bit 7 adds 0x80
        // for 0xFA.
        assertEquals((byte) 0xFA, week);
        assertEquals("周一、三", shown);
        assertFalse(dialog.isAdded());

        open(0xFA);
        assertEquals("001010000", ticks());
        tap(3, 5, 6, 7, 8);
        // Once every day is ticked, the whole-week row ticks too.
        assertEquals("011111111", ticks());
        tap(0);
        assertEquals("100000000", ticks());
        save();
        // Smart skip saves with bit 7 clear and all seven day bits set.
        assertEquals((byte) 0x7F, week);
        assertEquals("智能跳过", shown);

        // 0 also opens as 智能跳过; a single day leaves no separator.
        open(0x00);
        assertEquals("100000000", ticks());
        tap(8);
        assertEquals("000000001", ticks());
        save();
        // Sunday alone leaves bits 0 to 5 set, which is 0x3F, plus 0x80.
        assertEquals((byte) 0xBF, week);
        assertEquals("周日", shown);
        open(0xBF);
        tap(1);
        save();
        // Whole week leaves out no day, so only bit 7 remains.
        assertEquals((byte) 0x80, week);
        assertEquals("全周", shown);
    }
}
