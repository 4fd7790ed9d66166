/*
 * Turns a drawable into a bitmap and writes it as a JPEG at quality 90 to a file path, through one
 * lazily created shared instance. A BitmapDrawable's own bitmap is used as it is; any other
 * drawable is first drawn into a new ARGB_8888 bitmap of its intrinsic size.
 */
package com.belbetra.cm.util.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to files.
 */
public class CldImageViewUtil {

    /**
     * Created on the first getInstance call; the method is synchronized on the class, so
     * concurrent first calls still share one instance.
     */
    private static CldImageViewUtil mInstance;

    public static synchronized CldImageViewUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CldImageViewUtil();
        }
        return mInstance;
    }

    /** Writes the drawable as a JPEG file at path; false when it cannot be written. */
    public boolean saveToCard(Drawable drawable, String path) {
        if (drawable == null || path == null) {
            return false;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, and createBitmap rejects a size of zero
            // or less, so each side is clamped to at least 1.
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        File file = new File(path);
        // Missing parent folders are created first; if that fails, opening the stream throws
        // FileNotFoundException, an IOException, and the method returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own success flag; the stream is still closed in finally
            // after that value is taken.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
