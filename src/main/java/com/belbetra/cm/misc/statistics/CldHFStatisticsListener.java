/*
 * Logs each analytics and click record from the widget framework, as a warning when its cost time
 * exceeds 500 and as a debug line otherwise.
 */
package com.belbetra.cm.misc.statistics;

import cnv.hf.widgets.HFAnalyticsClickStorage;
import cnv.hf.widgets.HFAnalyticsListener;
import cnv.hf.widgets.HFAnalyticsStorage;

import com.belbetra.log.CldLog;

/**
 * HF  AnalyticsListener
 *
 */
public class CldHFStatisticsListener implements HFAnalyticsListener{
	
	@Override
	public void onGetAnalyticsMsg(HFAnalyticsStorage hfStorage) {
		long costTime = hfStorage.getCostTime();
		// A cost of exactly 500 still goes to the debug log.
		if (costTime > 500) {
			CldLog.w(hfStorage.toString());
		} else {
			CldLog.d(hfStorage.toString());
		}
	}
	
	@Override
	public void onGetClickMsg(HFAnalyticsClickStorage hfStorage) {
		long costTime = hfStorage.getCostTime();
		if (costTime > 500) {
			CldLog.w(hfStorage.toString());
		} else {
			CldLog.d(hfStorage.toString());
		}
	}

}
