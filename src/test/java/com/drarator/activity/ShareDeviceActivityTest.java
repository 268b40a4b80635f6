package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tools.Json_content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDeviceActivityTest {

    @Test
    public void theCodeOfTheSelectedDevicesScansBackToTheSameDevices() throws Exception {
        Screens.reset();
        Screens.saveDevice("1234", "8610");
        Screens.saveDevice("A1B2C3D4", "8603");
        Activity home = StartApp.launch();
        RecyclerView grid = home.findViewById(R.id.device_recyclerview);
        Shown.row(grid, 0).performLongClick();
        Shown.row(grid, 1).performClick();
        Screens.click(home, R.id.device_share_tv);
        Intent intent = shadowOf(home).getNextStartedActivity();

        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();
        assertEquals("分享设备", Screens.text(share, R.id.base_title_tv));
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        assertEquals(intent.getStringExtra("intent_key_share_device"), text);
        List<String> devices = new ArrayList<>();
        for (DeviceBean bean : new Json_content().formatShare(text.split("\\|")[1])) {
            devices.add(bean.getName() + "/" + bean.getId() + "/" + bean.getType());
        }
        Collections.sort(devices);
        assertEquals("[1234/1234/8610, A1B2C3D4/A1B2C3D4/8603]", devices.toString());
    }

}
