/*
 * Launches the app and checks that it lands on HomeActivity showing the three tab labels and the
 * empty-list text. containsAll only requires these four strings to be among the visible texts, in
 * any order; the full list is printed if the check fails.
 */
package com.drarator.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarator.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startShowsTheHomeScreenWithItsThreeTabsAndAnEmptyDeviceList() throws Exception {
        Activity activity = StartApp.launch();

        assertEquals(HomeActivity.class, activity.getClass());
        List<String> texts = StartApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的设备", "企业商城", "关于我们", "暂无设备")));
    }
}
