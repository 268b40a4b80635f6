/*
 * Walks the about tab from the home screen. It checks the version label and the intents fired by
 * the website, instructions and phone rows. It then opens the official account screen and
 * long-presses its picture. That press must write a JPEG of the picture into DCIM/Camera, add one
 * row to the MediaStore images table and broadcast a media scan. It must then start an activity in
 * another app's package.
 */
package com.drarator.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarator.activity.OfficialWXActivity;
import com.drarator.activity.WebViewActivity;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Native graphics makes BitmapFactory decode real pixels, so saved and resource pictures have true
 * sizes to compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutusFragmentTest {

    @Test
    public void aboutShowsTheVersionOpensThePagesAndTheDialerAndSavesTheAccountPicture() throws Exception {
        Screens.reset();
        Activity home = StartApp.launch();
        Screens.click(home, R.id.home_act_aboutus_rbtn);
        assertEquals("v1.4.7", Screens.text(home, R.id.aboutus_fragment_version_tv));

        Screens.click(home, R.id.aboutus_fragment_website_ll);
        Intent website = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        // The web view screen is told which page to show by the intent_key_common_type extra: 2
        // for the website, 4 for instructions. The default 0 makes a missing extra fail the check.
        assertEquals(2, website.getIntExtra("intent_key_common_type", 0));
        Screens.click(home, R.id.aboutus_fragment_instructions_ll);
        assertEquals(4, shadowOf(home).getNextStartedActivity().getIntExtra("intent_key_common_type", 0));
        Screens.click(home, R.id.aboutus_fragment_phone_ll);
        Intent dial = shadowOf(home).getNextStartedActivity();
        // Joins action and data into one string so both are checked in one assertion.
        assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", dial.getAction() + " " + dial.getData());

        Screens.click(home, R.id.aboutus_fragment_wx_ll);
        Activity wx = Robolectric.buildActivity(OfficialWXActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // The save is expected under this folder, so it is made before the long press.
        camera.mkdirs();
        wx.findViewById(R.id.weixin).performLongClick();

        byte[] jpeg = Files.readAllBytes(new File(camera, "drarator.jpg").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap picture = BitmapFactory.decodeResource(wx.getResources(), R.drawable.weixi_pic);
        // Sizes are compared as width x height instead of pixels, since JPEG encoding is lossy.
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        try (Cursor gallery = wx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            // Exactly one row in the external images table means the long press inserted a single
            // entry.
            assertEquals(1, gallery.getCount());
            gallery.moveToFirst();
            Bitmap stored = BitmapFactory.decodeStream(wx.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(0))));
            assertEquals(picture.getWidth() + "x" + picture.getHeight(), stored.getWidth() + "x" + stored.getHeight());
        }
        List<Intent> broadcasts = shadowOf(wx.getApplication()).getBroadcastIntents();
        // The scan request must be the last broadcast the application sent.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        // After saving, the screen goes on to open the named component of another app.
        assertEquals("com.tencent.mm/com.tencent.mm.ui.LauncherUI",
                shadowOf(wx).getNextStartedActivity().getComponent().flattenToString());
    }
}
