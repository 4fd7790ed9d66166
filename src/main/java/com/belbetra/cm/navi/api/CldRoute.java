/*
 * Static helpers that drive the route-planning engine taken from the system environment. They set
 * the start, pass, avoid and destination points, pick online or offline planning, run the plan or
 * an off-route replan, and report results through listener callbacks. init must run before the
 * others; most other methods return defaults or do nothing while no engine is cached. Full
 * planning and most avoid-road operations start a new thread and rebuild engine state in a fixed
 * order before calling plan. Off-route replanning is serialized on its own lock and waits longer
 * after each failure. Avoid-road operations read the engine's avoided-road UID list first and
 * write a saved list back when setting or replanning fails.
 */
package com.belbetra.cm.navi.api;

import android.content.Context;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

// 该类是进行路线计算、重算、添加与删除途经点、避开、保存路线，以及获取路线计算条件、起点、途经、目的地信息的类。
public class CldRoute {
	/**
	 * Environment stored by init; getCurNaviPos and the off-route replan read the map view and
	 * location API from it.
	 */
	private static HPSysEnv sysEnv = null;
	/**
	 * Engine cached by init; nearly every method checks it for null and skips the engine call when
	 * it is absent.
	 */
	private static HPRoutePlanAPI routePlanApi = null;
	
	/**
	 * Monitor held by the off-route replan runnable for its whole run; the back-off fields below
	 * are read and written under it.
	 */
	private static Object syncLock = new Object();
	
	/**
	 * Number of consecutive failed off-route replans; each failure adds 5 seconds to the wait
	 * before the next attempt, and a success resets it to 0.
	 */
	private static int autoReplanCount;
	/**
	 * Time in milliseconds taken just before the last off-route replan attempt, whether it failed
	 * or succeeded.
	 */
	private static long lastAutoReplanTime;
	
	/**
	 * Set true by a planRoute worker for the span from its start callback to just before its
	 * result callback.
	 */
	private static boolean isPlanningRoute;
	/**
	 * Reads the flag while holding routePlanApi's monitor, the same object each planRoute worker
	 * locks for its whole run.
	 */
	public static boolean isPlanningRoute() {
		synchronized (routePlanApi) {
			return isPlanningRoute;
		}
	}
	
	/**
	 * @param isPlanningRoute
	 *            true 算路状态； false 非算路状态
	 */
	private static void setPlanningRoute(boolean isPlanningRoute) {
		// Both planRoute workers call this while holding routePlanApi's monitor; cancleRoutePlan
		// and containFerry write the field directly.
		CldRoute.isPlanningRoute = isPlanningRoute;
	}
	
	
	/**
	 * True only while the engine replan call of an off-route replan is running.
	 */
	private static boolean isYawingReplanningRoute;
	/**
	 * Reads under syncLock, which the replan runnable holds from its back-off check until its
	 * callbacks return.
	 */
	public static boolean isYawingReplanningRoute(){
		synchronized (syncLock) {
			return isYawingReplanningRoute;
		}
	}

	/**
	 * Called only from inside the replan runnable while syncLock is held.
	 */
	private static void setYawingReplanningRoute(boolean isYawingReplanningRoute) {
		CldRoute.isYawingReplanningRoute = isYawingReplanningRoute;
	}
	
	// 路线计算、重算监听接口
	public interface IRoutePlanListener {
		/**
		 * 开始路线计算接口
		 */
		public void onRoutePlanStart();

		/**
		 * 路线计算/重算失败的接口
		 * 
		 * @param errCode
		 *            失败原因
		 */
		public void onRoutePlanFail(int errCode);

		/**
		 * 路线计算/重算成功的接口
		 */
		public void onRoutePlanSucess();
	}
	// 路线偏航重算监听接口
	public interface IYawingRePlanListener {
		/**
		 * 开始路线偏航重算接口
		 */
		public void onYaWingRePlanRouteStart();

		/**
		 * 路线偏航重算失败的接口
		 * 
		 * @param errCode
		 *            失败原因
		 */
		public void onYaWingRePlanRouteFailed(int errCode);

		/**
		 * 路线偏航重算成功的接口
		 */
		public void onYaWingRePlanRouteSuccess();
	}

	
	// 避开道路添加监听接口
	public interface IAvoidRoadListner {
		/**
		 * 避开道路失败接口
		 * 
		 * @param errCode
		 *            失败原因
		 */
		public void onAvoidFail(int errCode);

		/**
		 * 避开道路成功接口
		 */
		public void onAvoidSucess();
	}
	// 撤销避开道路监听接口
	public interface ICancleAvoidRoadListner {
		/**
		 * 撤销避开道路失败接口
		 * 
		 * @param errCode
		 *            失败原因
		 */
		public void onCancleAvoidFail(int errCode);

		/**
		 * 撤销避开道路成功接口
		 */
		public void onCancleAvoidSucess();
	}

	// 算路模式
	public static class RoutePlanMode {
		/**
		 * Each value is a distinct single bit; planRoute passes the chosen value straight to the
		 * engine's plan call.
		 */
		public static final int MOD_RECOMMEND = 0x01; // 推荐
		public static final int MOD_MIN_TIME = 0x02; // 时间最短
		public static final int MOD_MIN_DIST = 0x08; // 距离最短
		public static final int MOD_LESS_HIGHWAY = 0x10; // 避开高速
		public static final int MOD_WALK = 0x20; // 步行
	}
	// 网络模式
	public static class RoutePlanNetMode {
		/**
		 * OFFLINE and ONLINE are passed to the engine as is; planRoute turns the two priority
		 * modes into one of them before planning.
		 */
		public static final int NET_MODE_OFFLINE = 0; // 离线
		public static final int NET_MODE_ONLINE = 1; // 在线
		public static final int NET_MODE_OFFLINEPRIORITY = 2; // 离线优先
		public static final int NET_MODE_ONLINEPRIORITY = 3; // 在线优先(若无网络，则以离线方式算路)
	}

	/**
	 * When true, planRoute writes its inputs and results to logcat and to the route log file.
	 */
	private static boolean isPrintLog = true;
	/**
	 * Path built once when the class loads, from the application log directory.
	 */
	private static final String routeCalLog = NaviAppCtx.getAppLogFilePath() + "/routeCal.log";
	
