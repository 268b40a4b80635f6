/*
 * Robolectric tests that drive the remote pages of ControlerActivity together with the
 * AddControlerActivity form they start for a result. Each test advertises a device, opens the
 * pages with its bean, gives one 20-byte reply and moves to page 3. next and returnResult then
 * pass the form's intent and result back and forth. The checks cover the DBHelper rows, the
 * pager's page count and current page, and the frames the device was sent.
 */
package com.drarator.activity;

import static com.drarator.fragment.ControlerAllFragmentTest.tapRow;
import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarator.adapter.MyFragmentPagerAdapter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddControlerActivityTest {

    /**
     * Shared by next and returnResult. next must run first so that returnResult sends the result
     * back for the intent it recorded.
     */
    private ControlerActivity remotes;
    private ViewPager pager;
    private ShadowActivity.IntentForResult started;

    /** The add/modify screen the remote pages just started for this request code. */
    private AddControlerActivity next(int requestCode) {
        started = shadowOf(remotes).getNextStartedActivityForResult();
        // Request code 3 is the add path and 4 is the modify or delete path reached from
        // base_right_iv.
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(AddControlerActivity.class, started.intent).setup().get();
    }

    /**
     * Checks that the form finished, passes its result code and intent to the remote pages, and
     * then idles so the pages rebuild before the next check.
     */
    private void returnResult(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(remotes).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idle();
    }

    private String pageText(int id) {
        return ((TextView) currentPage().findViewById(id)).getText().toString();
    }

    /**
     * Goes through the adapter's getItem for the current index, so it reads the view of the
     * fragment now shown.
     */
    private View currentPage() {
        return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Test
    public void aRemoteIsAddedUsedModifiedAndDeletedInOneVisitAndThePagesAndDatabaseFollow() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8710", "AA:BB:CC:DD:EE:06");
        remotes = Screens.open(ControlerActivity.class, Screens.bean(device, "1234", "8710")).get();
        device.reply(new byte[20]);
        Screens.idle();
        pager = remotes.findViewById(R.id.match_viewpager);
        // Before any remote is added there are four pages. After the add there are five, and the
        // pager stays on index 3.
        pager.setCurrentItem(3);
        Screens.idle();

        // Add: a name and at least one loop are required.
        currentPage().findViewById(R.id.add_contarler).performClick();
        AddControlerActivity add = next(3);
        View form = add.getWindow().getDecorView();
        assertEquals(View.GONE, add.findViewById(R.id.addcontroler_delete_btn).getVisibility());
        Screens.click(add, R.id.addcontroler_confirm_btn);
        assertEquals("请命名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.controler_name_edit)).setText("卧室");
        // With only row 0 tapped, confirming still asks for a loop. The saved loop only comes
        // after row 2 and group row 1 are tapped.
        tapRow(form, R.id.choice_loop_lampgroup_loop_rv, 0);
        Screens.click(add, R.id.addcontroler_confirm_btn);
        assertEquals("请选择回路", ShadowToast.getTextOfLatestToast());
        tapRow(form, R.id.choice_loop_lampgroup_loop_rv, 2);
        tapRow(form, R.id.choice_loop_lampgroup_lampgroup_rv, 1);
        Screens.click(add, R.id.addcontrol_act_scene_rbtn);
        Screens.click(add, R.id.addcontroler_confirm_btn);
        List<ControlerBean> rows = DBHelper.getInstance().getControlList(device.mac);
        assertEquals(1, rows.size());
        assertEquals("卧室", rows.get(0).getControlerName());
        // 8 * 2 + 1 = 17 stands for loop row 2 and group row 1. The same value, 0x11, is byte 16
        // of each frame the grid sends. Choosing the scene radio gives type 2.
        assertEquals(8 * 2 + 1, rows.get(0).getControlerLoop());
        assertEquals(2, rows.get(0).getControlerType());
        returnResult(add);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("卧室", pageText(R.id.text_name_contral));
        assertEquals("控制范围：二回路,一组", pageText(R.id.contral_extend));

        // Its scene grid A B C / 关 D E sends with the remote's own loop.
        tapRow(currentPage(), R.id.controler_custom_rv, 0);
        // Grid position 0 (A) ends the frame with 01 01, and position 3 (关) ends it with 00 0C.
        // The bytes before these are the same in both frames.
        assertEquals("A0 06 00 C0 00 00 00 00 00 00 00 00 00 00 00 00 11 00 01 01", hex(device.lastWritten()));
        tapRow(currentPage(), R.id.controler_custom_rv, 3);
        assertEquals("A0 06 00 C0 00 00 00 00 00 00 00 00 00 00 00 00 11 00 00 0C", hex(device.lastWritten()));

        // Modify it in the same visit.
        Screens.click(remotes, R.id.base_right_iv);
        AddControlerActivity modify = next(4);
        assertEquals("卧室", Screens.text(modify, R.id.controler_name_edit));
        assertTrue(((RadioButton) modify.findViewById(R.id.addcontrol_act_scene_rbtn)).isChecked());
        ((EditText) modify.findViewById(R.id.controler_name_edit)).setText("书房");
        // Choosing the switch radio swaps the scene grid for six switch keys once the result comes
        // back.
        Screens.click(modify, R.id.addcontrol_act_switch_rbtn);
        Screens.click(modify, R.id.addcontroler_confirm_btn);
        assertEquals("书房", DBHelper.getInstance().getControlList(device.mac).get(0).getControlerName());
        returnResult(modify);
        assertEquals("书房", pageText(R.id.text_name_contral));
        RecyclerView grid = currentPage().findViewById(R.id.controler_custom_rv);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The grid now shows the switch keys, and holding one sends only its fixed level.
        Screens.idleFor(50);
        View bright = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("亮", ((TextView) bright.findViewById(R.id.controler_custom_item_tv)).getText().toString());
        int sent = device.written().size();
        // Holding the 亮 key sends exactly one frame, as the check on the written count shows.
        Screens.press(bright);
        assertEquals(sent + 1, device.written().size());

        // Delete it: the row and its page go.
        Screens.click(remotes, R.id.base_right_iv);
        AddControlerActivity delete = next(4);
        Screens.click(delete, R.id.addcontroler_delete_btn);
        assertEquals(0, DBHelper.getInstance().getControlList(device.mac).size());
        returnResult(delete);
        assertEquals(4, pager.getAdapter().getCount());
        // With no remote left, one page fewer remains and the right icon is hidden.
        assertEquals(View.GONE, remotes.findViewById(R.id.base_right_iv).getVisibility());
    }

    @Test
    public void aLampGroupRemoteModifiedWithoutTouchingItsTypeStaysALampGroupRemote() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8710", "AA:BB:CC:DD:EE:07");
        ControlerBean lampGroup = new ControlerBean();
        lampGroup.setDeviceMac(device.mac);
        lampGroup.setControlerName("客厅");
        // 8 * 0x1F + 2 = 250, which is group 2 with loop value 0x1F, saved under type 3.
        lampGroup.setControlerLoop(8 * 0x1F + 2);
        lampGroup.setControlerType(3);
        DBHelper.getInstance().addContral(lampGroup);
        remotes = Screens.open(ControlerActivity.class, Screens.bean(device, "1234", "8710")).get();
        device.reply(new byte[20]);
        Screens.idle();
        ((ViewPager) remotes.findViewById(R.id.match_viewpager)).setCurrentItem(3);
        Screens.idle();

        Screens.click(remotes, R.id.base_right_iv);
        AddControlerActivity modify = next(4);
        assertTrue(((RadioButton) modify.findViewById(R.id.addcontrol_act_lempgroup_rbtn)).isChecked());
        // Confirming without touching the radios keeps type 3, because the lamp-group radio was
        // already checked when the form opened.
        Screens.click(modify, R.id.addcontroler_confirm_btn);
        assertEquals(3, DBHelper.getInstance().getControlList(device.mac).get(0).getControlerType());
    }
}
