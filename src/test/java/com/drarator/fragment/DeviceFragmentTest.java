/*
 * Tests the device list on HomeActivity's device tab, filled by rows written into the DBHelper
 * singleton before launch. A long press enters a selection mode whose actions group, rename,
 * dismiss, pin, delete and share the selection, and results are read back from the database and
 * the adapter's data. Helpers find rows by their shown name, lay the grid out at a fixed size so
 * rows have view holders, and drive ReNameDialog by typing and confirming. Further tests cover a
 * reachable panel opening its screen once and the scan receiver going away when the home screen is
 * destroyed.
 */
package com.drarator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.activity.HomeActivity;
import com.drarator.activity.PanelHplcActivity;
import com.drarator.activity.ShareDeviceActivity;
import com.drarator.adapter.DeviceAdapter;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed 360x640 dp screen gives the grid a known width for the name-width check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceFragmentTest {

    private DBHelper db;
    private HomeActivity home;

    @Before
    public void setUp() {
        Screens.reset();
        // DBHelper is a singleton, so rows saved here are what the launched screens read.
        db = DBHelper.getInstance();
    }

    /** Leaves an empty database to later tests, which share the DBHelper singleton. */
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void selectionModeGroupsPinsAndDeletesRows() throws Exception {
        save("A", "1111", "8610", null);
        save("B", "2222", "8320", null);
        launch();
        RecyclerView grid = grid();
        // Every laid-out row must show its whole name: the text view must be at least as wide as
        // the measured text.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.device_name_tv);
            assertTrue(name.getText() + " in " + name.getWidth() + " px",
                    name.isShown() && name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
        }

        Screens.press(item("1111"));
        // Selection mode shows the function bar and the row's tick, and hides the add button and
        // bottom tabs.
        assertTrue(home.findViewById(R.id.device_function_ll).isShown());
        assertTrue(item("1111").findViewById(R.id.device_select_iv).isShown());
        assertFalse(home.findViewById(R.id.device_add_btn).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.home_bottom_rgp).getVisibility());
        // This title control selects every row here, which is why the group takes both devices.
        titleView(R.id.base_back_iv).performClick();
        action(R.id.device_group_tv);
        name("Room");
        // A group row uses its name as mac and the name plus member ids, comma-joined, as id. Each
        // member's group name is set to it.
        assertEquals("Room,1111,2222", db.getDeviceByMac("Room").getId());
        assertEquals("Room", db.getDeviceByMac("B").getGroupName());
        // Grouped devices fold into their group, so only the group row is listed.
        assertEquals(Arrays.asList("Room"), names());

        item("Room").performLongClick();
        action(R.id.device_more_tv);
        // The pin label follows the row's state: 置顶 on an unpinned row, 取消置顶 once pinned.
        assertEquals("置顶", Screens.text(home, R.id.device_top_tv));
        action(R.id.device_top_tv);
        assertTrue(db.getDeviceByMac("Room").isTop());
        item("Room").performLongClick();
        assertEquals("取消置顶", Screens.text(home, R.id.device_top_tv));

        action(R.id.device_delete_tv);
        assertEquals("确认要删除所选的组与设备吗？\n删除后需要重新添加配对",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_message_tv)).getText().toString());
        // Confirming deletes the group and its members, leaving an empty list and its empty view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_confirm_btn).performClick();
        Screens.idle();
        assertTrue(db.getDeviceList().isEmpty());
        assertTrue(home.findViewById(R.id.device_empty_ll).isShown());
    }

    @Test
    public void renameGroupAndDismissFollowTheSelectionAndRefuseEmptyOrTakenNames() throws Exception {
        // Group rows use type 9999, with their members named in the id and in the members' group
        // name.
        save("G", "G,3333", "9999", "G");
        save("H", "H,4444", "9999", "H");
        save("C", "3333", "8610", "G");
        save("D", "4444", "8610", "H");
        save("A", "1111", "8610", null);
        save("E", "5555", "8610", null);
        launch();

        item("H").performLongClick();
        action(R.id.device_rename_tv);
        // An empty name and a name another group already has are each refused with a toast, and
        // the dialog stays open for the next try.
        name("");
        assertEquals("请为组重命名", ShadowToast.getTextOfLatestToast());
        name("G");
        assertEquals("已有同名组，请重命名。", ShadowToast.getTextOfLatestToast());
        name("K");
        assertEquals("K", db.getDeviceByMac("H").getName());
        assertEquals("K", db.getDeviceByMac("D").getGroupName());

        // One group and one device: no rename or dismiss, and group joins the devices to it.
        item("K").performLongClick();
        item("1111").performClick();
        action(R.id.device_rename_tv);
        action(R.id.device_dismiss_tv);
        assertNull(dialog());
        assertEquals("K", db.getDeviceByMac("H").getGroupName());
        action(R.id.device_group_tv);
        assertNull(dialog());
        assertEquals("K", db.getDeviceByMac("A").getGroupName());
        // Joining an existing group asks no name and appends the new id, so H,4444 becomes
        // H,4444,1111.
        assertEquals("H,4444,1111", db.getDeviceByMac("H").getId());

        item("5555").performLongClick();
        action(R.id.device_group_tv);
        name("G");
        assertEquals("已有同名组，请重命名。", ShadowToast.getTextOfLatestToast());
        // Cancel closes the dialog after the refused name, leaving 5555 outside any group.
        dialog().getView().findViewById(R.id.rename_cancel_btn).performClick();
        Screens.idle();
        // Tapping 5555 again takes it out of the selection, so only group G is selected when
        // dismiss runs.
        item("5555").performClick();
        item("G").performClick();
        action(R.id.device_dismiss_tv);
        assertNull(db.getDeviceByMac("G"));
        // Dismiss deletes the group row, clears each member's group name to "" and lists the
        // members again.
        assertEquals("", db.getDeviceByMac("C").getGroupName());
        assertTrue(names().contains("3333"));
    }

    @Test
    public void shareSendsTheSelectionWithTheGroupMembersAndRefusesOver300Characters() throws Exception {
        save("GH", "GH,3333", "9999", "GH");
        save("C", "3333", "8320", "GH");
        save("G", "G,5555", "9999", "G");
        save("E", "5555", "8320", "G");
        save("A", "1111", "8610", null);
        // Four more devices, ids 10000000 to 10000003, make selecting all rows overflow the
        // 300-character limit.
        for (int i = 0; i < 4; i++) {
            save("M" + i, "1000000" + i, "8610", null);
        }
        launch();

        item("GH").performLongClick();
        item("1111").performClick();
        action(R.id.device_share_tv);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareDeviceActivity.class.getName(), share.getComponent().getClassName());
        String text = share.getStringExtra("intent_key_share_device");
        // The shared text is the prefix HYYH01| and a JSON object with a data array of the chosen
        // rows.
        assertTrue(text, text.startsWith("HYYH01|{\"data\":["));
        for (String id : new String[]{"\"GH,3333\"", "\"1111\"", "\"3333\""}) {
            assertTrue(text, text.contains("\"id\":" + id));
        }
        // A selected group brings its own members only, so 3333 is sent but neither G's 5555 nor
        // unselected devices are.
        assertFalse(text, text.contains("10000000") || text.contains("5555"));

        titleView(R.id.base_back_iv).performClick();
        action(R.id.device_share_tv);
        assertEquals("单次分享设备数量超出限制。", ShadowToast.getTextOfLatestToast());
        // Over the limit only a toast appears and no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aReachablePanelOpensItsScreenOnce() throws Exception {
        DeviceStandIn standIn = new DeviceStandIn(RuntimeEnvironment.getApplication());
        standIn.advertise("DRARATOR:5678:8811", "AA:BB:CC:DD:EE:01");
        save("5678", "5678", "8811", null);
        launch();
        // 2500 ms lets the scan find the advertised device and write its MAC into the stored row.
        Screens.idleFor(2500);

        item("5678").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PanelHplcActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", db.getDeviceList().get(0).getMac());
        // A second lookup finding nothing proves one tap started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aDestroyedHomeLeavesNoReceiverBehind() {
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // No receiver for the scan-result action may stay registered once the activity is
            // destroyed.
            assertFalse(receiver.intentFilter.hasAction("action_scaing_result"));
        }
    }

    private void save(String mac, String id, String type, String group) {
        DeviceBean bean = new DeviceBean();
        bean.setMac(mac);
        bean.setId(id);
        // A one-letter mac on a non-group row takes the id as its name, so device "A" is listed as
        // 1111, while groups keep their mac, such as G.
        bean.setName(mac.length() == 1 && !type.equals("9999") ? id : mac);
        bean.setType(type);
        bean.setGroupName(group);
        db.replaceDevice(bean);
    }

    private void launch() throws Exception {
        home = (HomeActivity) StartApp.launch();
    }

    private View titleView(int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) {
                // Searches only DeviceFragment's own view, not the whole activity.
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError();
    }

    private void action(int id) {
        Screens.click(home, id);
    }

    private RecyclerView grid() {
        RecyclerView grid = home.findViewById(R.id.device_recyclerview);
        int width = home.getResources().getDisplayMetrics().widthPixels;
        // Lays the grid out at screen width and 2400 px high so rows have view holders before
        // lookups by position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, width, 2400);
        return grid;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names come in adapter order, so an index here is the row's adapter position.
        for (DeviceBean bean : ((DeviceAdapter) grid().getAdapter()).getData()) {
            names.add(bean.getName());
        }
        return names;
    }

    private View item(String name) {
        int position = names().indexOf(name);
        // Fails with the current list of names when the row is missing.
        assertTrue(name + " in " + names(), position >= 0);
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private ReNameDialog dialog() {
        Screens.idle();
        // Keeps the last ReNameDialog found, and stays null when none is open so callers can
        // assert no dialog appeared.
        ReNameDialog last = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReNameDialog) {
                last = (ReNameDialog) f;
            }
        }
        return last;
    }

    private void name(String text) {
        ReNameDialog dialog = dialog();
        ((EditText) dialog.getView().findViewById(R.id.rename_name_edit)).setText(text);
        dialog.getView().findViewById(R.id.rename_confirm_btn).performClick();
        // Idles so the dialog's handling, its toast or closing, finishes before the caller checks.
        Screens.idle();
    }
}
