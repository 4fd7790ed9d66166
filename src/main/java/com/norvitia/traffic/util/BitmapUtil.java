package com.norvitia.traffic.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * Saves the bitmap as name.png on the external storage; a failure is only logged.
	 */
	public static void saveMyBitmap(String name, Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
