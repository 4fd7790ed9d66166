/*
 * Configures the native route-planning engine (the inherited routePlanApi) with truck settings,
 * departure date and time, a toll preference and a calculation rule. It then runs car or truck
 * route plans, and for enterprise way-bill trips it asks a delivery server for the route and its
 * company restrictions. planRouteCap is the entry point: it adjusts the option bits, marks the
 * restriction API as planning, refreshes the start time and hands off to planRouteSeq or
 * planRouteCapMultiCore, which both reach planRouteJust, planRouteFinal and localPlan. State is
 * shared through inherited statics such as currRoutePlanParam, isUsrCancelPlan and
 * mRoutePlaneType, through the environment returned by EnvHolder, and through the two static flags
 * below. Engine parameters set by setRpLimitParam and setStartDate stay in force for later plans
 * until clearRpLimitParam or setDateLimitted replaces them.
 */
package com.belbetra.nv.hy.main;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.CalRParam;
import com.belbetra.nv.hy.base.HyDefineD;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.base.HyRtEnv;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.utils.DebugUtil;
import com.belbetra.nv.hy.utils.MxxUtil;
import com.belbetra.nv.hy.utils.holiday.HolidayManager;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.CldLocator.GPSInfo;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.EnterpriseRoutePlanParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.CldRoutePlanner;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldCorpRouteInfo;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimit;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimitRouteParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpRoutePlanResult;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;

import hmi.mapctrls.HPMapAPI.HPMapCarIconInfo;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPIntResult;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPString;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPCustomRestrict;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSALDefine.HPTruckSetting;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRestrictAPI.HPRestrictDriveCondition;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPOnLineRouteParams;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPHandle;
import hmi.packages.HPRoutePlanAPI.HPRPMTOfflineItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRPSuggestRestrictInfo;
import hmi.packages.HPRoutePlanAPI.HPRPTodayInfo;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every member is static and works on inherited shared state, so calls from different places
 * affect the same engine configuration.
 */
public class CldHyRoute extends CldRoute {
	/**
	 * Gates whether departure date and time are pushed to the engine; setRpLimitParam and
	 * planWayBillRoute read it, and only setDateLimitted writes it.
	 */
	private static boolean bIsValidDateLimitted = true;
	/**
	 * Set to true by planRouteCap on each plan run; nothing in this class sets it back to false.
	 */
	private static boolean bHadRpLimitParam = false;

	private static String getPerfTag() {
		return EnvHolder.getPerfTag();
	}

	private static String getParamTag() {
		return EnvHolder.getParamTag();
	}

	/**
	 * 清除限行规划参数
	 */
	public static void clearRpLimitParam() {
		// Returns without touching anything when the engine handle is absent, since every call
		// below dereferences it.
		if (routePlanApi == null)
			return;

	
		// Each engine parameter gets a fresh, unfilled object, so the filter condition, the
		// routing truck setting, the slot 3 filter setting and the today info all lose their
		// previous values; slot 23 gets -1, the same value setDateLimitted writes when the date
		// limit is switched off.
		HPRestrictDriveCondition driveCond = new HPRestrictDriveCondition();
		CldDisLimit.getIns().setFilterParam(1, driveCond);

		HPTruckSetting truckHpSetting = new HPTruckSetting();
		routePlanApi.setTruckParams(truckHpSetting);
	
		// 过滤参数
		truckHpSetting = new HPTruckSetting();
		routePlanApi.setParams(3, truckHpSetting);
		
		HPLongResult ret = new HPLongResult();
		ret.setData(-1);
		routePlanApi.setParams(23, ret);

		HPRPTodayInfo hpTodayInfo = new HPRPTodayInfo();
		routePlanApi.setTodayInfo(hpTodayInfo);

		// Rule 0 replaces whichever rule planRouteFinal last applied.
		CldHyRoute.setTruckCalcRouteRule(0);
	}

	/**
	 * 在线离线重量参数
	 * 
	 */
	public static void setRpLimitParam(boolean isLocalRoute) {
		// Two truck settings are built from the same vehicle data: the routing one uses the
		// caller's isLocalRoute and the avoidwt flag, while the filter one always passes false and
		// takes its weight flag from isNeedWt(). There is no null check on routePlanApi here, so
		// the engine must already exist.
		HyRtEnv env = EnvHolder.getEnv();

		VehAssistor assistor = env.vehicles.assistor();
		boolean bWtDisable = env.vehicles.avoidwt;
		boolean bCalOnline = isOnlineRoute();
		boolean isCar = env.vehicles.carmode == 0;
		HPTruckSetting truckSet = assistor.createHPSetting(isLocalRoute,
				bWtDisable, bCalOnline);
		routePlanApi.setTruckParams(truckSet);
		DebugUtil.outputTruckSetting("setTruckParams", truckSet);

		// 过滤参数
		HPTruckSetting hpSetting = assistor.createHPSetting(false,
				env.vehicles.isNeedWt(), bCalOnline);

		if (!isCar) {
			hpSetting.uiLicenseNumberType = 8; // 限车尾号
		}
		routePlanApi.setParams(3, hpSetting);
		DebugUtil.outputTruckSetting("filterHpSetting", hpSetting);

		// Date and time are applied only while the date limit is enabled, using the values cached
		// by setCalStartTime; a -1 time or a null calendar falls back to fresh values inside
		// setStartDate.
		if (bIsValidDateLimitted) {
			setStartDate(env.nStartCalendar, env.nCurStartMins);
		}
	}

