/*
 * Tests PanelHplcActivity, which polls a panel with a read frame starting with the device id,
 * shows NID, PD, power and state from the reply, and writes a new power after checking it. open()
 * advertises, opens the screen, stops advertising and idles 200 ms so the first read is out;
 * reply() builds a read answer around a power and a state byte and idles so the views update.
 */
package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanelHplcActivityTest {

    private DeviceStandIn.Device device;

    private PanelHplcActivity open(String mac) {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:12345678:8811", mac);
        DeviceBean bean = Screens.bean(device, "12345678", "8811");
        bean.setName("客厅");
        PanelHplcActivity a = Screens.open(PanelHplcActivity.class, bean).get();
        device.stopAdvertising();
        Screens.idleFor(200);
        return a;
    }

    /** A read reply: NID 12AB, PD 0005, the power and the state byte. */
    private void reply(int power, int state) {
        // The power is the twentieth byte and the state the twenty-second; the header echoes the
        // read's 17 03 with 83 in place of 03.
        device.reply(bytes(0x12, 0x34, 0x56, 0x78, 0, 1, 0x30, 0x0A, 0x0A, 0, 0x17, 0x83, 0x00, 0x8B,
                0x12, 0xAB, 0x00, 0x05, 0, power, 0, state));
        Screens.idle();
    }

    @Test
    public void readsNidPdStateAndPowerAndWritesThePower() {
        PanelHplcActivity a = open("AA:BB:CC:09:09:01");
        String read = Shown.last(device);
        assertEquals("12 34 56 78 00", read.substring(0, 14));
        assertEquals("30 06 06 00 17 03 00 8B", read.substring(18));
        // 0x85 = 133 fills the power box; state 2 shows 组网异常.
        reply(0x85, 2);
        assertEquals("12AB", Screens.text(a, R.id.panel_hplc_nid_tv));
        assertEquals("0005", Screens.text(a, R.id.panel_hplc_pd_tv));
        assertEquals("133", Screens.text(a, R.id.panel_hplc_gl_edit));
        assertEquals("组网异常", Screens.text(a, R.id.panel_hplc_state_tv));

        EditText power = a.findViewById(R.id.panel_hplc_gl_edit);
        int sent = device.written().size();
        // Empty, 94 and 138 are each refused with the toast and nothing is written; the bad value
        // is the assertion message.
        for (String bad : new String[]{"", "94", "138"}) {
            power.setText(bad);
            Screens.click(a, R.id.panel_hplc_confirm_btn);
            assertEquals(bad, "请输入正确功率", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sent, device.written().size());
        power.setText("120");
        Screens.click(a, R.id.panel_hplc_confirm_btn);
        String write = Shown.last(device);
        assertEquals("12 34 56 78 00", write.substring(0, 14));
        // 120 goes out as 0x78 in the last byte.
        assertEquals("30 08 08 00 17 06 00 08 00 78", write.substring(18));
        // polling goes on with the read frame
        Screens.idleFor(5000);
        assertEquals("30 06 06 00 17 03 00 8B", Shown.last(device).substring(18));
    }

    @Test
    public void stateBitsPickTheTextAndOnlyTheFirstReplyFillsThePower() {
        PanelHplcActivity a = open("AA:BB:CC:09:09:02");
        TextView state = a.findViewById(R.id.panel_hplc_state_tv);
        // State 3 shows 模块异常 in drarator_err and state 0 shows 正常 in color_666666.
        int[][] cases = {{3, R.color.drarator_err}, {0, R.color.color_666666}};
        String[] texts = {"模块异常", "正常"};
        for (int i = 0; i < 2; i++) {
            reply(100 + i, cases[i][0]);
            assertEquals(texts[i], state.getText().toString());
            assertEquals(ContextCompat.getColor(a, cases[i][1]), state.getCurrentTextColor());
        }
        // The second reply's 101 leaves the box at 100.
        assertEquals("100", Screens.text(a, R.id.panel_hplc_gl_edit));
    }
}
