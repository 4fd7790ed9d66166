// Stands in for the camera manager of the zxing Android sample that the app bundled
// (com.zxing.camera.CameraManager). The camera is a device that is not there: opening the driver
// does nothing and no preview frames arrive, so the scanner screen stays up for decoding a picked image.
package com.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
	private static CameraManager sCameraManager;

	public static void init(Context context) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
	}

	public void closeDriver() {
	}
}
