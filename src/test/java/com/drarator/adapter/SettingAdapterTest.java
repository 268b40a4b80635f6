/*
 * Checks that binding a recycled switch row only sets the switch from the row's content and never
 * reports a click. A real tap must still reach the item click listener. One holder is bound to
 * positions 0, 1 and then 0 again, as the list would reuse it.
 */
package com.drarator.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.ScanBean;
import com.drarator.draggridview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.view.SwitchButton;

@RunWith(RobolectricTestRunner.class)
public class SettingAdapterTest {

    /**
     * Going by the checks below, a switch row with content "1" shows checked and one with "0"
     * shows unchecked.
     */
    private static ScanBean switchRow(String name, String content) {
        ScanBean bean = new ScanBean();
        bean.setName(name);
        bean.setContent(content);
        bean.setSwitchBtn(true);
        return bean;
    }

    /** A recycled row shows the new row's state without acting on the row it showed before. */
    @Test
    public void rebindingASwitchRowDoesNotFireTheOldListener() {
        SettingAdapter adapter = new SettingAdapter(Arrays.asList(switchRow("上电开关", "1"), switchRow("时序使能", "0")));
        List<Integer> clicks = new ArrayList<>();
        // Each reported position is collected, so the list's size counts the clicks reported.
        adapter.setOnItemClickListener((a, view, position) -> clicks.add(position));
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        SwitchButton button = holder.getView(R.id.setting_cb);

        adapter.onBindViewHolder(holder, 0);
        assertTrue(button.isChecked());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(false, button.isChecked());
        adapter.onBindViewHolder(holder, 0);
        // Three rebinds, two of which change the checked state, must report nothing.
        assertEquals(0, clicks.size());

        // A user's toggle is still reported.
        button.performClick();
        assertEquals(1, clicks.size());
    }
}