	/**
	 * Pushes departure minutes and the calendar day to the engine. Slot 23 receives minutes plus
	 * one: a start of 08:30 gives time 510 and a stored value of 511.
	 */
	private static void setStartDate(Calendar calendar, int time) {
		if (time == -1) {
			time = getCalStartMins();
		}
		HPLongResult ret = new HPLongResult();
		ret.setData(time + 1);
		routePlanApi.setParams(23, ret);

		// 日期条件, 出发时间比较接近可以考虑复用
		if (Math.abs(time - CldDisLimit.getIns().getDriveFromTime()) >= 5) {
			CldDisLimit.getIns().setTimeFilter(-1);
		}

		if (calendar == null)
			calendar = getCalCalendar();
		HPRPTodayInfo hpTodayInfo = new HPRPTodayInfo();

		// The date fields are narrowed to short, and the month is made one-based before the engine
		// sees it.
		hpTodayInfo.lYear = (short) calendar.get(Calendar.YEAR);
		hpTodayInfo.lMonth = (short) (calendar.get(Calendar.MONTH) + 1); // Calendar 的月份是从0开始的！
		hpTodayInfo.lDay = (short) calendar.get(Calendar.DAY_OF_MONTH);

		// Years of 2000 or earlier are clamped to 2001, so a reset calendar still yields a year
		// above 2000.
		if (hpTodayInfo.lYear <= 2000) {
			hpTodayInfo.lYear = 2000 + 1;
		}
		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and indexes WeekMapped directly, so the
		// table must hold at least 8 entries.
		int wDay = calendar.get(Calendar.DAY_OF_WEEK);
		hpTodayInfo.bWeek = HyDefineD.ConstR.WeekMapped[wDay];

		// Packs the date as year*10000 + month*100 + day; for example month 3, day 7 contributes
		// 307 to the key passed to the holiday lookup.
		int yyyyMMdd = hpTodayInfo.lYear * 10000 + hpTodayInfo.lMonth * 100
				+ hpTodayInfo.lDay;

		int bholiday = HolidayManager.getInstance()
				.checkDateHoliday(yyyyMMdd);
		// Only a lookup result of exactly 1 marks a holiday; any other value becomes 0.
		hpTodayInfo.bIsHoliday = (byte) (bholiday == 1 ? 1 : 0);
		routePlanApi.setTodayInfo(hpTodayInfo);
		DebugUtil.outputTodayInfo("setTodayInfo", hpTodayInfo);
		DebugUtil.outputDriveCondition("driveCond");
		
	}

	/**
	 * Handles the toll preference only for condition 16, reporting through the two holders which
	 * condition and option to plan with. With bFirstSmart true, the first try becomes condition 1
	 * with 0x200 added to the option and slot 15 set to HAF_TOLLWAY; for example, option 0x08
	 * becomes 0x208. With bFirstSmart false, condition 16 and the original option are restored and
	 * slot 15 is cleared to 0. Any other condition clears slot 15, leaves the holders untouched
	 * and returns false.
	 */
	private static boolean isHighwayCondition(boolean bFirstSmart,
			int selCondition, int eOption, HPIntResult selConditionRet,
			HPIntResult eOptionRet) {

		if (selCondition == 16) {
			if (bFirstSmart) {
				if (selConditionRet != null) {
					selConditionRet.setData(1);
				}
				if (eOptionRet != null) {
					eOptionRet.setData(eOption | 0x200);
				}

				HPLongResult ret = new HPLongResult();
				ret.setData(HPOSALDefine.HPHmiForbidCondition.HAF_TOLLWAY);
				routePlanApi.setParams(15, ret);
			} else {
				if (selConditionRet != null) {
					selConditionRet.setData(16);
				}
				if (eOptionRet != null) {
					eOptionRet.setData(eOption);
				}
			    HPLongResult ret = new HPLongResult();
			    ret.setData(0);
			    routePlanApi.setParams(15, ret);
			}
		} else {
			HPLongResult ret = new HPLongResult();
			ret.setData(0);
			routePlanApi.setParams(15, ret);
			return false;
		}
		return true;
	}


	/**
	 * 设置规划模式
	 * 
	 * @param env
	 * @param calType
	 */
	public static void setHyRouteMode(HyRtEnv env, int calType) {
		// Writes the persisted key only on a real change, so repeated calls with the same mode
		// store nothing.
		if (env.cal_mode != calType) {
			env.cal_mode = calType;
			MxxUtil.setKValue("navi_current_route_mode", calType);
		}
	}

	/**
	 * Returns the departure as minutes since midnight: a stored 14:05 gives 14*60+5 = 845. Uses
	 * the current minute instead when there is no environment or bSTimeValid is false.
	 */
	public static int getCalStartMins() {
		HyRtEnv env = EnvHolder.getEnv();
		boolean bTimeVaild = (env != null) && env.bSTimeValid;
		if (bTimeVaild) {
			return env.vehicles.sthour * 60 + env.vehicles.stminute;
		} else {
			return MxxUtil.getCurMinutes();
		}
	}

	/**
	 * With a valid stored date, the calendar is pinned to 08:00:00 on that day; stmonth is
	 * one-based while Calendar months are zero-based, hence the minus one. Otherwise the current
	 * calendar from MxxUtil is used.
	 */
	public static Calendar getCalCalendar() {
		Calendar calendar;
		HyRtEnv env = EnvHolder.getEnv();
		boolean bTimeVaild = (env != null) && env.bSDateValid;
		if (bTimeVaild) {
			calendar = Calendar.getInstance();
			calendar.set(env.vehicles.styear, env.vehicles.stmonth - 1, env.vehicles.stday,
					8, 0, 0);
		} else {
			calendar = MxxUtil.getCurCalendar();
		}
		return calendar;
	}

	public static void setCalStartTime() {
		HyRtEnv env = EnvHolder.getEnv();
		if (env == null)
			return;
		// Refreshes the cache only on a first run, on a jump of at least 10 minutes, or on a whole
		// ten-minute mark. With 500 cached, 505 is ignored, 510 updates because it is a multiple
		// of 10, and 512 updates because it is 12 away. A drift of a few minutes between plans
		// therefore leaves the engine date unchanged.
		int startMins = getCalStartMins();
		// 出发时间变化较大或为整十分钟时更新出发时间
		if (env.nCurStartMins == -1 || env.nStartCalendar == null
				|| Math.abs(startMins - env.nCurStartMins) >= 10
				|| startMins % 10 == 0) {
			env.nCurStartMins = startMins;
			env.nStartCalendar = getCalCalendar();
		}
	}

	/**
	 * 规划正常路径
	 * 
	 * @param condition
	 *            规划条件
	 * @param plnOption
	 *            规划选项
	 * @param rpMode
	 *            规划模式
	 * @param ret
	 *            返回实际使用的规划选项
	 */

