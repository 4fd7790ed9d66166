/*
 * Exposes the download url and file names held by the metro module's reply bean, under the older
 * layer's names.
 */
package com.belbetra.ols.sap.parse;

import com.belbetra.ols.module.metro.CldSapKMetroParse;

import java.util.List;

/** The older layer's subway replies. */
public class CldKSubwayParse {

	/** 地铁文件下载地址 */
	public static class ProtSubUrl extends CldSapKMetroParse.ProtSubUrl {

		public String getUrl() {
			return url;
		}

		/**
		 * Returns the inherited list itself, not a copy.
		 */
		public List<String> getFilename() {
			return filename;
		}
	}
}
