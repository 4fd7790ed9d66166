/*
 * Wraps the native guidance API taken from the HPSysEnv passed to init and keeps process-wide
 * guidance state in static fields: navigation and simulation flags, bridge JV flags, the last
 * guidance info, cached remaining distance and time, and the location refresh type. init must run
 * first, because most methods use gdApi directly and fail while it is null. Route-detail and shape
 * queries fill preallocated buffers and pass HPLongResult values that carry the buffer capacity in
 * and the filled count out. Launching or force-ending navigation goes through CldGuiderManager and
 * sets the location refresh type (1 before launch, 3 after a forced end). unInit clears the pin
 * list and lock, and a later init recreates them.
 */
package com.belbetra.nv.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderLaunchListener;
import com.belbetra.nv.guide.guider.CldGuiderManager;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.utils.CldRouteUtis;

import hmi.packages.HPCommonAPI.HPCamera;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDJV;
import hmi.packages.HPGuidanceAPI.HPGDJVStatus;
import hmi.packages.HPGuidanceAPI.HPGDPinEXInfoDetail;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPGuidanceAPI.HPGDVoiceSettings;
import hmi.packages.HPLocAPI;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPOSALDefine.NaviCamera;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @ClassName: CldGuide
 * @Description: 导航引导
 */
public class CldGuide {

	/**
	 * Message for both IllegalArgumentException throws in init.
	 */
	private static final String ERROR_INIT_GUIDE = "cldguide init error.";
	/**
	 * Bridge JV flag and status are atomics so they can be read and written from any thread;
	 * resetGuideParams puts them back to false and 0.
	 */
	private static AtomicBoolean isPassBridgeJv = new AtomicBoolean(false);
	private static AtomicInteger passBridgeJvStatus = new AtomicInteger(0);
	/**
	 * Non-fair lock; only its write lock is used, in getGdInfo, so that reading and replacing
	 * lastHPGDInfo happen as one step.
	 */
	private static ReentrantReadWriteLock criticalSection = new ReentrantReadWriteLock(false);
	private static HPGuidanceAPI gdApi;
	/**
	 * One shared list that getSAFromGd clears and refills, so every caller holds the same instance
	 * and its contents change on the next call.
	 */
	private static ArrayList<HPGuidanceAPI.HPGDPinInfo> saLst = new ArrayList<HPGuidanceAPI.HPGDPinInfo>();
	public volatile static boolean isOverPass = false;
	// 是否已播报到达目的地
	public volatile static boolean isPlayArriveDest = false;
	/**
	 * Last non-null guidance info from the engine, served while a route is being planned or
	 * replanned, or when the engine returns null.
	 */
	private static HPGuidanceAPI.HPGDInfo lastHPGDInfo = new HPGuidanceAPI.HPGDInfo();
	/**
	 * Scratch buffer for getShapePointsOfRoad; it is allocated on demand and dropped at the end of
	 * each call.
	 */
	private static int[] out_ptPoints = null;
	/**
	 * Last value pushed by setJvVisible; it starts true, so the first call with true sends nothing
	 * to the engine.
	 */
	private static boolean jvVisble = true;
	public static String TAG = "GD";
	/**
	 * Clears per-session state only; lastHPGDInfo, the remaining distance and time caches and
	 * refreshType keep their values.
	 */
	public static void resetGuideParams(){
		saLst.clear();
		passBridgeJvStatus.set(0);
		isPassBridgeJv.set(false); 
		isOverPass = false;
		isPlayArriveDest = false;
		startCityName = null;
		isInNaviStatus = false;
		isInNaviEmuStatus = false;
	}
	
	/**
	 * When false, onHudUpdate does nothing.
	 */
	private static volatile boolean isPostHud = true;
	
	public static boolean isPostHud(){
		return isPostHud;
	}
	
	public static int getPassBridgeJvStatus(){
		return passBridgeJvStatus.get();
	}
	
	public static void setPassBridgeJvStatus(int status){
		passBridgeJvStatus.set(status);
	}
	
	public static boolean isPassBridgeJv(){
		return isPassBridgeJv.get();
	}
	
	public static void setPassBridgeJv(boolean isPassBridgeJv){
		CldGuide.isPassBridgeJv.set(isPassBridgeJv);
	}
	
	/**
	 * Filled either by the setter or by the async callback started in getStartCityName;
	 * resetGuideParams clears it.
	 */
	private static String startCityName;
	
	public static void setStartCityName(String cityName){
		startCityName = cityName;
	}

	public static int notifyApproachDestDis = 500;// 接近目的地多少距离的时候播报消息

	public static void setNotifyApproachDestDis(int dis){
		notifyApproachDestDis = dis;
	}
	
	private static HPSysEnv sysEnv;
	
	private static volatile boolean isInNaviStatus = false;
	