	public static int planRouteCap(int condition, int plnOption,
			int rpMode,
			HPIntResult ret) {

		// Adjusts the option bits, records the option actually used in ret, then runs the car or
		// truck flow. The restriction API plan flag is held at 1 while planning and set back to 0
		// afterwards, whatever the plan result.
		long start = System.currentTimeMillis();
		boolean isMultiCore = EnvHolder.isMultiCore();
		boolean bMulRouteOption = isOptionContainedMulti(plnOption);
		boolean bCalOnline = isOnlineRoute();
		HyRtEnv env = EnvHolder.getEnv();
		boolean isCar = env.vehicles.carmode == 0;
		{
			StringBuilder sb = new StringBuilder(256);
			sb.append("planRouteCap:start:");
			sb.append("bMulRouteOption=").append(bMulRouteOption);
			sb.append(",bCalOnline=").append(bCalOnline);
			sb.append(",in_eFlag=").append(rpMode);
			sb.append(",in_eOption=").append(plnOption);
			sb.append(",eCondition=").append(condition);
			sb.append(",bMultiCore=").append(isMultiCore);
			DebugUtil.log(getPerfTag(),sb.toString());
		}
		// Bit 8 is cleared from a multi-route option when planning offline (for cars, only when
		// avoid-limit is on); for example, option 9 becomes 1. The caller sees the reduced value
		// through ret.
		if (!isCar) {
			if (bMulRouteOption && !bCalOnline) {
				plnOption &= ~8;
			}
		} else {
			boolean isCarAvoidLimit = CldRouteLimit.getIns().isCarAvoidLimit();
			if (bMulRouteOption && !bCalOnline && isCarAvoidLimit) {
				plnOption &= ~8;
			}
			// Slot 26 carries the car avoid-limit state for this plan: 0 when avoiding, 1
			// otherwise.
			HPLongResult carRet = new HPLongResult();
			if (isCarAvoidLimit){
				carRet.setData(0);
			}else{
				carRet.setData(1);
			}
			routePlanApi.setParams(26,carRet);
		}

		if(ret != null){
			ret.setData(plnOption);
		}
		int rt = -1;
		EnvHolder.getRstApi().setPlanFlag(1);
		// Mode -258 skips the start-time refresh, so the previously cached departure is reused.
		if (rpMode != -258) {
			setCalStartTime();
		}

		// Only trucks can take the multi-core path; cars always go through planRouteSeq.
		if (!isCar) {
			bHadRpLimitParam = true;
			if (isMultiCore) { 
				rt = planRouteCapMultiCore(condition, plnOption, rpMode);
			} else {
				rt = planRouteSeq(condition, plnOption, rpMode);
			}
		} else {
			{
				bHadRpLimitParam = true;
				rt = planRouteSeq(condition, plnOption, rpMode);
			}
		}
		EnvHolder.getRstApi().setPlanFlag(0);
		
		// Overwrites slot 26 with a new, unset holder, so the car value set above does not outlive
		// this call.
		if (isCar) {
			HPLongResult carRet = new HPLongResult();
			routePlanApi.setParams(26,carRet);
		}
		
		
		long killTotal = System.currentTimeMillis() - start;
		{
			StringBuilder sb = new StringBuilder(128);
			sb.append("planRouteCap:end:");
			sb.append("total kill=").append(killTotal);
			sb.append(",bMultiCore=").append(isMultiCore);
			DebugUtil.log(getPerfTag(),sb.toString());
		}
		return rt;
	}

	/**
	 * Trucks planning offline with the normal plan type start an offline sub-plan on an engine
	 * thread while the main plan runs here, then merge the sub-plan's suggested restrictions into
	 * the route limit info. All other cases run a single planRouteJust with bCarOffRoute true.
	 * planRouteCap calls this only for trucks, so bCarRMode is false on that path.
	 */
	private static int planRouteCapMultiCore(int eCondition,
			int eOption, int in_eFlag) {
		HyRtEnv env = EnvHolder.getEnv();
		boolean bCarRMode = env.vehicles.carmode == 0;

		boolean bCarOffRoute = !isOnlineRoute();

		long startTime = System.currentTimeMillis();

		StringBuilder sb = new StringBuilder(128);
		sb.append("planRouteCapMultiCore start:");
		sb.append(",bCarRMode=").append(bCarRMode);
		sb.append(",eCondition=").append(eCondition);
		sb.append(",eOption=").append(eOption);
		sb.append(",flag=").append(in_eFlag);
		DebugUtil.log(getPerfTag(),sb.toString());

		long start = System.currentTimeMillis();
		setHyRouteMode(env, env.vehicles.carmode);

		int ret = 0;

		if (!bCarRMode && bCarOffRoute
				&& mRoutePlaneType == CldRoute.RoutePlaneType.ePlanNormal) {
			HPRPHandle handle = new HPRoutePlanAPI.HPRPHandle();
			HPRPMTOfflineItem[] items = new HPRPMTOfflineItem[1];
			items[0] = new HPRPMTOfflineItem();
			HPLongResult tmc = new HPLongResult();
			tmc.setData(1);
			// Limit parameters are set for the offline sub-plan before it starts; planRouteJust
			// then reapplies them for the main plan with bCarOffRoute false.
			setRpLimitParam(false);
			// Starts the sub-plan asynchronously; the handle ties the later wait, item reads and
			// clear to this run.
			int subPlanRet = routePlanApi.offlinePlanInThread(eCondition,
					2048, 0, handle);

			sb.setLength(0);
			sb.append("offlinePlanInThread");
			sb.append(" kill=").append(System.currentTimeMillis() - start);
			sb.append(",retSub=").append(subPlanRet);
			DebugUtil.log(getPerfTag(),sb.toString());

			long mainStart = System.currentTimeMillis();
			// The main plan runs on this thread while the sub-plan works in parallel.
			ret = planRouteJust(0, eCondition, eOption, bCarRMode, false, in_eFlag);

			sb.setLength(0);
			sb.append("planRouteJust");
			sb.append(" kill=").append(System.currentTimeMillis() - mainStart);
			sb.append(",retMain=").append(ret);
			DebugUtil.log(getPerfTag(),sb.toString());

			start = System.currentTimeMillis();
			// Suggestions are merged only when the main plan succeeded and createLmt, called with
			// a CalRParam built with 6, returned valid limit info.
			if (ret == 0) {
				CalRParam calParam = new CalRParam(eCondition, eOption, 6);
				RouteAttInfo limts = CldRouteLimit.getIns().createLmt(calParam);
				if (limts != null && limts.valid()) {  
					{
						DebugUtil.log(getPerfTag(),"waitMTOfflinePlan-0");
					}
					start = System.currentTimeMillis();
					int waitRet = routePlanApi.waitMTOfflinePlan(handle);
					{
						sb.setLength(0);
						sb.append("waitMTOfflinePlan-1:");
						sb.append("kill=").append(System.currentTimeMillis() - start);
						sb.append(",lNumRestrict=").append(items[0].lNumRestrict);						
						DebugUtil.log(getPerfTag(),sb.toString());
					}
					start = System.currentTimeMillis();
					// Item indexes are fetched in order; any item the engine fails to return is
					// skipped and does not stop the merge.
					if (waitRet == 0) {
						List<HPRoutePlanAPI.HPRPSuggestRestrictInfo> subRestictList = new ArrayList<HPRPSuggestRestrictInfo>();
						int count = items[0].lNumRestrict;
						HPLongResult itemRet = new HPLongResult();
						for (int i = 0; i < count; ++i) {
							HPRoutePlanAPI.HPRPSuggestRestrictInfo subInfo = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
							int ret_item = routePlanApi.getMTOfflineItem(
									handle, i, subInfo, itemRet);
							if (ret_item == 0) {
								subRestictList.add(subInfo);
							}
						}
						if (subRestictList.size() > 0) {
							limts.assistor().conbine(subRestictList);
						}
					}
					{
						sb.setLength(0);
						sb.append("getMTOfflineItem all items:");
						sb.append("kill=").append(System.currentTimeMillis() - start);
						DebugUtil.log(getPerfTag(),sb.toString());
					}
				} else {
					// Every branch waits on the handle, so the sub-plan thread has finished before
					// this method returns.
					routePlanApi.waitMTOfflinePlan(handle);
				}
			} else {
				routePlanApi.waitMTOfflinePlan(handle);
			}
			// The item buffer is cleared only when the sub-plan started successfully.
			if (subPlanRet == 0) {
				routePlanApi.clearMTOfflineItem(handle);
			}
			{
				DebugUtil.log(getPerfTag(),"clearMTOfflineItem step");
			}
		} else {
			ret = planRouteJust(0, eCondition, eOption, bCarRMode, true, in_eFlag);
		}

		{
			sb.setLength(0);
			sb.append("planRouteCapMultiCore end:");
			sb.append("kill=").append(System.currentTimeMillis() - startTime);
			sb.append(",retMain=").append(ret);
			DebugUtil.log(getPerfTag(),sb.toString());
		}
		return ret;
	}

