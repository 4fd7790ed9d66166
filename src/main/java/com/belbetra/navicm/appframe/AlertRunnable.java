/*
 * Wraps one alert so it can run later as a Runnable: run passes the stored context, message and
 * items to HMIModeUtils.showAlert under a fixed title.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;

class AlertRunnable implements Runnable
{
	private final String[] items;
	private final Context context;
	private final String msg;
	
	AlertRunnable(Context context, String msg, String[] items) {
		this.context = context;
		this.msg = msg;
		this.items = items;
	}
	
    @Override
    public void run() {
    	HMIModeUtils.showAlert(context, "提示", msg, items, new HMIModeUtils.OnAlertSelectId() {
			
			// The click callback does nothing, so selecting an item has no effect here.
			@Override
			public void onDialogItemClick(int dialogType, int whichButton) {
				
			}
		}, 0, -1, true);
    }
}
