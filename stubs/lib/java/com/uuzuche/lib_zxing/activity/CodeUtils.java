/*
 * Stand-in for CodeUtils of the outside QR scanner library lib_zxing (package
 * com.uuzuche.lib_zxing.activity; no registry here serves it). Written from this app's callers:
 * QR images are encoded for real with ZXing; scanning is done by CaptureFragment (see there for the
 * picture that stands in for the camera). This machine has no torch, so isLightEnable does nothing.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {

    /**
     * Argument key under which CaptureFragment finds its layout id.
     */
    static final String LAYOUT_ID = "layout_id";

    /**
     * Makes the fragment show the given layout.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /**
     * Would switch the camera torch; there is none here.
     */
    public static void isLightEnable(boolean isEnable) {
    }

    /**
     * Encodes text (UTF-8) as a black-on-white QR code of width x height pixels. A logo, when
     * given, is drawn in the middle at a fifth of the size. Returns null when the text cannot be
     * encoded.
     */
    public static Bitmap createImage(String text, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }

    /**
     * Hears the result of a scan.
     */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