	/**
	 * Runs one plan attempt for the current mode. Trucks first apply limit parameters for the
	 * given online or offline choice; under condition 16, a toll-avoiding try comes first and, if
	 * it fails, the plan is repeated with the original condition and option. A user cancel after
	 * the first try returns -1 at once. Cars always apply limit parameters with true, whatever
	 * bCarOffRoute says. The incoming ret is passed to planRouteFinal, where a non-zero value
	 * makes multi-route plans reload their parameters first.
	 */
	private static int planRouteJust(int ret, int eCondition,
			int eOption, boolean bCarRMode, boolean bCarOffRoute,
			int in_eFlag) {
		HPRPErrorInfo errInfo = new HPRPErrorInfo();
		if (!bCarRMode) {
			HPIntResult selConditionRet = new HPIntResult();
			HPIntResult eOptionRet = new HPIntResult();
			setRpLimitParam(bCarOffRoute);
			boolean bFirstSmart = isHighwayCondition(true, eCondition,
					eOption, selConditionRet, eOptionRet);
			if (bFirstSmart) { // 只有第一次需要处理
				// 第一次尝试是否可以非收费计算路
				ret = planRouteFinal(ret, selConditionRet.getData(),
						eOptionRet.getData(), in_eFlag, bCarOffRoute);				
				routePlanApi.getErrorInfo(errInfo);
				if (isUsrCancelPlan)
					return -1;
				if (ret != 0) { 
					isHighwayCondition(false, eCondition, eOption,
							selConditionRet, eOptionRet);
					ret = planRouteFinal(ret, selConditionRet.getData(),
							eOptionRet.getData(), in_eFlag, bCarOffRoute);					
				
				}
			} else {
				ret = planRouteFinal(ret, eCondition, eOption, in_eFlag,
						bCarOffRoute);
			}

		} else {
			setRpLimitParam(true);
			ret = planRouteFinal(ret, eCondition, eOption, in_eFlag,
					bCarOffRoute);
		}
		
		routePlanApi.getErrorInfo(errInfo);
		return ret;
	}
	/**
	 * Builds route limit data after a plan, but only for options that are not multi-route. Offline
	 * uses a CalRParam with 0 and only creates the limits. Online uses 6 and, when the result is
	 * valid and ret is 0, combines it; for enterprise trips it also selects route 1, requests
	 * company limits and syncs the multi-route cache. Always returns 0.
	 */
	private static int getRouteLimitInfos(int ret, int eCondition, int eOption,
			boolean bCarRMode, boolean bCarOffRoute, int in_eFlag) {
		boolean bMulRouteOption = isOptionContainedMulti(eOption);

		long start = System.currentTimeMillis();
		{
			DebugUtil.log(EnvHolder.getPerfTag(),"getRouteLimitInfos-start!");
		}
		if (!bMulRouteOption) {
			if (bCarOffRoute) {
				CalRParam calParam = new CalRParam(eCondition, eOption, 0);
				CldRouteLimit.getIns().createLmt(
						calParam);
			} else {
				CalRParam calParam = new CalRParam(eCondition, eOption, 6);
				RouteAttInfo limitRart = CldRouteLimit.getIns().createLmt(calParam);// 重型车
				
				if (limitRart != null && limitRart.valid() && ret == 0) {
					limitRart.assistor().conbine(0);
					//添加企业限行接口
					if(currRoutePlanParam.enterpriseParam!=null){
						EnterpriseRoutePlanParam enterpriseRoutePlanParam = currRoutePlanParam.enterpriseParam;
						CldRoute.selectMulRoute(1);
						requestWayBillLimit(enterpriseRoutePlanParam.corpid);
						mulRouteCachePlanSync();
					}
				}
			}
		}
		long killTotal = System.currentTimeMillis() - start;
		{
			StringBuilder sb = new StringBuilder(128);
			sb.append("getRouteLimitInfos:end:");
			sb.append("total kill=").append(killTotal);
			DebugUtil.log(EnvHolder.getPerfTag(),sb.toString());
		}
		return 0;
	}

