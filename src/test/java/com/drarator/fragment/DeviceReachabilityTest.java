/*
 * Drives the home screen's device tile through one saved device's life: it resets the app's
 * singletons and database, saves a device and launches the app, advertises the device through
 * DeviceStandIn, taps the tile, then stops the advertising. The tile's icon resource tells online
 * (socket_02) from offline (socket_05). icon() idles the main looper before each read, so posted
 * scan callbacks and UI updates have run before the check.
 */
package com.drarator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.drarator.activity.SocketActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device grid's reachability (DeviceFragment) from the app's BLE scan. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReachabilityTest {

    @Test
    public void savedDeviceIsOnlineWhileItAdvertisesOpensOnTapAndGoesOfflineAfter() throws Exception {
        // The reset must come before saving and launching; otherwise the scan and database
        // singletons keep an earlier test's adapter and rows.
        Screens.reset();
        DeviceStandIn standIn = new DeviceStandIn(RuntimeEnvironment.getApplication());
        Screens.saveDevice("1234", "8610");
        Activity home = StartApp.launch();
        assertEquals(R.drawable.socket_05, icon(home));

        // The advertised name carries the saved id 1234 and type 8610. The trailing AB is cut off
        // when the name is read, as BluetoothScanUtilTest shows.
        DeviceStandIn.Device device = standIn.advertise("DRARATOR:1234:8610AB", "AA:BB:CC:DD:EE:01");
        Screens.idleFor(1000);
        assertEquals(R.drawable.socket_02, icon(home));
        // The device was saved with its id as its MAC. The stored row now holds the advertised
        // address, so the advertisement updated the saved row in place.
        assertEquals("AA:BB:CC:DD:EE:01", DBHelper.getInstance().getDeviceList().get(0).getMac());

        tap(home);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SocketActivity.class.getName(), open.getComponent().getClassName());
        DeviceBean extra = open.getParcelableExtra("intent_key_bluetoothdevice");
        // The extra carries the scanned BluetoothDevice object, not only the saved id and type.
        assertEquals(device.bluetoothDevice, extra.getDevice());

        device.stopAdvertising();
        // Twelve seconds without advertisements is enough for the tile to fall back to the offline
        // icon; the test does not pin the exact timeout.
        Screens.idleFor(12000);
        assertEquals(R.drawable.socket_05, icon(home));
        tap(home);
        // Tapping an offline tile starts no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static int icon(Activity home) {
        Screens.idle();
        ImageView logo = home.findViewById(R.id.device_logo_iv);
        // getCreatedFromResId gives the drawable's resource id, so icons are compared by resource
        // and not by pixels.
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    /**
     * The click listener sits on the logo's grandparent view, so the click goes there rather than
     * to the image.
     */
    private static void tap(Activity home) {
        ((View) home.findViewById(R.id.device_logo_iv).getParent().getParent()).performClick();
    }
}
