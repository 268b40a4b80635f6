package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    private AddDeviceActivity menu;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        HomeActivity home = (HomeActivity) StartApp.launch();
        Screens.click(home, R.id.device_add_btn);
        menu = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Leaves an empty database to later tests, which share the DBHelper singleton. */
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void newGroupIsSavedUnderItsNameAndEmptyOrTakenNamesAreRefused() {
        assertEquals("添加设备", Screens.text(menu, R.id.base_title_tv));
        Screens.click(menu, R.id.adddevice_group_ll);
        name("");
        assertEquals("请为组命名", ShadowToast.getTextOfLatestToast());
        name("Room");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        DeviceBean group = DBHelper.getInstance().getDeviceByMac("Room");
        assertEquals("Room,", group.getId());
        assertEquals("Room", group.getName());
        assertEquals("Room", group.getGroupName());
        assertEquals("9999", group.getType());

        Screens.click(menu, R.id.adddevice_group_ll);
        name("Room");
        assertEquals("已有同名组，请重命名。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBHelper.getInstance().getDeviceList().size());
    }

    @Test
    public void eachMenuRowOpensItsScreenIncludingTheGatewayList() {
        assertTrue(menu.findViewById(R.id.adddevice_gateway_setting_ll).isShown());
        int[] rows = {R.id.adddevice_qr_ll, R.id.adddevice_search_ll, R.id.adddevice_putid_ll,
                R.id.adddevice_gateway_setting_ll};
        Class<?>[] screens = {CaptureActivity.class, SearchBTActivity.class, InPutIdActivity.class,
                GatewayListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Screens.click(menu, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private ReNameDialog dialog() {
        Screens.idle();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReNameDialog) {
                return (ReNameDialog) f;
            }
        }
        return null;
    }

    private void name(String text) {
        ReNameDialog dialog = dialog();
        ((EditText) dialog.getView().findViewById(R.id.rename_name_edit)).setText(text);
        dialog.getView().findViewById(R.id.rename_confirm_btn).performClick();
        Screens.idle();
    }
}
