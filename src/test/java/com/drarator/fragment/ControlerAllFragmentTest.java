/*
 * Tests the all-function remote page of ControlerActivity against a DeviceStandIn device. Each
 * key, slider release, brightness step, colour swatch, scene save and loop choice must write one
 * 20-byte frame, compared as hex text built by frame(). The loop and group chosen in
 * ChoiceLoopDialog are kept by the page and used by every later command. The static helpers frame,
 * shown, tapRow and release are also used by CurtainsFragmentTest.
 */
package com.drarator.fragment;

import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.activity.ControlerActivity;
import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.dialog.LampColorSettingDialog;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlerAllFragmentTest {

    /** Old-layout frame: byte 3, the loop in byte 16, the two command bytes. */
    static String frame(int b3, int loop, int b18, int b19) {
        // Spaced uppercase hex to match Screens.hex: bytes 0-2 are A0 06 00, byte 3 is b3, bytes
        // 4-15 and 17 are zero, and 16, 18 and 19 carry the loop and command. frame(0xC0, 0xF8,
        // 0x00, 0x0B) gives "A0 06 00 C0", twelve 00s, then "F8 00 00 0B".
        return String.format("A0 06 00 %02X 00 00 00 00 00 00 00 00 00 00 00 00 %02X 00 %02X %02X", b3, loop, b18, b19);
    }

    /**
     * Idles first so a just-opened dialog is attached, then returns the first fragment of the
     * type. It fails the test rather than returning null.
     */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Screens.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    public static void tapRow(View root, int list, int row) {
        RecyclerView rows = root.findViewById(list);
        // A row must be laid out to have a view holder, so it is scrolled into view first. Without
        // that, findViewHolderForAdapterPosition gives null for rows off screen.
        rows.scrollToPosition(row);
        Screens.idleFor(50);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        Screens.idleFor(50);
    }

    /** A tap released at a fraction (0..1) of the bar's width. */
    static void release(View root, int bar, float at) {
        SeekBar seekBar = root.findViewById(bar);
        // Turns the fraction into pixels, such as 0.5 on a 400-pixel bar giving 200.
        float x = at * seekBar.getWidth();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, one pixel below the top edge, make a tap.
        // The bar sets its progress from x, and the page reacts on release.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        Screens.idle();
    }

    @Test
    public void allFunctionRemoteDrivesTheChosenLoopGroupWithKeysSlidersSwatchesAndSavesAScene() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8710", "AA:BB:CC:DD:EE:04");
        ControlerActivity activity = Screens.open(ControlerActivity.class, Screens.bean(device, "1234", "8710")).get();
        Screens.click(activity, R.id.controler_all_function_btn);
        View page = activity.findViewById(R.id.image_on).getRootView();

        // Whole group (0xF8): keys, sliders, brightness steps and the hold on off.
        Screens.click(activity, R.id.image_on);
        assertEquals(frame(0xC0, 0xF8, 0x00, 0x0B), hex(device.lastWritten()));
        release(page, R.id.seekBar1, 1);
        assertEquals(frame(0xC0, 0xF8, 0x00, 0x0A), hex(device.lastWritten()));
        // The two ends of seekBar1 send different commands: the right end 0x0A, the left end 0x0C.
        release(page, R.id.seekBar1, 0);
        assertEquals(frame(0xC0, 0xF8, 0x00, 0x0C), hex(device.lastWritten()));
        release(page, R.id.seekBar2, 1);
        assertEquals(frame(0xC0, 0xF8, 0x00, 0x80), hex(device.lastWritten()));
        release(page, R.id.seekBar3, 1);
        // At its right end seekBar3 sends command E0 with 100 in byte 19.
        assertEquals(frame(0xC0, 0xF8, 0xE0, 100), hex(device.lastWritten()));
        Screens.click(activity, R.id.light_add);
        assertEquals("亮度：2%", Screens.text(activity, R.id.seekBar4_lv));
        assertEquals(frame(0xC0, 0xF8, 0xD5, 3), hex(device.lastWritten()));
        activity.findViewById(R.id.image_off).performLongClick();
        // A long press on off uses byte 3 0x80 and no loop byte, whatever group is chosen.
        assertEquals(frame(0x80, 0x00, 0x00, 0x01), hex(device.lastWritten()));

        Screens.click(activity, R.id.Imagebutton_color_setting);
        View colours = shown(activity, LampColorSettingDialog.class).getView();
        colours.findViewById(R.id.image_color_03).performClick();
        // Swatch 03 goes out as command E0 with E3 in byte 19.
        assertEquals(frame(0xC0, 0xF8, 0xE0, 0xE3), hex(device.lastWritten()));
        colours.findViewById(R.id.lamp_color_back_btn).performClick();

        Screens.click(activity, R.id.image_save);
        // Index 2 on the scene wheel is scene C, as the toast confirms.
        View picker = shown(activity, OnePickerViewDialog.class).getView();
        ((WheelView) picker.findViewById(R.id.radio_pick_wheelview)).setCurrentIndex(2);
        picker.findViewById(R.id.save_btn).performClick();
        assertEquals(frame(0x80, 0x00, 0x01, 0x13), hex(device.lastWritten()));
        assertEquals("该光环境被保存为场景C", ShadowToast.getTextOfLatestToast());

        // Loops 1 and 3 with lamp group 2: (0b101 << 3) | 2 = 0x2A.
        Screens.click(activity, R.id.control_all_group_ll);
        View loops = shown(activity, ChoiceLoopDialog.class).getView();
        // Row 0 is tapped before rows 1 and 3, yet the label and byte list only loops one and
        // three.
        tapRow(loops, R.id.choice_loop_lampgroup_loop_rv, 0);
        tapRow(loops, R.id.choice_loop_lampgroup_loop_rv, 1);
        tapRow(loops, R.id.choice_loop_lampgroup_loop_rv, 3);
        tapRow(loops, R.id.choice_loop_lampgroup_lampgroup_rv, 2);
        loops.findViewById(R.id.choice_loop_lampgroup_save_btn).performClick();
        Screens.idle();
        assertEquals("一、三回路,2组", Screens.text(activity, R.id.control_all_group_name_tv));
        Screens.click(activity, R.id.image_A);
        // Scene keys keep the chosen group byte 0x2A in byte 16.
        assertEquals(frame(0xC0, 0x2A, 0x01, 0x01), hex(device.lastWritten()));
        Screens.click(activity, R.id.light_add);
        // With a chosen group, one brightness step writes two frames. The first sends D4 with the
        // group byte 0x2A in byte 19, and the second, D5 with 4, goes out only after a delay that
        // the 800 ms idle covers.
        assertEquals(frame(0xC0, 0x2A, 0xD4, 0x2A), hex(device.lastWritten()));
        Screens.idleFor(800);
        assertEquals(frame(0xC0, 0x2A, 0xD5, 4), hex(device.lastWritten()));
        int sent = device.written().size();
        activity.findViewById(R.id.image_off).performLongClick();
        // With a group other than the whole one chosen, a long press on off writes nothing, so the
        // count of writes stays the same.
        assertEquals(sent, device.written().size());
    }
}
