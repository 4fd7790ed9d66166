/*
 * Implements CldShareCallBack by turning each parsed result into UI navigation: returning to or
 * creating modes, posting a message to the mode given at construction, or starting Android
 * activities. The constructor's mode supplies the context and activity for the geo and QR
 * handlers. ParsePlanRouteCallBack is the main path: for type 3 it follows the jump value of the
 * global StdCall, behind a confirmation dialog when certain modes are current. For other types it
 * ends navigation in certain modes, then jumps to planning or navigation.
 */
package com.belbetra.cm.util.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;

import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldShareCallbackListener implements CldShareCallBack {

	private HPSysEnv mSysEnv;
	private HFModeFragment curMode;

	public CldShareCallbackListener(HPSysEnv sysEnv, HFModeFragment mode) {
		this.mSysEnv = sysEnv;
		this.curMode = mode;
	}

	@Override
	public void parseGeoCallBack(CldPositionBean data) {
		// Returns to mode A in portrait or A0 otherwise before the position lookup, whose result
		// arrives through the listener.
		HFModesManager.returnToMode(CldModeUtils.isPortraitScreen()?"A":"A0");
		final String poiName = data.getName();
		CldModeUtils.setPostion(curMode, data.getPoint(), new CldPositonInfos.PositionListener() {
			
			@Override
			public void onPositionCallBack(CldPositonInfos.PositionInfor positionInfo, boolean success) {
				// A non-empty name from the parsed data replaces the name the lookup found; an
				// empty or null one keeps the lookup's name.
				if (!TextUtils.isEmpty(poiName)) {
					positionInfo.poiName = poiName;
				}
				int districtId = positionInfo.districtId;	
				CldLog.p("parseGeoCallBack---poiName"+poiName+"--DistrictId"+districtId);
				List list = new ArrayList();
				list.add(CldPoiSearchUtil.positionInfoToPoiSpec(positionInfo));
				// Posts message 2100 with a one-element list holding the converted POI.
				curMode.sendMessage(2100, list);
			}
		});
	}

    @Override
    public void ParsePlanRouteCallBack(HPRoutePlanAPI.HPRPPosition[] positions, int type) {
		// Expects at least three elements: 0 and 2 are the endpoints passed to every jump, and 1,
		// when non-null, becomes the only entry of list, which only non-3 types use.
		ArrayList<HPRoutePlanAPI.HPRPPosition> list = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		if (positions[1] != null) {
			list.add(positions[1]);
		}
		if (positions[0] == null) {
			// The replacement is written into the caller's array, so the caller sees it.
			positions[0] = CldModeUtils.getLocPosition();
		}
		String ModeName = "A";

		if(3 == type) {
			// Type 3 requires a StdCall already set in CldNaviCtx with a non-null jump, since both
			// are dereferenced below.
			final StdCall mStdCall = CldNaviCtx.getmStdCall();
			// In these four modes the user confirms first; the prompt text is one for jump navi
			// and another otherwise.
			if (CldModeUtils.isCurrentMode("A1")
					|| CldModeUtils.isCurrentMode("A4")
					|| CldModeUtils.isCurrentMode("A5_h")
					|| CldModeUtils.isCurrentMode("A5")) {
				String content = "";
				if (mStdCall.jump.equals("navi")) {
					content = "是否结束当前导航并重新规划路线?";
				} else {
					content = "确定要结束导航?";
				}
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				// True while the dialog is open; either answer resets it, and cancelling also
				// clears the StdCall.
				CldCustomVerUtil.getInstance().isShowStdTip = true;
				CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
						null, content, "确定","取消",
						new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onCancel() {
								CldCustomVerUtil.getInstance().isShowStdTip = false;
								CldNaviCtx.setmStdCall(null);
							}

							@Override
							public void onSure() {
								// 结束当前路线,再导航
								CldGuider guider = CldGuide.getNavigator();
								Bundle bg = new Bundle();
								// A null navigator skips the forced end, but the jump still runs.
								bg.putString("source", "stdNavi");
								if (guider != null) {
									guider.forceEndNavigation(bg);
								}

								// home clears route data, CldWaterManager and all modes, then
								// creates mode A; any unlisted jump value only ends navigation.
								if (mStdCall.jump.equals("home")) {
									CldUiRouteUtil.clearAllData();
									CldWaterManager.destroy();
									HFModesManager.clearModes();
									Intent intent = new Intent();
									intent.setClass(
											HFModesManager.getContext(),
											CldNaviCtx.getClass("A"));
									intent.putExtra("isFromA0", false);
									HFModesManager.createMode(intent);
								} else if (mStdCall.jump.equals("route")) {
									CldUiRouteUtil.jumpHomePage(positions[0],
											positions[2]);
								} else if (mStdCall.jump.equals("routeres")) {
									CldUiRouteUtil.jumpHomePageToPlan(
											positions[0], positions[2]);
								} else if (mStdCall.jump.equals("navi")) {
									CldUiRouteUtil.jumpHomePageToNavi(positions[0], positions[2]);
								}
								CldCustomVerUtil.getInstance().isShowStdTip = false;
							}
						});
			}else {
				if (mStdCall.jump.equals("home")) {
					HFModesManager.clearModes();
					CldUiRouteUtil.clearAllData();
					CldWaterManager.destroy();
					Intent intent = new Intent();
					intent.setClass(
							HFModesManager.getContext(),
							CldNaviCtx.getClass("A"));
					intent.putExtra("isFromA0", false);
					HFModesManager.createMode(intent);
				} else if (mStdCall.jump.equals("route")) {
					CldUiRouteUtil.jumpHomePage(positions[0], positions[2]);
				} else if (mStdCall.jump.equals("routeres")) {
					// In mode A2 or A2_h the route is recalculated in place instead of jumping.
					if (CldModeUtils.isCurrentMode("A2") || CldModeUtils.isCurrentMode("A2_h")) {
						CldDriveRouteUtil.calRoute(positions[0], positions[2],null);
					}else {
						CldUiRouteUtil.jumpHomePageToPlan(positions[0], positions[2]);
					}
				} else if (mStdCall.jump.equals("navi")) {
					CldUiRouteUtil.jumpHomePageToNavi(positions[0], positions[2]);
				}
			}
		} else {
			// Navigation is forced to end first if mode A1, A4 or A5 is current.
			if (CldModeUtils.isCurrentMode("A1")
					|| CldModeUtils.isCurrentMode("A4")
					|| CldModeUtils.isCurrentMode("A5")) {
				// 结束当前路线
				CldGuider guider = CldGuide.getNavigator();
				Bundle bg = new Bundle();
				bg.putString("source", "stdNavi");
				if (guider != null) {
					guider.forceEndNavigation(bg);
				}
			}

			if (CldIntentShare.isNavi()) {
				CldUiRouteUtil.jumpHomePageToNavi(positions[0], positions[2], list);
			}else{
				CldUiRouteUtil.jumpHomePageOfType(positions[0], positions[2], list, type);
			}

		}


		// ModeName is always A here, so mModeName becomes A in portrait and A0 otherwise.
		CldUiRouteUtil.mModeName = CldModeUtils.isPortraitScreen()?ModeName:"A0";
    }

    @Override
    public void QRUpgrade(String fileUrl) {
        CldModeUtils.enterWebBrowse(curMode.getContext(), fileUrl, "版本信息");
    }

    @Override
    public void QRUnknown(String result) {
        result.trim();
    }

    @Override
    public void QROpenUrl(String result) {
        // Uri.parse does not validate the string, and startActivity throws
        // ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(result);
        intent.setData(content_url);
        curMode.getActivity().startActivity(intent);
    }

    @Override
    public void QRSearchPOI(CldPOIQRBean poiObj) {
    }

	@Override
	public void PoiSearchCallBack(String searchContent) {
		// Opens mode S1 from the current mode's context with the text, search type 0 and thirdApp
		// set.
		Intent intent = new Intent(HFModesManager.getCurrentMode().getContext(),
                CldNaviCtx.getClass("S1"));
        intent.putExtra("searchContent",searchContent); 
        intent.putExtra("searchType",0); 
        intent.putExtra("thirdApp",true); 
        HFModesManager.createMode(intent, 0);
	}
	
}
