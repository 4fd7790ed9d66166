package com.belbetra.cm.ui.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Camera capture for the file chooser of the web mode: takeBigPicture builds the camera intent
 * that writes a full-size picture to a new file, and retrievePath gives the path of the picture
 * once the camera returns.
 */
public class ImageUtil {

	/** Camera intent writing to DCIM/Camera/<time>.jpg (the file is named in EXTRA_OUTPUT). */
	public static Intent takeBigPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * Path of the taken picture: the file named in the source intent's EXTRA_OUTPUT when it was
	 * written, else the picture the camera returned in data; null when neither is found.
	 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
		if (sourceIntent != null) {
			Uri output = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null && output.getPath() != null && new File(output.getPath()).exists()) {
				return output.getPath();
			}
		}
		if (data != null && data.getData() != null) {
			return getPath(context, data.getData());
		}
		return null;
	}

	private static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
