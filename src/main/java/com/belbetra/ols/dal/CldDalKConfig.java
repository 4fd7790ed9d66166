/*
 * Keeps one activity configuration in memory for the process. setActConfig replaces it,
 * getActConfig returns null before any set, and nothing is persisted.
 */
package com.belbetra.ols.dal;

import com.belbetra.ols.sap.parse.CldKPubParse;

/** The older layer's config store: the activity configuration in force. */
public class CldDalKConfig {
	private static CldDalKConfig instance;
	private CldKPubParse.CldActConfig actConfig;

	private CldDalKConfig() {
	}

	public static synchronized CldDalKConfig getInstance() {
		if (instance == null) {
			instance = new CldDalKConfig();
		}
		return instance;
	}

	public CldKPubParse.CldActConfig getActConfig() {
		return actConfig;
	}

	public void setActConfig(CldKPubParse.CldActConfig actConfig) {
		this.actConfig = actConfig;
	}
}