	private static volatile boolean isInNaviEmuStatus = false;
	/**
	 * 是否是正导航状态
	 */
	public static boolean isInNaviStatus() {
		return isInNaviStatus;
	}

	/**
	 * 设置是否为正导航状态
	 */
	public static void setInNaviStatus(boolean isInNaviStatus) {
		CldGuide.isInNaviStatus = isInNaviStatus;
	}

	/**
	 * 是否是正导航模拟状态
	 */
	public static boolean isInNaviEmuStatus() {
		return isInNaviEmuStatus;
	}
	/**
	 * 设置是否为模拟导航状态
	 */
	public static void setInNaviEmuStatus(boolean isInNaviEmuStatus) {
		CldGuide.isInNaviEmuStatus = isInNaviEmuStatus;
	}

	/**
	 * @Title: getMulRouteTotalDistanceAndTime 
	 * @Description: 获取备选路线的总距离和时间
	 * @param routeIndex
	 * @param outTotalDis
	 * @param outTotalTime 
	 * @return int    返回类型 
	 */
	public static int getMulRouteTotalDistanceAndTime(int routeIndex, HPDefine.HPLongResult outTotalDis, HPDefine.HPLongResult outTotalTime) {
		// Delegates directly, so a call before init throws a NullPointerException.
		return gdApi.getTotalDistanceAndTime(routeIndex, outTotalDis, outTotalTime);
	}

	/**
	 * @Title: init 
	 * @Description: 初始化GD
	 * @param sysEnv 
	 * @return void    返回类型 
	 */
	public static void init(HPSysEnv sysEnv) {
		// The field is assigned before the null check, so a null argument leaves sysEnv null as
		// well as throwing.
		CldGuide.sysEnv = sysEnv;

		if (sysEnv == null) {
			throw new IllegalArgumentException(ERROR_INIT_GUIDE);
		}
		gdApi = sysEnv.getGuidanceAPI();
		if (gdApi == null) {
			throw new IllegalArgumentException(ERROR_INIT_GUIDE);
		}	
		// These checks rebuild what unInit set to null, so init can follow unInit.
		if (saLst == null) {
			saLst = new ArrayList<HPGuidanceAPI.HPGDPinInfo>();
		}
		if (criticalSection == null) {
			criticalSection = new ReentrantReadWriteLock(false);
		}
		// Runs after gdApi is set because setNearDestDistance returns early when gdApi is null.
		setNearDestDistance();
	}
	
	/**
	 * @Title: getRoamLaneInfo 
	 * @Description: 获取漫游车道信息
	 * @param direction
	 * @return 
	 * @return byte[]    返回类型 
	 */
	public static byte[] getRoamLaneInfo(int direction) {
		// bufSize passes the buffer capacity of 16 to the engine; a non-zero error code yields
		// null instead of the buffer.
		byte[] lilBufOutput = new byte[16];
		HPLongResult bufSize = new HPLongResult();
		bufSize.setData(16);
		int error=gdApi.getRoamingLaneInfo(lilBufOutput, bufSize);
		if(error==0)
		{
			return lilBufOutput;
		}
		return null;
	}
	/**
	 * @Title: getRoamLaneNum 
	 * @Description: 获取漫游车道数
	 * @param direction
	 * @return 
	 * @return int    返回类型 
	 */
	public static int getRoamLaneNum(int direction) {
		byte[] lilBufOutput = new byte[16];
		HPLongResult bufSize = new HPLongResult();
		bufSize.setData(16);
		// Same engine call as getRoamLaneInfo, but the lane count is the value the engine writes
		// back into bufSize; any failure gives 0.
		int result=gdApi.getRoamingLaneInfo(lilBufOutput, bufSize);
		if(0 == result){
			return bufSize.getData();
		}else{
			return 0;
		}
	}
	
	/**
	 * Optional hook that can answer ahead of the engine; returning 0 means it filled both outputs.
	 */
	public static interface GetRemainDistanceAndTimeListent{
		int onGetRemainDistanceAndTime(int differentNaviStatus, HPLongResult outRemDis,HPLongResult outRemTime);
	}
	
	private static GetRemainDistanceAndTimeListent mGetRemainDistanceAndTimeListent;
	
	public static void setGetRemainDistanceAndTimeListent(GetRemainDistanceAndTimeListent listener){
		mGetRemainDistanceAndTimeListent = listener;
	}
	
	/**
	 * Last values read from the engine, replayed when no routes exist.
	 */
	private static int remDistanceCache;
	private static int remTimeCache;