	/**
	 * Plans in sequence: a car plan, or an offline truck plan with the normal plan type, runs
	 * first; then trucks plan online, either locally or through the way-bill server when an
	 * enterprise parameter is present. For trucks, the returned value is the truck result, and the
	 * earlier result only feeds the retry logic. A pending user cancel returns -1 before anything
	 * is configured.
	 */
	private static int planRouteSeq(int eCondition, int eOption,
			int in_eFlag) {
		long start = System.currentTimeMillis();
		HyRtEnv env = EnvHolder.getEnv();
		boolean bCarRMode = env.vehicles.carmode == 0;
		int ret = 0;
		{
			StringBuilder sb = new StringBuilder(512);
			sb.append("planRouteSeq:");
			sb.append("start");
			DebugUtil.log(EnvHolder.getPerfTag(),sb.toString());
			// The truck branch below reads currRoutePlanParam.enterpriseParam, so a truck plan
			// requires currRoutePlanParam to be set.
			if (currRoutePlanParam != null) {
				sb.append("param=").append(currRoutePlanParam.toString());
			} else {
				sb.append("param=").append("null");
			}
			DebugUtil.log(EnvHolder.getParamTag(),sb.toString());
		}
		if(isUsrCancelPlan)
			return -1;
		setHyRouteMode(env, env.vehicles.carmode);
		boolean bCarOffRoute = !isOnlineRoute();
		
		// An online truck skips this block, so ret is still 0 when the truck plan starts; an
		// offline truck with the normal plan type runs both blocks.
		if (bCarRMode || (bCarOffRoute && mRoutePlaneType == CldRoute.RoutePlaneType.ePlanNormal)) {
			ret = planRouteJust(ret, eCondition, eOption, bCarRMode, true, in_eFlag);
			if (ret == 0) {
				getRouteLimitInfos(ret, eCondition, eOption, bCarRMode, true,
						in_eFlag);
			}
		}
		int retCar = ret;
		{
			StringBuilder sb = new StringBuilder(128);
			sb.append("planRouteSeq:");
			sb.append("bCarRMode=").append(bCarRMode);
			sb.append(",bOffline=").append(bCarOffRoute);
			sb.append(",kill=").append(System.currentTimeMillis() - start);
			DebugUtil.log(EnvHolder.getPerfTag(),sb.toString());
		}
		int retTruck = 0;
		if (!bCarRMode) {
			if (currRoutePlanParam.enterpriseParam == null) {
				retTruck = planRouteJust(ret, eCondition, eOption, bCarRMode, false, in_eFlag);
			} else {
				retTruck = planWayBillRoute(ret, eCondition, eOption, bCarRMode, in_eFlag);
			}

			if (retTruck == 0) {
				getRouteLimitInfos(retTruck, eCondition, eOption, bCarRMode, false,
						in_eFlag);
			}
			ret = retTruck;
		}
		{
			StringBuilder sb = new StringBuilder(128);
			sb.append("planRouteSeq end:");
			sb.append("retVal=").append(ret);
			sb.append(",retCar=").append(retCar);
			sb.append(",retTruck=").append(retTruck);
			sb.append(",bCarRMode=").append(bCarRMode);
			long killTotal = System.currentTimeMillis() - start;
			sb.append(",total kill=").append(killTotal);
			DebugUtil.log(EnvHolder.getPerfTag(),sb.toString());
		} 
		return ret;
	}

	/**
	 * Times the engine plan call; the log string is built only when logging is enabled.
	 */
	private static int localPlan(int eCondition, int eOption,
			int in_rpMode) {
		long start = System.currentTimeMillis();
		int ret = routePlanApi.plan(eCondition, eOption);
		if (DebugUtil.isLogEnable()) {
			StringBuilder sb = new StringBuilder(128);
			sb.append("localPlan").append(in_rpMode).append(":");
			sb.append("ret=").append(ret);
			sb.append(",kill=").append(System.currentTimeMillis() - start);
			sb.append(",eCondition=").append(eCondition);
			sb.append(",eOption=").append(eOption);
			DebugUtil.log(EnvHolder.getPerfTag(),sb.toString());
		}
		return ret;
	}

	/**
	 * 本地规划，失败时换规则重新规划一次。
	 * 
	 * @param ret
	 * @param eCondition
	 * @param eOption
	 * @param in_rpMode
	 * @param bCarOffRoute
	 */
	private static int planRouteFinal(int ret,
			int eCondition, int eOption, int in_rpMode,
			boolean bCarOffRoute) {
		// A user cancel returns -1 before any rule is set.
		if (isUsrCancelPlan)
			return -1;
		int ret_com = 0;
		// Multi-route is read from bit 0x01 of the option; after a failed earlier attempt (ret
		// non-zero), the plan data is checked and the limit parameters are reapplied before
		// planning again.
		boolean bMulRouteOption = (eOption & 0x01) > 0;
		if (bMulRouteOption && ret != 0) {
			checkRpData(currRoutePlanParam);
			setRpLimitParam(bCarOffRoute);
		}
		HyRtEnv env = EnvHolder.getEnv();
		boolean bWtDisable = env.vehicles.avoidwt;
		// The first attempt uses rule 196609 when weight avoidance is off and 196608 when it is
		// on. A failed attempt retries once with 196613 or 196612 respectively, and that second
		// result is returned as is.
		int condtiionFlag =  !bWtDisable ? 196609 : 196608;
		CldHyRoute.setTruckCalcRouteRule(condtiionFlag);
		ret_com = localPlan(eCondition, eOption, in_rpMode);
		
		if(ret_com != 0){
			if (bMulRouteOption) {
				checkRpData(currRoutePlanParam);
				setRpLimitParam(bCarOffRoute);
			}
			condtiionFlag =  !bWtDisable ? 196613 : 196612;
			CldHyRoute.setTruckCalcRouteRule(condtiionFlag);
			ret_com = localPlan(eCondition, eOption, in_rpMode);
		}
		return ret_com;
	}

