/*
 * Picks the next screen once the tips pages are done or opened. Outside truck-car mode it opens
 * the class that CldNaviCtx returns for "A" and closes. In truck-car mode, scroll2SetParam checks
 * for saved truck parameters and opens CldModeY1_S when none exist, or the "A" class when they do.
 * onScrollInit can jump straight to that check.
 */
package com.belbetra.cm.ui.startup.mode;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.CldTipsBaseActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;

public class CldTipsActivity extends CldTipsBaseActivity {


	@Override
	protected void onScrolledLast() {
		if (!CldModeUtils.isTruckCarMode()) { // 不是车机模式
			// Any exception from creating the mode is swallowed, so finish() still runs and the
			// tips screen always closes.
			try {
				HFModesManager.createMode(
						CldNaviCtx.getClass("A"), 0);
			} catch (Exception e) {

			}
			finish();
			return;
		}
		// 走车机模式流程
		scroll2SetParam();
	}

	@Override
	protected void onScrollInit() {
		if (!CldModeUtils.isTruckCarMode()) {
			return;
		}
		// 走车机模式流程
		Intent intent = getIntent();
		if (intent != null) {
			int setParam = intent.getIntExtra("is_set_param", 0);
			// Only the value 1 triggers the jump; a missing extra reads as 0 and the pages scroll
			// as usual.
			if (setParam == 1) {
				scroll2SetParam();
			}
		}
	}

	private void scroll2SetParam() {
		// 判断保存的车辆参数
		boolean hasSetCarParam = CldTruckLibUtil.checkHasTruckParam();
		CldLog.i("clp", "hasSetCarParam=" + hasSetCarParam);
		if (!hasSetCarParam) {
			HFModesManager.createMode(CldModeY1_S.class, 0);
		} else {
			HFModesManager.createMode(
					CldNaviCtx.getClass("A"), 0);
		}
		// Runs after either branch, so this activity never stays under the mode it just opened.
		finish();
	}
	
}
