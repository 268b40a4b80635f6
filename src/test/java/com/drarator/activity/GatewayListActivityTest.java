/*
 * Drives one gateway-discovery flow under Robolectric, building each next activity from the intent
 * the previous one started: home's add button leads to the add-device menu, that menu leads to
 * GatewayListActivity, and a tapped row leads to GatewaySettingActivity. Two devices advertise the
 * same name, but only the first offers the gateway service, so the list must hold that one device
 * alone. The test then checks that the setting screen connects to the tapped gateway, and that
 * tearing the setting screen down leaves Bluetooth discovery stopped.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatewayListActivityTest {

    @Test
    public void discoveryListsEachNamedGatewayOnceAndItsSettingScreenConnectsToIt() throws Exception {
        Screens.reset();
        Activity home = StartApp.launch();
        DeviceStandIn standIn = new DeviceStandIn(home);
        DeviceStandIn.Device gateway = standIn.advertise("DRARATOR:12345678:8816", "AA:BB:CC:DD:EE:01")
                .service(DeviceStandIn.Service.GATEWAY);
        // Same name, but no gateway service: the single-entry assertion below shows the list
        // filters by service, not by advertised name.
        standIn.advertise("DRARATOR:12345678:8816", "AA:BB:CC:DD:EE:02");
        Screens.click(home, R.id.device_add_btn);
        Activity menu = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Screens.click(menu, R.id.adddevice_gateway_setting_ll);
        Activity list = Robolectric.buildActivity(GatewayListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Runs 1100 ms of scheduled work so the list has time to scan and report both advertisers.
        Screens.idleFor(1100);

        // A gateway is picked by tapping its row, so the shared list layout's confirm button has
        // to stay hidden here.
        assertEquals(View.GONE, list.findViewById(R.id.common_list_confirm_btn).getVisibility());
        RecyclerView rv = list.findViewById(R.id.common_list_rv);
        List<?> found = ((com.drarator.adapter.GatewayAdapter) rv.getAdapter()).getData();
        assertEquals(1, found.size());
        assertEquals("AA:BB:CC:DD:EE:01", ((DeviceBean) found.get(0)).getMac());

        View row = Shown.row(rv, 0);
        assertEquals("DRARATOR:12345678:8816", ((TextView) row.findViewById(R.id.search_bt_name_tv)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:01", ((TextView) row.findViewById(R.id.search_bt_mac_tv)).getText().toString());

        // The click must start the setting screen; building it from that intent and idling 1000 ms
        // gives it time to connect to the tapped device.
        row.performClick();
        ActivityController<GatewaySettingActivity> setting = Robolectric.buildActivity(GatewaySettingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        Screens.idleFor(1000);
        assertTrue(gateway.isConnected());

        // Driving the setting screen through to destroy must also leave no scan running, which the
        // isDiscovering check confirms.
        setting.pause().stop().destroy();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