	/**
	 * Passes the rule straight to the engine; it stays in effect for later plans until replaced,
	 * as planRouteFinal and clearRpLimitParam do.
	 */
	public static void setTruckCalcRouteRule(int rule){
		routePlanApi.setTruckCalcRouteRule(rule);
	}
	

	/**
	 * Collects the road UIDs of route nIndex, compacts the non-null ones to the front and asks the
	 * engine for their shape points. For example, UIDs [a, null, b] give the array [a, b, null]
	 * with bufLen 2. Empty buffer slots are filled with new points first, and the buffer length
	 * goes in as the capacity. Returns the count the engine call leaves in the holder.
	 */
	public static int getShapePointsOfRoad(int nIndex, HPWPoint[] buf) {
		ArrayList<HPRoadUID> detailUIDList = (ArrayList<HPRoadUID>) CldRouteLimit.getIns()
				.getRouteDetaiUIDs(nIndex);
		HPRoadUID[] hpRoadUID = new HPRoadUID[detailUIDList.size()];

		int bufLen = 0;
		for (HPRoadUID roaduid : detailUIDList) {
			if (roaduid != null) {
				hpRoadUID[bufLen] = roaduid;
				bufLen++;
			}
		}

		for (int i = 0; i < buf.length; ++i) {
			if (buf[i] == null)
				buf[i] = new HPWPoint();
		}
		HPLongResult ret = new HPLongResult();
		ret.setData(buf.length);
		getShapePointsOfRoadUIDEx(hpRoadUID, bufLen, buf, ret);
		return ret.getData();
	}

	public static int getShapePointsOfRoadUIDEx(HPRoadUID[] roadUID,
			int nUIDSize, HPWPoint[] point, HPLongResult lPointNum) {
		return routePlanApi.getShapePointsOfRoadUIDEx(roadUID, nUIDSize, point,
				lPointNum);
	}

	/**
	 * 是否为多路径规划
	 */
	public static boolean isHyMultiRoute() {
		// Any network connection means multi-route. Offline, carmode 1 returns false, and other
		// modes return true only when avoid-limit is off.
		if (CldNaviUtil.isNetConnected()) {
			return true;
		}
		HyRtEnv env = EnvHolder.getEnv();
		if (env.vehicles.carmode == 1) {
			return false;
		}
		boolean avoidLimit = CldRouteLimit.getIns().isCarAvoidLimit();
		return !avoidLimit;
	}

