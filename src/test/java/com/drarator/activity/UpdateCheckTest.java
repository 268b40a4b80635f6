package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.drarator.dialog.LoadingDialog;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;
import com.drarator.standin.UpdateServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private final String hosts = System.getProperty("okhttplib.hosts", "");

    @After
    public void stopServer() {
        System.setProperty("okhttplib.hosts", hosts);
        server.close();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndCheckedBeforeInstalling() throws Exception {
        Activity home = launchWithServerVersion(55);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", text(offer, R.id.tips_title_tv));
        assertEquals("检测到有新版本，是否更新？（20M）", text(offer, R.id.tips_message_tv));
        assertEquals("更新", text(offer, R.id.tips_confirm_btn));

        offer.findViewById(R.id.tips_confirm_btn).performClick();
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingDialog);
        assertEquals("正在下载安装包，已下载：100%", text(progress, R.id.progressbar_text));
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("/get_version.aspx", "/apk/drarator.apk"), server.served());

        // Installing from this app is not yet allowed: the user allows it on the settings page.
        Intent allow = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(allow, Activity.RESULT_OK, null);
        // The package is not this app signed as this app, so it is refused and deleted.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(home.getExternalFilesDir(null), "apk").list().length);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        launchWithServerVersion(54);
        await(() -> server.served().contains("/get_version.aspx"));
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The update server answers with this version and serves a 200 KB package; then the app starts. */
    private Activity launchWithServerVersion(int version) throws Exception {
        Screens.reset();
        File root = folder.getRoot();
        Files.write(new File(root, "get_version.aspx").toPath(), ("{\"result\":0,\"msg\":\"\",\"version\":" + version
                + ",\"url\":\"http://www.vendor.example/apk/drarator.apk\",\"size\":20480}").getBytes(StandardCharsets.UTF_8));
        new File(root, "apk").mkdir();
        Files.write(new File(root, "apk/drarator.apk").toPath(), new byte[200 * 1024]);
        server = new UpdateServer(root);
        System.setProperty("okhttplib.hosts", server.hostSetting("www.vendor.example"));
        return StartApp.launch();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            Screens.idle();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