	private static Context context;
	/**
	 * Replaces the cached environment and resets all replan and planning state, so it should run
	 * before any planning starts.
	 */
	public static void init(HPSysEnv sysEnv) {
		CldRoute.sysEnv = sysEnv;
		// A null environment keeps whatever engine was cached before.
		if (sysEnv != null) {
			routePlanApi = sysEnv.getRoutePlanAPI();
		}
		autoReplanCount = 0;
		lastAutoReplanTime = 0L;
		isPlanningRoute = false;
		isYawingReplanningRoute = false;
	}

	public static void unInit() {
	}

	/**
	 * 取消路线计算
	 * 
	 * @return 引擎返回值，未初始化时为0
	 */
	public static int cancleRoutePlan() {
		// The planning flag is cleared before the engine is asked to cancel.
		int ret = 0;
		if (routePlanApi != null) {
			isPlanningRoute = false;
			ret = routePlanApi.cancelRouteCalc();
		}
		return ret;
	}

	/**
	 * 判断当前算路条件下的路线是否包含轮渡
	 * 
	 * @return 是否包含轮渡
	 */
	public static boolean containFerry() {
		boolean contain = false;
		// Checks the engine's currently selected condition, not a mode passed in by the caller.
		if (routePlanApi != null) {
			isPlanningRoute = false;
			contain = routePlanApi.containFerry(getPlanCondition());
		}
		return contain;
	}

	/**
	 * 判断当前是否有路线
	 * 
	 * @return 是否有路线
	 */
	public static boolean isPlannedRoute() {
		boolean planned = false;
		if (routePlanApi != null) {
			// A route counts as planned only when both the selected condition and the route count
			// are above zero.
			int iSelConNum = routePlanApi.getCurSelectedCondition();
			int iRouteNum = routePlanApi.getNumOfRoutes();
			if (iSelConNum > 0 && iRouteNum > 0) {
				planned = true;
			}
		}
		return planned;
	}

	/**
	 * 获取路线条数
	 * 
	 * @return 路线条数
	 */
	public static int getNumOfRoutes() {
		return routePlanApi != null ? routePlanApi.getNumOfRoutes() : 0;
	}

	/**
	 * 判断传入的算路点经纬度是否有效
	 * 
	 * @param position
	 *            算路点
	 * @return 传入的算路点经纬度是否有效
	 */
	public static boolean checkRPPoint(HPRoutePlanAPI.HPRPPosition position) {
		// Both coordinates must be strictly positive; a point with x = 0 or a negative y is
		// rejected, as is a null position.
		return (position != null && position.getPoint().getX() > 0 && position.getPoint().getY() > 0);
	}
	
	public static boolean isOffLineMapRPPoint(HPRoutePlanAPI.HPRPPosition rpPoint) {
		// True only when the district file exists and an offline map covers the point; either
		// check failing gives false.
		boolean isOff = true;
		if (! NaviAppCtx.isDistrictFileExist() ) {
			isOff = false;
		} else {
			if ( !NaviAppCtx.isOfflineMapExist(rpPoint.getPoint(), null)) {
				isOff = false;
			}
		}
		
		return isOff;
	}

	/**
	 * 获取当前位置坐标
	 * 
	 * @return 当前位置坐标
	 */
	public static HPRPPosition getCurNaviPos() {
		// Without an environment this returns a new position with no point or name set.
		HPRPPosition started = new HPRPPosition();
		if (sysEnv != null) {
			HPMapView mMapView = sysEnv.getMapView();
			HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
			// The current position is taken as the centre of the map view, so it follows whatever
			// the view is centred on.
			mMapView.getCenter(0, sPoint);
			started.setPoint(sPoint);
			started.setName("我的位置");
		}
		return started;
	}
	
