package com.belbetra.navicm.util;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

/**
 * Camera, gallery and crop intents of the navicm screens, over the main program's photo helper.
 */
public class CLDPhotoHelper extends com.belbetra.cm.util.CldPhotoHelper {

	/** The camera writes the photo into the file that the file URI output names. */
	public static void takePhoto(Activity activity, Uri output, int requestCode) {
		takePhoto(activity, new File(output.getPath()), requestCode);
	}
}
