// Part of the stand-in for the native navigation engine's Java binding (HPCommonAPI.setOnlineParams
// 9): the engine's online position upload. Once the program has given its rate (a point every
// iGpsTimeIntervalS seconds, iGpsPackagePoints, or iPackagePoints, points a package), it records
// the car where the engine has put it each interval while the GPS reader has a valid fix, and sends
// each full package to the position server (svr_bigdata, the position server the program gives the
// engine's online client) for the user and device the program gave that client
// (HPKintrAPI.setUserInfo), with the account's session; nothing goes up while nobody is logged in.
// The intervals run on the device's clock (the main looper), the sending on a thread of its own.
package hmi.packages;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonObject;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class HPPositionUpload {
	/** The position server among the config's servers (svr_bigdata). */
	private static final int SVR_POSITION = 19;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HPPositionUpload");
			t.setDaemon(true);
			return t;
		}
	});
	private int mIntervalS;
	private int mPackagePoints;
	private JsonArray mPoints = new JsonArray();

	private final Runnable mRecord = new Runnable() {
		@Override
		public void run() {
			record();
			mMain.postDelayed(this, mIntervalS * 1000L);
		}
	};

	/** Takes the program's rate and records at it from now on. */
	void setRate(HPCommonAPI.HPOnlineUppositionParams params) {
		if (params.iGpsTimeIntervalS <= 0) {
			return;
		}
		mIntervalS = params.iGpsTimeIntervalS;
		mPackagePoints = Math.max(1, params.iGpsPackagePoints > 0 ? params.iGpsPackagePoints : params.iPackagePoints);
		mMain.removeCallbacks(mRecord);
		mMain.postDelayed(mRecord, mIntervalS * 1000L);
	}

	private void record() {
		HPLocAPI.HPLocCurrentPosition car = HPAppEnv.getSysEnv().getLocAPI().getCurrentPosition();
		if (car == null || !car.blReliability) {
			return;
		}
		JsonObject point = new JsonObject();
		point.addProperty("x", car.getPosition().x);
		point.addProperty("y", car.getPosition().y);
		point.addProperty("speed", Math.round(car.dAverageSpeedPer10S));
		point.addProperty("direction", car.b9Direction);
		point.addProperty("roaduid", car.lUID);
		point.addProperty("time", System.currentTimeMillis() / 1000);
		mPoints.add(point);
		if (mPoints.size() < mPackagePoints) {
			return;
		}
		JsonObject post = new JsonObject();
		post.add("points", mPoints);
		mPoints = new JsonArray();
		CldKDecoupAPI account = CldKDecoupAPI.getInstance();
		final String domain = CldKConfigAPI.getInstance().getSvrDomain(SVR_POSITION);
		if (HPKintrAPI.sKuid == 0 || !account.isLogined() || account.getKuid() != HPKintrAPI.sKuid
				|| domain == null || domain.length() == 0) {
			return;
		}
		post.addProperty("kuid", HPKintrAPI.sKuid);
		post.addProperty("duid", HPKintrAPI.sDuid);
		post.addProperty("session", account.getSession());
		final JsonObject upload = post;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HPKCloudSync.request(domain + "upload_pos.php", upload);
				} catch (IOException e) {
					// the package is lost, as with no network
				}
			}
		});
	}
}
