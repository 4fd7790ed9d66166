/*
 * Brings the online services up in two steps. init runs on the caller's thread: it stores the
 * listener, sets up the environment and default config, and initializes each module in mMods.
 * updateBaseEnv then hands the network work to a pool thread, which runs in order: the config
 * fetch, each module's online data, the module keys, the account key, the duid retry loop and the
 * server clock. mListener is written by init and read later from that worker thread, so init must
 * come first for the worker to report onInitDuid.
 */
package com.belbetra.ols.init;

import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.base.bean.CldOlsInitParam;
import com.belbetra.ols.env.base.bean.CldOlsServiceParam;
import com.belbetra.ols.env.base.bean.CldOlsUpdateParam;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;
import com.belbetra.ols.module.kfriend.CldBllKFriendNavi;
import com.belbetra.ols.module.metro.CldBllKMetro;
import com.belbetra.ols.module.paypoi.CldBllKPayPoi;
import com.belbetra.ols.module.position.CldPositionMod;
import com.belbetra.ols.module.search.CldSearchMod;
import com.belbetra.ols.module.stat.CldBllKStat;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.tools.CldNetResponeListener;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.model.CldOlsInitMod;
import com.belbetra.setting.CldSetting;

/**
 * Starts the online services: init sets the environment, the cached configuration and the
 * modules; updateBaseEnv (once the versions are known) fetches the configuration, registers the
 * device and gets the modules' keys.
 */
public class CldOlsBase {
	private static CldOlsBase instance;
	private CldOlsEnv.ICldOlsBaseInitListener mListener;
	/**
	 * These modules get init from init and initOnlineData from the worker, in array order.
	 */
	private final CldOlsInitMod[] mMods = { new CldSearchMod(), new CldPositionMod() };

	private CldOlsBase() {
	}

	public static synchronized CldOlsBase getInstance() {
		if (instance == null) {
			instance = new CldOlsBase();
		}
		return instance;
	}

	public void init(CldOlsInitParam param, CldOlsEnv.ICldOlsBaseInitListener listener) {
		mListener = listener;
		CldOlsEnv.getInstance().initBaseEnv(param);
		CldBllKConfig.getInstance().initDefConfig();
		// 帐号模块注册到解耦接口
		CldKAccountAPI.getInstance();
		for (CldOlsInitMod mod : mMods) {
			mod.init(param);
		}
		if (listener != null) {
			listener.onModuleInit();
		}
	}

	/** For a part that only reads the configuration (no requests). */
	public void initService(CldOlsServiceParam param) {
		CldOlsEnv.getInstance().initServiceEnv(param);
		CldBllKConfig.getInstance().initDefConfig();
	}

	/**
	 * Takes the application and map versions and starts the online part. A new application
	 * version drops the cached configuration.
	 */
	public void updateBaseEnv(CldOlsUpdateParam param) {
		CldOlsEnv.getInstance().updateBaseEnv(param);
		// param.appver must not be null. The stored value defaults to "", so the first run always
		// clears the cached config. For example, a stored "1.2" with a new "1.3" clears the cache
		// and stores "1.3", while a matching version keeps the cache.
		if (!param.appver.equals(CldSetting.getString("ols_appver", ""))) {
			CldBllKConfig.getInstance().cleanLocConfig();
			CldSetting.put("ols_appver", param.appver);
		}
		initOnlineParam();
	}

	private void initOnlineParam() {
		// The response listener is installed before the worker starts, so every request the worker
		// sends is seen by it.
		CldHttpClient.setReponseListener(new CldNetResponeListener());
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				CldBllKConfig.getInstance().updateCofig(mListener);
				for (CldOlsInitMod mod : mMods) {
					mod.initOnlineData(null);
				}
				CldBllKStat.getInstance().initKey(null);
				CldBllKFriendNavi.getInstance().initKey(null);
				CldBllKPayPoi.getInstance().initKey(null);
				CldBllKTeam.getInstance().initKey(null);
				CldBllKMetro.getInstance().initKey(null);

				// initKey blocks until a key is stored and decoded, and deviceRegister signs its
				// request with that key, so the key must come before the duid loop. If the thread
				// is interrupted, initKey returns without a key.
				CldKDeviceAPI.initKey();
				int wait = 5;
				// initDuid returns 0 at once when a duid is already saved. Otherwise the loop
				// waits 5, 10, 15, 20, 25 and then 30 seconds between tries, staying at 30. An
				// interrupt ends the task without calling onInitDuid or reading the server clock.
				while (CldKDeviceAPI.initDuid() != 0) {
					try {
						Thread.sleep(wait * 1000L);
					} catch (InterruptedException e) {
						return;
					}
					wait = wait >= 30 ? 30 : wait + 5;
				}
				if (mListener != null) {
					mListener.onInitDuid();
				}
				// The result code is ignored, and a failure leaves the server-time offset
				// unchanged.
				CldKDeviceAPI.initSvrTime();
				CldKAuthcheckAPI.getInstance().checkAkey();
			}
		});
	}
}
