/*
 * Stands in for Volley's ImageRequest (left out of the relocated Volley jar), with the project's
 * setCacheForever(): a request that decodes the response into a Bitmap scaled to the given
 * maximum size and config, and whose cache entry never expires after setCacheForever().
 */
package com.belbetra.net.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.belbetra.net.volley.Cache;
import com.belbetra.net.volley.NetworkResponse;
import com.belbetra.net.volley.ParseError;
import com.belbetra.net.volley.Request;
import com.belbetra.net.volley.Response;

/**
 * Decodes the response into a Bitmap within the given bounds by reading only its size first, then
 * subsampling by powers of two and scaling exactly; after setCacheForever, its cache entry never
 * expires.
 */
public class ImageRequest extends Request<Bitmap> {

	private final Response.Listener<Bitmap> mListener;
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final ScaleType mScaleType;
	private final Bitmap.Config mDecodeConfig;
	private boolean mCacheForever = false;

	/** A max width or height of 0 sets no limit on that side; the aspect ratio is kept unless FIT_XY. */
	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, ScaleType scaleType, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mScaleType = scaleType;
		mDecodeConfig = decodeConfig;
	}

	public void setCacheForever() {
		mCacheForever = true;
	}

	/**
	 * Unlike Volley's ImageRequest, this stub does not serialise decodes under a shared lock and
	 * does not turn an OutOfMemoryError into a ParseError.
	 */
	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0)
			return Response.error(new ParseError(response));

		int targetWidth = width;
		int targetHeight = height;
		if (mScaleType == ScaleType.FIT_XY) {
			if (mMaxWidth > 0)
				targetWidth = mMaxWidth;
			if (mMaxHeight > 0)
				targetHeight = mMaxHeight;
		} else if (mMaxWidth > 0 || mMaxHeight > 0) {
			double scaleX = mMaxWidth > 0 ? (double) mMaxWidth / width : Double.MAX_VALUE;
			double scaleY = mMaxHeight > 0 ? (double) mMaxHeight / height : Double.MAX_VALUE;
			double scale = Math.min(scaleX, scaleY);
			if (mScaleType == ScaleType.CENTER_CROP && mMaxWidth > 0 && mMaxHeight > 0)
				scale = Math.max(scaleX, scaleY);
			if (scale < 1) {
				targetWidth = Math.max(1, (int) (width * scale));
				targetHeight = Math.max(1, (int) (height * scale));
			}
		}

		options = new BitmapFactory.Options();
		options.inPreferredConfig = mDecodeConfig;
		options.inSampleSize = 1;
		while (width / (options.inSampleSize * 2) >= targetWidth
				&& height / (options.inSampleSize * 2) >= targetHeight)
			options.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null)
			return Response.error(new ParseError(response));
		if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}

		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		if (mCacheForever) {
			if (entry == null) {
				entry = new Cache.Entry();
				entry.data = data;
				entry.responseHeaders = response.headers;
			}
			entry.ttl = Long.MAX_VALUE;
			entry.softTtl = Long.MAX_VALUE;
		}
		return Response.success(bitmap, entry);
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		mListener.onResponse(response);
	}
}
