/*
 * Starts the base environment in two steps on the base CldOlsBase. It first calls initBaseEnv with
 * the test flag, then updateBaseEnv with the application and map versions, forwarding only
 * onUpdateConfig to the caller's listener.
 */
package com.belbetra.ols.api;

/** Starts the older layer's services: environment, configuration and online setup. */
public class CldOlsBase {
	private static CldOlsBase instance;

	private CldOlsBase() {
	}

	public static synchronized CldOlsBase getInstance() {
		if (instance == null) {
			instance = new CldOlsBase();
		}
		return instance;
	}

	/** The listener (may be null) is told when the configuration was updated. */
	public void init(CldOlsParam param, final IInitListener listener) {
		com.belbetra.ols.base.CldOlsBase base = com.belbetra.ols.base.CldOlsBase.getInstance();
		com.belbetra.ols.base.CldOlsBase.CldOlsBaseParam baseParam = new com.belbetra.ols.base.CldOlsBase.CldOlsBaseParam();
		// isTestVersion is the only field copied into the base parameters; the versions travel in
		// the update parameters below.
		baseParam.isTestVersion = param.isTestVersion;
		base.initBaseEnv(baseParam);
		com.belbetra.ols.base.CldOlsBase.CldOlsUpdateParam update = new com.belbetra.ols.base.CldOlsBase.CldOlsUpdateParam();
		update.appver = param.appver;
		update.mapver = param.mapver;
		// initBaseEnv has already run by this point, because updateBaseEnv is expected to find the
		// environment set up.
		base.updateBaseEnv(update, new com.belbetra.ols.base.CldOlsBase.ICldOlsBaseInitListener() {
			@Override
			public void onUpdateConfig() {
				if (listener != null) {
					listener.onUpdateConfig();
				}
			}

			@Override
			public void onInitDuid() {
			}
		});
	}

	public static class CldOlsParam {
		public String appver = "";
		public String mapver = "";
		public boolean isTestVersion = false;
		/** OEM版本 */
		public boolean isOEMVersion = false;
		/** 是否使用默认初始化 */
		public boolean isDefInit = false;
	}

	public interface IInitListener {
		void onUpdateConfig();
	}
}
