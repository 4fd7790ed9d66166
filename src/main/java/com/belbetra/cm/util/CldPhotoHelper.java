package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera, gallery and crop intents for head portraits and feedback pictures.
 */
public class CldPhotoHelper {

    private static final String AUTHORITY = "cld.navi.mainframe.fileprovider";

    /**
     * From Android 7 a file URI can no longer be handed to the gallery or the crop activity, so
     * the picked picture comes back uncropped and is cropped afterwards with startCrop.
     */
    public static boolean isSpecModel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private static Uri shareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /** The camera writes the photo into file. */
    public static void takePhoto(Activity activity, File file, int requestCode) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPhotoPick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Gallery pick that crops at once into output. */
    public static void pickAndCropPhoto(Activity activity, Uri output, int aspectX, int aspectY, int outputX,
            int outputY, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        putCropExtras(activity, intent, output, aspectX, aspectY, outputX, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops the picture at uri in place. */
    public static void cropImageUri(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY,
            int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        putCropExtras(activity, intent, uri, aspectX, aspectY, outputX, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Square crop of source into output. */
    public static void startCrop(Activity activity, Uri source, Uri output, int requestCode) {
        startCrop(activity, source, output, 150, 150, requestCode);
    }

    public static void startCrop(Activity activity, Uri source, Uri output, int outputX, int outputY,
            int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        putCropExtras(activity, intent, output, 1, 1, outputX, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * From Android 11 the crop result cannot be written into the app's own folder, so it goes to
     * the public picture file (getStoragePublicPath) and is copied back with copyPublicToPrivateFile.
     */
    private static void putCropExtras(Context context, Intent intent, Uri output, int aspectX, int aspectY,
            int outputX, int outputY) {
        if (Build.VERSION.SDK_INT >= 30) {
            output = Uri.fromFile(new File(getStoragePublicPath(context)));
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
    }

    /** Public picture file that takes crop results from Android 11 on. */
    public static String getStoragePublicPath(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(dir, context.getPackageName() + "_photo.jpg").getAbsolutePath();
    }

    /** Copies the public picture file, where there is one, over the private file at path. */
    public static void copyPublicToPrivateFile(Context context, String path) {
        File target = new File(path);
        File source = new File(getStoragePublicPath(context));
        if (!source.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
