/*
 * Dialog item callback that switches on key type 0x003b and the selection id, but every branch
 * only breaks, and the fragment passed in is not kept.
 */
package com.belbetra.navicm.listener;

import cnv.hf.widgets.HFModeFragment;

import com.belbetra.navicm.appframe.HMIModeUtils;

public class CustomDiaclickListener implements HMIModeUtils.OnAlertSelectId {

	public CustomDiaclickListener(HFModeFragment modeFragment) {
	}

	@Override
	public void onDialogItemClick(int keyType, int selectId) {

		switch (keyType) {
		case 0x003b:
			switch (selectId) {
				default:
					break;
			}
			break;		
		default:
			break;
		}
	}

}