    public static int getRemainDistanceAndTime(int differentNaviStatus, HPLongResult outRemDis,HPLongResult outRemTime) {
    	if(outRemDis == null || outRemTime == null) {
			throw new IllegalArgumentException("getRemainDistanceAndTime params is null."); 
		}
    	// A listener result other than 0 falls through to the engine path.
    	if (mGetRemainDistanceAndTimeListent != null && mGetRemainDistanceAndTimeListent.onGetRemainDistanceAndTime(differentNaviStatus, outRemDis, outRemTime) ==0) {
			return 0;
		}
    	HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
    	int numOfRoute = routePlanAPI.getNumOfRoutes();
    	// With routes, the engine answers under the current plan condition and the caches are
    	// refreshed. With none, the cached values are returned with 0: an earlier call that read
    	// 12000 and 900 makes a call with zero routes output 12000 and 900.
    	if (numOfRoute > 0) {
    		int dwPlanCndtn = CldRoute.getPlanCondition();
        	int errorCode = gdApi.getRemDistanceAndTime(differentNaviStatus, dwPlanCndtn, outRemDis, outRemTime);
        	remDistanceCache = outRemDis.getData();
        	remTimeCache = outRemTime.getData();
        	return errorCode;
		} else {
			outRemDis.setData(remDistanceCache);
			outRemTime.setData(remTimeCache);
		}
    	return 0;
    }
	
	/**
	 * The 3.6 factor converts km/h to m/s, so distance in meters gives seconds: 1000 at 36 gives
	 * 1000*3.6/36 = 100. A speed of zero or less gives 0.
	 */
	private static long calRemainTimeByGpsSpeed(int remainDistance, double speed) {
		long remainTime = 0;
		if(speed>0) {
			remainTime = (long) (remainDistance * 3.6 / speed);
		}
		return remainTime;
	}

	/**
	 * The write lock is taken because the method may both read and replace lastHPGDInfo;
	 * do/while(false) lets the planning case break out past the engine call.
	 */
	public static HPGuidanceAPI.HPGDInfo getGdInfo(boolean usePin) {
		HPGuidanceAPI.HPGDInfo gdInfo = null;
		
		criticalSection.writeLock().lock();
		try {
			do {
				if(lastHPGDInfo != null && (CldRoute.isYawingReplanningRoute() || CldRoute.isPlanningRoute()) ) {
					gdInfo = lastHPGDInfo;
					break;
				}
				gdInfo = gdApi.getInfo(usePin);
				
				if(gdInfo == null){
					// A fresh empty HPGDInfo is returned without caching, so the next call still
					// queries the engine.
					if(lastHPGDInfo == null) {
						CldLog.e(TAG, "gdInfo and lastHPGDInfo are all null.");
						gdInfo = new HPGDInfo();
					}
					else {
						gdInfo = lastHPGDInfo;
					}
				}else {
					// Only non-null results are cached.
					lastHPGDInfo = gdInfo;
				}
			} while(false);
		} finally {
			criticalSection.writeLock().unlock();
		}
	
		return gdInfo;
	}
	
	/**
	 * @Title: getPinExInfo 
	 * @Description: 获取大头针上其他的信息
	 * @param  
	 * @return Object    返回类型 
	 */
	public static Object getPinExInfo() {
		Object pinInfo = null;
		// Only the first pin extra item, index 0, is examined.
		int NEITemcount = gdApi.getPinExInfoCount();
		
		if(NEITemcount <= 0) {
			return null;
		}
		
		HPGuidanceAPI.HPGDPinExInfo exinfo=new HPGuidanceAPI.HPGDPinExInfo();
		int result=gdApi.getPinExInfoByIndex(0, exinfo);
		HPGDPinEXInfoDetail detailinfo = new HPGDPinEXInfoDetail();
		int result2=gdApi.getPinExDetailByIndex(0, detailinfo);
		
		// Both lookups must return 0; otherwise the result is null. eType 2 yields the safety
		// object; eType 1 or 3 yields the camera object, copied field by field into an HPCamera
		// when it is a NaviCamera. Any other eType gives null.
		if (result == 0&&result2 == 0) {
			if (exinfo.eType==2) {
				//安全区
				pinInfo = detailinfo.getSafety();	
			} else if (exinfo.eType==1||exinfo.eType==3) {
				//电子眼
				HPCamera camera = new HPCamera();
				pinInfo = detailinfo.getCamera();
				if (pinInfo instanceof NaviCamera) {
					NaviCamera pin = (NaviCamera)pinInfo;
					
					camera.Direction = pin.Direction;
					camera.Distance = pin.Distance;	
					camera.RoadName = pin.RoadName;
					camera.SpeedLimit = pin.SpeedLimit;
					camera.TypeCode = pin.TypeCode;
					camera.X = pin.X;
					camera.Y = pin.Y;
					camera.Z = pin.Z;
					
					return camera;					
				}
			}

		}
		return pinInfo;
	}
	
