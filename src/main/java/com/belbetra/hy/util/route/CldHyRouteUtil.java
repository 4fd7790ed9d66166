/*
 * Plugs truck-specific behaviour into the shared route planner and builds the avoid objects used
 * to detour around restrictions. init registers a plan listener. On plan start, the listener
 * stores the parameters and attaches a truck setting built from external call parameters or from
 * saved truck settings. On success, it starts electronic fence upload for waybill routes, records
 * the licence type and commits the highlighted online alternative. avoidLimit and cancleAvoidLimit
 * turn a limit-sourced avoid bean into road UID avoidance, and the create methods build such beans
 * from one limit or from a route detail row.
 */
package com.belbetra.hy.util.route;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.hy.CldElectfenceAPI;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.ICldRoutePlanPluginListener;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.hy.listener.OnAutoCalFailListener;
import com.belbetra.hy.listener.OnLimitListener;
import com.belbetra.hy.truck.CldTruckUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldHyRouteUtil {

	/**
	 * 512 * 1024 = 524288 bytes.
	 */
	public static final int NAVI_ROUTEBUFFER_SIZE = 512 * 1024;
	static HPDefine.HPPointer routeBuffer = new HPDefine.HPPointer();
	static Handler h = new Handler();
	/**
	 * Both fields are overwritten by onRoutePlanStart, so they describe the most recently started
	 * plan.
	 */
	public static boolean isHYSinglePlan;
	public static RoutePlanParam mRoutePlanParam;

	/**
	 * 
	 * 类描述：路况事件类型
	 */
	public static class CldRouteEventType {
		public static final int ROUTE_EVENT = 100;		//路况事件
		public static final int ENTERPRISE_WARNING = 101;	//企业预警
	}

	/**
	 * 
	 * 类描述：路线信息点实体
	 */
	public static class CldRouteEventEntity {
		/**
		 * Copied from the event's Distance and used as the sort key in organizeEventInfos.
		 */
		public int distance;
		/**
		 * Holds the original CldEventInfo, typed as Object.
		 */
		public Object routeEvent;
	}

	/**
	 * 初始化货车参数
	 * 
	 * @param type
	 *            1：不限行 2：限行
	 */
	private static HPOSALDefine.HPTruckSetting newTrucksetting(int type) {
		// When the flag is set, a toast of the saved index values is posted to the UI thread. The
		// current mode is cast to HFModeFragment and its activity is used directly.
		boolean isHySetting = CldEModeUtil.isToastHyParams;
		if (isHySetting) {
			HFModeFragment cmFragment = (HFModeFragment) HFModesManager.getCurrentMode();
			cmFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int height = CldTruckUtil.getTruckHtIndex();
					int width = CldTruckUtil.getTruckWdIndex();
					int wt = CldTruckUtil.getTruckWtIndex();
					Toast.makeText(HFModesManager.getContext(), "高度：" + height + ",宽度：" + width
							+ ",重量：" + wt, Toast.LENGTH_LONG).show();
				}
			});
		}
		// These defaults of 1 survive whenever an external call parameter is zero or negative.
		int height = 1, width = 1, wt = 1; // 高度、宽度、重量
		int carType = 1, axles = 0, axleLoad = 0;
		double axleLoadf;
		// Explicit call parameters win only while isUseParam is set. The success listener clears
		// it, so they apply to a single plan.
		if (CldNaviCtx.getmStdCall() != null && CldUiRouteUtil.isUseParam) {
			CldShareParse.StdCallParam param = CldNaviCtx.getmStdCall().param;
			if (param.s_weight > 0)
				wt = CldTruckUtil.getTruckWtIndex(param.s_weight);
			if (param.s_width > 0)
				width = CldTruckUtil.getTruckWdIndex(param.s_width);
			if (param.s_height > 0)
				height = CldTruckUtil.getTruckHtIndex(param.s_height);
			carType = 1;
			// 重量/2/轴数
			axleLoadf = (param.s_weight * 10.0F / 2) * 0.1;
			axleLoad = getAxleLoad(axleLoadf);
		} else {
			wt = CldTruckUtil.getTruckWtIndex();
			width = CldTruckUtil.getTruckWdIndex();
			height = CldTruckUtil.getTruckHtIndex();
			carType = CldTruckLibUtil.getTruckCarModel();
			axles = CldTruckLibUtil.getTruckCarAxles();
			// 重量/2/轴数
			float axleWeight = CldSetting
					.getFloat("key_truckparam_weightname_twin");
			// A saved twin-axle weight of 0 is replaced by 1.8 before it is divided by the axle
			// count.
			axleWeight = 0 == axleWeight ? 1.8f : axleWeight;
			axleLoadf = (axleWeight * 10.0F / axles) * 0.1;
			axleLoad = getAxleLoad(axleLoadf);
		}

		// 新设置接口
		HPOSALDefine.HPTruckSetting truckSetting = new HPOSALDefine.HPTruckSetting();
		// The engine fields are shorts, so every value is narrowed here.
		truckSetting.iAxleLoad = (short) axleLoad;
		truckSetting.iWeight = (short) wt;
		truckSetting.iWidth = (short) width;
		truckSetting.iHeight = (short) height;
		truckSetting.ulVehicleType = carType;
		// Type 1 (no limit) gives licence type 8 and type 2 (limit) gives 4. Any other type leaves
		// the field at its default, but this class only passes 1 or 2.
		if (1 == type) {
			truckSetting.uiLicenseNumberType = 8;
		} else if (2 == type) {
			truckSetting.uiLicenseNumberType = 4;
		}
		return truckSetting;
	}

	/**
	 * 转换轴载重
	 * 
	 * @param axleLoadf
	 * @return 轴载重，无效时为-1
	 */
	private static int getAxleLoad(double axleLoadf) {
		int axleLoad;
		// Values below 10 are scaled by ten and rounded up: 4.0 gives 40 and 2.35 gives ceil(23.5)
		// = 24. Values of 10 or more are offset by 90, so 12.3 gives ceil(102.3) = 103, and both
		// 9.99 and 10 give 100. Negative input or NaN fails both tests and gives -1.
		if (axleLoadf >= 0.0 && axleLoadf < 10) {
			axleLoad = (short) Math.ceil((axleLoadf * 10));
		} else if (axleLoadf >= 10.0) {
			axleLoad = (short) Math.ceil((axleLoadf + 90));
		} else {
			axleLoad = -1;
		}
		return axleLoad;
	}

	/**
	 * For an online route whose alternative is not yet confirmed, this commits the highlighted
	 * alternative, then syncs the multi-route cache and re-highlights the same index so the
	 * display matches the selection. The index is read before selectMulRoute so both calls use the
	 * same route.
	 */
	protected static void doHyRoutePlanSucess() {
		// 当前路线是多选择算路而且已经显示在屏幕上．
		boolean isOlineRoute = CldRoute.isOnlineRoute();
		boolean isMulRouteSelected = CldRoute.isMulRouteSelected();
		int selectedIndex = CldRoute.getHighLightMulRouteIndex();
		if (isOlineRoute && !isMulRouteSelected) {
			CldRoute.selectMulRoute(selectedIndex);
		}
		if (isOlineRoute && !isMulRouteSelected) {
			 CldRoute.mulRouteCachePlanSync();
			 CldRoute.highlightMulRoute(selectedIndex);
		}
	}

	/**
	 * Licence type of the last successful plan. It starts at 8, the value used when driving is
	 * unrestricted.
	 */
	static int lastType = 8;

	/**
	 * 算路插件集成
	 */
	public static void init() {
		// 限行相关
		CldDriveRouteUtil.setLimitDriveListener(new OnLimitListener());
		CldDriveRouteUtil.setIAutoCalFailListener(new OnAutoCalFailListener());
		CldDriveRouteUtil.setRoutePlanPluginListener(new ICldRoutePlanPluginListener() {

			@Override
			public void onRoutePlanSucess(RoutePlanParam routePlanParam) {
				// Clearing the flag here makes the external-call dimensions apply to one
				// successful plan only.
				CldUiRouteUtil.isUseParam = false;//使用默认参数
				// 算路成功后通知
				CldHyRouteUtil.onHyRoutePlanSucess(routePlanParam);

				HPOSALDefine.HPTruckSetting trucksetting = routePlanParam.truckSetting;
				if (trucksetting != null) {
					// Remembers 8 or 4 from the setting that onRoutePlanStart attached.
					lastType = trucksetting.uiLicenseNumberType;
				}
				CldHyRouteUtil.doHyRoutePlanSucess();
			}

			@Override
			public void onRoutePlanStart(RoutePlanParam routePlanParam, boolean isWeightPlanRoute) {
				mRoutePlanParam = routePlanParam;
				isHYSinglePlan = isWeightPlanRoute;
				// A weight-plan mode of 3 sets truckWeightFlag and 2 sets truckWeightPalyFlag; any
				// other value clears both.
				routePlanParam.truckWeightFlag = (CldRoutePreUtil.getWeightPlanRoute() == 3);
				routePlanParam.truckWeightPalyFlag = (CldRoutePreUtil.getWeightPlanRoute() == 2);
				// With the limit-drive preference on, this builds type 2 (licence type 4);
				// otherwise type 1 (licence type 8).
				HPOSALDefine.HPTruckSetting trucksetting = newTrucksetting(CldRoutePreUtil.getLiMitDrive() == true ? 2 : 1);// 限行2，否则1
				CldUiRouteUtil.setLastLimit(CldRoutePreUtil.getLiMitDrive());

				// Both branches attach the same setting; only the log line differs.
				if (CldRoutePreUtil.getLiMitDrive() == false) {
					CldLog.i("clpisLiMitDrive ==false");
					if (routePlanParam != null) {
						routePlanParam.truckSetting = trucksetting;
					}
				} else {
					CldLog.i("clpisLiMitDrive == true");

					if (routePlanParam != null) {
						routePlanParam.truckSetting = trucksetting;
					}
				}

			}

			@Override
			public void onRoutePlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo result, RoutePlanParam routePlanParam) {

			}

			@Override
			public void onRoutePlanCancle(RoutePlanParam routePlanParam) {

			}
		});
	}

	public static void onHyRoutePlanSucess(RoutePlanParam routePlanParam) {
		// 上报电子围栏信息
		if (CldRoute.routeType == RouteType.WAYBILL && routePlanParam != null && routePlanParam.enterpriseParam != null
				&& !TextUtils.isEmpty(routePlanParam.enterpriseParam.corpid)) {
			CldElectfenceAPI.getInstance().startUploadElectFence(routePlanParam.enterpriseParam.corpid);
		}
	}

	/**
	 * 算路避让限行记录
	 */
	 public static void avoidLimit(final CldAvoidBean bean, final CldRoute.IAvoidRoadListner listener) {
		// Once the drive distance passes 150, the start is moved at once to the map centre with a
		// placeholder name. If an offline map covers that point, an asynchronous nearest-name
		// lookup within 200 later replaces the name. The avoidance below does not wait for that
		// lookup.
		if (CldDriveAchievement.getInstance().getDriveDistance() > 150) {// 巡航中判断是否离起点大于
																			// 150米，
																			// 大于起点搜周边的点为起点
			final HPDefine.HPWPoint mHPWPoint = CldMapApi.getNMapCenter();
			HPRoutePlanAPI.HPRPPosition hpStartPosition = new HPRoutePlanAPI.HPRPPosition();
			hpStartPosition.uiName = CldNaviUtil.getString(R.string.search_no_result);
			hpStartPosition.setPoint(mHPWPoint);
			CldRoute.setStart(hpStartPosition);

			CldLog.i("T1", "point x = " + mHPWPoint.x);
			CldLog.i("T1", "point y = " + mHPWPoint.y);
			if (CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null)) {

				CldLog.d("T1", "has offline map");
				CldNvBaseEnv.getHpSysEnv().getPOISearchAPI()
						.asyncGetNearestName(mHPWPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
							@Override
							public void OnGetNearestInfo(int status, int type, String nearestName, int flag) {
								// An empty lookup result falls back to the same placeholder name
								// used for the immediate start.
								if (TextUtils.isEmpty(nearestName)) {
									nearestName = CldNaviUtil.getString(R.string.search_no_result);
								}
								if (nearestName != null && nearestName.length() > 0) {
									HPRoutePlanAPI.HPRPPosition mHPRPPosition = new HPRoutePlanAPI.HPRPPosition();
									mHPRPPosition.uiName = nearestName;
									mHPRPPosition.setPoint(mHPWPoint);
									CldRoute.setStart(mHPRPPosition);
								}
							}
						}, 0);
			}
		}

		// Only the first limit in the bean's list is turned into road UIDs.
		switch (bean.getFromType()) {
			case CldHYAvoidBean.HYAvoidType.FROM_LIMIT :
				ArrayList<RouLimitObject> limitList = ((CldHYAvoidBean) bean).getLimit();
				if (limitList != null) {
					RouLimitObject routeLimit = limitList.get(0);
					List<HPRoutePlanAPI.HPRoadUID> avoidUids = CldRouteLimit.getIns().getUidByObject(routeLimit);
					// If no UIDs are found and a listener exists, failure -1 is reported;
					// otherwise the UIDs are handed to the route engine.
					if (avoidUids == null && listener != null) {
						listener.onAvoidFail(-1);
					} else
						CldRoute.avoidRoadByUIDs(avoidUids, listener);
				} else {
					listener.onAvoidFail(-1);
				}
				break;
			default :
				throw new IllegalArgumentException("unkonwn type RouLimitObject!!!");
		}
	}

	// 取消避让
	public static void cancleAvoidLimit(final CldAvoidBean bean, final CldRoute.ICancelAvoidRoadListner listener) {
		switch (bean.getFromType()) {
			case CldHYAvoidBean.HYAvoidType.FROM_LIMIT :
				// Cancelling reuses the UIDs stored on the first limit object instead of querying
				// CldRouteLimit again.
				RouLimitObject routeLimit = ((CldHYAvoidBean) bean).getLimit().get(0);
				ArrayList<HPRoutePlanAPI.HPRoadUID> avoidUids = (ArrayList<HPRoutePlanAPI.HPRoadUID>) routeLimit.uids;
				CldRoute.cancleAvoidInfoByUids(avoidUids, listener);
				break;
			default :
				throw new IllegalArgumentException("unkonwn type RouLimitObject!!!");
		}
	}

	/** 由限行避让对象创建避让对象 */
	public static CldAvoidBean createAvoidBeanbyLimit(RouLimitObject routeLimit) {
		CldHYAvoidBean avoid = new CldHYAvoidBean();
		// Marks the bean as limit-sourced so avoidLimit and cancleAvoidLimit accept it.
		avoid.setFromType(CldHYAvoidBean.HYAvoidType.FROM_LIMIT); // 2 表示是从限行来
		ArrayList<RouLimitObject> limitList = new ArrayList<RouLimitObject>();
		limitList.add(routeLimit);
		avoid.setLimit(limitList);
		return avoid;
	}

	/**
	 * 由行程列表创建避让对象
	 */
	public static CldHYAvoidBean createHyAvoidBeanByRDItem(int posIndex, List<CldHmiRDBean> rdInfoList) {
		CldHYAvoidBean avoid = new CldHYAvoidBean();
		// The bean's own UID list is filled in place through this reference.
		List<HPRoutePlanAPI.HPRoadUID> avoidUidList = avoid.getmHPRoadUIDLst();
		// Source code 1 is not FROM_LIMIT, so avoidLimit and cancleAvoidLimit would throw for this
		// bean.
		avoid.setFromType(1);
		List<HPRoutePlanAPI.HPRoadUID> needAvoidRoadUIDLst = CldGuide.getRouteDetaiUIDs(posIndex);
		for (HPRoutePlanAPI.HPRoadUID roadUID : needAvoidRoadUIDLst)
			CldLog.i("RP", "行程列表项UID集 : needAvoidRoadUIDLst = " + "uid:" + roadUID.UID + "cellid" + roadUID.CellID);
		// The avoid id joins the UIDs with no separator: UIDs 12 and 345 give "12345", and an
		// empty UID list gives "".
		String avoidId = "";
		if (needAvoidRoadUIDLst.size() > 0) {
			avoidUidList.addAll(needAvoidRoadUIDLst);
			for (int i = 0; i < needAvoidRoadUIDLst.size(); i++) {
				avoidId += needAvoidRoadUIDLst.get(i).UID;
			}
		}
		avoid.setAvoidId(avoidId);
		// posIndex must be a valid index into rdInfoList.
		CldHmiRDBean rdBean = rdInfoList.get(posIndex);
		avoid.setmCldRoadInfo(rdBean);
		RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
		List<RouLimitObject> limits = new ArrayList<RouLimitObject>();
		if (routeAtt != null) {
			// Limits are filtered by the hide-not-impact setting and then kept only where rdIndex
			// equals posIndex. With no match, getLimit stays null.
			List<RouLimitObject> limitList = routeAtt.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
			if (limitList != null)
				limits.addAll(limitList);
		}
		for (RouLimitObject limit : limits) {
			if (limit.rdIndex == posIndex)
				avoid.addLimit(limit);
		}
		List<NarrowRoad> narrowRoads = new ArrayList<NarrowRoad>();
		// Narrow roads are matched to posIndex the same way; lstNarrRoad is read whenever route
		// attributes exist.
		if (routeAtt != null)
			narrowRoads.addAll(routeAtt.lstNarrRoad);
		for (NarrowRoad narrowRoad : narrowRoads) {
			if (narrowRoad.rdIndex == posIndex)
				avoid.addNaRoad(narrowRoad);
		}
		return avoid;
	}

	/**
	 * 路况事件排序
	 * 
	 * @param eventInfos
	 * @return 按距离排序的事件列表
	 */
	public static List<CldRouteEventEntity> organizeEventInfos(CldEventInfo[] eventInfos) {
		// Null input gives an empty list. Each entry keeps the event and copies its Distance as
		// the key.
		List<CldRouteEventEntity> entities = new ArrayList<CldRouteEventEntity>();
		if (eventInfos != null) {
			for (CldEventInfo eventInfo : eventInfos) {
				CldRouteEventEntity entity = new CldRouteEventEntity();
				entity.distance = eventInfo.Distance;
				entity.routeEvent = eventInfo;
				entities.add(entity);
			}
		}
		// Sorts by ascending distance. Collections.sort is stable, so distances 300, 50a, 50b
		// become 50a, 50b, 300.
		Collections.sort(entities, new Comparator<CldRouteEventEntity>() {
			@Override
			public int compare(CldRouteEventEntity lhs, CldRouteEventEntity rhs) {
				Integer leftDistance = new Integer(lhs.distance);
				Integer rightDistance = new Integer(rhs.distance);
				return leftDistance.compareTo(rightDistance);
			}
		});
		return entities;
	}

}
