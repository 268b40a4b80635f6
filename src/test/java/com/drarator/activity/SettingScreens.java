package com.drarator.activity;

import static com.drarator.standin.Screens.bytes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper for the metering and settings screens: stand-in devices, frames, lists and dialogs. */
final class SettingScreens {

    private SettingScreens() {
    }

    /** A fresh app and a stand-in device of this type (e.g. "8552") and MAC. */
    static DeviceStandIn.Device standIn(String type, String mac) {
        Screens.reset();
        return new DeviceStandIn(RuntimeEnvironment.getApplication()).advertise("DRARATOR:1234:" + type, mac);
    }

    /** Opens the screen for the device with this id and lets it run for a while. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, DeviceStandIn.Device device, String id,
            long millis) {
        ActivityController<T> controller = Screens.open(screen, Screens.bean(device, id, device.name.substring(14)));
        Screens.idleFor(millis);
        return controller;
    }

    /** Destroys the screen without pausing it, then checks that it sends nothing in the next millis. */
    static void closedSendsNothing(ActivityController<?> screen, DeviceStandIn.Device device, long millis) {
        screen.destroy();
        int sent = device.written().size();
        Screens.idleFor(millis);
        assertEquals(sent, device.written().size());
    }

    /** A 20-byte frame that starts with these bytes. */
    static byte[] frame(int... head) {
        return Arrays.copyOf(bytes(head), 20);
    }

    /** The first bytes of a frame as hex. */
    static String head(byte[] frame, int length) {
        return Screens.hex(Arrays.copyOf(frame, length));
    }

    /** Opens the device screen, lets it read the version, then taps its title icon. */
    static ActivityController<MeteringSettingActivity> openSettings(DeviceStandIn.Device device, String id) {
        Class<? extends MyGattDetail> screen = device.name.endsWith("8610") ? SocketActivity.class : MeteringActivity.class;
        ActivityController<? extends MyGattDetail> controller = open(screen, device, id, 2500);
        Screens.click(controller.get(), R.id.base_right_iv);
        ActivityController<MeteringSettingActivity> settings = follow(controller, MeteringSettingActivity.class);
        Screens.idleFor(1500);
        return settings;
    }

    /** Starts the screen the last tap asked for (by class or by action), as Android would. */
    static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from,
            Class<T> screen) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent() != null ? intent.getComponent().getClassName()
                : from.get().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        Screens.idle();
        return next;
    }

    /** The rows of the list as "name|remarks". */
    static List<String> rows(Activity activity) {
        Screens.idleFor(100);
        RecyclerView rv = activity.findViewById(R.id.common_list_rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.setting_name_tv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.setting_remarks_tv)).getText());
        }
        return rows;
    }

    static View row(Activity activity, String name) {
        RecyclerView rv = activity.findViewById(R.id.common_list_rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.setting_name_tv)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void clickRow(Activity activity, String name) {
        row(activity, name).performClick();
        Screens.idle();
    }

    /** The view of the newest dialog of this class the screen shows. */
    static View dialog(FragmentActivity activity, Class<? extends Fragment> type) {
        Screens.idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return shown.get(i).getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Turns the shown picker's wheel to this entry and saves. */
    static void pick(FragmentActivity activity, int index) {
        Shown.pick(activity, R.id.radio_pick_wheelview, index, R.id.save_btn);
    }
}
