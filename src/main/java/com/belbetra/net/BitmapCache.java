/*
 * Process-wide singleton memory cache of bitmaps keyed by URL, serving as the image cache of the
 * volley-based loader. Least recently used entries are dropped once their byte total passes an
 * eighth of the maximum heap.
 */
package com.belbetra.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.belbetra.net.volley.toolbox.ImageLoader;

/** Memory cache of the images loaded by {@link CldHttpClient}, an eighth of the heap at most. */
public class BitmapCache implements ImageLoader.ImageCache {

	private static BitmapCache mInstance = null;

	private final LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed in bytes to match the byte-based limit; for example, a
				// 100x100 ARGB_8888 bitmap has 400 row bytes and weighs 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapCache();
		}
		return mInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void clean() {
		mCache.evictAll();
	}
}
