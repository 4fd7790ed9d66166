/*
 * Shrinks a picture file in place and reads picture files into byte arrays. compressFile decodes
 * with a power-of-two sample to bound memory and scales the result so its longer side is at most
 * MAX_SIDE. It then encodes the picture as JPEG at a fixed or falling quality and overwrites the
 * original path. readFile feeds both byte-array helpers and turns a missing file into empty bytes,
 * and a failed read into the bytes read so far, instead of throwing.
 */
package com.belbetra.cm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Picture files taken for feedback and share maps: shrinking them before upload and reading them
 * as bytes.
 */
public class CldImageUtil {

    /**
     * Limit in pixels for the longer side of a rewritten picture.
     */
    private static final int MAX_SIDE = 1024;

    /** Rewrites the picture as a JPEG whose longer side is at most 1024 pixels. */
    public static void scaleImageFile(String path) {
        // maxBytes 0 turns off the size loop, so the quality stays at 80.
        compressFile(path, 80, 0);
    }

    /** As scaleImageFile, lowering the quality until the file is at most 200 KB. */
    public static void scaleImageFile200K(String path) {
        compressFile(path, 90, 200 * 1024);
    }

    private static void compressFile(String path, int quality, int maxBytes) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halving stops once the decoded longer side is at most twice MAX_SIDE, and the scaling
        // step then sets the exact size. A 5000 px side gives sample 4 (1250 px), which is then
        // scaled to 1024.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            // The single factor keeps the aspect ratio; 1250x900 becomes 1024x737.
            float scale = (float) MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The unscaled bitmap is released at once, and only the scaled one is compressed.
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Each pass lowers the quality by 10 and encodes again, so from 90 it tries 80, 70 and so
        // on. The loop stops at quality 10 even if the result is still larger than maxBytes.
        while (maxBytes > 0 && bos.size() > maxBytes && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();
        FileOutputStream out = null;
        try {
            // The whole result is encoded in memory first, so the original file is opened for
            // writing only once, at the end.
            out = new FileOutputStream(path);
            bos.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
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

    /** The bytes of each picture file; a file that cannot be read gives an empty array. */
    public static byte[][] image2ByteArrays(List<String> paths) {
        if (paths == null) {
            return new byte[0][];
        }
        // Entries keep the list order, and a missing path gives a zero-length entry rather than
        // null.
        byte[][] data = new byte[paths.size()][];
        for (int i = 0; i < paths.size(); i++) {
            data[i] = readFile(paths.get(i));
        }
        return data;
    }

    /** The bytes of the picture files, one after another. */
    public static byte[] image2Byte(List<String> paths) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (paths != null) {
            for (String path : paths) {
                byte[] data = readFile(path);
                // Files are joined with no separator or length, so the boundaries between them
                // cannot be recovered from the result.
                bos.write(data, 0, data.length);
            }
        }
        return bos.toByteArray();
    }

    private static byte[] readFile(String path) {
        if (path == null || !new File(path).exists()) {
            return new byte[0];
        }
        InputStream in = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After an IOException, the bytes read before it are returned.
        return bos.toByteArray();
    }

    public static void recycleBitmap(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            // Null and already recycled bitmaps are skipped. The list is emptied afterwards, so it
            // holds no recycled entries.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    public static void deletePicFile(String path) {
        if (path != null) {
            // The result of delete is ignored, so a missing file is not reported.
            new File(path).delete();
        }
    }
}
