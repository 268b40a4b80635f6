/*
 * Drives the PID dialog with a saved list of codes in shared preferences: a count under PID_Nums
 * and codes under PID_item_0 onward, newest first. Opening sets the four hex-digit wheels from the
 * high and low bytes. The list view shows the saved codes, tapping one loads it into the wheels,
 * and the binary view shows its bits. Save reports the wheels' code. A code already saved stays
 * where it is, and a new one goes in front while the count stays at nine.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cncoderx.wheelview.WheelView;
import com.drarator.draggridview.R;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PIDdialogTest {

    private static final int[] WHEELS = {R.id.pid_pickerview, R.id.pid_pickerview1, R.id.pid_pickerview2, R.id.pid_pickerview3};

    private FragmentActivity host;
    /**
     * Each report is kept as four hex digits, high byte first, across both dialogs.
     */
    private final List<String> reported = new ArrayList<>();

    private View show(int h, int l) {
        // The bytes are masked before formatting, so a high byte such as 0xF0 prints as F0 without
        // sign extension.
        new PIDdialog().setPidCodeH((byte) h).setPidCodeL((byte) l)
                .setOnPIDcallback((H, L) -> reported.add(String.format("%02X%02X", H & 0xFF, L & 0xFF)))
                .show(host.getSupportFragmentManager(), "");
        Screens.idle();
        // The dialog is not kept, so its view is read from the last fragment the manager holds.
        return host.getSupportFragmentManager().getFragments().get(host.getSupportFragmentManager().getFragments().size() - 1).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        Screens.idle();
    }

    @Test
    public void savedListKeepsNineCodesNewestFirstAndLoadsAnEntryIntoTheWheels() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences prefs = host.getSharedPreferences("PID_DataList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt("PID_Nums", 9);
        for (int i = 0; i < 9; i++) {
            // Item 0, the newest, is 0x00AB, and items 1 to 8 are 0x1001 to 0x1008, which fills
            // the list to nine.
            editor.putInt("PID_item_" + i, i == 0 ? 0x00AB : 0x1000 + i);
        }
        editor.commit();

        View dialog = show(0x12, 0xA4);
        for (int i = 0; i < 4; i++) {
            // 0x12 and 0xA4 give the digits 1, 2, A and 4, so the wheel indices are 1, 2, 10 and
            // 4.
            assertEquals(new int[]{1, 2, 10, 4}[i], ((WheelView) dialog.findViewById(WHEELS[i])).getCurrentIndex());
        }
        assertEquals("9个", text(dialog, R.id.pid_num_text));
        tap(dialog, R.id.pid_pids_rl);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pid_hex_list).getVisibility());
        // The list text drops leading zeros, so 0x00AB shows as AB; the ninth entry is 0x1008.
        assertEquals("AB", text(dialog, R.id.PID_list_01));
        assertEquals("1008", text(dialog, R.id.PID_list_09));
        tap(dialog, R.id.PID_list_01);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_four_pull).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.pid_hex_list).getVisibility());
        tap(dialog, R.id.pid_binary_text);
        // 0x00AB: bits 0, 1, 3, 5 and 7; bit i shows in slot 9 - i
        StringBuilder bits = new StringBuilder();
        int[] texts = {R.id.Text_pid_00, R.id.Text_pid_01, R.id.Text_pid_02, R.id.Text_pid_03, R.id.Text_pid_04,
                R.id.Text_pid_05, R.id.Text_pid_06, R.id.Text_pid_07, R.id.Text_pid_08, R.id.Text_pid_09};
        for (int id : texts) {
            bits.append(text(dialog, id));
        }
        assertEquals("0010101011", bits.toString());
        // This save reports 00AB, the first of the two reports checked at the end.
        tap(dialog, R.id.save_button_zigbee);
        // a known code is reported but not added again
        assertEquals(9, prefs.getInt("PID_Nums", 0));
        // 0x00AB is already saved, so it keeps its place at the front and the count stays at nine.
        assertEquals(0x00AB, prefs.getInt("PID_item_0", 0));

        dialog = show(0, 0);
        ((WheelView) dialog.findViewById(WHEELS[0])).setCurrentIndex(15);
        ((WheelView) dialog.findViewById(WHEELS[3])).setCurrentIndex(1);
        tap(dialog, R.id.save_button_zigbee);
        assertEquals(List.of("00AB", "F001"), reported);
        assertEquals(9, prefs.getInt("PID_Nums", 0));
        // Wheel 0 at 15 and wheel 3 at 1 make F001, which goes in front. 0x00AB moves to item 1,
        // 0x1007 moves to the last slot, and the count stays at nine.
        assertEquals(0xF001, prefs.getInt("PID_item_0", 0));
        assertEquals(0x00AB, prefs.getInt("PID_item_1", 0));
        assertEquals(0x1007, prefs.getInt("PID_item_8", 0));
    }
}
