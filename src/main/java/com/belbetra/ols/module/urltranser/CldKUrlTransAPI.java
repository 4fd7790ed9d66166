/*
 * Public entry for turning long links into short ones and back. It is a lazily created singleton,
 * and its two methods pass the url and listener straight to the CldBllKUrlTrans singleton, which
 * reports through ICldUrlTransListener.
 */
package com.belbetra.ols.module.urltranser;

/** 长短链转换 */
public class CldKUrlTransAPI {
	private static CldKUrlTransAPI instance;

	private CldKUrlTransAPI() {
	}

	public static synchronized CldKUrlTransAPI getInstance() {
		if (instance == null) {
			instance = new CldKUrlTransAPI();
		}
		return instance;
	}

	public void long2shortUrl(String url, ICldUrlTransListener listener) {
		CldBllKUrlTrans.getInstance().long2shortUrl(url, listener);
	}

	public void short2longUrl(String url, ICldUrlTransListener listener) {
		CldBllKUrlTrans.getInstance().short2longUrl(url, listener);
	}

	public interface ICldUrlTransListener {
		/** @param url 转换后的链接, null on failure */
		void onGetResult(int errCode, String url);
	}
}
