/*
 * Resolves numeric bitmap ids or resource-info records to Android Drawables, caching them by image
 * UUID in an LRU map of soft references. SearchBitmapOffset turns an id into a UUID through
 * getImageUUId, which may ask an optional listener using the reused mPRInfo record, then checks
 * the cache before loading through HWPicresAPI.loadImageByUId. SearchSymbolOffset gets the UUID
 * from HWPicresAPI first and loads the image only on a cache miss. Cache access goes through
 * getDrawable, putBitmap and cleanBitmapCache, each synchronized on the cache object.
 */
package hmi.facades;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class HWDrawableLauncher {
	/**
	 * 1024 * 1024 * 2 = 2097152, passed as the LruMemoryCache capacity.
	 */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 2;
	private HWPicresAPI.HWPRInfo mPRInfo = null;
	private HWPicresAPI mPicresApI = null;
	private HWOnGetImageUUIdInterface mOnGetImageUUIdListener = null;

	/**
	 * Soft references let the garbage collector reclaim drawables under memory pressure;
	 * getDrawable evicts entries whose referent is gone.
	 */
	private LruMemoryCache<Integer, SoftReference<Drawable>> mSoftBitmapCache = null;

	public interface HWOnGetImageUUIdInterface {
		public boolean OnGetImageUUId(HWPicresAPI.HWPRInfo outPRInfo);
	}

	public HWDrawableLauncher(HWPicresAPI mPicresApI) {
		super();
		mPRInfo = new HWPicresAPI.HWPRInfo();
		this.mPicresApI = mPicresApI;
		this.mSoftBitmapCache = new LruMemoryCache<Integer, SoftReference<Drawable>>(DEFAULT_MEM_CACHE_SIZE);
	}

	/**
	 * A UUID of zero or below yields null without touching the cache or loader, and a failed load
	 * is not cached.
	 */
	public Drawable SearchBitmapOffset(int BitMapID) {
		Drawable d = null;
		int lExitImageID = getImageUUId(BitMapID);

		Integer retdatas = lExitImageID;
		if (lExitImageID > 0) {
			d = getDrawable(retdatas);
			if (d == null) {
				if (mPicresApI != null) {
					d = mPicresApI.loadImageByUId(lExitImageID);
					if (d != null) {
						putBitmap(retdatas, new SoftReference<Drawable>(d));
					}
				}
			}
			return d;

		}

		return d;
	}

	public void setOnGetImageUUIdListener(HWOnGetImageUUIdInterface listener) {
		this.mOnGetImageUUIdListener = listener;
	}

	protected int getImageUUId(int BitMapID) {
		int lExitImageID = 0;
		// Mapping kept when no listener is set or it reports not found, e.g. 123 becomes 12300.
		lExitImageID = BitMapID * 100;

		if (mOnGetImageUUIdListener != null) {
			int lCode = 0;
			int eStatus1 = 0;
			int eStatus2 = 0;
			int eStatus3 = 0;
			// The id is split into leading digits and last digit: 123 gives lCode 12 and eStatus1
			// 3.
			lCode = BitMapID / 10;
			eStatus1 = BitMapID % 10;

			mPRInfo.lCode = lCode;
			mPRInfo.eCatalog = 0;
			mPRInfo.eStatus1 = eStatus1;
			mPRInfo.eStatus2 = eStatus2;
			mPRInfo.eStatus3 = eStatus3;
			mPRInfo.lAddCode3 = 0;

			boolean bFound = mOnGetImageUUIdListener.OnGetImageUUId(mPRInfo);
			if (!bFound)
				return lExitImageID;

			// If the listener leaves the fields unchanged, 123 gives 12*1000 + 3*100 + 0*10 =
			// 12300, matching the default mapping.
			lExitImageID = mPRInfo.lCode * 1000 + mPRInfo.eStatus1 * 100 + mPRInfo.eStatus2 * 10;
			// mPRInfo is reused, but lAddCode3 is reset before each lookup, so it is 0 unless the
			// listener sets it.
			lExitImageID += mPRInfo.lAddCode3;
		}

		return lExitImageID;
	}

	public Drawable SearchSymbolOffset(HWPicresAPI.HWPRInfo info) {
		if (mPicresApI == null) {
			return null;
		}

		Drawable d = null;
		HWPicresAPI.HWPRImage prImg = new HWPicresAPI.HWPRImage();

		HWPicresAPI.HWLONG longId = new HWPicresAPI.HWLONG();
		// Mode 0 with a HWLONG only fetches the id used as cache key; mode 1 below fills prImg, so
		// that load is skipped on a cache hit.
		int err = mPicresApI.loadImageByResInfo(info, longId, null, 0, prImg);
		if (err != 0)
			return d;
		Integer retdatas = longId.getData();
		d = getDrawable(retdatas);
		if (d == null) {
			err = mPicresApI.loadImageByResInfo(info, null, null, 1, prImg);
			if (err != 0)
				return d;

			d = prImg.getData();
			if (d != null) {
				putBitmap(retdatas, new SoftReference<Drawable>(d));
			}
		}
		return d;
	}

	protected boolean putBitmap(Integer key, SoftReference<Drawable> reference) {
		if (reference != null) {
			synchronized (this.mSoftBitmapCache) {
				this.mSoftBitmapCache.put(key, reference);
				return true;
			}
		}
		return false;
	}

	public void cleanBitmapCache() {
		synchronized (this.mSoftBitmapCache) {
			this.mSoftBitmapCache.clear();
		}
	}

	public Drawable SearchBitmapOffset(String BitMapName) {
		Drawable d = null;

		if (BitMapName == null || BitMapName.isEmpty()) {
			return null;
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric name.
		d = SearchBitmapOffset(Integer.parseInt(BitMapName));
		return d;
	}

	public Drawable SearchBitmapOffset(Integer BitMapID) {
		Drawable d = null;
		// -1 means no image and returns before any lookup.
		if (BitMapID == -1) {
			return null;
		}
		d = SearchBitmapOffset(BitMapID.intValue());
		return d;
	}

	protected Drawable getDrawable(Integer id) {
		Drawable bitmap = null;
		synchronized (this.mSoftBitmapCache) {
			SoftReference<Drawable> reference = this.mSoftBitmapCache.get(id);
			if (reference != null) {
				bitmap = reference.get();
				if (bitmap != null) {
					if (bitmap instanceof BitmapDrawable)// it's BitmapDrawable,
															// so use
															// getBitmap()
					{
						Bitmap bmp = ((BitmapDrawable) bitmap).getBitmap();
						// A recycled bitmap can no longer be drawn, so its entry is dropped and
						// null makes the caller load it again.
						if (bmp.isRecycled()) {
							this.mSoftBitmapCache.remove(id);
							return null;
						}
					}
					return bitmap;
				}
				// The soft referent was collected, so the dead entry is removed.
				this.mSoftBitmapCache.remove(id);
			}
		}
		return bitmap;
	}

}
