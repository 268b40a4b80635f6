/*
 * Tests BluetoothScanUtil against Robolectric's Bluetooth shadows by taking the ScanCallback the
 * util registered with the LE scanner and feeding it ScanResults by hand. setUp clears the
 * singleton and enables the adapter. Each test must call initBluetooth before scanCallback(),
 * because only a started scan registers the one callback it looks for. Deliveries are recorded as
 * "address id type" strings in found, so both their order and their count are compared as one
 * list.
 */
package com.drarator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Runs under a plain Application, so the app's own Application class is not created for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothScanUtilTest {

    private BluetoothAdapter adapter;
    private final List<String> found = new ArrayList<>();
    /**
     * Each delivery is appended, so a repeated advertisement shows up as a second entry.
     */
    private final BluetoothScanUtil.OnScanBlueCallback listener =
            (device, id, type) -> found.add(device.getAddress() + " " + id + " " + type);

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test in this class loader, so each test starts a fresh one.
        Field instance = BluetoothScanUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, initBluetooth returns false, as the last test checks; enabling it
        // here lets every test start a scan.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void advertisedNamesAreReadAsIdAndType() {
        assertTrue(BluetoothScanUtil.get().initBluetooth());
        BluetoothScanUtil.get().setCallback(listener);
        ScanCallback callback = scanCallback();

        // Only the first two names yield results. 8610AB gives type 8610, so the type is the first
        // four characters of the last part. The trailing 86 is too short, a two-part name is
        // dropped, and LAMP:1234:8610 is dropped although it has three parts, so the prefix
        // matters too. A device with no name gives nothing.
        advertise(callback, "00:00:00:00:00:01", "DRARATOR:1234:8610AB");
        advertise(callback, "00:00:00:00:00:02", "HYM:ABCD1234:8815");
        advertise(callback, "00:00:00:00:00:03", "DRARATOR:1234:86");
        advertise(callback, "00:00:00:00:00:04", "DRARATOR:1234");
        advertise(callback, "00:00:00:00:00:05", "LAMP:1234:8610");
        advertise(callback, "00:00:00:00:00:06", null);
        // Every advertisement counts, the same device again included.
        advertise(callback, "00:00:00:00:00:01", "DRARATOR:1234:8610AB");

        List<String> expected = new ArrayList<>();
        expected.add("00:00:00:00:00:01 1234 8610");
        expected.add("00:00:00:00:00:02 ABCD1234 8815");
        expected.add("00:00:00:00:00:01 1234 8610");
        assertEquals(expected, found);
    }

    @Test
    public void oneScanServesEachListenerOnce() {
        List<String> other = new ArrayList<>();
        BluetoothScanUtil.OnScanBlueCallback otherListener = (device, id, type) -> other.add(id);
        BluetoothScanUtil util = BluetoothScanUtil.get();
        assertTrue(util.initBluetooth());
        ScanCallback callback = scanCallback();
        // A second onResume must not start a second scan.
        assertTrue(util.initBluetooth());
        // The shadow still holds a single active scan, so the second initBluetooth reused the
        // running scan.
        assertEquals(1, scanStarts());

        util.setCallback(listener);
        // Registering the same listener twice still yields one delivery per advertisement, so the
        // util keeps each listener only once.
        util.setCallback(listener);
        util.setCallback(otherListener);
        advertise(callback, "00:00:00:00:00:01", "DRARATOR:1234:8610");
        // After removal, only otherListener hears the second advertisement: listener ends with 1
        // entry and otherListener with 2.
        util.removeCallback(listener);
        advertise(callback, "00:00:00:00:00:01", "DRARATOR:1234:8610");

        assertEquals(1, found.size());
        assertEquals(2, other.size());
    }

    @Test
    public void scanStartsAgainAfterBluetoothWasOff() {
        BluetoothScanUtil util = BluetoothScanUtil.get();
        assertTrue(util.initBluetooth());
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, initBluetooth reports false. Once the adapter is back on, a new
        // scan starts, so the shadow then counts two.
        assertFalse(util.initBluetooth());
        shadowOf(adapter).setEnabled(true);
        assertTrue(util.initBluetooth());
        assertEquals(2, scanStarts());
    }

    private int scanStarts() {
        return shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size();
    }

    private ScanCallback scanCallback() {
        Set<ScanCallback> callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        // Fails unless exactly one callback is registered, so this check also catches a missing
        // scan and a duplicate scan.
        assertEquals(1, callbacks.size());
        return callbacks.iterator().next();
    }

    private static void advertise(ScanCallback callback, String mac, String name) {
        // A fresh shadow device gets the name, and null leaves it nameless. The ScanResult carries
        // no scan record, so the util can only get id and type from the device name.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
    }
}
