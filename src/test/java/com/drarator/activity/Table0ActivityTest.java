package com.drarator.activity;

import static com.drarator.activity.SettingScreens.frame;
import static com.drarator.activity.SettingScreens.head;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Table0ActivityTest {

    @Test
    public void dumpsBothHalvesOfTable0AsRegisterDecimalAndHex() {
        DeviceStandIn.Device device = SettingScreens.standIn("2111", "AA:BB:CC:DD:EA:01");
        device.respond(f -> f[2] == 0
                ? frame(0xA0, 0x83, 0x00, 0xFF, 0, 0, 0, 1, 0, 0xFF, 0x10, 0, 0xFF, 0xFF, 0, 10, 0, 20, 0, 30)
                : frame(0xA0, 0x83, 0xFF, 0x00, 0x12, 0x34, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0xAB, 0xCD));
        Table0Activity activity = SettingScreens.open(Table0Activity.class, device, "12340001", 1000).get();

        List<byte[]> written = device.written();
        for (int i = 1; i < written.size(); i++) {
            assertEquals("A0 03", head(written.get(i), 2));
            assertNotEquals(head(written.get(i - 1), 4), head(written.get(i), 4));
        }
        // Once the second half has come, the dump is read every 10 s.
        int sent = written.size();
        Screens.idleFor(9000);
        assertEquals(sent, device.written().size());

        RecyclerView rv = activity.findViewById(R.id.common_list_rv);
        assertEquals("0 0 0000", row(rv, 0));
        assertEquals("2 255 00FF", row(rv, 2));
        assertEquals("3 4096 1000", row(rv, 3));
        assertEquals("4 65535 FFFF", row(rv, 4));
        assertEquals("8 4660 1234", row(rv, 8));
        assertEquals("15 43981 ABCD", row(rv, 15));
    }

    private static String row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        Screens.idleFor(100);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.item_table0_register_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_table0_decimal_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_table0_hex_tv)).getText();
    }
}
