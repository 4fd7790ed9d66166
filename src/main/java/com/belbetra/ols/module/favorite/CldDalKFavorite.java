package com.belbetra.ols.module.favorite;

/**
 * The favorite module's store. The lists go straight to the listeners, so nothing is kept here
 * between requests.
 */
public class CldDalKFavorite {
	private static CldDalKFavorite instance;

	private CldDalKFavorite() {
	}

	public static synchronized CldDalKFavorite getInstance() {
		if (instance == null) {
			instance = new CldDalKFavorite();
		}
		return instance;
	}

	public void uninit() {
	}
}
