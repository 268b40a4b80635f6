package com.drarator;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void label() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("智能照明", c.getString(com.drarator.draggridview.R.string.app_name));
    }
}
