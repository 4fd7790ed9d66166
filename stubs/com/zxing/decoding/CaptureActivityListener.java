// Stands in for the capture-screen interface of the zxing Android sample that the app bundled
// (com.zxing.decoding.CaptureActivityListener).
package com.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

public interface CaptureActivityListener {
	Activity getActivity();

	CaptureActivityHandler getHandler();

	ViewfinderView getViewfinderView();

	void handleDecode(Result result, Bitmap barcode);
}
