/*
 * Activity base that registers itself with the shared ActivityStackManager on every resume. On
 * finish it either just removes itself or returns to the previous activity, depending on its stack
 * mode, which defaults to EXIT_BACK.
 */
package com.belbetra.navicm.appframe;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.navicm.util.ActivityStackManager;
import com.belbetra.navicm.util.ActivityStackManager.ActivityStackMode;

public class CMActivity extends BaseActivity
{
	protected ActivityStackMode stackMode = ActivityStackMode.EXIT_BACK;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 添加此Activity到堆栈管理器
		ActivityStackManager.getInstance().pushActivity(this);
	}
	
	@Override
	public void finish() {
		// Only EXIT_ONLY pops this activity alone; every other mode goes through
		// backToLastActivity before the platform finish runs.
		if (getActivityMode() == ActivityStackMode.EXIT_ONLY)
			ActivityStackManager.getInstance().popActivity(this);
		else
			ActivityStackManager.getInstance().backToLastActivity(this);
		
		super.finish();
	}
	
	/**
	 * 返回至上一个Activity
	 */
	public void backToLastActivity() {
		ActivityStackManager.getInstance().backToLastActivity(this);
	}
	
	public ActivityStackMode getActivityMode() {
		return stackMode;
	}
	
	public void setActivityMode(ActivityStackMode mode) {
		this.stackMode = mode;
	}
}
