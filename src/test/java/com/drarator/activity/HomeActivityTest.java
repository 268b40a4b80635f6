/*
 * Checks HomeActivity's three-tab shell, in which switching tabs leaves only one of the device,
 * mall and about fragments visible. The back key is consumed first by the mall's web history, then
 * by the device grid's long-press selection mode, and only after that by an exit prompt that does
 * not finish the activity. Other tests cover recreation keeping one fragment per tab, the mall's
 * fullscreen-view callbacks and teardown, the location and Bluetooth-enable requests made on
 * resume, and a camera result that arrives after recreation. The back helper sends a key-down and
 * idles; fragment finds a tab's fragment by class or fails.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.fragment.AboutusFragment;
import com.drarator.fragment.DeviceFragment;
import com.drarator.fragment.MallFragment;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Leaves an empty database to later tests, which share the DBHelper singleton. */
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void tabsSwitchAndBackLeavesSelectionGoesBackInTheMallThenAsksForASecondPress() throws Exception {
        Screens.reset();
        // One saved device gives the grid a position 0 to long-press later.
        Screens.saveDevice("1234", "8610");
        HomeActivity home = (HomeActivity) StartApp.launch();
        Fragment device = fragment(home, DeviceFragment.class);
        MallFragment mall = (MallFragment) fragment(home, MallFragment.class);
        Fragment about = fragment(home, AboutusFragment.class);
        View bottom = home.findViewById(R.id.home_bottom_rgp);

        Screens.click(home, R.id.home_act_mall_rbtn);
        assertTrue(device.isHidden());
        assertFalse(mall.isHidden());
        ShadowWebView web = shadowOf(mall.mWebView);
        assertEquals("http://www.shop.example/product.aspx", web.getLastLoadedUrl());
        // With web history available, back must go back in the page instead of reaching the exit
        // prompt, so no toast may appear.
        web.setCanGoBack(true);
        back(home);
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        Screens.click(home, R.id.home_act_aboutus_rbtn);
        assertTrue(mall.isHidden());
        assertFalse(about.isHidden());

        Screens.click(home, R.id.home_act_decive_rbtn);
        assertFalse(device.isHidden());
        RecyclerView grid = home.findViewById(R.id.device_recyclerview);
        // Measuring and laying out the grid at 1080x1600 creates the view holder for position 0;
        // without a layout pass, findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A long press enters selection mode: the function bar shows and the bottom tab group
        // hides, and the next back must undo both before anything else.
        assertTrue(home.findViewById(R.id.device_function_ll).isShown());
        assertEquals(View.GONE, bottom.getVisibility());
        back(home);
        assertFalse(home.findViewById(R.id.device_function_ll).isShown());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With nothing left to undo, back only shows the press-again-to-exit toast, and the
        // activity stays alive.
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void recreatedHomeKeepsOneFragmentPerTabAndShowsOnlyTheChosenOne() throws Exception {
        Screens.reset();
        StartApp.launch();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreating rebuilds the activity from saved state; the listing below fails if restored
        // fragments and newly added ones pile up.
        controller.recreate();
        Screens.idle();
        HomeActivity home = controller.get();
        Screens.click(home, R.id.home_act_mall_rbtn);
        List<String> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // An asterisk marks each visible fragment, so one string checks the count, the order
            // and that only the mall shows.
            shown.add(f.getClass().getSimpleName() + (f.isHidden() ? "" : "*"));
        }
        assertEquals("[DeviceFragment, MallFragment*, AboutusFragment]", shown.toString());
    }

    @Test
    public void theMallShowsOneFullscreenViewAndItsViewTakesItAndTheWebViewAlong() throws Exception {
        Screens.reset();
        HomeActivity home = (HomeActivity) StartApp.launch();
        MallFragment mall = (MallFragment) fragment(home, MallFragment.class);
        WebView web = mall.mWebView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each slot records whether the callback passed with that custom view was told to hide it.
        boolean[] hidden = new boolean[2];
        chrome.onShowCustomView(new View(home), () -> hidden[0] = true);
        // A second show while a view is already up is refused at once through its own callback;
        // the later hide then reaches the first view's callback.
        chrome.onShowCustomView(new View(home), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        chrome.onHideCustomView();
        assertTrue(hidden[0]);

        View video = new View(home);
        chrome.onShowCustomView(video, () -> { });
        // Removing the fragment while a fullscreen view is up must detach the view's container
        // from its parent and destroy the WebView.
        home.getSupportFragmentManager().beginTransaction().remove(mall).commitNow();
        assertNull(((View) video.getParent()).getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void aDeniedLocationAndADeclinedBluetoothAreAskedOnceAndLeaveNoOverlay() {
        Screens.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowActivity home = shadowOf(controller.get());
        // The first request the screen starts is answered as cancelled, and the next resume must
        // not ask again.
        home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertNull(home.getNextStartedActivityForResult());

        // Once location is granted, resume asks to enable Bluetooth and shows the loading text
        // while waiting; declining must clear that text and ask for nothing more.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        Intent enable = home.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        assertTrue(StartApp.visibleTexts(controller.get()).contains("加载中..."));
        home.receiveResult(enable, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertFalse(StartApp.visibleTexts(controller.get()).contains("加载中..."));
        assertNull(home.getNextStartedActivityForResult());
    }

    @Test
    public void theCameraWritesToThePreparedFileAndAPhotoAfterRecreationIsDropped() throws Exception {
        Screens.reset();
        StartApp.launch();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The first request must carry EXTRA_OUTPUT, the prepared file the camera writes to; both
        // listeners fail the test if a path is ever delivered to them.
        controller.get().photograph((path, type) -> fail(path), 2, 2);
        Intent video = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertNotNull(video.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        controller.get().photograph((path, type) -> fail(path), 2, 1);
        int photo = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        // The photo's request code is answered only after recreation, so the new instance has to
        // drop the result without reaching the old listener.
        controller.recreate();
        controller.get().onActivityResult(photo, Activity.RESULT_OK, null);
    }

    private static void back(HomeActivity home) {
        // Only the key-down is sent, so the activity must act on down events; idling then runs
        // anything it posted.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.idle();
    }

    private static Fragment fragment(HomeActivity home, Class<?> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // AssertionError fails the test with the class name of the missing fragment.
        throw new AssertionError(type.getSimpleName());
    }
}
