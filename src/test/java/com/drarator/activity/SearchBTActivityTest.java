/*
 * Tests the scan screen. After a scan it lists advertised devices not already saved, leaving out
 * 4321, whose type 1234 is not listed, and a rescan adds devices advertised since the first scan.
 * Of the three first advertised, 1234 is saved beforehand, so only 5678 remains.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchBTActivityTest {

    @Test
    public void listsNewSupportedDevicesAfterTheScanAndScansAgain() throws Exception {
        Screens.reset();
        DeviceStandIn standIn = new DeviceStandIn(RuntimeEnvironment.getApplication());
        standIn.advertise("DRARATOR:1234:8610AB", "AA:BB:CC:DD:EE:01");
        standIn.advertise("DRARATOR:5678:8552", "AA:BB:CC:DD:EE:02");
        standIn.advertise("DRARATOR:4321:1234", "AA:BB:CC:DD:EE:03");
        Screens.saveDevice("1234", "8610");
        StartApp.launch();
        SearchBTActivity search = Robolectric.buildActivity(SearchBTActivity.class).setup().get();

        // The rescan button is still hidden at 4 s, and by 5 s the list is filled and the empty
        // view hidden.
        Screens.idleFor(4000);
        assertFalse(search.findViewById(R.id.search_bt_rescan_tv).isShown());
        Screens.idleFor(1000);
        assertEquals("[5678 AA:BB:CC:DD:EE:02]", rows(search).toString());
        assertFalse(search.findViewById(R.id.search_bt_empty_ll).isShown());

        // Advertised after the first scan, so only the rescan can find it.
        standIn.advertise("DRARATOR:ABCD:8320", "AA:BB:CC:DD:EE:04");
        Screens.click(search, R.id.search_bt_rescan_tv);
        // The list is hidden while the rescan runs.
        assertFalse(search.findViewById(R.id.search_bt_device_rv).isShown());
        Screens.idleFor(5000);
        List<String> rows = rows(search);
        assertEquals(rows.toString(), 2, rows.size());
        // Row order is not checked, only the pair of entries.
        assertTrue(rows.toString(), rows.contains("5678 AA:BB:CC:DD:EE:02") && rows.contains("ABCD AA:BB:CC:DD:EE:04"));
    }

    private static List<String> rows(SearchBTActivity search) {
        // Idles first so adapter changes are laid out before the children are read.
        Screens.idle();
        RecyclerView list = search.findViewById(R.id.search_bt_device_rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.search_bt_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.search_bt_mac_tv)).getText());
        }
        return rows;
    }
}
