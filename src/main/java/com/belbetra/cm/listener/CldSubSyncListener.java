/*
 * Handles subscription sync results: both outcomes are logged, and only success posts HMI message
 * 2368 through CldModeUtils.
 */
package com.belbetra.cm.listener;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.sub.ICldSubSyncListener;

public class CldSubSyncListener implements ICldSubSyncListener {

	@Override
	public void syncFail() {
		CldLog.i("elog", "syncFail");
	}

	@Override
	public void syncSucess() {
		CldLog.i("elog", "syncSucess");
		CldModeUtils.sendHMIMessage(2368);
	}

}
