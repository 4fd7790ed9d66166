// Stands in for the native navigation engine's facade class LruMemoryCache (a memory cache of
// drawables); built on the platform's LruCache.
package hmi.facades;

import android.util.LruCache;

public class LruMemoryCache<K, V> extends LruCache<K, V> {
	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}

	public void clear() {
		evictAll();
	}
}
