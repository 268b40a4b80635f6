/*
 * In this stub, a device advertises only a flags record and its complete local name at -50 dBm.
 * Advertisements go to the registered scan callbacks once per second, posted on the main looper,
 * so they arrive only while a test idles that looper. Every characteristic of the chosen service
 * is both writable and notifying. A device sends a frame only when a test calls reply or a
 * responder returns one.
 */
package com.drarator.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the Bluetooth LE devices (lamps, switches, meters, sensors, gateways) that these
 * machines lack. It runs on Robolectric's Bluetooth shadows: it turns the adapter on, advertises
 * each device by its BLE name to every scan the app has started (again every second while the
 * run lasts), reports the devices to classic discovery as ACTION_FOUND broadcasts, answers
 * connectGatt as a device would (connection, MTU, services, the notification descriptor), records
 * every frame the app writes and sends back the reply frames its caller gives it. It holds no
 * device logic: a run or a test decides the bytes.
 */
public class DeviceStandIn {

    /** The three GATT layouts the app looks for (MyGattDetail.setNotification). */
    public enum Service {
        FFF0("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"),
        FE60("0000fe60-0000-1000-8000-00805f9b34fb", "0000fe61-0000-1000-8000-00805f9b34fb",
                "0000fe62-0000-1000-8000-00805f9b34fb"),
        GATEWAY("0000181c-0000-1000-8000-00805f9b34fb", "0000c101-0000-1000-8000-00805f9b3403",
                "0000c101-0000-1000-8000-00805f9b3402");

        final String service;
        final String[] characteristics;

        Service(String service, String... characteristics) {
            this.service = service;
            this.characteristics = characteristics;
        }
    }

    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_INTERVAL_MS = 1000;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Device> devices = new ArrayList<>();

    public DeviceStandIn(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        handler.post(this::advertiseAll);
    }

    /** A device that advertises under this BLE name (e.g. "DRARATOR:1234:8610AB") and MAC. */
    public Device advertise(String name, String mac) {
        Device device = new Device(name, mac);
        devices.add(device);
        device.advertiseOnce();
        return device;
    }

    private void advertiseAll() {
        for (Device device : new ArrayList<>(devices)) {
            device.advertiseOnce();
        }
        handler.postDelayed(this::advertiseAll, ADVERTISE_INTERVAL_MS);
    }

    public class Device {
        public final String name;
        public final String mac;
        public final BluetoothDevice bluetoothDevice;
        private final List<byte[]> written = new ArrayList<>();
        private Service service = Service.FFF0;
        private boolean advertising = true;
        private boolean refusing;
        private Function<byte[], byte[]> responder;
        private BluetoothGatt gatt;
        private BluetoothGattCallback appCallback;

        Device(String name, String mac) {
            this.name = name;
            this.mac = mac;
            bluetoothDevice = adapter.getRemoteDevice(mac);
            shadowOf(bluetoothDevice).setName(name);
            shadowOf(bluetoothDevice).setGattConnectionInterceptor(this::onConnect);
        }

        public Device service(Service service) {
            this.service = service;
            return this;
        }

        /** While refusing, every connection attempt fails with GATT_FAILURE. */
        public Device refuse(boolean refusing) {
            this.refusing = refusing;
            return this;
        }

        /** Answers each written frame with the frame the function returns (null: no answer). */
        public Device respond(Function<byte[], byte[]> responder) {
            this.responder = responder;
            return this;
        }

        public void stopAdvertising() {
            advertising = false;
        }

        public void startAdvertising() {
            advertising = true;
        }

        /** Every frame the app has written to this device, oldest first. */
        public List<byte[]> written() {
            return written;
        }

        public byte[] lastWritten() {
            return written.isEmpty() ? null : written.get(written.size() - 1);
        }

        public boolean isConnected() {
            return gatt != null && shadowOf(gatt).isConnected();
        }

        /** Sends a frame to the app as a notification. */
        public void reply(byte[] frame) {
            BluetoothGattCharacteristic notifying = null;
            for (BluetoothGattService s : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
                    if (d != null && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        notifying = c;
                    }
                }
            }
            if (notifying == null) {
                throw new IllegalStateException(name + ": the app enabled no notification");
            }
            notifying.setValue(frame);
            appCallback.onCharacteristicChanged(gatt, notifying);
        }

        void advertiseOnce() {
            if (!advertising || !adapter.isEnabled()) {
                return;
            }
            ScanResult result = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(nameRecord()), -50,
                    SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
            for (ScanCallback callback : scanner.getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            if (adapter.isDiscovering()) {
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                found.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
                found.putExtra(BluetoothDevice.EXTRA_NAME, name);
                found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50);
                context.sendBroadcast(found);
            }
        }

        /** Advertising data: flags, then the complete local name. */
        private byte[] nameRecord() {
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            byte[] record = new byte[3 + 2 + text.length];
            record[0] = 2;
            record[1] = 0x01;
            record[2] = 0x06;
            record[3] = (byte) (text.length + 1);
            record[4] = 0x09;
            System.arraycopy(text, 0, record, 5, text.length);
            return record;
        }

        private void onConnect(BluetoothGatt newGatt) {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            appCallback = shadow.getGattCallback();
            BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service.service),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String uuid : service.characteristics) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
                gattService.addCharacteristic(c);
                shadow.allowCharacteristicNotification(c);
            }
            shadow.addDiscoverableService(gattService);
            shadow.setGattCallback(new Recorder());
            // A device answers after connectGatt has returned.
            handler.post(() -> {
                if (refusing) {
                    appCallback.onConnectionStateChange(newGatt, BluetoothGatt.GATT_FAILURE,
                            BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    shadow.notifyConnection(mac);
                }
            });
        }

        /** Passes the shadow's callbacks on to the app and records each written frame. */
        private class Recorder extends BluetoothGattCallback {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                appCallback.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                written.add(frame);
                appCallback.onCharacteristicWrite(g, c, status);
                if (responder != null) {
                    byte[] answer = responder.apply(frame);
                    if (answer != null) {
                        handler.post(() -> reply(answer));
                    }
                }
            }
        }
    }
}
