/*
 * Static upload channel that sends a position, together with request data built by
 * LocationService, to the provider upload URL. Uploads happen only between start() and stop(), and
 * only when LocationService reports ready. At most one upload is let through per UPLOAD_INTERVAL.
 * The check and the timestamp update happen under the class lock, while encoding and posting run
 * on a CldTask background thread.
 */
package com.belbetra.location.inner;

import com.belbetra.locationex.LocationService;
import com.belbetra.locationex.provider.DefaultLocationProvider;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.utils.CldTask;

/**
 * 基站上传通道:开启后把外部得到的位置连同当前基站、热点信息上传到定位服务
 */
public class CldLoctionUpl {
	/** 上传间隔 */
	private static final long UPLOAD_INTERVAL = 60 * 1000;

	/** 上传位置的精度与速度,随位置一起上传 */
	public static float mAccuracy = 0;
	public static float mSpeed = 0;

	private static boolean mStarted = false;
	private static long mLastUploadTime = 0;

	public static synchronized void start() {
		mStarted = true;
	}

	public static synchronized void stop() {
		mStarted = false;
	}

	/**
	 * 上传一个位置,两次上传至少间隔UPLOAD_INTERVAL
	 * 
	 * @param lon 经度
	 * @param lat 纬度
	 * @param source 位置来源
	 */
	public static void updatePos(final double lon, final double lat, final String source) {
		// Checking and claiming the time slot together means two concurrent callers cannot both
		// pass the interval test.
		synchronized (CldLoctionUpl.class) {
			long now = System.currentTimeMillis();
			// Nothing to upload with until the location service holds cell or wifi data.
			if (!mStarted || !LocationService.isReady() || now - mLastUploadTime < UPLOAD_INTERVAL) {
				return;
			}
			// The time is claimed before the upload runs, so a failed or skipped upload still
			// blocks the next one for 60 s.
			mLastUploadTime = now;
		}
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				LocationService service = (LocationService) LocationService.getInstance();
				// A null encoded request ends the task silently, with no upload and no log.
				String req = service.encript(service.getOneLocReq(lon, lat, source));
				if (req == null) {
					return;
				}
				try {
					// iso8859-1 maps each char of the encoded string to exactly one byte. The
					// result is only logged as present or absent.
					byte[] resp = CldHttpClient.postb(DefaultLocationProvider.getProviderUpUrl(),
							req.getBytes("iso8859-1"), false, true);
					CldLog.d("CldLoctionUpl", "upload " + source + " " + (resp != null));
				} catch (Exception e) {
					CldLog.e("CldLoctionUpl", e.toString());
				}
			}
		});
	}
}