	public static String getStartCityName() {
		// When no name is known, this starts an async district lookup and returns the current
		// empty value at once. The callback stores the name, so a later call sees it. The GPS
		// position replaces the route start when GPS is valid.
		if (TextUtils.isEmpty( startCityName)) {
			HPRPPosition start = CldRoute.getStart();
			HPPOISearchAPI poiSearchAPI = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
			HPWPoint pt = start.getPoint();
			if (CldLocator.isGpsValid()) {
				pt = CldLocator.getLocationPosition();
			}
			poiSearchAPI.asyncGetDistrictIDByCoord(pt, 20, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

				@Override
				public void OnGetNearestInfo(int flag, int req_id,
						String name, int id) {
					// A negative flag leaves the name unset, so the next call starts another
					// lookup.
					if (flag < 0) {
						return;
					} else {
						// Element 2 of the returned array is stored as the start city name.
						Object[] obj = CldSearchUtils.getSingleDistrict(id, 2);
						String city = (String) obj[2];
						setStartCityName(city);
						CldLog.i(TAG, "startCityName:" + startCityName);
					}
				}

			}, 1010);
		}

		return startCityName;
	}

	
	/**
	 * Plain static field with no synchronization; -1 is its initial value.
	 */
	static int playingGuideVoicePriority = -1;
	
	public static int getPlayingGuideVoicePriority() {
		return playingGuideVoicePriority;
	}
	
	public static void setPlayingGuideVoicePriority(int priority) {
		playingGuideVoicePriority = priority;
	}
	
	/**
	 * Keeps the JV pins whose eHWGPType is 1. When blFartherSAPins is positive, the valid results
	 * of getFarSAs are appended after them.
	 */
	public static ArrayList<HPGuidanceAPI.HPGDPinInfo> getSAFromGd(HPGDInfo gdInfo) {
		saLst.clear();
		HPGDJV hpgdJV = gdInfo.getJv();
		int count = hpgdJV.ucNumber;
		
		for(int i=0;i<count;++i) {
			HPGuidanceAPI.HPGDPinInfo pinInfo = hpgdJV.getPinInfo(i);
			if(pinInfo.eHWGPType == 1){
				saLst.add(pinInfo);
			}
		}
		
		if(gdInfo.getJv().blFartherSAPins > 0) {
			ArrayList<HPGDPinInfo> infos = getFarSAs(gdInfo);
			if(infos.size() > 0) {
				saLst.addAll(infos);
			}
		}
		
		return saLst;
	}
	
	//只保留服务区、有语音提示及特殊类型的大头针
	public static HPGuidanceAPI.HPGDInfo filterNoNameICJCSA(HPGDInfo gdInfo){
		HPGDJV hpgdJV = gdInfo.getJv();
		if(hpgdJV == null) return gdInfo;
		
		int count = hpgdJV.ucNumber;
		ArrayList<HPGDPinInfo> arr = new ArrayList<HPGDPinInfo>();
		for(int i=0;i<count;++i) {
			HPGuidanceAPI.HPGDPinInfo pinInfo = hpgdJV.getPinInfo(i);
			if(pinInfo.eHWGPType == 1 || pinInfo.blVoiceHint != 0) {
				arr.add(pinInfo);
			}else if(pinInfo.eSPGPType==1||pinInfo.eSPGPType==2){
				
				arr.add(pinInfo);
				
			}
		}
		for(int i=0;i<arr.size();i++){
			hpgdJV.setPinInfo(i, arr.get(i));
		}
		hpgdJV.ucNumber = (byte) arr.size();
		
		return gdInfo;
	}
	
	public static void setPostHud(boolean isPostHud) {
		CldGuide.isPostHud = isPostHud;
	}
	
	/**
	 * Result of the last updateLocationOrNavigation call, returned by getLocationOrNavigation.
	 */
	private static HPLocRefreshResult mLocRefreshResult = new HPLocRefreshResult();

	private static int refreshType;
	
	public static int getNaviRefreshType(){
		return refreshType;
	}

	/**
	 * Both paths return a new empty result; the locator is called only when the type changes, so
	 * calling setNaviRefreshType(1) twice reaches the engine once.
	 */
	public static HPLocRefreshResult setNaviRefreshType(int type) {
		HPLocRefreshResult refreshResult = new HPLocRefreshResult();
		if (refreshType == type ) {// 防止重复设置
			return refreshResult ;
		}
		refreshType = type;
		HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		locAPI.setRefreshType(refreshType);

		return refreshResult;
	}
	
	public static HPLocRefreshResult updateLocationOrNavigation(){

		// A new result is filled by the locator and cached for getLocationOrNavigation.
		HPLocRefreshResult refreshResult = new HPLocRefreshResult();
		HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		locAPI.refreshNavigation(refreshResult);
		mLocRefreshResult = refreshResult;
		return refreshResult;
		
	}

	public static HPLocRefreshResult getLocationOrNavigation(){
		return mLocRefreshResult;
	}

	
 	public static boolean launchNavigation(CldGuiderType guiderType, CldGuiderLaunchListener listener)
    {
    	// Launch is refused, with both conditions logged, unless a route was planned and its type
    	// is not NONE.
    	if(!CldRoute.isPlannedRoute()||CldRoute.routeType== RouteType.NONE){
    		CldLog.e(CldRoute.TAG, "没有规划成功的路线！routeType:"+CldRoute.routeType);
    		CldLog.e(CldRoute.TAG, "isplanedRoute:"+CldRoute.isPlannedRoute());
    		return false;
    	}
    	//开始导航之前设置定位刷新类型
    	setNaviRefreshType(1);
        // The refresh type has already been set to 1 at this point, whether or not the manager's
        // launch succeeds.
        return CldGuiderManager.getInstance().launchNavigation(guiderType, listener);
    }

	/** 重置当前引导器的到达终点消息计数 */
	public static void setPostArriveCount(int count) {
		// Does nothing when no guider exists.
		CldGuider guider = CldGuiderManager.getInstance().getNavigator();
		if (guider != null) {
			guider.setPostArriveCount(count);
		}
	}

	/** 由引导信息生成HUD信息并发送 */
	public static void onHudUpdate(HPGDInfo gdInfo) {
		if (isPostHud()) {
			CldGuider.onHudUpdate(gdInfo);
		}
	}

	/** 通知城市变化 */
	public static void onLocCityChange(String startCityName, String cityName) {
		CldGuidePoster.getInstance().onLocCityChange(startCityName, cityName);
	}
 	
 	public static CldGuider getNavigator(){
 		return CldGuiderManager.getInstance().getNavigator();
 	}
 	
 	/**
	 * 描述：退出导航(返回导航主界面)
	 * @param mode  
	 */
	public static int forceEndNavigation(Bundle mode){
		// Without a guider this returns -1 and leaves the refresh type alone; otherwise it ends
		// guidance and then switches the refresh type to 3.
		CldGuider guider = CldGuiderManager.getInstance().getNavigator();
		if(guider != null){
			guider.forceEndNavigation(mode);
			setNaviRefreshType(3);
			return 0;
		}
		else{
			return -1;
		}
	}
	
	public static boolean isDisplayJvPic(){
		// Uses the sysEnv stored by init.
		return sysEnv.getMapView().isDisplayJV();
	}
	
	public static void setDisplayJvPic(boolean isDisplay){
		sysEnv.getMapView().setDisplayJV(isDisplay);
	}
	
	public static void setJvVisible(boolean show) {
		// The early return skips repeat calls; the state is tracked here, so JV changes made
		// elsewhere through setJVStatus are not seen.
		if(jvVisble == show) return;
		jvVisble = show;
		
		HPGuidanceAPI api = sysEnv.getGuidanceAPI();
		if(api != null) {
			HPGDJVStatus jvStatus = new HPGDJVStatus();
			jvStatus.blNormalPic = show;
			jvStatus.blSpecPic = show;
			// blZV is always sent as false, whatever show is.
			jvStatus.blZV = false;
			api.setJVStatus(jvStatus);
		}
	}

	public static HPGuidanceAPI.HPGDPinInfo getLinkGuidePoint(HPGDInfo gdinfo) {
		HPGuidanceAPI.HPGDJV jv = gdinfo.getJv();
		// The first JV pin's blCombined value is used as the index of the pin item to fetch; the
		// method returns whatever getPinItem fills into a new object.
		HPGuidanceAPI.HPGDPinInfo  pinInfo = jv.getPinInfo(0);
		byte index = pinInfo.blCombined;
		HPGuidanceAPI.HPGDPinInfo info = new HPGuidanceAPI.HPGDPinInfo();
		gdApi.getPinItem(index, info);
		
		return info;
	}
	
	public static ArrayList<HPGDPinInfo> getFarSAs(HPGDInfo info) {
		ArrayList<HPGDPinInfo> list = new ArrayList<HPGDPinInfo>();
		HPGDJV jv = info.getJv();
		HPLongResult resultNums = null;
		
		// Returns an empty list when the API or JV is missing or the engine reports no farther
		// service-area pins.
		if(gdApi == null || info == null || jv == null || jv.blFartherSAPins<=0) 
			return list;
		
		// Three preallocated slots; resultNums passes capacity 3 in and the returned count out.
		HPGDPinInfo[] hpgdPinInfoList = new HPGDPinInfo[3];
		hpgdPinInfoList[0] = new HPGDPinInfo();
		hpgdPinInfoList[1] = new HPGDPinInfo();
		hpgdPinInfoList[2] = new HPGDPinInfo();
		resultNums = new HPLongResult();
		resultNums.setData(3);
		gdApi.getFartherSAPins(hpgdPinInfoList, resultNums);
		
		for(int i=0; i< resultNums.getData(); i++) {
			HPGDPinInfo pinInfo = hpgdPinInfoList[i];
			HPWPoint pp = pinInfo.getPoint();
			// Pins with non-positive coordinates are skipped.
			if(pinInfo==null || pp ==null || pp.x <= 0 || pp.y <= 0)
				continue;
			list.add(pinInfo);
		}
		
		return list;
	}

	/**
	 * Returns 0 before init.
	 */
	public static int getNumOfRouteDetailItem() {
		if (null != gdApi) {
			return gdApi.getRDCount();
		}else {
			return 0;
		}
	}
	
	/**
	 * Returns -1 before init.
	 */
	public static int avoidRoadByRouteDetaiItem(int index) {
		if (null != gdApi) {
			return gdApi.setAvoidedRoadByRDItem(index);
		}else {
			return -1;
		}
	}

	public static HPGDRDInfo getRouteDetailItem(int index) {
		HPGDRDInfo hpgdRDInfo = new HPGDRDInfo();
		gdApi.getRDItem(index, hpgdRDInfo);
		return hpgdRDInfo;
	}
	
	/**
	 * Collects up to 1024 road UIDs for the detail item and route, then up to 30 shape points per
	 * UID. Points with positive x and y are kept, with x as longitude and y as latitude. A point
	 * already in the result with exactly the same coordinates is skipped. If the UID lookup fails,
	 * the list is empty.
	 */
	public static ArrayList<LatLng> getRouteShapes(int routeDetailItemIndex, int multiRouteIndex) {
		ArrayList<LatLng> result =new ArrayList<LatLng>();
		HPRoadUID[] uidLst = new HPRoadUID[1024];
		for(int i=0;i<1024;++i)
			uidLst[i] = new HPRoadUID();
		HPLongResult count = new HPLongResult();
		
		count.setData(1024); // buffer size
		if(CldRoute.getRoadUids(routeDetailItemIndex, multiRouteIndex, uidLst, count) == 0) {
			for(int i=0;i<count.getData();++i) {
				HPLongResult uidCount = new HPLongResult();
				// Reset to 30 for each UID because the call overwrites it with the count it
				// returned.
				uidCount.setData(30);
				
				HPWPoint[] points = new HPWPoint[30];
				for(int j=0;j<30;++j)
					points[j] = new HPWPoint();
				
				CldRoute.getRoadUShapePointByUid(uidLst[i], points, uidCount);
				for(int j=0;j<uidCount.getData();++j) {
					if(points[j].x > 0 && points[j].y > 0) {
						boolean isRepeated = false;
						for(LatLng pt2 : result) {
							// Linear scan over every point added so far, so the duplicate check
							// grows with the result size.
							if(pt2.longitude == points[j].x && pt2.latitude==points[j].y) {
								isRepeated = true;
								break;
							}
						}
						if(!isRepeated)
							result.add(new LatLng(points[j].y,points[j].x));
					}
				}
			}
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * 获取路线详情中某一项所经道路的形状点
	 */
	public static ArrayList<HPWPoint> getShapePointsOfRoad(int cur_LW_index) {
		// Gathers the detail item's road UIDs, packs the non-null ones into an array and asks for
		// their shape points in one flat int buffer. Point i is read from slots 2i and 2i+1.
		// Points with non-positive coordinates are dropped. Any exception is printed and the
		// points collected so far are returned.
		ArrayList<HPWPoint> paths = new ArrayList<HPWPoint>();
		try {
			List<HPRoadUID> uids = getRouteDetaiUIDs(cur_LW_index);
			
			HPRoadUID[] uidsArr = new HPRoadUID[uids.size()];
			int count = 0;
			for(HPRoadUID uid : uids) {
				if(uid != null)
					uidsArr[count++] = uid;
			}
			
			if(out_ptPoints == null) 
				out_ptPoints = new int[1024*60];
			
			HPLongResult plgPtNum = new HPLongResult();
			plgPtNum.setData(out_ptPoints.length); // buffer size
			CldRoute.getShapePointsOfRoadUIDEx2(uidsArr, count, out_ptPoints, plgPtNum);
			
			if(out_ptPoints != null && plgPtNum.getData() > 0) {
				for(int i=0;i<plgPtNum.getData();++i) {
					HPWPoint ptNew = new HPWPoint(); 
					ptNew.x = out_ptPoints[2*i];
					ptNew.y = out_ptPoints[2*i+1]; 
					
					if(ptNew.x > 0 && ptNew.y > 0)
						paths.add(ptNew);
				}
			}
			
			// Releasing the large buffer means it is not held between calls.
			out_ptPoints = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return paths;
	}
	
	/**
	 * Returns up to 1024 UIDs only when the count is positive and the error code is 0; otherwise
	 * the list is empty.
	 */
	public static List<HPRoadUID> getRouteDetaiUIDs(int index) {
		ArrayList<HPRoadUID> uids = new ArrayList<HPRoadUID>();
		if (null != gdApi) {
			HPRoadUID[] roadUid = new HPRoadUID[1024];
			for (int i = 0; i < 1024; i++) {
				roadUid[i] = new HPRoadUID();
			}
			HPLongResult count = new HPLongResult();
			count.setData(1024); // buffer size
			gdApi.getRDUIDs(index, roadUid, count);
			int uidCount = count.getData();
			int errorCode = count.getErrorCode();
			if (uidCount > 0 && errorCode == 0) {
				for (int i = 0; i < uidCount; i++) {
					uids.add(roadUid[i]);
				}
				return uids;
			}
		}
		return uids;
	}

	/**
	 * buffer_rgba must hold at least width*height ints. A zero dimension, a short buffer, a null
	 * buffer or API, or an exception returns null. On engine success the pixels become an
	 * ARGB_8888 bitmap.
	 */
	public static Bitmap getJvPicJoinTurn(int viewType, int width, int height, int[] buffer_rgba) {
		Bitmap jvBmp = null;
		if(buffer_rgba==null || gdApi==null || width==0 || height==0) return null;
		if(width * height > buffer_rgba.length) return null;
		try {
			HPLongResult jvWidth = new HPLongResult();
			if(gdApi.getJVImageDataEx(buffer_rgba, viewType, jvWidth, width, height)==0) {
				jvBmp = Bitmap.createBitmap(buffer_rgba, width, height,Bitmap.Config.ARGB_8888);
			}		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return jvBmp;
	}

	public static void unInit() {
		if(saLst != null) {
			saLst.clear();
			saLst = null;
		}
		
		// The list, cached info and lock are set to null; init recreates the list and lock.
		lastHPGDInfo = null;
		criticalSection = null;
	}
	
	/**
	 * Finds a point near the middle of route 1 by distance. It starts at the middle route detail
	 * item and looks at its shape points. If the first valid point is past the midpoint, it
	 * searches backward (direction -1, points in reverse). Otherwise it searches forward (direction 1). It
	 * returns the first point within 100 m of the midpoint or the first point that crosses it. If
	 * none is found, it returns a LatLng with default coordinates.
	 */
	public static LatLng getCenterInRoute() { 
		LatLng latLng = new LatLng();
		if (null != gdApi) {
			int size = getNumOfRouteDetailItem();
			if (size > 0) {
				HPLongResult getTotalDisAndTime = new HPLongResult();
				// Half of route 1's total distance is the target. Example: a total of 10000 gives
				// 5000, and a point measured at 4950 from the start is within 100 and is returned.
				CldRoute.getMulRouteDisAndTime(1, getTotalDisAndTime, null);
				int centerLength = getTotalDisAndTime.getData() / 2;
				if (centerLength <= 0) {
					return latLng;
				}
				CldLog.v("CLDLOG", "centerLength:" + centerLength);
				// 从中间的路段开始查找
				int index = size / 2;
				// One UID buffer serves every detail item; it is zeroed at the top of each pass so
				// entries from an earlier item do not carry over.
				HPRoadUID[] roadUid = new HPRoadUID[1024];
				for (int i = 0; i < 1024; i++) {
					roadUid[i] = new HPRoadUID();
				}
				List<HPRoadUID> uids = new ArrayList<HPRoadUID>();
				// 0: 未定方向, 1: 向后查找, -1: 向前查找
				int direction = 0;
				// Every detail item, including the last, can be scanned. Once the
				// direction is fixed, index only moves that way until it leaves the range.
				while (index >= 0 && index < size) {
					for (int i = 0; i < 1024; i++) {
						roadUid[i].CellID = 0;
						roadUid[i].UID = 0;
					}
					uids.clear();
					HPLongResult count = new HPLongResult();
					count.setData(1024); // buffer size
					gdApi.getRDUIDs(index, roadUid, count);
					int uidCount = count.getData();
					if (uidCount > 0) {
						for (int i = 0; i < uidCount; i++) {
							uids.add(roadUid[i]);
						}
					}
					int nums = uids.size();
					HPRoadUID[] uidsArr = new HPRoadUID[nums];
					for (int i = 0, len = uids.size(); i < len; i++) {
						uidsArr[i] = uids.get(i);
					}
					// 60 ints are reserved per UID, and plgPtNumAhead passes that capacity in.
					int[] points = new int[60 * nums];

					HPLongResult plgPtNumAhead = new HPLongResult();
					plgPtNumAhead.setData(points.length);

					CldRoute.getShapePointsOfRoadUIDEx(uidsArr, nums, points, plgPtNumAhead);
					CldLog.v("CLDLOG", "index:" + index);

					if (plgPtNumAhead.getData() > 0) {
						HPWPoint ptNew = new HPWPoint();
						int i = 0;
						boolean forward = true;
						// Once the search runs backward, points are read from the last one down.
						if (direction == -1) {
							i = plgPtNumAhead.getData() - 1;
							forward = false;
						}
						while (forward ? i < plgPtNumAhead.getData() : i >= 0) {
							ptNew.x = points[2 * i];
							ptNew.y = points[2 * i + 1];
							if (forward) {
								i++;
							} else {
								i--;
							}
							if (ptNew.x > 0 && ptNew.y > 0) {
								HPLongResult getDistanceToStart = new HPLongResult();
								CldRoute.getDistanceToStart(ptNew, getDistanceToStart);

								CldLog.v("CLDLOG", "distance:" + getDistanceToStart.getData() + ",index:" + index);

								if (Math.abs(centerLength - getDistanceToStart.getData()) < 100) {
									// 两个点的距离小于100米的就算作到最中间
									latLng.latitude = ptNew.y;
									latLng.longitude = ptNew.x;
									CldLog.v("CLDLOG", "center distance:" + getDistanceToStart.getData() + ",centerLength:" + centerLength);
									return latLng;
								} else if (getDistanceToStart.getData() > centerLength) {
									if (direction == 1) {
										latLng.latitude = ptNew.y;
										latLng.longitude = ptNew.x;
										CldLog.v("CLDLOG", "center distance:" + getDistanceToStart.getData() + ",centerLength:" + centerLength);
										return latLng;
									}
									if(direction==0)
										direction = -1;

								} else {
									if (direction == -1) {
										latLng.latitude = ptNew.y;
										latLng.longitude = ptNew.x;
										CldLog.v("CLDLOG", "center distance:" + getDistanceToStart.getData() + ",centerLength:" + centerLength);
										return latLng;
									}
									if(direction==0)
										direction = 1;
								}

							}
						}

					}
					// Trace with 9 items: the scan starts at item 4. If its first valid point lies
					// at 6200 against a target of 5000, direction becomes -1. Item 3 is then read
					// from its end, and a point at 4980 is returned, as is any point below 5000.
					// An item with no valid point while direction is 0 moves the search forward.
					if (direction == 0) {
						index += 1;
						direction = 1;
					} else if (direction == 1) {
						index += 1;
					} else if (direction == -1) {
						index -= 1;
					}
				}

			}
		}
		return latLng;
	}

	/**
	 * Set only by setParkingSetting; nothing in this class clears it.
	 */
	private static boolean userParkingSetting = false;
	
	public static void setParkingSetting() {
		userParkingSetting = true;
		CldRouteUtis.setMinDistance(0);
	}
	/**
	 * Records which voice setting was last applied, so the 75 setting is sent only when switching
	 * back from parking.
	 */
	private static boolean isNormalDistance = true;
	
	public static void setNearDestDistance()
	{
		if(gdApi == null) return;
		HPGDVoiceSettings voiceSettings = new HPGDVoiceSettings();
		if(userParkingSetting) {
			// With parking set, the near-destination distance is 1 for a walking plan and 5
			// otherwise, sent on every call and logged only on the first switch. Without parking,
			// nothing is sent until parking has been applied once, so init sends nothing by
			// default.
			voiceSettings.uiNearDestDist = (short) ((CldRoute.isWalkPlan())?1:5);
			voiceSettings.blGdOtParking = true;
			gdApi.setVoiceSettings(voiceSettings);
			if(isNormalDistance) {
				isNormalDistance = false;
				CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/loc-jinzheng.log","setNearDestDist 5米" );
			}
			
		}
		else {
			if(!isNormalDistance) {
				voiceSettings.uiNearDestDist = 75;
				voiceSettings.blGdOtParking = false;
				gdApi.setVoiceSettings(voiceSettings);
				isNormalDistance = true;
				CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/loc-jinzheng.log","setNearDestDist 75米" );
			}
		}
	}	
	
	private static boolean isInEDogMode = false;//是否处在电子狗模式中
	
	public static boolean isInEDogMode(){
		return isInEDogMode;
	}
	
	public static void setInEDogMode(boolean isInDogMode){
		isInEDogMode = isInDogMode;
	}

	public static int getTollRoadTotal() {
		return gdApi.getTollRoadTotal();
	}

	public static int getTrafficLightNum() {
		return gdApi.getTrafficLightCount();
	}
	
	/**
	 * Returns null before init or when the engine lookup fails; x maps to longitude and y to
	 * latitude.
	 */
	public static LatLng getRDItemFittedPoint(int pathIndex){
		LatLng latlng = null;
		if (gdApi != null) {
			HPDefine.HPWPoint point = new HPWPoint();
			if (gdApi.getRDItemFittedPoint(pathIndex, point) == 0) {
				latlng = new LatLng();
				latlng.longitude = point.x;
				latlng.latitude = point.y;
			}
		}
		return latlng;
	}
	
}