	/**
	 * Decides whether every point of the request lies on offline map data, which planRoute uses to
	 * choose or fall back to offline planning.
	 */
	private static boolean isCanOffLineCalc(RoutePlanParam routePlanParam) {
		HPRPPosition start = routePlanParam.getStart();
		HPRPPosition destination = routePlanParam.getDestination();
		ArrayList<HPRPPosition> passLst = routePlanParam.getPassLst();
		ArrayList<HPRPPosition> avoidLst = routePlanParam.getAvoidLst();
		// Null or empty pass and avoid lists leave these true, so only the start and destination
		// decide.
		boolean allPassRPIsOffLineMapRPPoint = true;
		boolean allAvoidRPIsOffLineMapRPPoint = true;
		if (passLst != null) {
			for (int i = 0; i < passLst.size(); i++) {
				if (!isOffLineMapRPPoint(passLst.get(i))) {
					allPassRPIsOffLineMapRPPoint = false;
					break;
				}
			}
		}
		if (avoidLst != null) {
			for (int i = 0; i < avoidLst.size(); i++) {
				if (!isOffLineMapRPPoint(avoidLst.get(i))) {
					allAvoidRPIsOffLineMapRPPoint = false;
					break;
				}
			}
		}
		
		// Start, destination, every pass point and every avoid point must all pass
		// isOffLineMapRPPoint.
		if (CldRoute.isOffLineMapRPPoint(start)
				&& CldRoute.isOffLineMapRPPoint(destination)
				&& allPassRPIsOffLineMapRPPoint 
				&& allAvoidRPIsOffLineMapRPPoint) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 路线计算
	 * 
	 * @param routePlanParam
	 *            算路参数（起点、目的地、途经点、避开点、路线计算条件、网络模式、是否恢复上次路线）
	 * @param routPlanListener
	 *            路线计算回调
	 * 
	 * @return 0-已开始算路，-1-算路开始点、目的地参数不正确或无法离线算路
	 */
	public static int planRoute(final RoutePlanParam routePlanParam,
			final IRoutePlanListener routPlanListener) {
		// Stays -1 unless the worker thread is started; the plan result itself only reaches the
		// listener.
		int ret = -1;
		final HPRPPosition start = routePlanParam.getStart();
		final HPRPPosition destination = routePlanParam.getDestination();
		final ArrayList<HPRPPosition> passLst = routePlanParam.getPassLst();
		final ArrayList<HPRPPosition> avoidLst = routePlanParam.getAvoidLst();
		final int planMode = routePlanParam.getPlanMode();
		final int planNetMode = routePlanParam.getPlanNetMode();
		final boolean isRecoverLastRoute = routePlanParam.isRecoverLastRoute();

		// Invalid start or destination, or no engine, goes to the else branch and reports -1 on
		// the caller's thread.
		if (checkRPPoint(start) && checkRPPoint(destination) && routePlanApi != null) {
			// An offline-only request whose points are not all on offline maps fails at once with
			// -1 and starts no thread.
			if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE && !isCanOffLineCalc(routePlanParam)) {
				if (routPlanListener != null) {
					routPlanListener.onRoutePlanFail(-1);
				}
			} else {
				// All engine work runs on this new thread, so every listener callback except the
				// early -1 failures arrives off the caller's thread.
				new Thread(new Runnable() {
					public void run() {
						// Holding the engine object's monitor keeps two planRoute workers from
						// interleaving their point setup and plan calls.
						synchronized (routePlanApi) {
							setPlanningRoute(true);
							if (routPlanListener != null) {
								routPlanListener.onRoutePlanStart();
							}
							
							// 备份当前途经点和避开点，恢复上次路线失败时还原
							ArrayList<HPRoutePlanAPI.HPRPPosition> passBackLst = new ArrayList<HPRPPosition>();
							ArrayList<HPRoutePlanAPI.HPRPPosition> avoidBackLst = new ArrayList<HPRPPosition>();
							// Pass and avoid points are read back from the engine before they are
							// cleared, so they can be put back if recovering the last route fails.
							for (int i = 0; i < getNumOfPass(); i++) {
								passBackLst.add(getPass(i));
							}
							for (int i = 0; i < getNumOfAvoid(); i++) {
								avoidBackLst.add(getAvoid(i));
							}
							// Old pass and avoid points are removed first so the new lists replace
							// them rather than add to them.
							clearPass();
							clearAvoid();
							// When the last route is to be recovered the existing route is kept,
							// and plan is later told to recover it.
							if (isPlannedRoute()) {
								if (!isRecoverLastRoute) {
									clearRoute();
								}
							}
							// Start is set before pass points and destination after them; invalid
							// pass or avoid points are skipped silently.
							setStart(start);
							if (isPrintLog) {
								CldLog.logToFile(routeCalLog, "destination Name = " + destination.getName());
								CldLog.i("RP", "start : start.x = " + start.getPoint().getX());
								CldLog.i("RP", "start : start.Y = " + start.getPoint().getY());
								CldLog.i("RP", "destination : destination.X = " + destination.getPoint().getX());
								CldLog.i("RP", "destination : destination.Y = " + destination.getPoint().getY());
								CldLog.i("RP", "planMode = " + planMode);
								
								CldLog.logToFile(routeCalLog, "start : start.x = " + start.getPoint().getX());
								CldLog.logToFile(routeCalLog, "start : start.Y = " + start.getPoint().getY());
								CldLog.logToFile(routeCalLog, "destination : destination.X = " + destination.getPoint().getX());
								CldLog.logToFile(routeCalLog, "destination : destination.Y = " + destination.getPoint().getY());
								CldLog.logToFile(routeCalLog, "planMode = " + planMode);
							}
							if (passLst != null) {
								for (int i = 0; i < passLst.size(); i++) {
									HPRPPosition tempPassPoint = passLst.get(i);
									if (checkRPPoint(tempPassPoint)) {
										addPass(tempPassPoint);
									}
								}
							}
							
							if (avoidLst != null) {
								for (int i = 0; i < avoidLst.size(); i++) {
									HPRPPosition tempAvoidPoint = avoidLst.get(i);
									if (checkRPPoint(tempAvoidPoint)) {
										addAvoid(tempAvoidPoint);
									}
								}
							}
							// Road UIDs avoided by earlier avoid-road calls are dropped for every
							// new plan.
							setDestination(destination);
							clearAvoidRoadUIDs();
							// Priority modes are resolved here: OFFLINEPRIORITY with all points on
							// offline maps becomes OFFLINE, otherwise ONLINE; ONLINEPRIORITY
							// becomes ONLINE when the phone has a network connection, otherwise
							// OFFLINE.
							switch (planNetMode) {
							case RoutePlanNetMode.NET_MODE_OFFLINE:
								setRoutePlanNetMode(planNetMode);
								break;
							case RoutePlanNetMode.NET_MODE_ONLINE:
								setRoutePlanNetMode(planNetMode);
								break;
							case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
								if (isCanOffLineCalc(routePlanParam)) {
									setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
								} else {
									setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
								}
								break;
							case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
								if (CldPhoneNet.isNetConnected()) {
									setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
								} else {
									setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
								}
								break;
							default:
								break;
							}
							
							// The second argument is 1 when the last route should be recovered and
							// 0 otherwise.
							int result = routePlanApi.plan(planMode, isRecoverLastRoute ? 1 : 0);
							if (isPrintLog) CldLog.i("RP", "planRoute : result1 = " + result);
							// 失败时切换网络模式再算一次（结果为4、5时不切换）
							if (result != 0
									&& result != 4
									&& result != 5) {
								// One retry in the other mode. Example: mode 2 resolved to OFFLINE
								// and plan returned 3, so the engine switches to ONLINE and plans
								// again; a result of 4 or 5, or mode 0 or 1, gets no retry.
								boolean isNetChangeReCal = false;
								switch (planNetMode) {
								case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
									if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_OFFLINE) {
										setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
										result = routePlanApi.plan(planMode, isRecoverLastRoute ? 1 : 0);
										isNetChangeReCal = true;
									}
									break;
								case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
									if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE) {
										if (isCanOffLineCalc(routePlanParam)) {
											setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
											result = routePlanApi.plan(planMode, isRecoverLastRoute ? 1 : 0);
											isNetChangeReCal = true;
										}
									}
									break;
								default:
									break;
								}
								if (isNetChangeReCal) {
									if (isPrintLog) CldLog.i("RP", "planRoute : result2 = " + result);
								}
							}
							
							// Only in recovery mode are the saved pass and avoid points restored
							// after a failure; otherwise the new points stay in the engine.
							if (result != 0) {
								if (isRecoverLastRoute) {
									clearPass();
									for (int i = 0; i < passBackLst.size(); i++) {
										HPRPPosition tempBackPassPoint = passBackLst.get(i);
										if (checkRPPoint(tempBackPassPoint)) {
											addPass(tempBackPassPoint);
										}
									}
									clearAvoid();
									for (int i = 0; i < avoidBackLst.size(); i++) {
										HPRPPosition tempBackAvoidPoint = avoidBackLst.get(i);
										if (checkRPPoint(tempBackAvoidPoint)) {
											addAvoid(tempBackAvoidPoint);
										}
									}
								}
							}
							
							// The flag is cleared before the callback, so a listener sees
							// isPlanningRoute false.
							setPlanningRoute(false);
							if (routPlanListener != null) {
								if (result == 0) {
									routPlanListener.onRoutePlanSucess();
								} else {
									// The engine's last error details are fetched only for the
									// failure callback and logged to the route log file.
									HPRPErrorInfo hpErr = new HPRPErrorInfo();
									routePlanApi.getErrorInfo(hpErr);

									CldLog.logToFile(routeCalLog, "planRoute: hpErr getAvoidedIndex: "
											+ hpErr.getAvoidedIndex()
											+ ";   hpErr getPAIndex: "
											+ hpErr.getPAIndex()
											+ ";   hpErr getPassedIndex: "
											+ hpErr.getPassedIndex()
											+ ";   hpErr getPosType: "
											+ hpErr.getPosType()
											+ ";   hpErr getProvince: "
											+ hpErr.getProvince()
											+ ";   hpErr getRet: "
											+ hpErr.getRet()
											+ ";   hpErr getRpRet: "
											+ hpErr.getRpRet());

									// The route-plan code is reported when nonzero; otherwise the
									// general return code is used.
									routPlanListener.onRoutePlanFail(hpErr
											.getRpRet() != 0 ? hpErr.getRpRet()
											: hpErr.getRet());

								}
							}
						}
					}
				}).start();

				// 0 only means the worker was started, not that planning succeeded.
				ret = 0;
				
			}
		} else {
			// Reached for a bad start or destination or a missing engine; the callback runs
			// synchronously before -1 is returned.
			if (routPlanListener != null) {
				routPlanListener.onRoutePlanFail(-1);
			}
		}
		return ret;
	}
	
	
	/**
	 * 路线计算
	 * 
	 * @param start
	 *            起点
	 * @param destination
	 *            目的地
	 * @param passLst
	 *            途经点（如果没有，则传null）
	 * @param avoidLst
	 *            避开点（如果没有，则传null）
	 * @param planMode
	 *            路线计算条件
	 * @param netMode
	 *            网络模式
	 * @param routPlanListener
	 *            路线计算回调
	 * 
	 * @return 0-已开始算路，-1-算路开始点、目的地参数不正确
	 */
	public static int planRoute(final HPRPPosition start,
			final HPRPPosition destination,
			final ArrayList<HPRPPosition> passLst,
			final ArrayList<HPRPPosition> avoidLst, final int planMode,
			final int netMode, final IRoutePlanListener routPlanListener) {
		// Unlike the RoutePlanParam variant, this one never recovers the last route, never checks
		// offline coverage and has no offline-only early failure.
		int ret = -1;
		if (checkRPPoint(start) && checkRPPoint(destination)
				&& routePlanApi != null) {
			new Thread(new Runnable() {
				public void run() {
					synchronized (routePlanApi) {
						setPlanningRoute(true);
						if (routPlanListener != null) {
							routPlanListener.onRoutePlanStart();
						}
						clearPass();
						clearAvoid();
						if (isPlannedRoute()) {
							clearRoute();
						}
						setStart(start);
						if (passLst != null) {
							for (int i = 0; i < passLst.size(); i++) {
								HPRPPosition tempPassPoint = passLst.get(i);
								if (checkRPPoint(tempPassPoint)) {
									addPass(tempPassPoint);
								}
							}
						}
						if (avoidLst != null) {
							for (int i = 0; i < avoidLst.size(); i++) {
								HPRPPosition tempAvoidPoint = avoidLst.get(i);
								if (checkRPPoint(tempAvoidPoint)) {
									addAvoid(tempAvoidPoint);
								}
							}
						}
						setDestination(destination);
						clearAvoidRoadUIDs();
						// Priority modes map directly, OFFLINEPRIORITY to OFFLINE and
						// ONLINEPRIORITY to ONLINE, with no coverage or connection check.
						switch (netMode) {
						case RoutePlanNetMode.NET_MODE_OFFLINE:
							setRoutePlanNetMode(netMode);
							break;
						case RoutePlanNetMode.NET_MODE_ONLINE:
							setRoutePlanNetMode(netMode);
							break;
						case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
							setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
							break;
						case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
							setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
							break;
						default:
							break;
						}

						// The recovery flag is always 0 here.
						int result = routePlanApi.plan(planMode, 0);
						if (result != 0
								&& result != 4
								&& result != 5) {
							// A failure other than 4 or 5 in a priority mode switches to the
							// opposite mode and plans once more; the retry result replaces the
							// first.
							switch (netMode) {
							case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
								setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
								result = routePlanApi.plan(planMode, 0);
								break;
							case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
								setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
								result = routePlanApi.plan(planMode, 0);
								break;
							default:
								break;
							}
						}
						setPlanningRoute(false);
						if (routPlanListener != null) {
							if (result == 0) {
								routPlanListener.onRoutePlanSucess();
							} else {
								// The raw plan result is passed on, without the error-info lookup
								// the other variant does.
								routPlanListener.onRoutePlanFail(result);
							}
						}
					}
				}
			}).start();

			ret = 0;
		} else {
			if (routPlanListener != null) {
				routPlanListener.onRoutePlanFail(-1);
			}
		}
		return ret;
	}

	// 添加途经点
	private static void addPass(HPRoutePlanAPI.HPRPPosition pass) {
		// Only the coordinates and name are passed on; a new HPWPoint is built from the position's
		// X and Y.
		if (routePlanApi != null && pass != null) {
			HPWPoint passPos = new HPWPoint();
			passPos.setX(pass.getPoint().getX());
			passPos.setY(pass.getPoint().getY());
			routePlanApi.addPassed(passPos, pass.getName());
		}
	}

	// 清除所有途经点
	public static void clearPass() {
		if (routePlanApi != null) {
			routePlanApi.clearParams(8);
		}
	}

	// 添加避开点
	private static void addAvoid(final HPRoutePlanAPI.HPRPPosition avoid) {
		// Same copying as addPass, but the point goes to the engine's avoided list.
		if (routePlanApi != null && avoid != null) {
			HPWPoint avoidPos = new HPWPoint();
			avoidPos.setX(avoid.getPoint().getX());
			avoidPos.setY(avoid.getPoint().getY());
			routePlanApi.addAvoided(avoidPos, avoid.getName());
		}
	}

	// 清除所有避开点
	public static void clearAvoid() {
		if (routePlanApi != null) {
			routePlanApi.clearParams(4);
		}
	}
	
	/**
	 * 
	 * 用于偏航重算的功能 先判断当前线程是否已经在重算如果重算直接返回当前没有路线则也直接返回当为偏航时才执行算路
	 * 
	 * @param refreshResult
	 *            HPLocRefreshResult 定位结果
	 * @param yawingRePlanListener
	 *            偏航重算回调
	 * @param isOpenThread
	 *            是否开启一个线程
	 */
	public static void yawingReplanRoute(
			final HPLocRefreshResult refreshResult,
			final IYawingRePlanListener yawingRePlanListener,
			final boolean isOpenThread) {
		// Does nothing unless an engine exists, no replan or full plan is running, the location
		// result asks for a replan and a route already exists.
		if (routePlanApi != null) {
			if (!isYawingReplanningRoute() && !isPlanningRoute()) {
				if (refreshResult.isNeedToReplan()) {
					if (isPlannedRoute()) {
						final Runnable yaWingRunnable = new Runnable() {
							@Override
							public void run() {
								synchronized (syncLock) {
									// Back-off example: after 2 failures the wait is 10000 ms, so
									// a call 8 seconds after the last attempt returns without
									// replanning; after 7 failures 35000 is capped to 30000.
									long curTime = System.currentTimeMillis();
									if (autoReplanCount > 0) {
										long intervalTime = autoReplanCount * 5000;
										if (intervalTime >= 30000) {
											intervalTime = 30000; // 每次重算失败间隔增加5秒，最长30秒
										}
										if (curTime - lastAutoReplanTime < intervalTime) {
											return;
										}
									}
									// Set only once the back-off check has passed, so a skipped
									// call never flips the flag.
									setYawingReplanningRoute(true);
									if (yawingRePlanListener != null) {
										yawingRePlanListener
												.onYaWingRePlanRouteStart();
									}
									// The boolean passed to replan is true for any nonzero
									// disturbed type and false for 0.
									int replanResult = routePlanApi
											.replan(refreshResult
													.getDisturbedType() == 0 ? false
													: true);
									setYawingReplanningRoute(false);
									// Recorded after every attempt, so the next back-off interval
									// counts from the start of this one.
									lastAutoReplanTime = curTime;
									
									if (replanResult != 0) {
										autoReplanCount++;
										if (yawingRePlanListener != null) {
											yawingRePlanListener.onYaWingRePlanRouteFailed(replanResult);
										}
									} else {
										 autoReplanCount = 0;
										if (yawingRePlanListener != null) {
											yawingRePlanListener.onYaWingRePlanRouteSuccess();
										}
										
										// 重算成功后以当前位置重新设置起点
										sysEnv.getLocAPI().saveCurrentPosition();
										// After a successful replan the start point is reset to
										// the map-view centre from getCurNaviPos, once it passes
										// checkRPPoint.
										HPRPPosition hpStart = getCurNaviPos();
										if (checkRPPoint(hpStart)) {
											setStart(hpStart);
										}
									}
								}
							}
						};

						// With isOpenThread false the runnable runs on the caller's thread and the
						// callbacks arrive there.
						final Thread yaWingThread = new Thread(yaWingRunnable);
						if (isOpenThread) {
							yaWingThread.start();
						} else {
							yaWingRunnable.run();
						}
					}

				}

			}
		}
	}
	
	// 获取起点
	public static HPRPPosition getStart() {
		// Returns a new position filled by the engine, or left unfilled when there is no engine.
		HPRPPosition hpStart = new HPRPPosition();
		if (routePlanApi != null) {
			routePlanApi.getStarted(hpStart);
		}
		return hpStart;
	}

	// 设置起点
	public static void setStart(HPRPPosition hpStart) {
		if (routePlanApi != null && hpStart != null) {
			// Name and point are passed separately; a null position is ignored.
			routePlanApi.setStarted(hpStart.getPoint(), hpStart.getName());
		}
	}

	// 获取已经添加途经点个数
	public static int getNumOfPass() {
		return routePlanApi != null ? routePlanApi.getPassedCount() : 0;
	}

	// 获取已经添加避开点个数
	public static int getNumOfAvoid() {
		return routePlanApi != null ? routePlanApi.getAvoidedCount() : 0;
	}
	
	// 获取已经添加的避开点
	public static HPRPPosition getAvoid(int index) {
		HPRPPosition hpAvoid = new HPRPPosition();
		// Returns an unfilled position for a negative index, no engine or no avoid points; the
		// index is otherwise handed to the engine as given.
		if (index >= 0 && routePlanApi != null && getNumOfAvoid() > 0) {
			routePlanApi.getAvoided(index, hpAvoid);
		}
		return hpAvoid;
	}

	// 获取已经添加的途经点
	public static HPRPPosition getPass(int index) {
		HPRPPosition hpPass = new HPRPPosition();
		// Same rules as getAvoid, applied to the pass points.
		if (index >= 0 && routePlanApi != null && getNumOfPass() > 0) {
			routePlanApi.getPassed(index, hpPass);
		}
		return hpPass;
	}

	// 获取目的地
	public static HPRPPosition getDestination() {
		// Filled by the engine when one exists; otherwise returned as constructed.
		HPRPPosition hpDestination = new HPRPPosition();
		if (routePlanApi != null) {
			routePlanApi.getDestination(hpDestination);
		}
		return hpDestination;
	}

	// 设置目的地
	private static void setDestination(HPRPPosition hpDst) {
		if (hpDst != null && routePlanApi != null) {
			// Private, so callers outside set the destination only through planRoute.
			routePlanApi.setDestination(hpDst.getPoint(), hpDst.getName());
		}
	}

	/**
	 * 避开道路根据RouteDetailItem 请调用者注意使用，routeDetailItemIndex不能违规，
	 * 
	 * @param itemIndex
	 *            RouteDetailItem在List中的下标
	 */
	public static void avoidRoadByRoadDetailItem( 
			final int itemIndex, final IAvoidRoadListner avoidRoadListner){
		// Only items strictly between the first and the last are accepted; with 10 items the
		// allowed indexes are 1 to 8, and anything else fails with -1 synchronously.
		if (itemIndex > 0 && itemIndex < CldGuide.getNumOfRouteDetailItem() - 1) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The index is reversed before reaching CldGuide; with 10 items, itemIndex 2
					// becomes 10 - 2 - 1 = 7.
					int hpIndex = CldGuide.getNumOfRouteDetailItem() - itemIndex - 1;
					int result = CldGuide.avoidRoadByRouteDetaiItem(hpIndex);
					// This list is read after the avoid call and is written back only when that
					// call fails.
					List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();//原有的避开列表
					if (result == 0) {
						if (avoidRoadListner != null) {
							avoidRoadListner.onAvoidSucess();
						}
					} else {
						clearAvoidRoadUIDs();
						setAvoidRoadUIDs(allAvoidRoadUIDLst);
						if (avoidRoadListner != null) {
							avoidRoadListner.onAvoidFail(result);
						}
						CldLog.i("RP", "onAvoidFail : result = " + result);
					}
				}
			}).start();
		} else {
			if (avoidRoadListner != null) {
				avoidRoadListner.onAvoidFail(-1);
			}
		}
	}
	/**
	 * 判断需要避开的道路是否已不再全部存在于当前路线中
	 * 
	 */
	public static boolean checkAvoidIsSucces(List<HPRoadUID> mHPRoadUIDBeanLst){
		// Result is false when every given road is found in the current route's detail items, and
		// true when some are not.
		boolean isExsit;
		int uid_ = 0;
		int cellid_ = 0;
		int num = 0;
		// Every UID of every route detail item is compared with every given UID by both UID and
		// cell ID.
		ArrayList<HPGDRDInfo> hpRDLst = CldGuide.getRouteDetailList();
		
		for (int i = 0; i < hpRDLst.size(); i++) {
			List<HPRoadUID> hpRDItemUids = CldGuide.getRouteDetaiUIDs(i);
			for (int j = 0; j < hpRDItemUids.size(); j++) {
				uid_ = hpRDItemUids.get(j).getUID();
				cellid_ = hpRDItemUids.get(j).getCellID();
				for (int k = 0; k < mHPRoadUIDBeanLst.size(); k++) {
					HPRoadUID mHPRoadUIDBean = mHPRoadUIDBeanLst.get(k);
					int uid = mHPRoadUIDBean.getUID();
					int cellid = mHPRoadUIDBean.getCellID();
					if (uid == uid_ && cellid == cellid_) {
						num++;
					} 
				}
			}
		}
		// Example: two given roads and only one found once gives num = 1, below 2, so true; a road
		// found in two items counts twice.
		if (num < mHPRoadUIDBeanLst.size()) {
			isExsit = false;
		} else {
			isExsit = true;
		}
		return !isExsit;
	}

	/**
	 * 避开道路，根据UID来避开道路,最多可以添加20条道路
	 * 
	 * @param needAvoidRoadUIDLst
	 *            List<HPRoadUID> 避开的道路UID实例
	 */
	public static void avoidRoadByUIDs(
			final List<HPRoadUID> needAvoidRoadUIDLst,
			final IAvoidRoadListner avoidRoadListner) {
		// A null or empty list, or no engine, fails with -1 synchronously; the rest runs on a new
		// thread.
		if (routePlanApi != null && needAvoidRoadUIDLst != null
				&& needAvoidRoadUIDLst.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Current avoided roads are read from the engine, at most 30 per
					// getAvoidRoadUIDs.
					List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
					List<HPRoadUID> needAvoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();
					needAvoidRoadUIDLstTemp.addAll(needAvoidRoadUIDLst);
					// Fails with -2 when 20 or more roads are already avoided; the size of the
					// request is not part of this check.
					if (allAvoidRoadUIDLst.size() >= 20) {
						if (avoidRoadListner != null) {
							avoidRoadListner.onAvoidFail(-2);
						}
					} else {
						// 去掉已经在避开列表中的道路
						if (needAvoidRoadUIDLstTemp.size() > 0) {
							// For each road already avoided, its first match is removed from the
							// request copy, so roads already avoided are not added twice.
							for (int i = 0; i < allAvoidRoadUIDLst.size(); i++) {
								HPRoadUID roadUid = allAvoidRoadUIDLst.get(i);
								for (int j = 0; j < needAvoidRoadUIDLstTemp.size(); j++) {
									HPRoadUID roadUid_ = needAvoidRoadUIDLstTemp.get(j);
									if (roadUid_.getUID() == roadUid.getUID() 
											&& roadUid_.getCellID() == roadUid.getCellID()) {
										needAvoidRoadUIDLstTemp.remove(j);
										break;
									}
								}
								if (needAvoidRoadUIDLstTemp.size() <=0) {
									break;
								}
							}
						}
						
						// Example: avoided [A, B] and request [B, C] leave [C] to add, and the
						// list set on the engine becomes [A, B, C].
						if (needAvoidRoadUIDLstTemp.size() > 0) {
							allAvoidRoadUIDLst.addAll(needAvoidRoadUIDLstTemp);
							
							// The engine list is cleared before the merged list is set.
							clearAvoidRoadUIDs();
							int result = setAvoidRoadUIDs(allAvoidRoadUIDLst);
							if (result == 0) {
								// Replans with the current condition and the recovery flag 1.
								int planResult = routePlanApi.plan(getPlanCondition(), 1);
								if (planResult == 0) {
									// A successful plan still counts as failed with -1 when every
									// newly avoided road is found in the new route.
									if (checkAvoidIsSucces(needAvoidRoadUIDLstTemp)) {
										if (avoidRoadListner != null) {
											avoidRoadListner.onAvoidSucess();
										}
									} else {
										clearAvoidRoadUIDs();
										setAvoidRoadUIDs(allAvoidRoadUIDLst);
										if (avoidRoadListner != null) {
											avoidRoadListner.onAvoidFail(-1);
										}
									}
								} else {
									clearAvoidRoadUIDs();
									setAvoidRoadUIDs(allAvoidRoadUIDLst);
									if (avoidRoadListner != null) {
										avoidRoadListner.onAvoidFail(planResult);
									}
								}
							} else {
								CldLog.i("RP","setAvoidRoadUIDs : result = "+ result);
								setAvoidRoadUIDs(allAvoidRoadUIDLst);
								if (avoidRoadListner != null) {
									avoidRoadListner.onAvoidFail(result);
								}
							}
						} else {
							// -3 means every requested road was already avoided.
							if (avoidRoadListner != null) {
								avoidRoadListner.onAvoidFail(-3);
							}
						}
					}
				}
			}).start();
		} else {
			if (avoidRoadListner != null) {
				avoidRoadListner.onAvoidFail(-1);
			}
		}
	}

	// 撤销避开道路信息
	public static void clearAvoidInfo(
			final ICancleAvoidRoadListner cancleAvoidRoadListner) {
		// Runs on the caller's thread, including the replan, and uses the engine without a null
		// check.
		List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
		int result = clearAvoidRoadUIDs();
		if (result == 0) {
			// Replans with the current condition and recovery flag 1 once the avoided-road list is
			// empty.
			int planResult = routePlanApi.plan(getPlanCondition(),
					1);
			if (planResult == 0) {
				if (cancleAvoidRoadListner != null) {
					cancleAvoidRoadListner.onCancleAvoidSucess();
				}
			} else {
				// On a failed replan the list read before clearing is set again.
				setAvoidRoadUIDs(allAvoidRoadUIDLst);
				if (cancleAvoidRoadListner != null) {
					cancleAvoidRoadListner.onCancleAvoidFail(planResult);
				}
			}
		} else {
			CldLog.i("RP", "cancleAvoidRoad : result = " + result);
			setAvoidRoadUIDs(allAvoidRoadUIDLst);
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner.onCancleAvoidFail(result);
			}
		}
	}

	/**
	 * 撤销避开道路信息 根据用户选择的UID 取消避开道路
	 * 
	 * @param needCancleAvoidRoadUIDLst
	 *            ArrayList<HPRoadUID> 撤销避开的UID
	 */
	public static void cancleAvoidInfoByUids(
			final ArrayList<HPRoadUID> needCancleAvoidRoadUIDLst,
			final ICancleAvoidRoadListner cancleAvoidRoadListner) {
		// A null or empty list, or no engine, fails with -1 synchronously.
		if (routePlanApi != null && needCancleAvoidRoadUIDLst != null
				&& needCancleAvoidRoadUIDLst.size() > 0) {
			final List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
			if (allAvoidRoadUIDLst.size() > 0 && needCancleAvoidRoadUIDLst.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Works on a copy so allAvoidRoadUIDLst keeps the original list, which is
						// set again if the later steps fail.
						List<HPRoadUID> allAvoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();
						allAvoidRoadUIDLstTemp.addAll(allAvoidRoadUIDLst);
						// For each road to cancel, its first match is removed; example: avoided
						// [A, B, C] and cancel [B] leave [A, C]. The loop stops early once nothing
						// is left.
						for (int i = 0; i < needCancleAvoidRoadUIDLst.size(); i++) {
							HPRoadUID roadUid = needCancleAvoidRoadUIDLst.get(i);
							for (int j = 0; j < allAvoidRoadUIDLstTemp.size(); j++) {
								HPRoadUID roadUid_ = allAvoidRoadUIDLstTemp.get(j);
								if (roadUid_.getUID() == roadUid.getUID()
										&& roadUid_.getCellID() == roadUid.getCellID()) {
									allAvoidRoadUIDLstTemp.remove(j);
									break;
								}
							}
							if (allAvoidRoadUIDLstTemp.size() <= 0) {
								break;
							}
						}
						int result;
						// When roads remain they replace the engine's list; when none remain the
						// list is only cleared and counted as success.
						if (allAvoidRoadUIDLstTemp.size() > 0) {
							clearAvoidRoadUIDs();
							result = setAvoidRoadUIDs(allAvoidRoadUIDLstTemp);
						} else {
							clearAvoidRoadUIDs();
							result = 0;
						}
						if (result == 0) {
							// Replans with the current condition and recovery flag 1.
							int planResult = routePlanApi.plan(getPlanCondition(), 1);
							if (planResult == 0) {
								if (cancleAvoidRoadListner != null) {
									cancleAvoidRoadListner.onCancleAvoidSucess();
								}
							} else {
								// A failed replan puts back the full list read before any change.
								setAvoidRoadUIDs(allAvoidRoadUIDLst);
								if (cancleAvoidRoadListner != null) {
									cancleAvoidRoadListner.onCancleAvoidFail(planResult);
								}
							}
						} else {
							CldLog.i("RP", "cancleAvoidRoad : result = " + result);
							setAvoidRoadUIDs(allAvoidRoadUIDLst);
							if (cancleAvoidRoadListner != null) {
								cancleAvoidRoadListner.onCancleAvoidFail(result);
							}
						}
					}
				}).start();
			} else {
				// Reached when nothing is currently avoided; the engine list is cleared anyway and
				// the callback gets -1 synchronously.
				clearAvoidRoadUIDs();
				if (cancleAvoidRoadListner != null) {
					cancleAvoidRoadListner.onCancleAvoidFail(-1);
				}
			}
		} else {
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner.onCancleAvoidFail(-1);
			}
		}
	}

	/**
	 * 获取指定点P的最近道路的UID。
	 * 
	 * @param pPoint
	 *            定位点坐标
	 * @param lRadius
	 *            搜索半径（未使用，固定按10搜索）
	 * 
	 * @return 道路UID
	 */
	public static HPRoadUID getNearestRoadUIDByPoint(
			HPWPoint pPoint, int lRadius) {
		// Returns a new UID object filled by the engine; a nonzero engine result is only logged,
		// and the object is returned as it stands.
		HPRoadUID mHPRoadUIDs = new HPRoadUID();
		if (null != routePlanApi) {
			// The radius passed to the engine is 10 whatever lRadius holds.
			int avoidResult = routePlanApi.getNearestRoadUIDByPoint(pPoint,
					10, mHPRoadUIDs);
			if (avoidResult != 0) {
				CldLog.i("RP", "Route:getNearestRoadUIDByPoint Exception!");
			}
		}
		return mHPRoadUIDs;
	}

	/**
	 * 获取路线引擎中当前设置的避开道路的UID列表。
	 * 
	 * @return 避开道路的UID列表
	 */
	public static List<HPRoadUID> getAvoidRoadUIDs() {
        ArrayList<HPRoadUID> hpRoadUIDBeanLst = new ArrayList<HPRoadUID>();
		if (null != routePlanApi) {
			// The engine can return at most 30 UIDs here, into objects allocated beforehand.
			final int number = 30;
			HPRoadUID[] mHPRoadUIDs = new HPRoadUID[number];
			for (int i = 0; i < number; i++) {
				mHPRoadUIDs[i] = new HPRoadUID();
			}
			HPLongResult in_out_lpNum = new HPLongResult();
			// The count is in and out: it carries the buffer size to the engine and comes back as
			// the number of entries filled.
			in_out_lpNum.setData(number);
			routePlanApi.getARoadUIDs(mHPRoadUIDs, in_out_lpNum);
			// Only the first count entries are copied; the result is an empty list, never null,
			// when there is no engine or nothing is avoided.
			if (in_out_lpNum.getData() > 0) {
				for (int i = 0; i < in_out_lpNum.getData(); i++) {
					hpRoadUIDBeanLst.add(mHPRoadUIDs[i]);
				}
				return hpRoadUIDBeanLst;
			} else {
				return hpRoadUIDBeanLst;
			}
		} else {
			return hpRoadUIDBeanLst;
		}
	}
    
    /**
	 * 设置避开道路的UID列表。
	 * 
	 * @param avoidRoadUIDLst
	 *            UID的数组
	 * @return 0:设置成功。
	 */
	private static int setAvoidRoadUIDs(List<HPRoadUID> avoidRoadUIDLst) {
		// Stays -1 when there is no engine or the list is null.
		int result = -1;
		if (routePlanApi != null && avoidRoadUIDLst != null) {
			if (avoidRoadUIDLst.size() > 0) {
				// Each entry's UID and cell ID are copied into new objects, so the engine gets an
				// array of the same length as the list.
				HPRoadUID[] mHPRoadUIDs = new HPRoadUID[avoidRoadUIDLst.size()];
				for (int i = 0; i < avoidRoadUIDLst.size(); i++) {
					HPRoadUID mHPRoadUIDBean = avoidRoadUIDLst.get(i);
					mHPRoadUIDs[i] = new HPRoadUID();
					mHPRoadUIDs[i].setUID(mHPRoadUIDBean.getUID());
					mHPRoadUIDs[i].setCellID(mHPRoadUIDBean.getCellID());
				}
				// The length is cast to short for the engine call.
				result = routePlanApi.setARoadUIDs(mHPRoadUIDs,
						(short) mHPRoadUIDs.length, (short) 0);
			} else {
				// An empty list clears the engine's avoided roads and reports 0 without calling
				// setARoadUIDs with entries.
				result = 0;
				clearAvoidRoadUIDs();
			}
		}
		return result;
	}
    
    /**
	 * 清除所有避开的道路的UID。
	 * 
	 * @return 0：清除成功。
	 */
	public static int clearAvoidRoadUIDs() {
		// Clearing is a set call with a null array and a count of 0; without an engine, 0 is
		// returned.
		return routePlanApi != null ? routePlanApi.setARoadUIDs(null, (short) 0, (short) 0)
				: 0;
	}

	/**
	 * 清除当前所有路线
	 */
	public static void clearRoute() {
		// Does nothing unless a route is currently planned; after clearing, the engine's
		// parameters are saved.
		if (routePlanApi != null && isPlannedRoute()) {
			routePlanApi.clearRoute();
			routePlanApi.saveParams();
		}
	}

	/**
	 * 获取当前模式（0,离线；1,在线；2,离线优先;3,在线优先）
	 */
	public static int getRoutePlanNetMode() {
		// Reports ONLINE when there is no engine.
		return routePlanApi != null ? routePlanApi.getOnlineType() : RoutePlanNetMode.NET_MODE_ONLINE;
	}
	
	/**
	 * Returns the engine's result, or -1 when there is no engine; planRoute ignores the result.
	 */
	private static int setRoutePlanNetMode(int netMode) {
		// 设置当前模式（0,离线；1,在线；2,离线优先;3,在线优先）
		return routePlanApi != null ? routePlanApi.switchOnline(netMode) : -1;
	}
	
	/**
	 * 算路条件
	 * 
	 * @return 算路条件
	 */
	public static int getPlanCondition() {
		// Falls back to MOD_RECOMMEND when there is no engine; avoid-road replans use this value.
		return routePlanApi != null ? routePlanApi.getCurSelectedCondition() : RoutePlanMode.MOD_RECOMMEND;
	}
	
	
	/**
	 * Holds the inputs for the RoutePlanParam variant of planRoute; the worker thread reads its
	 * lists later, so changes made after the call may be seen.
	 */
	public static class RoutePlanParam {
		/**
		 * Overwritten by every newInstance call and not read anywhere in this class.
		 */
		private static RoutePlanParam routePlanParam;
		private HPRoutePlanAPI.HPRPPosition start;
		private HPRoutePlanAPI.HPRPPosition destination;
		private ArrayList<HPRoutePlanAPI.HPRPPosition> passLst;
		private ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst;
		private int planMode;
		private int planNetMode;
		private boolean isRecoverLastRoute;//是否继续寻找上一次的路线，如没有则另寻找一条路线。（仅算一次路线时有作用）。

		/**
		 * Defaults: empty points and lists, MOD_RECOMMEND, NET_MODE_ONLINEPRIORITY and no
		 * recovery; the unset start and destination still have to pass checkRPPoint in planRoute.
		 */
		private RoutePlanParam() {
			start = new HPRPPosition();
			destination = new HPRPPosition();
			passLst = new ArrayList<HPRPPosition>();
			avoidLst = new ArrayList<HPRPPosition>();
			planMode = RoutePlanMode.MOD_RECOMMEND;
			planNetMode = RoutePlanNetMode.NET_MODE_ONLINEPRIORITY;
			isRecoverLastRoute = false;
		}
		
		/**
		 * Builds a fresh instance on every call; the constructor is private, so this is the only
		 * way to get one.
		 */
		public static RoutePlanParam newInstance() {
			routePlanParam = new RoutePlanParam();
			return routePlanParam;
		}

		public boolean isRecoverLastRoute() {
			return isRecoverLastRoute;
		}

		public void setRecoverLastRoute(boolean isRecoverLastRoute) {
			this.isRecoverLastRoute = isRecoverLastRoute;
		}

		public HPRoutePlanAPI.HPRPPosition getStart() {
			return start;
		}

		public void setStart(HPRoutePlanAPI.HPRPPosition start) {
			this.start = start;
		}

		public HPRoutePlanAPI.HPRPPosition getDestination() {
			return destination;
		}

		public void setDestination(HPRoutePlanAPI.HPRPPosition destination) {
			this.destination = destination;
		}

		public ArrayList<HPRoutePlanAPI.HPRPPosition> getPassLst() {
			return passLst;
		}

		/**
		 * Stores the given reference as is; a null list is allowed and planRoute then adds no pass
		 * points.
		 */
		public void setPassLst(ArrayList<HPRoutePlanAPI.HPRPPosition> passLst) {
			this.passLst = passLst;
		}

		public ArrayList<HPRoutePlanAPI.HPRPPosition> getAvoidLst() {
			return avoidLst;
		}

		public void setAvoidLst(
				ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst) {
			// Stores the given reference as is; a null list is allowed and counts as all points
			// being on offline maps.
			this.avoidLst = avoidLst;
		}

		public int getPlanMode() {
			return planMode;
		}

		public void setPlanMode(int planMode) {
			this.planMode = planMode;
		}

		public int getPlanNetMode() {
			return planNetMode;
		}

		public void setPlanNetMode(int planNetMode) {
			this.planNetMode = planNetMode;
		}
	}
}
