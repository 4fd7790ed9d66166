package com.belbetra.navicm.appframe;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.entity.InitializationBeansKey;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import java.util.HashMap;

/**
 * 
 * 地图周边相关逻辑
 * 
 */
public class HMIMapSurround {
	/**
	 * isReplaningRoute is only ever set to false in this class.
	 */
	public static boolean isPlanedRoute = false;
	private static boolean isReplaningRoute = false;

	/**
	 * Plans start, optional waypoint and destination on a worker thread and returns at once. The
	 * outcome reaches the current mode as message 10015 on success, or 10017 with the result code
	 * on failure.
	 */
	public static void planRoute(final HFModeFragment fragment,
			final HPSysEnv sysEnv, final HPRPPosition started,
			final HPRPPosition passed, final HPRPPosition destination,
			final int condition) {
		// Uses the context of the current mode, not the fragment argument; without a current mode
		// nothing happens.
		HFModeFragment currentFragment = (HFModeFragment) HFModesManager.getCurrentMode();
		if(currentFragment == null) return;
		final Context context = currentFragment.getContext();
		if(null == context || started == null || destination == null) {
			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}
			CldLog.i("aKeyCall", "3-1");
			return;
		}
		boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(started.getPoint(), null);
		boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(destination.getPoint(), null);
		boolean isExistThroughPoi = true;
		if(passed != null) {
			isExistThroughPoi = NaviAppCtx.isOfflineMapExist(passed.getPoint(), null);
		}
		boolean isBoolean =  isExistThroughPoi && isExistStartPoi && isExistdestinationPoi ;
		// A missing offline map for any point aborts only when isPromptNoNet returns true; the
		// progress dialog is then closed. A null waypoint counts as present.
		if(!isBoolean && HMIModeUtils.isPromptNoNet()) {
			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}
			CldLog.i("aKeyCall", "3-2");
			return;
		}
		final Resources resources = context.getResources();
		// Planning blocks, so it runs off the calling thread. The static flags written here are
		// shared with every other planRoute call.
		new Thread(new Runnable() {
			public void run() {
				setPlaningRoute(true);
				HPMapView mapView = sysEnv.getMapView();
				if (!HFModesManager.isShowingProgress())
					HFModesManager.showProgress("正在计算路径...");
				HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
				HPRPPosition out_pPos = new HPRPPosition();
				// The engine's current waypoint is read before any parameters are cleared, so it
				// can be put back if planning fails.
				pRpApi.getPassed(0, out_pPos);

				pRpApi.clearParams(0x00000008);
				String startedName;
				if (started == null) {
					startedName = "";
				} else {
					if (TextUtils.isEmpty(started.getName()))// 我的位置
						startedName = NaviAppUtil
								.getString(R.string.mode_m1_label_lbl_mylocation);
					else
						startedName = started.getName();
				}
				pRpApi.setStarted(started.getPoint(), startedName);

				String passName;
				if (passed == null) {
					passName = "";
				} else {
					if (TextUtils.isEmpty(passed.getName()))// 地图点选
						passName = NaviAppUtil
								.getString(R.string.mode_m1_label_lbl_onmap);
					else
						passName = passed.getName();
				}
				if (passed != null)
					pRpApi.addPassed(passed.getPoint(), passName);

				String destinationName;
				if (destination == null) {
					destinationName = "";
				} else {
					if (TextUtils.isEmpty(destination.getName()))// 地图点选
						destinationName = NaviAppUtil
								.getString(R.string.mode_m1_label_lbl_onmap);
					else
						destinationName = destination.getName();
				}
				pRpApi.setDestination(destination.getPoint(), destinationName);
				
				// These shadow the parameters with the positions the engine now holds, so the
				// coupon check and map centering below use the engine's values.
				HPRPPosition started = new HPRPPosition();
				pRpApi.getStarted(started);
				HPRPPosition destination = new HPRPPosition();
				pRpApi.getDestination(destination);
				
				HMIGroupsCoupons hmiGroupsCoupons = HMIGroupsCoupons.getInstatnce();
				// 清除上一次路线
				if (isPlanedRoute(sysEnv)) {
					if(HMIGroupsCoupons.isGetCoupons){
						if(HMIGroupsCoupons.dPoint.getX() != destination.getPoint().getX() || HMIGroupsCoupons.dPoint.getY() != destination.getPoint().getY()){
							HMIGroupsCoupons.isGetCoupons = false;
							hmiGroupsCoupons.groupBuyNum = 0;
							hmiGroupsCoupons.couponNum = 0;
						}
					}
					pRpApi.clearRoute();
					pRpApi.saveParams();
				} else {
					HMIGroupsCoupons.isGetCoupons = false;
					hmiGroupsCoupons.groupBuyNum  = 0;
					hmiGroupsCoupons.couponNum    = 0;
				}
				if(NaviAppUtil.isNetConnected()){
					HMIRouteUtils.isOnlinePlaned = true;
					HMIRouteUtils.isOfflinePlaned = false;
					HPKintrAPI.setInvalidNetWork(0);
					pRpApi.switchOnline(1);
				} else {
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = true;
					pRpApi.switchOnline(0);
				}
				
				// Road and avoid lists are cleared before every plan, so a new route never
				// inherits earlier avoidances.
				pRpApi.setARoadUIDs(null, (short)0, (short)0);
				
				HMIRouteUtils.getAvoidList().clear();
				
				if (isReplaningRoute) {
					isReplaningRoute = false;
				}
				int result = pRpApi.plan(condition, 0);
				System.out.println("routeplan result" + result);
				if (HMIRouteUtils.isOnlinePlaned) {
					if (result != 0) {
						// An online result of 4 or 5 is reported to the current mode as is, with
						// no offline retry. Any other non-zero code gets exactly one retry with
						// the engine switched offline, and that retry's result is what gets logged
						// and reported.
						if (result == 4 || result == 5) {
							HFModesManager.getCurrentMode().sendMessage(10017, result);
							HFModesManager.closeProgress();
							setPlaningRoute(false);
							return;
						} else {
							pRpApi.switchOnline(0);
							result = pRpApi.plan(condition, 0);
							
						}
					}
				}
				HMIModeUtils.setReportRouteRc(false);
				HashMap<String, String> evtParam = new HashMap<String, String>();
				evtParam.put("CMRP_PLAN_CONDITION", "" + condition);
				evtParam.put("CMRP_PLAN_RETCODE", "" + result);
				evtParam.put("CMRP_PLAN_TYPE", "" + pRpApi.getOnlineType());
				NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
				
				sysEnv.getLocAPI().saveCurrentPosition();
				// On success the planned flags reset, isPlanedRoute becomes true and the map is
				// centered on the engine's start.
				if (result == 0) {
					setPlaningRoute(false);
					CldLocator.enableCheckGpsSwitch(true);
					HFModesManager.closeProgress();
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = false;
					isPlanedRoute = true;
					// 算路后更新地图中心点
					mapView.setCenter(0, started.getPoint());
					savePlanedRoute(resources, pRpApi);
					savePlanedPois(resources, pRpApi);
					HFModesManager.getCurrentMode().sendEmptyMessage(10015);
				} else {
					Log.e("routeplan", "plan failed, result:" + result);
					setPlaningRoute(false);
					pRpApi.clearParams(0x00000008);
					// The old waypoint is restored only if X or Y is positive; a point at zero
					// counts as no waypoint.
					if (null != out_pPos
							&& (out_pPos.getPoint().getX() > 0 || out_pPos.getPoint().getY() > 0))
						pRpApi.addPassed(out_pPos.getPoint(), out_pPos.getName());
					HFModesManager.closeProgress();
					HFModesManager.getCurrentMode().sendMessage(10017, result);
				}
			}
		}).start();
	}

	/**
	 * Changes one point of the current plan, selected by type, then replans on a worker thread.
	 * Results are reported as in the other overload.
	 */
	public static void planRoute(final HFModeFragment fragment,
			final HPSysEnv sysEnv, final HPRPPosition position,
			final int condition, final int type) {
		Context context = fragment.getContext();
		if (null == context) {
			return;
		}
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		HPRPPosition started = new HPRPPosition();
		HPRPPosition destination = new HPRPPosition();
		HPRPPosition out_pPos = new HPRPPosition();
		pRpApi.getPassed(0, out_pPos);
		// Type 0 replaces the start, 1 the destination, 2 adds a waypoint and 3 replans the same
		// points. Case 2 falls through into case 3. The offline-map check omits the waypoint for
		// type 1.
		switch (type) {
		case 0: {
			pRpApi.getDestination(destination);
			boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(position.getPoint(), null);
			boolean isExistThroughPoi = true;
			if(out_pPos != null) {
				isExistThroughPoi = NaviAppCtx.isOfflineMapExist(out_pPos.getPoint(), null);
			}
			boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(destination.getPoint(), null);
			if(!(isExistThroughPoi && isExistStartPoi && isExistdestinationPoi) && HMIModeUtils.isPromptNoNet()) {
				if (HFModesManager.isShowingProgress()) 
					HFModesManager.closeProgress();
				return;
			}
			break;
		}
		case 1: {
			pRpApi.getStarted(started);
			boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(started.getPoint(), null);
			boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(position.getPoint(), null);
			if(!(isExistStartPoi && isExistdestinationPoi) && HMIModeUtils.isPromptNoNet()) {
				if (HFModesManager.isShowingProgress()) 
					HFModesManager.closeProgress();
				return;
			}
			break;
		}
		case 2: 
		case 3:
			pRpApi.getStarted(started);
			pRpApi.getDestination(destination);
			boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(started.getPoint(), null);
			boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(destination.getPoint(), null);
			if(!(NaviAppCtx.isOfflineMapExist(position.getPoint(), null) && isExistStartPoi && isExistdestinationPoi) && HMIModeUtils.isPromptNoNet()) {
				if (HFModesManager.isShowingProgress()) 
					HFModesManager.closeProgress();
				return;
			}
		}
		
		// 清除上一次路线
		HMIGroupsCoupons hmiGroupsCoupons = HMIGroupsCoupons.getInstatnce();
		if (isPlanedRoute(sysEnv)) {
			pRpApi.getDestination(destination);
			if(HMIGroupsCoupons.isGetCoupons){
				if(HMIGroupsCoupons.dPoint.getX() != destination.getPoint().getX() || HMIGroupsCoupons.dPoint.getY() != destination.getPoint().getY()){
					HMIGroupsCoupons.isGetCoupons = false;
					hmiGroupsCoupons.groupBuyNum = 0;
					hmiGroupsCoupons.couponNum = 0;
				}
			}
		} else {
			HMIGroupsCoupons.isGetCoupons = false;
			hmiGroupsCoupons.groupBuyNum  = 0;
			hmiGroupsCoupons.couponNum    = 0;
		}
		final Resources resources = context.getResources();
		final HPRPPosition pos = position;
		String tmpName;
		if (position == null) {
			tmpName = "";
		} else {
			if (TextUtils.isEmpty(position.getName()))
				tmpName = NaviAppUtil.getPoiName(position.getName());
			else
				tmpName = position.getName();
		}
		final String s = tmpName;

		if (type == 2 || type == 3) {
			if (!HFModesManager.isShowingProgress())
				HFModesManager.showProgress("路径重新计算中...");
		} else {
			if (!HFModesManager.isShowingProgress())
				HFModesManager.showProgress("正在计算路径...");
		}

		new Thread(new Runnable() {
			public void run() {
				setPlaningRoute(true);
				if (type == 0) {
					if (!isPlanedRoute(sysEnv)) {
						pRpApi.clearParams(0x00000008);
					}
					pRpApi.setStarted(pos.getPoint(), s);
				} else if (type == 1) {
					if (!isPlanedRoute(sysEnv)) {
						pRpApi.clearParams(0x00000008);
					}
					pRpApi.setDestination(pos.getPoint(), s);
				} else if (type == 2) {
					pRpApi.clearParams(0x00000008);
					pRpApi.addPassed(pos.getPoint(), s);
				} else if (type == 3) {
					pRpApi.clearParams(0x00000008);
				}
				// The old route is dropped only when the network state no longer matches the
				// engine's online type: offline engine with a network now, or online engine
				// without one.
				if (pRpApi.getOnlineType() == 0) {
					if (NaviAppUtil.isNetConnected()&& isPlanedRoute(sysEnv)) {
						pRpApi.clearRoute();
						pRpApi.saveParams();
					}
				} else {
					if(!NaviAppUtil.isNetConnected()&& isPlanedRoute(sysEnv)){
						pRpApi.clearRoute();
						pRpApi.saveParams();
					}
				}
				if(NaviAppUtil.isNetConnected()){
					HMIRouteUtils.isOnlinePlaned = true;
					HMIRouteUtils.isOfflinePlaned = false;
					HPKintrAPI.setInvalidNetWork(0);
					pRpApi.switchOnline(1);
				} else {
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = true;
					pRpApi.switchOnline(0);
				}
				HMIModeUtils.setReportRouteRc(false);
				pRpApi.setARoadUIDs(null, (short) 0, (short) 0);
				HMIRouteUtils.getAvoidList().clear();
				if (isReplaningRoute) {
					isReplaningRoute = false;
				}

				int result = pRpApi.plan(condition, 0);
				sysEnv.getLocAPI().saveCurrentPosition();
				HFModesManager.closeProgress();
				HashMap<String, String> evtParam = new HashMap<String, String>();
		        evtParam.put("CMRP_PLAN_CONDITION", ""+condition);
		        evtParam.put("CMRP_PLAN_RETCODE", "" + result);
		        evtParam.put("CMRP_PLAN_TYPE", "" + pRpApi.getOnlineType());
    			NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
				// For replans (types 2 and 3) a warning sound plays, then the voice prompt after
				// one second. An interrupt during the wait skips the voice prompt.
				if (2 == type || 3 == type) {
					HMIModeUtils.playSystemWarningSound();
					try {
						Thread.sleep(1000);
						HPVoiceAPI pVoiceAPI = sysEnv.getVoiceAPI();
						pVoiceAPI.playGD();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (result == 0) {
					setPlaningRoute(false);
					CldLocator.enableCheckGpsSwitch(true);
					HFModesManager.closeProgress();
					isPlanedRoute = true;
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = false;
					savePlanedRoute(resources, pRpApi);
					savePlanedPois(resources, pRpApi);
					CldRouteUtil.clearAvoidBeanLst();
					HFModesManager.getCurrentMode().sendEmptyMessage(10015);
				} else {
					setPlaningRoute(false);
					Log.e("routeplan", "plan failed, result:" + result);
					pRpApi.clearParams(0x00000008);
					if (null != out_pPos
							&& (out_pPos.getPoint().getX() > 0 || out_pPos.getPoint().getY() > 0))
						pRpApi.addPassed(out_pPos.getPoint(), out_pPos.getName());
					// Code 19 is remapped by what was changed: 5 when the start was set (type 0),
					// 4 when the destination was set (type 1). Types 2 and 3 report 19 unchanged.
					if (result == 19) {
						if (type == 0) {
							result = 5;
						} else if (type == 1) {
							result = 4;
						}
					}
					HFModesManager.closeProgress();
					HFModesManager.getCurrentMode().sendMessage(10017, result);
				}
			}
		}).start();
	}

	/**
	 * 二次算路
	 * 
	 * 
	 * @param routeCondition
	 */
	public static void planRoute(final HFModeFragment fragment, final int routeCondition) {
		final HPSysEnv sysEnv = fragment.getSysEnv();
		Context context = fragment.getContext();
		if (null == context) {
			return;
		}
		final HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
		final Resources resources = context.getResources();
        new Thread(new Runnable() {
            public void run() {
                routePlanAPI.switchOnline(0);
                int result = routePlanAPI.plan(routeCondition, 0);
    			if (result == 0) {
    				CldLocator.enableCheckGpsSwitch(true);
    				isPlanedRoute  = true;
    				savePlanedRoute(resources, routePlanAPI);
    				savePlanedPois(resources, routePlanAPI);
                    HFModesManager.getCurrentMode().sendEmptyMessage(10015);
                } else {
                    Log.e("routeplan", "plan failed, result:"+ result);
                    HFModesManager.getCurrentMode().sendMessage(10017, result);
    			}
    			
    			HMIRouteUtils.isOnlinePlaned = false;
    			HMIRouteUtils.isOfflinePlaned = false;
                HFModesManager.closeProgress();
                HashMap<String, String> evtParam = new HashMap<String, String>();
                evtParam.put("CMRP_PLAN_CONDITION", ""+routeCondition);
                evtParam.put("CMRP_PLAN_RETCODE", "" + result);
                evtParam.put("CMRP_PLAN_TYPE", "" + routePlanAPI.getOnlineType());
                NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
            }
        }).start();
    }
	
	/**
	 * 获取点击某个item后的算路条件
	 * 
	 * @param itemClick
	 * @return
	 */
	public static int getClickRoutePlanContion(int itemClick) {
		// Example: item 2 gives 16 and stores it as the selected condition; item 7 gives -1, which
		// is returned but not stored.
		int contion = -1;
		switch (itemClick) {
		case 0:
			contion = 1;
			break;
		case 1:
			contion = 2;
			break;
		case 2:
			contion = 16;
			break;
		case 3:
			contion = 8;
			break;
		default:
			break;
		}
		keepRoutePlanCondition(contion);
		return contion;
	}

	/**
	 * 获取条件在列表中的位置
	 * 
	 * @param condition
	 * @return
	 */
	public static int getRoutePlanContionItem(int condition) {
		// Any condition outside 1, 2, 8 and 16 maps to item 0.
		int item = 0;
		switch (condition) {
		case 1:
			item = 0;
			break;
		case 2:
			item = 1;
			break;
		case 16:
			item = 2;
			break;
		case 8:
			item = 3;
			break;
		default:
			break;
		}
		return item;
	}

	/**
	 * 获取当前算路条件对应的文字描述
	 * 
	 * @param modeFragment
	 * @param conditon
	 *            算路条件
	 * @return
	 */
	public static String getSelectedConditionTxt(HFModeFragment modeFragment, int conditon) {
		Context context = modeFragment.getContext();
		// Without a context a fixed Chinese label is returned. An unknown condition returns null.
		if (null == context) {
			return "推荐路径";
		}
		Resources reSources = context.getResources();
		String txt = null;
		switch (conditon) {
		case 1:
			txt = reSources.getString(R.string.routeplan_type_Suggestted);
			break;
		case 2:
			txt = reSources.getString(R.string.routeplan_type_HighWay);
			break;
		case 8:
			txt = reSources.getString(R.string.routeplan_type_ShortestDistance);
			break;
		case 16:
			txt = reSources.getString(R.string.routeplan_type_LeastToll);
			break;
		}

		return txt;
	}
	
	/**
	 * 获取当前选择算路的条件
	 * 
	 * @return
	 */
	public static int getCurrentSelectRouteWays() {
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		int selectRouteWays = initializationBeansKey.getSelectRoadWayValue();
		return selectRouteWays;
	}
	
	/**
	 * 设置选择的路径条件
	 * @param condition
	 */
	public static void keepRoutePlanCondition(int condition) {
		// Only positive conditions are stored, so the -1 from an unknown item is ignored. The
		// value is written only when it differs.
		if(condition > 0) {
			InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
			int selectRouteWays = initializationBeansKey.getSelectRoadWayValue();
			if(selectRouteWays != condition)
				initializationBeansKey.setSelectRoadWayValue(condition);
		}
	}
}
