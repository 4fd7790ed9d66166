/*
 * Map-update listener whose hooks before and after a map update both do nothing, so registering it
 * adds no behaviour to the update cycle.
 */
package com.belbetra.hy.listener;

import com.belbetra.cm.listener.CldMapUpdateListener;

import hmi.mapctrls.HPMapAPI;

public class CldHyMapUpdateExListener implements CldMapUpdateListener.CldPluginMapUpdateExListener {

	@Override
	public void OnBefore(HPMapAPI.HPMapCurrentSettings currentSettings,
			HPMapAPI.HPMapScreenSettings screenSetting, HPMapAPI.HPMapDisCtrl disCtrl,
			HPMapAPI.HPMapSlaveSettings slaveSettings) {

	}

	@Override
	public void onAfter(boolean bSuccessed, int nTriggerType) {

	}

}
