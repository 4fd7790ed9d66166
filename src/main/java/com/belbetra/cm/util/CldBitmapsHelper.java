package com.belbetra.cm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap helpers for head portraits and shared pictures.
 */
public class CldBitmapsHelper {

    private static CldBitmapsHelper mInstance;
    private static long lastClickTime = 0;

    public static synchronized CldBitmapsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CldBitmapsHelper();
        }
        return mInstance;
    }

    /** Loads the picture file scaled to width x height; null when the file is missing. */
    public static Bitmap cutImg(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /** True for a second click within a second of the last one taken. */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** PNG bytes of the bitmap; with needRecycle the bitmap is recycled afterwards. */
    public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
