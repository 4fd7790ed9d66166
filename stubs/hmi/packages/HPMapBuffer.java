// Stands in for the native navigation engine's Java binding (HPMapBuffer, the map frame buffer);
// nothing is drawn into it.
package hmi.packages;

import android.graphics.Bitmap;

public class HPMapBuffer {
	private int mWidth;
	private int mHeight;
	private Bitmap mMapBitmap;

	public HPMapBuffer(int width, int height, int colorDepth) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Bitmap getMapBitmap() {
		if (mMapBitmap == null && mWidth > 0 && mHeight > 0) {
			mMapBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
		}
		return mMapBitmap;
	}
}
