package com.drarator.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the dialog a screen shows, list rows, and the frames written as hex. */
final class Shown {

    private Shown() {
    }

    /** The view of the dialog fragment shown last. */
    static View dialog(FragmentActivity activity) {
        return SettingScreens.dialog(activity, DialogFragment.class);
    }

    /** Turns a wheel of the last dialog to the index and taps the button. */
    static void pick(FragmentActivity activity, int wheel, int index, int button) {
        View dialog = dialog(activity);
        ((WheelView) dialog.findViewById(wheel)).setCurrentIndex(index);
        tap(dialog, button);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        Screens.idle();
    }

    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The remark shown in a SettingAdapter row. */
    static String content(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.setting_remarks_tv)).getText().toString();
    }

    static List<String> frames(DeviceStandIn.Device device) {
        List<String> out = new ArrayList<>();
        for (byte[] frame : device.written()) {
            out.add(Screens.hex(frame));
        }
        return out;
    }

    static String last(DeviceStandIn.Device device) {
        return Screens.hex(device.lastWritten());
    }
}
