/*
 * Decodes image files or content URIs into bitmaps and makes a rounded-corner copy of a bitmap.
 * Both scaleImage overloads decode twice. A bounds-only pass fills outWidth and outHeight,
 * sampleSize turns those into a power-of-two inSampleSize, and a second pass decodes the pixels at
 * that reduction. A null or missing path gives null, and the URI version returns null on an
 * IOException.
 */
package com.belbetra.cm.ui.scan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture loading that keeps large photos small enough for the screen.
 */
public class ImageUtils {

    /** Decodes the file with a power-of-two sample size so it is not much larger than width x height. */
    public static Bitmap scaleImage(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The same for a content or file URI. */
    public static Bitmap scaleImage(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass reads from this stream, so the pixel pass below opens a fresh one
            // for the same URI.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // A zero or negative target size means no reduction, so the full image is decoded.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // The sample doubles while halving once more would still leave either side at or above its
        // target. For example, 4000x3000 toward 1000x750: 2000 >= 1000 gives 2, 1000 >= 1000 gives
        // 4, then 500 and 375 are both below target, so the sample is 4 and the result is
        // 1000x750.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap getBitmapFromFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        // The output is ARGB_8888 so the corners cut away by the mask can be fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // The rounded rectangle just drawn acts as a mask. SRC_IN keeps the source bitmap only
        // where that mask has alpha, so pixels outside the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
