/*
 * Covers InPutIdActivity, which stores a device by typed ID under a type picked from a one-wheel
 * dialog, reached from home's add button through the add-device menu. The pick helper opens the
 * type dialog, spins the wheel of the added OnePickerViewDialog and saves; confirm types an ID and
 * presses confirm. The tests check the stored row and that the form clears after a success. They
 * also check refusal of a missing type, a wrong-length ID and a repeated ID and type, with the
 * database reset before and after each test.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cncoderx.wheelview.WheelView;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.OnePickerViewDialog;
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
public class InPutIdActivityTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    /** Leaves an empty database to later tests, which share the DBHelper singleton. */
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void addsTheTypedIdUnderThePickedType() throws Exception {
        HomeActivity home = (HomeActivity) StartApp.launch();
        Screens.click(home, R.id.device_add_btn);
        AddDeviceActivity menu = Robolectric.buildActivity(AddDeviceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Screens.click(menu, R.id.adddevice_putid_ll);
        InPutIdActivity add = Robolectric.buildActivity(InPutIdActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        pick(add, 7);
        assertEquals("智能插座", Screens.text(add, R.id.inputid_type_tv));
        // Lower-case input is stored upper-cased: ab12 becomes both the ID and the name AB12, and
        // wheel index 7 stores type 8610.
        confirm(add, "ab12");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        DeviceBean row = DBHelper.getInstance().getDeviceByMac("AB12");
        assertEquals("AB12", row.getId());
        assertEquals("AB12", row.getName());
        assertEquals("8610", row.getType());
        // A successful add empties both the type label and the ID field, so the next add starts
        // from a blank form.
        assertEquals("", Screens.text(add, R.id.inputid_type_tv));
        assertEquals("", Screens.text(add, R.id.inputid_id_edit));
    }

    @Test
    public void refusesAMissingTypeAWrongLengthAndTheSameIdAndType() throws Exception {
        StartApp.launch();
        InPutIdActivity add = Robolectric.buildActivity(InPutIdActivity.class).setup().get();

        // The type is checked before the ID, so a four-character ID alone is still refused.
        confirm(add, "1234");
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        pick(add, 12);
        // Three characters are refused, while four (previous test) and eight are accepted.
        confirm(add, "123");
        assertEquals("请输入正确ID", ShadowToast.getTextOfLatestToast());
        confirm(add, "1234abcd");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8321", DBHelper.getInstance().getDeviceByMac("1234ABCD").getType());
        // The type is picked again because the success cleared it; the same ID with the same type
        // is refused, and the table keeps one row.
        pick(add, 12);
        confirm(add, "1234ABCD");
        assertEquals("已存在相同设备", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBHelper.getInstance().getDeviceList().size());
    }

    private static void pick(InPutIdActivity add, int index) {
        Screens.click(add, R.id.inputid_type_ll);
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            // isAdded keeps only the dialog that is attached now.
            if (f instanceof OnePickerViewDialog && f.isAdded()) {
                ((WheelView) f.getView().findViewById(R.id.radio_pick_wheelview)).setCurrentIndex(index);
                f.getView().findViewById(R.id.save_btn).performClick();
            }
        }
        // Idling lets the save's work finish before the caller reads the type label.
        Screens.idle();
    }

    private static void confirm(InPutIdActivity add, String id) {
        ((EditText) add.findViewById(R.id.inputid_id_edit)).setText(id);
        Screens.click(add, R.id.inputid_confirm_btn);
    }
}
