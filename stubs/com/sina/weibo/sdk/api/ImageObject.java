// Stands in for the Sina Weibo SDK 4.x's ImageObject (com.sina.weibo.sdk.api). Nothing is shared, so
// the image is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public void setImageObject(Bitmap bitmap) {
	}
}
