// Stands in for the capture handler of the zxing Android sample that the app bundled
// (com.zxing.decoding.CaptureActivityHandler). It would decode camera preview frames, but the camera
// stand-in delivers none, so messages sent to it (such as a restart of the preview) do nothing.
package com.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public class CaptureActivityHandler extends Handler {
	public CaptureActivityHandler(CaptureActivityListener activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
	}

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
