package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void noPicture() {
        System.clearProperty(CaptureFragment.PICTURE_PROPERTY);
    }

    @Test
    public void scanningADeviceCodeAndAShareCodeAddsTheirDevices() throws Exception {
        Screens.reset();
        Activity home = StartApp.launch();

        CaptureActivity capture = scan(home, CodeUtils.createImage("DRARATOR:1234:8610AB", 300, 300, null));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        assertEquals("DRARATOR:1234:8610AB", shadowOf(capture).getResultIntent().getStringExtra("intent_key_scan_result"));

        scan(home, CodeUtils.createImage("HYYH01|{\"data\":[{\"name\":\"A1B2C3D4\",\"id\":\"A1B2C3D4\",\"rate\":\"8603\","
                + "\"groupName\":\"\"},{\"name\":\"5678\",\"id\":\"5678\",\"rate\":\"8320\",\"groupName\":\"\"}]}", 300, 300, null));
        assertEquals("[1234/8610, 5678/8320, A1B2C3D4/8603]", saved());
    }

    @Test
    public void aPictureWithoutACodeKeepsTheScreenAndATwelveCharacterCodeIsOnlyReturned() throws Exception {
        Screens.reset();
        Activity home = StartApp.launch();

        CaptureActivity capture = scan(home, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        ShadowToast.reset();
        capture = scan(home, CodeUtils.createImage("DRARATOR:1:2", 300, 300, null));
        assertTrue(capture.isFinishing());
        assertEquals("DRARATOR:1:2", shadowOf(capture).getResultIntent().getStringExtra("intent_key_scan_result"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("[]", saved());

        // A share mark without its '|' and data closes the screen and adds nothing.
        capture = scan(home, CodeUtils.createImage("HYYH01", 300, 300, null));
        assertTrue(capture.isFinishing());
        assertEquals("[]", saved());
    }

    @Test
    public void theHomeReceiverAddsOnlyPrefixedTextsWithAnIdAndANewIdAndType() throws Exception {
        Screens.reset();
        Screens.saveDevice("1234", "8610");
        StartApp.launch();

        assertEquals("添加失败！", received("ABC:5678:8610"));
        assertEquals("不支持该类型！", received("DRARATOR:5678"));
        assertEquals("不支持该类型！", received("DRARATOR:0000:8610"));
        assertEquals("该设备已添加", received("DRARATOR:1234:8610"));
        assertEquals("添加成功", received("HYM:9ABC:8320"));
        assertEquals("不支持该类型！", received("DRARATOR:5678:86"));
        assertEquals("添加成功", received("DRARATOR:5678:86030011"));
        assertEquals("[1234/8610, 5678/8603, 9ABC/8320]", saved());
    }

    /** Opens the scanner from the add-device menu, with the picture in front of the camera. */
    private CaptureActivity scan(Activity home, Bitmap picture) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CaptureFragment.PICTURE_PROPERTY, file.getPath());
        Screens.click(home, R.id.device_add_btn);
        Activity menu = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Screens.click(menu, R.id.adddevice_qr_ll);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        Screens.idle();
        return capture;
    }

    private static String received(String text) {
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_scaing_result").putExtra("draggridview", text));
        Screens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The saved devices as "id/type", sorted. */
    static String saved() {
        List<String> out = new ArrayList<>();
        for (DeviceBean bean : DBHelper.getInstance().getDeviceList()) {
            out.add(bean.getId() + "/" + bean.getType());
        }
        Collections.sort(out);
        return out.toString();
    }
}
