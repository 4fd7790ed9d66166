/*
 * Passes the application type and business id through from CldOlsEnv. Both therefore read whatever
 * the last initBaseEnv set, or 1 before it.
 */
package com.belbetra.ols.bll;

import com.belbetra.ols.base.CldOlsEnv;

/** The older layer's application ids. */
public class CldBllUtil {
	private static CldBllUtil instance;

	private CldBllUtil() {
	}

	public static synchronized CldBllUtil getInstance() {
		if (instance == null) {
			instance = new CldBllUtil();
		}
		return instance;
	}

	public int getApptype() {
		return CldOlsEnv.getInstance().getApptype();
	}

	public int getBussinessid() {
		return CldOlsEnv.getInstance().getBussinessid();
	}
}
