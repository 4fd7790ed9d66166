/*
 * Downloads images by URL on a thread pool and keeps them in an in-memory map keyed by URL,
 * bounded by a byte total. On a cache hit loadImage returns the bitmap directly. On a miss with a
 * non-empty URL it first calls the callback with null, then queues a task that decodes, shrinks
 * with CldBitmapsHelper, stores through put and calls the callback again on the main thread. put
 * and checkSize keep the byte total in size and evict entries until it is back within limit.
 */
package com.belbetra.navicm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cnv.hf.widgets.HFImageWidget;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载网络图片并缓存到内存
 * 
 */
public class CldAsyncImageLoader
{
	private ThreadPoolExecutor producerPool;
	final private int MAX_THREAD_NUM = 100;
	/**
	 * Running byte total of all cached bitmaps; it is changed only inside the synchronized put.
	 */
	private long size = 0;
	private long limit = (long) 1000000;
	
	public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public interface ImageDownloadedCallBack
	{
		public void onImageDownloaded(HFImageWidget imageView, Bitmap bt);
	}

	public CldAsyncImageLoader(Context mContext)
	{
		// One core thread; the pool grows toward MAX_THREAD_NUM only once the 10-slot queue is
		// full, and extra threads die after 1 second idle. Tasks rejected beyond that are silently
		// dropped by DiscardPolicy, so their callback never fires with a bitmap.
		producerPool = new ThreadPoolExecutor(1, MAX_THREAD_NUM, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardPolicy());
		// The cap is a third of the heap that is free at construction, for example 30,000,000 free
		// bytes gives a limit of 10,000,000.
		setLimit(Runtime.getRuntime().freeMemory() / 3);
	}
	
	public void setLimit(long new_limit) {
		limit = new_limit;
	}
	
	public long getSizeInBytes(Bitmap bitmap)
	{
		if (bitmap == null)
			return 0;
		// Bytes per row times rows; for example a 100x50 ARGB_8888 bitmap has 400 bytes per row,
		// so 400 * 50 = 20,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	public synchronized void put(String id, Bitmap bitmap) {
		try {
			// When an existing key is replaced, the old bitmap's bytes are subtracted first so the
			// total is not counted twice.
			if (bitmapCache.containsKey(id)) {
				size -= getSizeInBytes(bitmapCache.get(id));
			}
			bitmapCache.put(id, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void checkSize() {
		if (size > limit) {  
			// 超出上限时逐个移除缓存，直到回到上限以内
			Iterator<Map.Entry<String, Bitmap>> iter = bitmapCache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				if (size <= limit)
					break;
			}
		}
	}
	
	public Bitmap loadImage(final HFImageWidget imgBGPhoto, final String imageUrl, final ImageDownloadedCallBack imageDownloadedCallBack)
	{
		Bitmap bg_Bitmap;
		// Read under the same lock as put, because put runs on pool threads.
		synchronized (this) { bg_Bitmap = bitmapCache.get(imageUrl); }
		if (bg_Bitmap == null)
		{
			// The immediate null callback lets the caller show a placeholder; it is skipped for a
			// null or empty URL.
			if (imageUrl != null  && !imageUrl.equals("")) {
				imageDownloadedCallBack.onImageDownloaded(imgBGPhoto, bg_Bitmap);
			}
			try
			{
				// The Thread is never started itself; the pool only calls its run() on a pool
				// thread.
				Thread thread = new Thread()
				{
					public void run()
					{
						try
						{
							URL url = new URL(imageUrl);
							URLConnection conn = url.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							final Bitmap bitmapSmall = CldBitmapsHelper.getInstance().smallBitmap(bitmap, 5);
							
							is.close();
							
							// Cached under the original URL, so the next loadImage for it is a
							// hit.
							put(imageUrl, bitmapSmall);
							// Posting to the main looper makes the second callback run on the UI
							// thread.
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								public void run()
								{
									imageDownloadedCallBack.onImageDownloaded(imgBGPhoto, bitmapSmall);
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};

				// After shutDownThreadPool the pool is null, so execute throws, the exception is
				// caught below, and later misses start no download.
				producerPool.execute(thread);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// A miss always returns null; the image arrives only through the callback.
			return null;
		}
		return bg_Bitmap;
	}

	public void shutDownThreadPool()
	{
		bitmapCache.clear();
		if (producerPool != null)
		{
			producerPool.shutdown();
			producerPool = null;
		}
	}
}
