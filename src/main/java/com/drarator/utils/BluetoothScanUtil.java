package com.drarator.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName BluetoothScanUtil
 * @description: 蓝牙扫描. One BLE scan runs for the whole process and every advertisement of a
 * device named "PREFIX:id:type..." is passed to the registered callbacks on the main thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothScanUtil {
    private static BluetoothScanUtil instance = null;

    /**
     * Several screens listen at once; each adds and removes only itself.
     */
    private final CopyOnWriteArrayList<OnScanBlueCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean scanning;

    public static BluetoothScanUtil get() {
        if (instance == null) {
            synchronized (BluetoothScanUtil.class) {
                if (instance == null) {
                    instance = new BluetoothScanUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when Bluetooth is off, and the caller asks to turn it on. Otherwise it starts
     * the scan unless one is already running, because Android refuses more than five scan starts
     * in 30 s and this runs on every onResume.
     */
    public boolean initBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            // A scan ends with the adapter, so the next call after Bluetooth is back starts anew.
            scanning = false;
            return false;
        }
        if (!scanning) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                return false;
            }
            // Every advertisement is reported, not just the first of each device: the device
            // lists mark a device offline when it goes unseen for two cycles.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build();
            scanner.startScan(null, settings, scanCallback);
            scanning = true;
        }
        return true;
    }

    /**
     * Registering the same callback twice keeps one entry.
     */
    public void setCallback(OnScanBlueCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void removeCallback(OnScanBlueCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Classic discovery; results arrive as BluetoothDevice.ACTION_FOUND broadcasts to the
     * caller's own receiver.
     */
    public void startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    public void stopDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * BluetoothLeScanner delivers these on the main thread.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceFound(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onDeviceFound(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Lets the next initBluetooth try again.
            scanning = false;
        }
    };

    /**
     * Reads the name the way DeviceFragment reads a scanned code: "DRARATOR:1234:8610AB" gives
     * id 1234 and type 8610. A type part of 4 characters is used whole and one of 6 to 8
     * characters gives its first four; any other name is not reported.
     */
    private void onDeviceFound(BluetoothDevice device) {
        String name = device.getName();
        if (TextUtils.isEmpty(name) || !(name.contains("DRARATOR:") || name.contains("HYM:"))) {
            return;
        }
        String[] strings = name.split(":");
        if (strings.length < 3) {
            return;
        }
        String type;
        switch (strings[2].length()) {
            case 4:
                type = strings[2];
                break;
            case 6:
            case 7:
            case 8:
                type = strings[2].substring(0, 4);
                break;
            default:
                return;
        }
        for (OnScanBlueCallback callback : callbacks) {
            callback.onScanResult(device, strings[1], type);
        }
    }

    public interface OnScanBlueCallback {
        void onScanResult(BluetoothDevice device, String id, String type);
    }
}
