package com.drarator.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarator.bean.DeviceBean;
import com.drarator.run.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Test helper: opens a device screen for a stand-in device, as DeviceFragment's tap does. */
public final class Screens {

    private Screens() {
    }

    /** A saved device of this id and type, reachable through the stand-in's device. */
    public static DeviceBean bean(DeviceStandIn.Device device, String id, String type) {
        DeviceBean bean = new DeviceBean();
        bean.setId(id);
        bean.setName(id);
        bean.setType(type);
        bean.setMac(device.mac);
        bean.setDevice(device.bluetoothDevice);
        return bean;
    }

    /** Saves a device as the app adds a scanned code: its name, id and MAC are the id. */
    public static DeviceBean saveDevice(String id, String type) {
        DeviceBean bean = new DeviceBean();
        bean.setMac(id);
        bean.setId(id);
        bean.setName(id);
        bean.setType(type);
        com.drarator.db.DBHelper.getInstance().replaceDevice(bean);
        return bean;
    }

    /**
     * Starts the app (home screen), then the screen with the device extra, and lets the
     * stand-in connect. A device screen closes itself when it is the only screen open.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, DeviceBean bean) {
        try {
            StartApp.launch();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("intent_key_bluetoothdevice", bean);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /**
     * Fresh app singletons for this test: the scan util (its scan ran on an earlier test's
     * adapter) and DBHelper on an empty database. Call before launching, and after a test
     * that saved rows, since later tests share the singleton.
     */
    public static void reset() {
        try {
            java.lang.reflect.Field scan = com.drarator.utils.BluetoothScanUtil.class.getDeclaredField("instance");
            scan.setAccessible(true);
            scan.set(null, null);
            java.lang.reflect.Field db = com.drarator.db.DBHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().deleteDatabase("NotePad");
        com.drarator.db.DBHelper.init(new com.drarator.db.SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    public static void press(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Frames as upper-case hex, e.g. "AA 01 FF". */
    public static String hex(byte[] frame) {
        StringBuilder sb = new StringBuilder();
        for (byte b : frame) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