	/**
	 * 运单路线请求
	 * 
	 * @param prevResult
	 * @param eCondition
	 * @param eOption
	 * @param bCarRMode
	 * @param in_rpMode
	 */
	private static int planWayBillRoute(int prevResult,
			int eCondition, int eOption, boolean bCarRMode, int in_rpMode) {
		// Builds online route parameters from currRoutePlanParam, gets a request URL from the
		// engine, sends it to the delivery server and imports the returned route package. The
		// result starts as the engine URL status, is replaced by the server error code when a
		// response arrives, and then by the import result; a missing response or missing route
		// data gives -1.
		int ret = 0;

		HPString resultStr = new HPString();
		HPOnLineRouteParams hpParam = new HPOnLineRouteParams();

		hpParam.setStart(currRoutePlanParam.start);
		hpParam.setDest(currRoutePlanParam.destination);
		// Option bits map to request flags: 0x20 sets downloadTMC, 8 sets isMulti, and useTMC
		// needs both 0x20 and 0x10. For example, 0x38 sets all three, while 0x20 alone sets only
		// downloadTMC.
		if ((currRoutePlanParam.planOption & 0x20) == 0x20) {
				hpParam.downloadTMC = true;
		}

		if ((currRoutePlanParam.planOption & 8) == 8) {
				hpParam.isMulti = true;
		}
		
		if ((currRoutePlanParam.planOption & 0x30) == 0x30) {
			hpParam.useTMC = true;
		}
		

		// Car icon info is filled only once the map view or GL exists; otherwise it keeps its
		// defaults.
		HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (CldMapApi.isMapViewCreated || CldBaseGlobalvas.getInstance().bInitGl) {
            mapView.getCarIconInfo(true, false, carIconInfo);
        }
        GPSInfo gpsInfo = CldLocator.getGpsInfo();
        // The car heading is sent only above speed 8; when slower or with no GPS info, -1 is sent.
        if(gpsInfo != null && gpsInfo.dSpeed > 8){
        	hpParam.direction = carIconInfo.iCarDir;
        }else {
        	hpParam.direction = -1;
		}

		// The plan mode is narrowed to a byte; the pass and avoid lists are copied into arrays
		// only when non-empty, with their sizes cast to short.
		hpParam.eRpCondition = ((byte) currRoutePlanParam.planMode);
		ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = currRoutePlanParam.passLst;
		ArrayList<HPRoutePlanAPI.HPRPPosition> noPassLst = currRoutePlanParam.avoidLst;
		if (passLst != null) {
			short passNum = (short) passLst.size();
			if (passNum > 0) {
				hpParam.numOfPass = passNum;
				HPRPPosition[] list = new HPRPPosition[passNum];
				for (int nIndex = 0; nIndex < passNum; nIndex++) {
					list[nIndex] = passLst.get(nIndex);
				}
				hpParam.setPass(list);
			}
		}
		if (noPassLst != null) {
			short nopassNum = (short) noPassLst.size();
			if (nopassNum > 0) {
				hpParam.numOfAvoid = nopassNum;
				HPRPPosition[] list = new HPRPPosition[nopassNum];
				for (int nIndex = 0; nIndex < nopassNum; nIndex++) {
					list[nIndex] = noPassLst.get(nIndex);
				}
				hpParam.setAvoid(list);
			}
		}

		// The truck setting is built for online routing (isLocalRoute false), and the start date
		// is applied under the same flag as in setRpLimitParam.
		HyRtEnv env = EnvHolder.getEnv();
		VehAssistor assistor = env.vehicles.assistor();
		boolean bWtDisable = env.vehicles.avoidwt;
		boolean bCalOnline = isOnlineRoute();
		boolean bCarRMode1 = env.vehicles.carmode == 0;
		HPTruckSetting truckSet = assistor.createHPSetting(false,
				bWtDisable, bCalOnline);
		hpParam.setTruckSetting(truckSet);
		if (bIsValidDateLimitted) {
			setStartDate(env.nStartCalendar, env.nCurStartMins);
		}
		
		ret = routePlanApi.getRouteURL(hpParam, resultStr);
		String newGetStr = resultStr.getData();
		// Shortens query keys in the URL and turns commas into '+'; replace works on the whole
		// string, so matching text inside values changes too.
		if (!TextUtils.isEmpty(newGetStr)) {
			newGetStr = newGetStr.replace("origin", "ds")
					.replace("destination", "de")
					.replace("direction", "dir")
					.replace("prefer", "p")
					.replace("avoid", "ad")
					.replace("evade", "fd")
					.replace(",", "+");
		}
		
		CldLog.i(CldRoute.TAG, "getRouteURL:" + newGetStr);
		CldLog.i(CldRoute.TAG, "getRouteURL ret:" + ret);
		
		if (currRoutePlanParam.enterpriseParam != null) {
			CldDeliCorpRoutePlanResult planResult = null;
			CldCorpRouteInfo curCorpRouteInfo = CldWayBillRoute
					.getPlannedEnterpriseRoute();
			// During navigation with a stored enterprise route, that route's route id and navi id
			// are sent; otherwise both are 0.
			if (CldGuide.isInNaviStatus() && curCorpRouteInfo != null) {
				planResult = CldKDeliveryAPI.getInstance()
						.requestCorpRoutePlan(1,
								currRoutePlanParam.enterpriseParam.corpid,
								currRoutePlanParam.enterpriseParam.taskid,
								curCorpRouteInfo.routeid,
								curCorpRouteInfo.naviid, 0, newGetStr);// 导航中请求服务器需要传入上次规划出的routeid和naviid
			} else {
				planResult = CldKDeliveryAPI.getInstance().requestCorpRoutePlan(
						1, currRoutePlanParam.enterpriseParam.corpid,
						currRoutePlanParam.enterpriseParam.taskid, 0, 0, 0,
						newGetStr);
			}
			// When the local URL step failed, the server error code becomes the result and nothing
			// is imported.
			if (planResult != null) {
				if (ret != 0) {
					ret = planResult.errCode;
					CldLog.i(CldRoute.TAG, "onGetCorpRoutePlan ret:" + ret);
				} else {
					ret = planResult.errCode;
					CldLog.i(CldRoute.TAG, "onGetCorpRoutePlan ret:" + ret);
					// Import depends only on data length, not on the server code: more than 64
					// bytes triggers it, and the import result replaces the server code.
					if (planResult.rpData != null && planResult.rpData.length > 64) {
						ret = routePlanApi.importRoutePackage(hpParam,
								planResult.rpData, planResult.rpData.length);
						CldLog.i(CldRoute.TAG,"cal importRoutePackage ret:" + ret);
						CldLog.i(CldRoute.TAG,"cal result.routeInfo:" + planResult.routeInfo);
						// On success, the previous way-bill state is freed, the route is marked
						// active only when isRoute is 1 and route info exists, and the corp id is
						// stored.
						if (ret == 0) {
							CldWayBillRoute.free();
							CldWayBillRoute.isEnterpriseRouteActive = (planResult.isRoute == 1)
										&& (planResult.routeInfo != null)? true : false;
							if (planResult.routeInfo != null) {
								CldWayBillRoute
										.setPlannedEnterpriseRoute(planResult.routeInfo);
							}
							CldWayBillRoute.enterpriseId = currRoutePlanParam.enterpriseParam.corpid;
							// 文件已存在时写入路径数据
							File rpFile = new File(
									CldNvBaseEnv.getAppPath()+"/enterPrise.ums");
							// The package is written to enterPrise.ums only if that file already
							// exists, overwriting its content; write errors are printed and then
							// ignored.
							if (rpFile.exists()) {
								try {
									FileOutputStream fout = new FileOutputStream(
											rpFile);
									fout.write(planResult.rpData, 0,
											planResult.rpData.length);
									fout.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Engine error details are copied into the plan parameter only when it
							// carries an error holder.
							if (currRoutePlanParam.errInfo != null) {
								routePlanApi
										.getErrorInfo(currRoutePlanParam.errInfo);
								CldLog.i(CldRoute.TAG,
										"cal errInfo.getRpRet:"
												+ currRoutePlanParam.errInfo.lRpRet);
							}
						}
					} else {
						if (planResult.rpData == null
								|| planResult.rpData.length > 64) {
							CldLog.i(CldRoute.TAG,
									"requestCorpRoutePlan :result.rpData is empty!");
						} 
						// Without usable package data, the result is -1.
						ret = -1;
					}
				}
			}else {
				// No server response also gives -1.
				ret = -1;
			}
		}
		
		return ret;
	}

	/**
	 * Requests company restrictions for the roads ahead and installs them asynchronously. The
	 * remaining distance from guidance selects the road UIDs, which are joined with '|'; three
	 * UIDs give 'u1|u2|u3'. Truck dimensions come from the last successful plan when it has a
	 * truck setting.
	 */
	public static void requestWayBillLimit(String corpid) {
		HPLongResult ret = new HPLongResult();
		CldGuide.getRemainDistanceAndTime(-1, ret, new HPLongResult());
		ArrayList<HPRoadUID> arrUid = CldRoute.getRoadUids(40, ret.getData());
		StringBuilder uidBuilder = new StringBuilder();
		for (int i = 0; i < arrUid.size(); i++) {
			HPRoadUID uid = arrUid.get(i);
			uidBuilder.append(uid.UID);
			if (i != arrUid.size() - 1) {
				uidBuilder.append("|");
			}
		}
		CldDeliCorpLimitRouteParm limitParam = new CldDeliCorpLimitRouteParm();
		limitParam.curTaskCorpId = corpid;// 规划公司的ID
		limitParam.req = 0;
		limitParam.uid =uidBuilder.toString();// 道路uid
		CldLog.i("CLDLOG", "onGetCorpLimitResult curTaskCorpId:"+limitParam.curTaskCorpId);
		CldLog.i("CLDLOG", "onGetCorpLimitResult uid:"+limitParam.uid);
		RoutePlanParam plantParam = CldRoutePlanner.lastRouteSucessPlanParam;
		if (plantParam != null && plantParam.truckSetting != null) {
			HPOSALDefine.HPTruckSetting hpParam = plantParam.truckSetting;
			limitParam.tht = hpParam.iHeight;
			limitParam.tad = hpParam.iAxleLoad;
			limitParam.twh = hpParam.iWidth;
			limitParam.twt = hpParam.iWeight;
			limitParam.tvt = hpParam.ulVehicleType;
		}
		// The callback runs when the server replies; results are applied only for error code 0.
		CldKDeliveryAPI.getInstance().getRouteCorpLimitData(limitParam, new CldKDeliveryAPI.ICldDeliGetCorpLimitListener() {
			
			@Override
			public void onGetReqKey(String arg0) {
			}
			
			@Override
			public void onGetCorpLimitResult(int errCode, List<CldDeliCorpLimit> limitList, int total,
					List<CldDeliCorpWarning> warningList, int isRoute1) {
				CldLog.i("CLDLOG","onGetCorpLimitResult errCode:" + errCode);
				CldLog.i("CLDLOG","onGetCorpLimitResult limitList:" + limitList);
				CldLog.i("CLDLOG","onGetCorpLimitResult warningList:" + warningList);
				if (errCode == 0) {	//添加限制数据
					RouteAttInfo limitRart = CldRouteLimit.getIns().getRouteAtt();
					// At most 1024 restrictions are passed to the engine and any beyond that are
					// dropped; companyLimit is rebuilt from the same entries.
					HPCustomRestrict[] liArrayList = new HPCustomRestrict[1024];
					int liIndex = 0;
					// Limits are built only when both the list and the route limit info exist;
					// otherwise liIndex stays 0 and the engine call is skipped.
					if (limitList  != null && limitRart != null) {
						if(limitRart.companyLimit != null){
							limitRart.companyLimit.clear();
							}
						for (CldDeliCorpLimit corpLimit : limitList) {
							if (liIndex >= liArrayList.length) {
								break;
							}
							HPCustomRestrict resrct = new HPCustomRestrict();
							resrct.CellID = corpLimit.cellid;
							resrct.UID = corpLimit.uid;
							resrct.Distance= 0;
							// Lengths are the character counts of the name and voice strings, and
							// the limit values are truncated to int.
							resrct.LenOfRoadName = corpLimit.roadName.length();
							resrct.LenOfVoiceText = corpLimit.voiceContent.length();
							resrct.LimitHeight = (int) corpLimit.limitHeight;
							resrct.LimitLong = (int) corpLimit.limitLong;
							resrct.LimitWidth = (int) corpLimit.limitWidth;
							resrct.LimitWeight = (int) corpLimit.limitWeight;
							resrct.LimitType = corpLimit.limitType;
							resrct.ProhibitType = corpLimit.prohibitType;
							resrct.pwszRoadName = corpLimit.roadName;
							resrct.pwszVoiceText = corpLimit.voiceContent;
							resrct.X = corpLimit.x;
							resrct.Y = corpLimit.y;
							liArrayList[liIndex] = resrct;
							if (limitRart.companyLimit != null) {
								limitRart.companyLimit.add(resrct);
							}
							liIndex ++;
						}
					}
					//添加警告数据
					if (warningList != null && limitRart != null && limitRart.companyWarning != null) {
						limitRart.companyWarning.clear();
						
						for (CldDeliCorpWarning deliCorpWarning : warningList) {
							if(deliCorpWarning == null){
								continue;
							}
							CldEnterpriseWarning enterpriseWarning = new CldEnterpriseWarning();
							enterpriseWarning.cellid = deliCorpWarning.cellid;
							enterpriseWarning.corpid = deliCorpWarning.corpid;
							enterpriseWarning.roadName = deliCorpWarning.roadName;
							enterpriseWarning.uid = deliCorpWarning.uid ;
							enterpriseWarning.voiceContent = deliCorpWarning.voiceContent;
							enterpriseWarning.x = deliCorpWarning.x;
							enterpriseWarning.y = deliCorpWarning.y;
							HPWPoint hpwPoint = new HPWPoint();
							hpwPoint.x = enterpriseWarning.x;
							hpwPoint.y = enterpriseWarning.y;
							HPLongResult disResult = new HPLongResult();
							CldRoute.getDistanceToStart(hpwPoint, disResult);
							enterpriseWarning.distance = disResult.getData();
							limitRart.companyWarning.add(enterpriseWarning);
						}
					}
					// Only a non-empty batch goes to the restriction engine, with liIndex as the
					// count of filled slots.
					if(liIndex > 0){
					CldNvBaseEnv.getHpSysEnv().getRestrictAPI().addCustomRestrict(liArrayList, liIndex);
					}
					CldLog.i("CLDLOG","addCustomRestrict limitCount:" + liIndex);
				} 
			}
		});	
		
	}
	
	/**
	 * 设置出行时间条件
	 * 
	 * @param valid
	 */
	public static void setDateLimitted(boolean valid) {
		// Enabling applies the cached start date at once; disabling writes -1 to slot 23 and a
		// blank today info, as clearRpLimitParam also does.
		bIsValidDateLimitted = valid;
		HyRtEnv env = EnvHolder.getEnv();
		if (bIsValidDateLimitted) {
			setStartDate(env.nStartCalendar, env.nCurStartMins);
		} else {
			HPLongResult ret = new HPLongResult();
			ret.setData(-1);
			routePlanApi.setParams(23, ret);
			HPRPTodayInfo hpTodayInfo = new HPRPTodayInfo();
			routePlanApi.setTodayInfo(hpTodayInfo);
		}
	}

	/**
	 * Gives the static methods above access to HyObject's shared environment and restriction API,
	 * plus the fixed log tags.
	 */
	private static class EnvHolder extends HyObject {
		private static HyRtEnv getEnv() {
			return mHyEnv;
		}

		private static boolean isMultiCore() {
			// Reads the setting from the environment, so an environment must exist when
			// planRouteCap runs.
			return getEnv().settings.bMultiCoreForCal;
		}

		private static HPRestrictAPI getRstApi() {
			return rstApi;
		}

		private static String getParamTag() {
			return "hy268_param";
		}

		private static String getPerfTag() {
			return "hy268_performance";
		}
	}
}
