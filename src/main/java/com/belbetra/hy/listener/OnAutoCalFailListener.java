/*
 * Counts failed automatic route calculations in a static counter shared by all instances, reset
 * only once it has reached three and the error is a freight routing error.
 */
package com.belbetra.hy.listener;

import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.log.CldLog;

//货运自动规划失败次数统计
public class OnAutoCalFailListener implements CldDriveRouteUtil.IAutoCalFailListener {
	
	private static int mAutoCalFailCount = 0;

	@Override
	public void onAutoCalFail(int errCode) {
		CldLog.i("clp", "mAutoCalFailCount="+mAutoCalFailCount);
		if(mAutoCalFailCount>=3 && CldDriveRouteUtil.isHyCalRouteError(errCode)){
			mAutoCalFailCount = 0;
		}else{
			mAutoCalFailCount ++ ;
		}
	}

}
