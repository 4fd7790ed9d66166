/*
 * Gives the call-navigation side its key by delegating initKey, with the same listener, to
 * CldBllKMessage.
 */
package com.belbetra.ols.bll;

import com.belbetra.ols.base.CldOlsBase;

/** 一键通 requests share the message server and its key. */
public class CldBllKCallNavi {
	private static CldBllKCallNavi instance;

	private CldBllKCallNavi() {
	}

	public static synchronized CldBllKCallNavi getInstance() {
		if (instance == null) {
			instance = new CldBllKCallNavi();
		}
		return instance;
	}

	public void initKey(CldOlsBase.ICldOlsInitListener listener) {
		CldBllKMessage.getInstance().initKey(listener);
	}
}
