/*
 * Robolectric tests of ControlerActivity, the remote-control screen opened for a device bean. The
 * first test saves a ControlerBean for an advertised 8710 device and then steps through the five
 * pager pages, checking each page's title and whether the right icon shows. It then checks that
 * the back arrow returns to the common page while the back key finishes the activity. The second
 * test opens an 8605 device, which gets a single page with the extra controls hidden, and compares
 * each written frame after withoutSerial zeroes byte 5.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.drarator.bean.ControlerBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlerActivityTest {

    @Test
    public void pagesRunAllCommonCurtainsSavedRemotesAndAddThenBackReturnsToCommonAndLeaves() {
        DeviceStandIn standIn = new DeviceStandIn(RuntimeEnvironment.getApplication());
        // The advertised name carries the same id and type, 1234 and 8710, that the bean passed to
        // Screens.open uses.
        DeviceStandIn.Device device = standIn.advertise("DRARATOR:1234:8710", "AA:BB:CC:DD:EE:01");
        ControlerBean saved = new ControlerBean();
        saved.setDeviceMac(device.mac);
        saved.setControlerName("客厅");
        saved.setControlerLoop(0xF8);
        saved.setControlerType(1);
        DBHelper.getInstance().addContral(saved);

        ControlerActivity activity = Screens.open(ControlerActivity.class, Screens.bean(device, "1234", "8710")).get();
        ViewPager pager = activity.findViewById(R.id.match_viewpager);
        // 8710 gets five pages, and the screen starts on index 1, the common-remotes page, not on
        // index 0.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("常用遥控器", Screens.text(activity, R.id.base_title_tv));

        // Both arrays are indexed by page. Pages 3 and 4 share a title, and the right icon shows
        // only on pages 1 and 3.
        String[] titles = {"全功能遥控器", "常用遥控器", "窗帘", "自定义遥控器", "自定义遥控器"};
        boolean[] icon = {false, true, false, true, false};
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page);
            Screens.idle();
            assertEquals(titles[page], Screens.text(activity, R.id.base_title_tv));
            assertEquals(icon[page], activity.findViewById(R.id.base_right_iv).getVisibility() == View.VISIBLE);
        }
        assertEquals("客厅", Screens.text(activity, R.id.text_name_contral));

        // The loop leaves the pager on page 4, so the back arrow here moves back to page 1 instead
        // of finishing.
        Screens.click(activity, R.id.base_back_iv);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // On page 1 the back key finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void an8605HasOnlyTheCommonPageWithItsOwnFramesAndBothBackArrowAndBackKeyLeave() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:12345678:8605", "AA:BB:CC:DD:EE:03");
        // The 8605 bean uses an eight-digit id, and the first four bytes of every frame below
        // repeat it as 12 34 56 78.
        ControlerActivity activity = Screens.open(ControlerActivity.class, Screens.bean(device, "12345678", "8605")).get();
        // An 8605 has a single page, with the right icon, colour-temperature tab and all-function
        // button all gone.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.match_viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.base_right_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controler_color_temp_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controler_all_function_btn).getVisibility());

        // Keep-alive and keys in the id-addressed layout (byte 5 is the serial number).
        assertEquals("12 34 56 78 00 00 30 06 06 00 10 03 FF FF", withoutSerial(device.lastWritten()));
        Screens.click(activity, R.id.controler_on_btn);
        // The on and off frames differ only in their last two bytes, 55 55 against 00 00.
        assertEquals("12 34 56 78 00 00 30 0C 0C 00 12 06 00 19 08 FF FF 00 55 55", withoutSerial(device.lastWritten()));
        Screens.click(activity, R.id.controler_off_btn);
        assertEquals("12 34 56 78 00 00 30 0C 0C 00 12 06 00 19 08 FF FF 00 00 00", withoutSerial(device.lastWritten()));
        // Counting frames before and after shows that a long click on the off key writes nothing.
        int sent = device.written().size();
        activity.findViewById(R.id.controler_off_btn).performLongClick();
        assertEquals(sent, device.written().size());

        Screens.click(activity, R.id.base_back_iv);
        assertTrue(activity.isFinishing());
        // The first activity is already finishing, so a second one is built from the same intent
        // to test the back key by itself.
        ControlerActivity again = Robolectric.buildActivity(ControlerActivity.class, activity.getIntent()).setup().get();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    /**
     * The frame is cloned so that zeroing index 5 leaves the frame stored by the device unchanged;
     * only the serial byte is masked.
     */
    private static String withoutSerial(byte[] frame) {
        byte[] copy = frame.clone();
        copy[5] = 0;
        return Screens.hex(copy);
    }
}
