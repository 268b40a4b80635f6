/*
 * Tests of DeviceGroupActivity in its search mode and its group mode, both reached from
 * HomeActivity started through StartApp. Devices are written into the shared DBHelper by save. Per
 * the assertions, a group row's id is the group name followed by its members' ids, joined by
 * commas, and each member's groupName holds the group name. ids and item give the RecyclerView a
 * fixed layout before reading the adapter or fetching view holders by position. Screens.reset runs
 * before and after each test.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.DeviceAdapter;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.fragment.DeviceFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceGroupActivityTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // Resetting first as well keeps devices left by earlier test classes out of the lists.
        Screens.reset();
        db = DBHelper.getInstance();
    }

    /** Leaves an empty database to later tests, which share the DBHelper singleton. */
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void searchListsSavedDevicesByIdOrName() throws Exception {
        // The third row is a group named "Hall room" that holds 34CD. The search for "Hall" below
        // matches its name but does not list it, so the search leaves out group rows.
        save("A", "12AB", "Kitchen", "8610", null);
        save("B", "34CD", "Hall", "8320", "Hall room");
        save("Hall room", "Hall room,34CD", "Hall room", "9999", "Hall room");
        HomeActivity home = (HomeActivity) StartApp.launch();
        // The search icon is clicked inside the DeviceFragment's own view, since the home screen
        // may hold more than one fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) {
                f.getView().findViewById(R.id.base_right_iv).performClick();
            }
        }
        DeviceGroupActivity search = open(shadowOf(home).getNextStartedActivity());
        assertEquals("搜索", Screens.text(search, R.id.base_title_tv));
        EditText edit = search.findViewById(R.id.group_search_edit);
        assertTrue(edit.isShown());

        edit.setText("ab");
        // "ab" finds id 12AB, so the match ignores case.
        assertEquals(Arrays.asList("12AB"), ids(search));
        edit.setText("Hall");
        assertEquals(Arrays.asList("34CD"), ids(search));
        // In search mode a long press opens no function bar.
        item(search, "34CD").performLongClick();
        assertFalse(search.findViewById(R.id.group_function_ll).isShown());
        // An empty query lists nothing, not every device.
        edit.setText("");
        assertEquals(Collections.emptyList(), ids(search));
    }

    @Test
    public void groupScreenListsMembersAndSharesPinsRemovesAndDeletesASelection() throws Exception {
        // D belongs to no group, so the group screen must not list it.
        save("G", "G,1111,2222", "G", "9999", "G");
        save("A", "1111", "1111", "8610", "G");
        save("B", "2222", "2222", "8320", "G");
        save("D", "3333", "3333", "8610", null);
        DeviceGroupActivity group = openGroup("G");
        assertEquals("G", Screens.text(group, R.id.base_title_tv));
        assertEquals(Arrays.asList("1111", "2222"), ids(group));

        Screens.press(item(group, "1111"));
        assertTrue(group.findViewById(R.id.group_function_ll).isShown());
        Screens.click(group, R.id.group_share_tv);
        Intent share = shadowOf(group).getNextStartedActivity();
        assertEquals(ShareDeviceActivity.class.getName(), share.getComponent().getClassName());
        // The shared payload gives the selected device an empty groupName, while the database row
        // still holds "G", as checked next.
        assertEquals("HYYH01|{\"data\":[{\"name\":\"1111\",\"id\":\"1111\",\"rate\":\"8610\",\"groupName\":\"\"}]}",
                share.getStringExtra("intent_key_share_device"));
        assertEquals("G", db.getDeviceByMac("A").getGroupName());

        // The label follows what is selected: 置顶 before pinning and 取消置顶 after. Once the unpinned
        // 2222 joins the selection, the label reads 置顶 again.
        item(group, "1111").performLongClick();
        assertEquals("置顶", Screens.text(group, R.id.group_top_tv));
        Screens.click(group, R.id.group_top_tv);
        assertTrue(db.getDeviceByMac("A").isTop());
        item(group, "1111").performLongClick();
        assertEquals("取消置顶", Screens.text(group, R.id.group_top_tv));
        item(group, "2222").performClick();
        assertEquals("置顶", Screens.text(group, R.id.group_top_tv));
        // Emptied and closed, a selection leaves the next one's actions working.
        item(group, "1111").performClick();
        item(group, "2222").performClick();
        // With nothing selected, the back key only closes the function bar and does not finish the
        // screen.
        group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(group.findViewById(R.id.group_function_ll).isShown());
        assertFalse(group.isFinishing());

        // Removing clears the member's groupName and drops its id from the group row's id.
        item(group, "2222").performLongClick();
        Screens.click(group, R.id.group_remove_tv);
        assertEquals("", db.getDeviceByMac("B").getGroupName());
        assertEquals("G,1111", db.getDeviceByMac("G").getId());
        assertEquals(Arrays.asList("1111"), ids(group));

        item(group, "1111").performLongClick();
        Screens.click(group, R.id.group_delete_tv);
        // The confirm message counts the selected devices, one here.
        assertEquals("确认要删除所选的1个设备吗？\n删除后需要重新添加配对",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_message_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_confirm_btn).performClick();
        // Deleting takes away both the device row and its id in the group row, leaving the group
        // id as just "G".
        Screens.idle();
        assertNull(db.getDeviceByMac("A"));
        assertEquals("G", db.getDeviceByMac("G").getId());
        assertEquals(Collections.emptyList(), ids(group));
    }

    @Test
    public void aReachableIlluminanceSensorInAGroupOpensItsScreenAndIsPinnedUnderItsAdvertisedMac() throws Exception {
        DeviceStandIn standIn = new DeviceStandIn(RuntimeEnvironment.getApplication());
        // The advertised name uses the same id, 7777, as the saved member, and idleFor(2500) gives
        // the group screen time to find the device before it is tapped.
        standIn.advertise("DRARATOR:7777:8321", "AA:BB:CC:DD:EE:02");
        save("G", "G,7777", "G", "9999", "G");
        save("7777", "7777", "7777", "8321", "G");
        DeviceGroupActivity group = openGroup("G");
        Screens.idleFor(2500);

        item(group, "7777").performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(LmSensorActivity.class.getName(), intent.getComponent().getClassName());

        item(group, "7777").performLongClick();
        Screens.click(group, R.id.group_top_tv);
        // The pin is stored under the advertised MAC, not under the saved mac "7777".
        assertTrue(db.getDeviceByMac("AA:BB:CC:DD:EE:02").isTop());
    }

    /**
     * replaceDevice stores the bean; a null group leaves the device outside every group.
     */
    private void save(String mac, String id, String name, String type, String group) {
        DeviceBean bean = new DeviceBean();
        bean.setMac(mac);
        bean.setId(id);
        bean.setName(name);
        bean.setType(type);
        bean.setGroupName(group);
        db.replaceDevice(bean);
    }

    /** Taps the group's tile on the home grid and opens the screen that tap starts. */
    private static DeviceGroupActivity openGroup(String name) throws Exception {
        HomeActivity home = (HomeActivity) StartApp.launch();
        item(home.findViewById(R.id.device_recyclerview), name).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Idling after setup lets queued work fill the list before the caller reads it.
     */
    private static DeviceGroupActivity open(Intent intent) {
        DeviceGroupActivity activity = Robolectric.buildActivity(DeviceGroupActivity.class, intent).setup().get();
        Screens.idle();
        return activity;
    }

    /**
     * Without a measure and layout pass, findViewHolderForAdapterPosition has no holders to
     * return. The size is fixed at 1080 by 2400 pixels.
     */
    private static RecyclerView layout(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2400);
        return grid;
    }

    /**
     * Reads the ids from the adapter's data in adapter order, not from the views.
     */
    private static List<String> ids(Activity activity) {
        List<String> ids = new ArrayList<>();
        for (DeviceBean bean : ((DeviceAdapter) layout(activity.findViewById(R.id.group_recyclerview)).getAdapter()).getData()) {
            ids.add(bean.getId());
        }
        return ids;
    }

    private static View item(Activity activity, String id) {
        return item(activity.findViewById(R.id.group_recyclerview), id);
    }

    /**
     * Matches on id or name, and the first match wins. An AssertionError naming the missing entry
     * is thrown when none matches.
     */
    private static View item(RecyclerView grid, String name) {
        List<DeviceBean> data = ((DeviceAdapter) layout(grid).getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(name) || data.get(i).getName().equals(name)) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(name);
    }
}
