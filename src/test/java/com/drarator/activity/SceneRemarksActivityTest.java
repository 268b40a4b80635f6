/*
 * Tests that scene remarks typed on the remarks screen are stored under the device MAC and filled
 * back in the next time the screen opens. A field cleared there is stored as an empty string,
 * while untouched fields keep their values. The screen is reached from the rail settings list, and
 * one intent builds both instances, so both read and write the record for the same MAC.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.bean.SceneBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.standin.DeviceStandIn;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneRemarksActivityTest {

    private static SceneRemarksActivity remarks(Intent intent) {
        return Robolectric.buildActivity(SceneRemarksActivity.class, intent).setup().get();
    }

    @Test
    public void remarksAreSavedAndShownBack() {
        DeviceStandIn.Device device = new DeviceStandIn(RuntimeEnvironment.getApplication())
                .advertise("DRARATOR:1234:8610", "AA:BB:CC:DD:EE:01");
        RailSettingActivity settings = Screens.open(RailSettingActivity.class, Screens.bean(device, "1234", "8610")).get();
        // Row 0 is 场景备注 on firmware without the device info row.
        RecyclerView rows = settings.findViewById(R.id.common_list_rv);
        rows.getChildAt(0).performClick();
        // This intent is reused for both openings below.
        Intent intent = shadowOf(settings).getNextStartedActivity();

        SceneRemarksActivity first = remarks(intent);
        assertEquals("场景备注设置", Screens.text(first, R.id.base_title_tv));
        // No record exists yet, so the field starts empty.
        assertEquals("", Screens.text(first, R.id.scene_a));
        ((EditText) first.findViewById(R.id.scene_a)).setText("会议");
        ((EditText) first.findViewById(R.id.scene_e)).setText("离开");
        // Confirm saves the fields and finishes the screen.
        Screens.click(first, R.id.scene_confirm_btn);
        assertTrue(first.isFinishing());
        // Read back straight from the database, keyed by MAC.
        SceneBean saved = DBHelper.getInstance().getScene("AA:BB:CC:DD:EE:01");
        assertEquals("会议", saved.getSceneA());
        assertEquals("离开", saved.getSceneE());

        // Opened again, the stored remarks are shown; a cleared field is saved empty.
        SceneRemarksActivity second = remarks(intent);
        assertEquals("会议", Screens.text(second, R.id.scene_a));
        assertEquals("离开", Screens.text(second, R.id.scene_e));
        ((EditText) second.findViewById(R.id.scene_a)).setText("");
        ((EditText) second.findViewById(R.id.scene_b)).setText("阅读");
        Screens.click(second, R.id.scene_confirm_btn);
        saved = DBHelper.getInstance().getScene("AA:BB:CC:DD:EE:01");
        // A was cleared, B was added and E still holds the value saved the first time.
        assertEquals("", saved.getSceneA());
        assertEquals("阅读", saved.getSceneB());
        assertEquals("离开", saved.getSceneE());
    }
}
