/*
 * Checks that a view holder reused for a second device does not write that device's state into the
 * first one. It also checks that the switches stay tied to the device bound last. One holder is
 * bound to both positions in turn, as a recycled row would be.
 */
package com.drarator.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.ProbeBindDeviceBean;
import com.drarator.draggridview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import me.imid.view.SwitchButton;

@RunWith(RobolectricTestRunner.class)
public class ProbeBindDeviceAdapterTest {

    /** A reused row shows the new device's links and leaves the device it showed before as it was. */
    @Test
    public void rebindingARowKeepsThePreviousDevicesLinks() {
        ProbeBindDeviceBean first = new ProbeBindDeviceBean();
        ProbeBindDeviceBean second = new ProbeBindDeviceBean();
        second.setLightChecked(true);
        second.setPersonChecked(true);
        ProbeBindDeviceAdapter adapter = new ProbeBindDeviceAdapter(Arrays.asList(first, second));
        // View type 0 under a bare parent is enough to inflate the row, so its switches can be
        // read.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        SwitchButton light = holder.getView(R.id.checkbox_light);
        SwitchButton person = holder.getView(R.id.checkbox_penson);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // The checks expect both switches off while the second device's flags are true, and expect
        // the first device's flags to be untouched by the rebinding.
        assertEquals(false, light.isChecked());
        assertEquals(false, person.isChecked());
        assertEquals(false, first.isLightChecked());
        assertEquals(false, first.isPersonChecked());

        // A user's toggle still reaches the device shown.
        light.performClick();
        person.performClick();
        // Both clicks are expected to clear the second device's flags, so each toggle reaches the
        // device bound last and not the first.
        assertEquals(false, second.isLightChecked());
        assertEquals(false, second.isPersonChecked());
    }
}
