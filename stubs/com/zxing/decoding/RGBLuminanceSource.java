// Stands in for the Bitmap luminance source of the zxing Android sample that the app bundled
// (com.zxing.decoding.RGBLuminanceSource): hands the Bitmap's pixels to zxing core's own
// RGBLuminanceSource, which turns them into luminance.
package com.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class RGBLuminanceSource extends LuminanceSource {
	private final LuminanceSource mSource;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		mSource = new com.google.zxing.RGBLuminanceSource(width, height, pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return mSource.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return mSource.getMatrix();
	}
}
