/*
 * Tests the device table behind the DBHelper singleton. replaceDevice keys rows by MAC, and the
 * list puts pinned rows first and reads a null group as empty text. Delete and lookup go by MAC,
 * and updateDevice with an old MAC moves a row onto a new one. Screens.reset runs before and after
 * each test, so every test starts on an empty table.
 */
package com.drarator.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarator.bean.DeviceBean;
import com.drarator.standin.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        Screens.reset();
        // Fetched after the reset, so the singleton is used on the cleared database.
        db = DBHelper.getInstance();
    }

    /**
     * The name is set to the id, so rows differ only by MAC, id, type, group and pin.
     */
    private static DeviceBean device(String mac, String id, String type, String group, boolean top) {
        DeviceBean bean = new DeviceBean();
        bean.setMac(mac);
        bean.setId(id);
        bean.setName(id);
        bean.setType(type);
        bean.setGroupName(group);
        bean.setTop(top);
        return bean;
    }

    /** Leaves an empty database to later tests, which share the DBHelper singleton. */
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void listPutsPinnedRowsFirstAndReplaceOrDeleteWorkByMac() {
        db.replaceDevice(device("A", "1111", "8610", null, false));
        db.replaceDevice(device("B", "2222", "8320", "Room", true));
        // This row has the same MAC as the first, so it replaces it: two rows remain, and A now
        // holds id 1112 and type 8603.
        db.replaceDevice(device("A", "1112", "8603", null, false));

        List<DeviceBean> list = db.getDeviceList();
        assertEquals(2, list.size());
        // B was added second but is pinned, so it comes first.
        assertEquals("B", list.get(0).getMac());
        assertTrue(list.get(0).isTop());
        assertEquals("Room", list.get(0).getGroupName());
        assertEquals("1112", list.get(1).getId());
        assertEquals("8603", list.get(1).getType());
        // A null group name is read back as empty text.
        assertEquals("", list.get(1).getGroupName());

        db.deleteDevice("B");
        // After the delete, lookup by that MAC returns null.
        assertNull(db.getDeviceByMac("B"));
        assertEquals(1, db.getDeviceList().size());
    }

    @Test
    public void updateMovesARowToANewMacReplacingTheRowThatHeldItAndInsertsNothing() {
        db.replaceDevice(device("OLD", "1111", "8610", null, false));
        db.replaceDevice(device("NEW", "9999", "8320", null, false));

        // The row at OLD takes the MAC NEW, and the row that already held NEW is gone, leaving one
        // row with id 1111 and group Room.
        db.updateDevice(device("NEW", "1111", "8610", "Room", true), "OLD");
        List<DeviceBean> list = db.getDeviceList();
        assertEquals(1, list.size());
        assertEquals("NEW", list.get(0).getMac());
        assertEquals("1111", list.get(0).getId());
        assertEquals("Room", list.get(0).getGroupName());

        // Without an old MAC, an update to a MAC that no row has adds nothing.
        db.updateDevice(device("NONE", "2222", "8610", null, false));
        assertEquals(1, db.getDeviceList().size());
    }
}
