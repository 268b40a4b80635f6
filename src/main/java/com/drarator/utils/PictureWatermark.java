package com.drarator.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @ClassName PictureWatermark
 * @description: 图片压缩
 */
public class PictureWatermark {

    /**
     * Longest side of the compressed copy, in pixels.
     */
    private static final int MAX_SIZE = 1280;

    /**
     * Writes a JPEG copy scaled down to at most MAX_SIZE pixels a side next to the photo, named
     * "compress_" + the photo's name, and returns its path. When the photo cannot be read or the
     * copy cannot be written, the original path is returned.
     */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File source = new File(path);
        File target = new File(source.getParentFile(), "compress_" + source.getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return target.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
