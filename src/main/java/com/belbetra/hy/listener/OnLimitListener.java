/*
 * Handles a route-planning failure caused by driving restrictions: it notifies the current screen
 * mode and asks the user whether to plan again while ignoring restrictions. Confirming sets the
 * limit-drive flag and repeats the calculation with the parameters saved by the freight route
 * utility; cancelling does nothing.
 */
package com.belbetra.hy.listener;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.nv.route.entity.RoutePlanParam;

/**
 * 限行路线规划
 * 
 */
public class OnLimitListener implements CldDriveRouteUtil.ICldLimitDriveListener {

	public OnLimitListener(){
		
	}
	
	@Override
	public void onLimitDrive() {
		HFModeWidget modeView = HFModesManager.getCurrentMode();
		// The mode is messaged only when one exists and no progress indicator is showing.
		if (modeView != null && !CldProgress.isShowProgress()) {
			modeView.sendEmptyMessage(2106);
		}
		
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
				null, "糟糕，路线规划失败了，是否要忽略限行再次规划一下",
				"确定", "取消", new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// Reuses the parameters of the failed plan, so they must have been stored
						// before this dialog appears.
						RoutePlanParam routePlanParam = CldHyRouteUtil.mRoutePlanParam;
						// Set before recalculating so the new plan sees it.
						CldRoutePreUtil.setLimitDrive(true);
						HFModesManager.sendMessage(null,
								2024, 2, null);
						
						CldDriveRouteUtil.calRoute(routePlanParam.start,
								routePlanParam.destination, routePlanParam.passLst,
								routePlanParam.avoidLst, routePlanParam.planMode,
								routePlanParam.planNetMode, routePlanParam.isRecoverLastRoute, 
								CldHyRouteUtil.isHYSinglePlan);
					}

					@Override
					public void onCancel() {
					}
				});
	}

}
