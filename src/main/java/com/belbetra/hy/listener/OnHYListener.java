/*
 * Answers the truck library's query for truck parameters by delegating to the truck utility's
 * check.
 */
package com.belbetra.hy.listener;

import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;

public class OnHYListener implements CldHYLibUtil.IOnTruckListener {

	@Override
	public boolean onCheckHasParam() {
		return CldTruckLibUtil.checkHasTruckParam();
	}

}
