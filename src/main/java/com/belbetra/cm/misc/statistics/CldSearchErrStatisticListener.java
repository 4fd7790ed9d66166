/*
 * Reports the error code of each failed search as eOnLineSearchResult_Event; a null statistic is
 * only logged as an error.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.search.CldKSearchAPI;

public class CldSearchErrStatisticListener implements
		CldKSearchAPI.ICldSearchErrStatisticListener {

	@Override
	public void onHandlerErr(CldKSearchAPI.CldSearchErrStatistic statistic) {
		if (statistic != null) {
			CldNvStatistics.onEvent("eOnLineSearchResult_Event",
					statistic.errCode + "");
		} else {
			CldLog.e("ols", "CldSearchErrStatistic return null!");
		}
	}

}
