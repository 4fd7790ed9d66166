/*
 * Keeps a list of modules that follow the account's login state and passes each login or logout
 * event to all of them. Registration and the copy used for each broadcast are taken under the
 * instance lock. The callbacks run outside the lock on a copy, so a module may register or
 * unregister from inside its callback.
 */
package com.belbetra.ols.env.decoup;

import com.belbetra.ols.env.decoup.bean.CldKStatusMod;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered modules when the K account logs in or out. */
public class CldKStatusManager {
	private static CldKStatusManager instance;
	private final List<CldKStatusMod> mMods = new ArrayList<CldKStatusMod>();

	private CldKStatusManager() {
	}

	public static synchronized CldKStatusManager getInstance() {
		if (instance == null) {
			instance = new CldKStatusManager();
		}
		return instance;
	}

	public synchronized void regist(CldKStatusMod mod) {
		// Null and already registered modules are skipped, so each module gets one call per event.
		if (mod != null && !mMods.contains(mod)) {
			mMods.add(mod);
		}
	}

	public synchronized void unRegist(CldKStatusMod mod) {
		mMods.remove(mod);
	}

	public void onLoginSuccess() {
		for (CldKStatusMod mod : snapshot()) {
			mod.onLoginSuccess();
		}
	}

	public void onLoginOut() {
		for (CldKStatusMod mod : snapshot()) {
			mod.onLoginOut();
		}
	}

	private synchronized List<CldKStatusMod> snapshot() {
		return new ArrayList<CldKStatusMod>(mMods);
	}
}
