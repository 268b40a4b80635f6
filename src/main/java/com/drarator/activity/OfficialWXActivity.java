/*
 * Shows an image that, on long press, is saved as a JPEG, registered with the media store,
 * announced to the media scanner, and then followed by launching an external app through toWX, all
 * in that order inside saveBmp2Gallery.
 */
package com.drarator.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarator.base.BaseActivity;
import com.drarator.draggridview.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OfficialWXActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_wx;
    }

    @Override
    protected void init() {
        setTitle(R.string.weixin);
        findViewById(R.id.weixin).setOnLongClickListener(v -> {
            saveBmp2Gallery(BitmapFactory.decodeResource(getResources(), R.drawable.weixi_pic));
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }

    private void toWX() {
        Intent intent = new Intent();
        // Targets one named component of another app rather than resolving by action alone.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("andrid.intent.VIEW");
        startActivity(intent);
    }

    /**
     * 保存图片到图库
     */
    private void saveBmp2Gallery(Bitmap bmp) {
        // Writes into DCIM/Camera under external storage with a fixed file name, so each save
        // replaces the previous file.
        String galleryPath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        // 声明文件对象
        File file = null;
        // 声明输出流
        FileOutputStream outStream = null;
        String fileName = null;

        try {
            // 目标文件
            file = new File(galleryPath, "drarator.jpg");

            // 获得文件路径
            fileName = file.toString();
            // 获得输出流
            outStream = new FileOutputStream(fileName);
            // JPEG at quality 90; a failed write is only printed and the later steps still run.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Inserts the bitmap itself rather than the written file, so the media store gets its own
        // copy titled with fileName even if the file write failed.
        MediaStore.Images.Media.insertImage(getContentResolver(), bmp, fileName, null);

        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        sendBroadcast(scannerIntent);

        toWX();
    }

}
