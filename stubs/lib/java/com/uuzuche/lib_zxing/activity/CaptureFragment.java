/*
 * Stand-in for CaptureFragment of the outside QR scanner library lib_zxing (package
 * com.uuzuche.lib_zxing.activity; no registry here serves it). Written from this app's callers.
 *
 * The real fragment scans with the camera, a device this machine lacks. Here a picture file stands
 * in for the camera: set the Java system property "lib_zxing.picture" to the path of an image file
 * (PNG or JPEG), e.g. -Dlib_zxing.picture=/tmp/code.png or System.setProperty in a test. Each time
 * the fragment is resumed with its view up, the picture is decoded with ZXing and the result goes
 * to the AnalyzeCallback: onAnalyzeSuccess(picture, text) when it holds a code, onAnalyzeFailed()
 * when it holds none, cannot be read, or the property is not set.
 *
 * The fragment shows the layout whose id CodeUtils.setFragmentArgs put in its arguments.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {

    /**
     * System property naming the picture that stands in for the camera.
     */
    public static final String PICTURE_PROPERTY = "lib_zxing.picture";

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Posted, so the result arrives after the host has finished resuming.
            view.post(this::analyze);
        }
    }

    private void analyze() {
        if (!isResumed() || analyzeCallback == null) {
            return;
        }
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = null;
        try {
            // Read whole: BitmapFactory.decodeFile's own file handling fails on Robolectric's JVM.
            byte[] bytes = path == null ? null : Files.readAllBytes(Paths.get(path));
            picture = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            // No picture, as when none is set.
        }
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(picture, text);
        }
    }

    /**
     * The text of the code in the picture, or null when there is none.
     */
    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
