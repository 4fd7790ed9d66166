/*
 * Creates one CldBuslineSearch on the first call, keeps it in a static field and returns that same
 * instance on every later call.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.mapapi.search.busline.CldBuslineSearch;

public class CldBuslineSearchUtil {

	private static CldBuslineSearch buslineSearch;

	/**
	 * 获取公交线路检索实例
	 */
	public static CldBuslineSearch getBuslineSearch() {
		if (buslineSearch == null) {
			buslineSearch = CldBuslineSearch.newInstance();
		}
		return buslineSearch;
	}
}
