/*
 * Opens sync-choice dialog 26 on start with this mode as its callback and sets the shared synching
 * flag to 1. The pressed button decides which favourites sync routine runs.
 */
package com.belbetra.navicm.activity;

import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldCustomDialogUtil;

public class SynchSelectActivity extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId{

	@Override
	protected String getModeName() {
		return "M3_3.lay";
	}

	@Override
	protected boolean onInit() {
		HMIFavoritesUtils.synchingFlag = 1;
		CldCustomDialogUtil.showDialog(getActivity(),26,this);
		return true;
	}
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {

		System.out.println("whichButtonwhichButton");
		if(26 == dialogType){
			// Button 1 loads collected data and syncs; any other button calls dealSynch with 1.
			if(whichButton == 1){
				HMIFavoritesUtils.loadDateCollectedAndSynch(0, false);
			}else {
				HMIFavoritesUtils.dealSynch(1, false);
			}
		}
	}
}
