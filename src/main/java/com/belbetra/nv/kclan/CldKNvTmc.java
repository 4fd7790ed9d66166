/*
 * Connects the navigation app to the live-traffic library (CldKtmc) and the map engine's TMC,
 * guidance and common APIs, and turns their data into lists of events and congested road sections.
 * init configures the library and the engine's polling intervals, setKNvTmcListener installs the
 * callback bridge, and startTask runs a repeating task that tracks network state, counts failures
 * and triggers update. Update results come back through CldKtmcListener into updateResultDealWith,
 * which sets the shared static success flags and counters that the timer task reads. The query
 * methods read events and road statuses from the library, shift their distances to be relative to
 * the current position on the route, merge or drop duplicates and sort them.
 */
package com.belbetra.nv.kclan;

import com.belbetra.file.CldIniFile;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSvrAddrCfg;
import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldKtmcInitParam;
import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;
import com.belbetra.kclan.ktmc.CldRoadStatus;
import com.belbetra.kclan.ktmc.CldRoadUID;
import com.belbetra.kclan.ktmc.ICldKtmcListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPCommonAPI.HPOnlineUppositionParams;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDVoiceSettings;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPTMCAPI.HPTMCSysSettings;
import hmi.packages.HPTMCAPI.HPTMCUserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * Lazily created singleton whose instance fields and public static counters are shared by the
 * timer task, the update callbacks and the query methods.
 */
public class CldKNvTmc {

	/**
	 * Receives the result of getEventDetail on the main thread; errCode is the library's return
	 * value.
	 */
	public interface IKtmcEvDetailListener {
		public void onGetResult(int errCode, CldEventDetail detail);
	}

	/**
	 * UI-side callbacks; CldKtmcListener forwards OnTMCDataChanged and
	 * OnUpdateRoamBroadcastResult, while the network and failure callbacks are raised from the
	 * timer task and updateResultDealWith.
	 */
	public interface ICldKNvTmcListener{
		
		public void onUpdateSucessToUpdateMap();
		
		public void onNetStatusExcept();
		
		public void onNetStatusNormal();
		
		public void onUpdateTmcFailed();
		
		public void onUpdateUTmcFailed();
		
		public void onUpdateUTmcSuccess();
	
		public void OnTMCDataChanged();

		public void OnUpdateRoamBroadcastResult(int ResultCode,
				int SvrStatus, int Property, int numofTmc, CldKtmcRoamEvent[] roamEvents);

	}

	
	private static CldKNvTmc cldKNvTmc;

	/**
	 * Worst road status below 4 found by the last getRouteRc call, or -1 if none was found;
	 * getRouteStatus maps -1 to 4.
	 */
	private int roadState = -1;
	/**
	 * Time of the last accepted update request in milliseconds, used by update to skip non-idle
	 * requests that come within 10 seconds.
	 */
	private long mLastUpdateUtc = 0;
	/**
	 * Handle of the repeating task; null means the task is not running, which lets startTask and
	 * stopTask be called repeatedly.
	 */
	private ScheduledFuture<?> mTimer = null;
	/** 最大事件数量 */
	public static final int MAX_ROUTE_EVENT_NUMS = 30;
	/**
	 * Cap on how many road statuses getRouteRc reads from the library.
	 */
	public static final int MAX_ROUTE_RC_NUMS = 100;
	/**
	 * Type value that rcConvertEvent gives converted road sections, so they can be told apart from
	 * real events in a mixed list.
	 */
	public static final int ROUTE_RC_TYPE = 10000;
	public static final short ROUTE_UPDATE_INTERVALS = 300;
	public static final int UPDATE_TMC_EXPIRED_TIME = 300;

	/** 是否启动遍历Uid成功 */
	public static boolean isUpdateTMCRoadSuccess = true;
	/** 是否启动遍历标题tmc成功 */
	public static boolean isUpdateTMCTitleSuccess = true;
	/** 是否第一次启动遍历 */
	private boolean isFirstUpdate = true;
	
	/** 是否启动更新标题tmcToast 成功  **/
	public static boolean isToastUpdateTMCSuccess = false;

	public static final int UPDATE_TMC_INTERVEL = 60;//更新标题详细TMC间隔
	
	public static final int UPDATE_ROAD_TMC_INTERVEL = 60;//遍历Uid间隔
	
	public static final int OFF_UPDATE_TMC_ROAD_LONG_INTERVEL = 15*60;//离开详细RC遍历Uid间隔
	
	public static final int UPDATE_TMC_TITLE_INTERVEL = 300;//遍历标题详细TMC间隔
	
	public static final int UPDATE_TMC_FAILED_BUFFER_LONG = 180;//遍历tmc失败缓冲时间
	
	public static final int UPDATE_TMC_FAILED_TOAST_INTERVEL = 30*60;//遍历tmc失败提示时间
	
	/**
	 * Tick counter of the timer task; update is triggered when it is a multiple of 300, and it is
	 * reset to 1 when the network comes back or the first update fails.
	 */
	public static long lTmcUpdataCount = 1;
	/**
	 * Number of failing ticks counted so far; starts at 1 and is reset to 1 on success, reconnect
	 * or first failure, and updateTMCfailVoiceTips compares it with the buffer and toast
	 * intervals.
	 */
	public static int updateTMCfailTimeCount = 1;
	public static int updateTMCfailTimeIntervel = 0;//更新tmc累计失败时长
	private ICldKNvTmcListener listener;
	/**
	 * Network state seen on the previous tick; it starts false, so the first connected tick counts
	 * as a reconnect and triggers an update.
	 */
	private boolean mLastNetStatus;
    /**
     * Number of on-route events kept by the last getEvents(1) call, read by getRouteStatus.
     */
    private int routeEventNum = 0;
    private int tileEventNum = 0;

	/** 单例，禁止外部new */
	private CldKNvTmc() {
	}

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static CldKNvTmc getInstance() {
		if (cldKNvTmc == null) {
			cldKNvTmc = new CldKNvTmc();
		}
		return cldKNvTmc;
	}

	/**
	 * Sets up the traffic library and the engine's online parameters; meant to run before the
	 * update and query methods are used.
	 */
	public void init() {
		CldKtmcInitParam initParam = new CldKtmcInitParam();
		// Truck events are filtered out for every project type except 2.
		if(CldNvBaseEnv.getProjectType() != 2){
			initParam.FilterTruckEvt = 1;
		}else{
			initParam.FilterTruckEvt = 0;
		}
		
		CldKtmc.getInstance().init(initParam);

		// Server addresses come from the configuration API by domain index and are forwarded to
		// setSvrAddr.
		setSvrAddr(CldKConfigAPI.getInstance().getSvrDomain(7),
				CldKConfigAPI.getInstance().getSvrDomain(19),
				CldKConfigAPI.getInstance().getSvrDomain(1016));	
		CldNaviUtil.setLocUploadInterval(false, 0, 0);
		
		HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		// One HPLongResult is reused for three parameters; each setData is followed by its own
		// setOnlineParams call, so the value passed is the one set just before.
		HPLongResult clientRoadTmcIntervalT = new HPLongResult();

		//更新详细RC遍历间隔
		clientRoadTmcIntervalT.setData(UPDATE_TMC_INTERVEL);
		commonAPI.setOnlineParams(20, clientRoadTmcIntervalT);

		clientRoadTmcIntervalT.setData(UPDATE_TMC_TITLE_INTERVEL);
		//更新标题 详细RC订阅的间隔
		commonAPI.setOnlineParams(19, clientRoadTmcIntervalT);
		clientRoadTmcIntervalT.setData(UPDATE_ROAD_TMC_INTERVEL);
		//遍历Uid间隔
		commonAPI.setOnlineParams(13, clientRoadTmcIntervalT);
		CldKclanSetting.init();
	}

	/**
	 * Each call builds a new bridge and registers it with the library, then applies the icon count
	 * from CldKNvClanBase. A null argument registers a bridge with no UI listener and leaves the
	 * stored listener unchanged.
	 */
	public void setKNvTmcListener(ICldKNvTmcListener tmcListener){
		if(tmcListener!= null){
			listener = tmcListener;
			CldKtmcListener listener = new CldKtmcListener();
			listener.setCldNvKTmcListener(tmcListener);
			CldKtmc.getInstance().setKtmcListener(listener);
		}else{
			CldKtmcListener listener = new CldKtmcListener();
			CldKtmc.getInstance().setKtmcListener(listener);
		}
		setEIconViewType(0, CldKNvClanBase.getInstance().getTMCIconNums());
	}
	
	/**
	 * 上报发送位置点系统配置参数
	 * @param gpsInterval  单位：秒
	 */
	public void setGpsUppostionIntervel(short gpsInterval) {
		// The package holds gpsInterval / serverRate points, one per server interval; for example
		// gpsInterval 60 and serverRate 5 give 12 points. An interval of zero or below, or one
		// shorter than the server rate (integer division gives 0), leaves the settings untouched.
		int serverRate = CldKConfigAPI.getInstance().getSvrRate(0);//服务器上报频率
		int gpsSendPointT = gpsInterval/serverRate;
		if(gpsInterval <= 0 || gpsSendPointT <= 0) {
			return;
		}
		HPOnlineUppositionParams params = new HPOnlineUppositionParams();
		params.setGpsTimeIntervalS((short)(serverRate));
		params.setGpsPackagePoints((short)(gpsSendPointT));

		params.setBssTimeIntervalS((short)(30));
		params.setBssPackagePoints((short)(6));
		
		params.setBlFileSavePoints(true);
		params.setBlUseBigDataInter(true);
		// 24*60*60 = 86400 points may be kept in the file.
		params.setlFileMaxPoints(24*60*60);
		HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		commonAPI.setOnlineParams(9, params);
	}

	public void unInit() {
		CldKtmc.getInstance().uninit();
	}

	/** 启动开机或者切换前后台 KClan库启动 */
	public void startTask() {
		// The task is only scheduled when none is running, with arguments 2000 and 1000; each run
		// first returns early when the event view setting is off.
		if (mTimer == null) {
			mTimer = CldTask.schedule(new TimerTask() {
				@Override
				public void run() {
					/** 远程,事件 图标开关没打开，不进行遍历 */
					if(!CldKclanSetting.isViewRcEventOpen()){
						return;
					}
					//没有网络连接
					if(!CldNaviUtil.isNetConnected()){
						mLastNetStatus = false;
						if(mLastNetStatus){
							CldLog.d("tmc", "Net is not Connected!");
						}
						if(listener != null){
							listener.onNetStatusExcept();
						}
						updateTMCfailTimeCount++;
						updateTMCfailVoiceTips();
						return;
					}  
				
					// First connected tick after being offline (or after start): notify the UI,
					// request an update and reset all counters and success flags.
					if(!mLastNetStatus){
						if(listener != null){
							listener.onNetStatusNormal();
						}
						//遍历一次
						update(false);
						//恢复缓存
						lTmcUpdataCount = 1;
						updateTMCfailTimeCount = 1;
						isUpdateTMCTitleSuccess = true;
						isUpdateTMCRoadSuccess = true;
						mLastNetStatus = true;
						CldLog.d("tmc", "Net is  Connected!");
					}
					//标题遍历失败时累计失败时长
					if(!isUpdateTMCTitleSuccess){
						updateTMCfailTimeCount++;
						updateTMCfailVoiceTips();
					}
					/** 每5分钟更新一次    */
					if(lTmcUpdataCount%300 == 0){
						update(false);
					}
					lTmcUpdataCount++;
				}
			}, 2000, 1000);
		}
	}

	/** 停止前后台 KClan库停止 */
	public void stopTask() {
		// cancel(false) lets a run already in progress finish; clearing the field allows startTask
		// to schedule again.
		if (mTimer != null) {
			mTimer.cancel(false);
			mTimer = null;
		}
	}
	
	/**
	 *  启动遍历(更新)请求
	 * @param bIdleModel 是否不检查条件发起更新
	 */
	public void update(boolean bIdleModel){
		
		// No request is made while a route is being planned or replanned, while the event view
		// setting is off, or when CldKNvClanBase is not in update mode.
		if (CldRoute.isPlanningRoute()
				|| CldRoute.isYawingReplanningRoute()
				||!CldKclanSetting.isViewRcEventOpen() // 远程,事件 图标开关没打开，不进行遍历
				|| !CldKNvClanBase.getInstance().isKClanUpdateMode()) { // 已算路条件发起更新(更新请求)
			return;
		}
		long ts = System.currentTimeMillis();
		// Non-idle calls within 10000 ms of the last accepted one are dropped; Math.abs also drops
		// calls when the clock has moved back by less than that. Idle calls bypass this check but
		// still set the timestamp.
		if (bIdleModel == false && Math.abs(ts - mLastUpdateUtc) <= 10000) {
			return;
		}

		mLastUpdateUtc = ts;

		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		if (mapView != null) {
			// The library request uses the map's current scale value; without a map view nothing
			// is sent, although the timestamp has already been updated.
			int nScaleIdx = mapView.getScaleIndex();
			int scaleVal = mapView.getScaleValue(nScaleIdx);

			int nRet = CldKtmc.getInstance().update(2, 1, 0, scaleVal);
			CldLog.i("tmc", "CldKtmc.update ret:" + nRet);
		}
	}

	/**
	 * 本地更新(遍历信息请求)
	*/
	public void localUpdate(){
		// Same scale lookup as update, but with no route-state checks and no time limit.
		if(CldKclanSetting.isViewRcEventOpen()){
			HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
			if (mapView != null) {
				int nScaleIdx = mapView.getScaleIndex();
				int scaleVal = mapView.getScaleValue(nScaleIdx);
				CldKtmc.getInstance().localUpdate(scaleVal);
			}
		}
	}
	
	/**
	 * 获取线路上的事件及Rc，按距离排序
	 */
	public CldEventInfo[] getRouteRcEvent(){
		// Returns null, not an empty array, when no planned route is available or a route is being
		// computed, and also when there are no events or road sections.
		if (!CldRoute.isPlannedRoute() || CldRoute.isPlanningRoute()
				|| CldRoute.isYawingReplanningRoute()) {
			CldLog.e("rc","can't get rc in planning!");
			return null;
		}

		List<CldEventInfo> evtRoute = new ArrayList<CldEventInfo>();
		// Events come first, then every road section is converted to an event with type
		// ROUTE_RC_TYPE; the combined array is sorted by distance, so the order of the two lists
		// is not kept.
		List<CldEventInfo> events = getEvents(1);//线路上事件
		if (events.size() > 0) {
			evtRoute.addAll(events);
		}
		List<CldRoadStatus> routeRc = getRouteRc();//线路上Rc
		for (int i = 0; i < routeRc.size(); i++) {
			evtRoute.add(rcConvertEvent(routeRc.get(i)));
		}
		if (evtRoute.size() > 0) {
			CldEventInfo[] eventInfo = new CldEventInfo[evtRoute.size()];
			CldEventInfo[] rcEvents = getArrayByList(evtRoute);
			return getDataShorting(rcEvents);
		} else {
			return null;
		}
	}

		/**
	  * 事件的优先级
	  * 
	  * @param reason
	  *            事件 优先级说明 1 严重 5 2 慢行 8 3 拥堵 3 5 封闭 11 6 道路维修 10 7 道路施工 2 8
	  *            加速 1 11 限行 9 13 缓慢行驶 6 14 停车 7 15 事故点 4 其它 12
	  * @return 优先级，值越小越优先
	  */
	private int getEventPriority(int reason) {
		// Maps a reason code to a rank where lower means more important; for example reason 8
		// ranks 1 and any unlisted reason ranks 12, below all listed ones.
		int priority = 1;
		switch (reason) {
		case 1:
			priority = 5;
			break;
		case 2:
			priority = 8;
			break;
		case 3:
			priority = 3;
			break;
		case 5:
			priority = 11;
			break;
		case 6:
			priority = 10;
			break;
		case 7:
			priority = 2;
			break;
		case 8:
			priority = 1;
			break;
		case 11:
			priority = 9;
			break;
		case 13:
			priority = 6;
			break;
		case 14:
			priority = 7;
			break;
		case 15:
			priority = 4;
			break;
		default:
			priority = 12;
			break;
		}
		return priority;
	}
	/**
	 * Orders events by getEventPriority of their Reason, lower rank first; a null on either side
	 * compares as equal.
	 */
	public class EventComparator implements Comparator<CldEventInfo> {

		@Override
		public int compare(CldEventInfo event1, CldEventInfo event2) {
			if (event1 == null || event2 == null) {
				return 0;
			} else {
				// Logging here reads eventDesc on both events, so both must have a description
				// when the first one ranks higher.
				if (getEventPriority(event1.Reason) < getEventPriority(event2.Reason)) {
					CldLog.d("rc", event1.eventDesc.EventDesc + "优先级高于"
							+ event2.eventDesc.EventDesc);
					return -1;
				} else if (getEventPriority(event1.Reason) == getEventPriority(event2.Reason)) {
					return 0;
				}
				return 1;
			}
		}
	}
	/**
	 点击时获取该区域的RC
	 */
	private static final int NUM_AREA_RC = 10;
	/**
	 * Returns events under the screen point, grouped as level-1 events, then other events, then
	 * source-0 events, and then sorted by priority. Collections.sort is stable, so within equal
	 * priority the grouping order is kept.
	 */
	public List<CldEventInfo> getClickAreaRC(float x,float y){
		List<CldEventInfo> evtEvent = new LinkedList<CldEventInfo> ();
		HPPoint pt = new HPPoint();
		pt.setXY(x, y);

		// Up to 10 IDs can be returned; each slot is pre-created because the engine fills existing
		// objects.
		HPLongResult[] rcIDs = new HPLongResult[NUM_AREA_RC];
		for(int i=0; i<rcIDs.length; ++i) {
			rcIDs[i]=new HPLongResult();
		}
		
		HPLongResult rcCount = new HPLongResult();
		// rcCount carries the capacity into hittestEvent and is read back as the number of hits.
		rcCount.setData(NUM_AREA_RC);
		
		HPTMCAPI mTMCAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
		int ret = mTMCAPI.hittestEvent(pt, rcIDs, rcCount);
		// On any non-zero return the result is an empty list.
		if(ret == 0) {
			List<CldEventInfo> evtEvent1=new LinkedList<CldEventInfo>();
			List<CldEventInfo> evtEvent2=new LinkedList<CldEventInfo>();
			List<CldEventInfo> evtEvent3=new LinkedList<CldEventInfo>();
			
			for(int i=0; i< rcCount.getData(); ++i) {
				CldEventInfo evtTmp = new CldEventInfo();
				CldKtmc.getInstance().getEventByID(rcIDs[i].getData(), evtTmp);
				/** 来源为0的排在最后，等级为1的排在最前 **/
				if(0 ==  evtTmp.Source){
					evtEvent3.add(evtTmp);
				}else if(1 == evtTmp.Level){
					evtEvent1.add(evtTmp);
				}else{
					evtEvent2.add(evtTmp);
				}
			}

			evtEvent.addAll(evtEvent1);
			evtEvent.addAll(evtEvent2);
			evtEvent.addAll(evtEvent3);
		}
		return sortEvent(evtEvent);
	}
	
	/**
	 * Sorts the given list in place with EventComparator and returns the same list; null is
	 * returned unchanged.
	 */
	public List<CldEventInfo> sortEvent(List<CldEventInfo> eventRc){
		if(eventRc == null){
			return eventRc;
		}
		Collections.sort(eventRc, new EventComparator());
		return eventRc;
	}

	/**
	 * 设置服务器地址
	 * @param Infosvr	云服务地址
	 * @param Bigdatasvr	位置服务地址
	 * @param RTIsvr	路况服务地址
	 */
	public void setSvrAddr(String Infosvr,String Bigdatasvr,String RTIsvr) {
		// The three parameters fill the cloud, position and traffic addresses; the other addresses
		// are read from the configuration API.
		CldSvrAddrCfg svrAddrCfg = new CldSvrAddrCfg();
		
		svrAddrCfg.mKCloudSvr = Infosvr;
		svrAddrCfg.mKPositionSvr = Bigdatasvr;
		svrAddrCfg.mKRTISvr = RTIsvr;
		svrAddrCfg.mStatisticSvr= CldKConfigAPI.getInstance().getSvrDomain(10);
		String mCameraServer = CldKConfigAPI.getInstance().getSvrDomain(16);
		String mOpenApiServer = CldKConfigAPI.getInstance().getSvrDomain(1014) ;
		// In test builds or E mode, the camera and open-API addresses can be overridden from
		// nvconfig.ini under the app path, keeping the configured values as defaults.
		if(CldNaviUtil.isTestVerson()|| CldNvBaseEnv.isEMode()) {
			String iniPath= CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
			CldIniFile cfg = new CldIniFile(iniPath);
			mCameraServer = (String) cfg.getValue("config",
					"eCamera", mCameraServer);
			mOpenApiServer = (String) cfg.getValue("config",
					"open", mOpenApiServer);

		}
	
		svrAddrCfg.mRoamingCamera=mCameraServer;
		svrAddrCfg.mOpenApiSvr= mOpenApiServer;
		// 在线路跟自导航
		svrAddrCfg.mOnlineNave = CldKConfigAPI.getInstance().getSvrDomain(18);
		
		CldKclanEnv.getInstanc().SetSvrAddr(svrAddrCfg);
		CldLog.d("svrAddrCfg.mKCloudSvr:"+svrAddrCfg.mKCloudSvr);
		CldLog.d("svrAddrCfg.mKPositionSvr:"+svrAddrCfg.mKPositionSvr);
		CldLog.d("svrAddrCfg.mKRTISvr:"+svrAddrCfg.mKRTISvr);
		CldLog.d("svrAddrCfg.mStatisticSvr:"+svrAddrCfg.mStatisticSvr);
		CldLog.d("svrAddrCfg.mOpenApiSvr:"+svrAddrCfg.mOpenApiSvr);
	}
	
	/**
	 * 控制是否展示路线E-ICON
	 * */
	public void setEIconDisplayLocation(boolean isDis){
		// Reads the current user settings first so that only blDisplayEIcon changes and the other
		// settings are written back as they were.
		HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
	
		HPTMCUserSettings userSettings = new HPTMCUserSettings();
		
		tmcAPI.getUserSettings(userSettings);
		userSettings.blDisplayEIcon = isDis;
		tmcAPI.setUserSettings(userSettings);
	}
	
	/** 设置远程图标显示  */
	public void setBlDisplayREIcon(boolean blDisplayREIcon) {
		boolean isEnable = blDisplayREIcon;
		// 引擎初始化类型含该标志时不显示远程图标
		if((CldEngine.getInstance().enginInitType & 4) > 0){
			isEnable = false;
		}
		HPTMCAPI mTMCAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
		HPTMCUserSettings settings = new HPTMCUserSettings();
		mTMCAPI.getUserSettings(settings);
		settings.blDisplayREIcon = isEnable;
		mTMCAPI.setUserSettings(settings);
	}

	/** 拥堵遍历接口  */
	public void enableTmc(boolean bTmc/* true:打开拥堵遍历  false:关闭拥堵遍历*/) {
		HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
		HPTMCUserSettings userSettings = new HPTMCUserSettings();
		tmcAPI.getUserSettings(userSettings);
		// The engine stores a closed flag, so the argument is inverted.
		userSettings.blClosed= !bTmc;
		tmcAPI.setUserSettings(userSettings);
	}
	
	/** 设置是否播放交通信息语音接口  */
	public void setIsPlayTmcVoice(boolean bTmc){
		HPGuidanceAPI gdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGDVoiceSettings voiceSettings = new HPGDVoiceSettings();
		gdApi.getVoiceSettings(voiceSettings);
		voiceSettings.blTmc = bTmc;
		gdApi.setVoiceSettings(voiceSettings);
	}
	
	/** 设置事件图标(REIcon)显示数量和类型接口  */
	private void setEIconViewType(int iconViewType,int iconViewNum) {
		HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();

		HPTMCSysSettings settings = new HPTMCSysSettings();
		
		tmcAPI.getSysSettings(settings);
		
		/** 图标显示类型 */
		settings.iconViewType = (byte) iconViewType;
		
		/** 图标显示数量 */
		settings.numOfIcons = (byte) iconViewNum;
		
		// notDisplayState and useRoadPoint are always set to 1, alongside the given type and
		// count.
		settings.notDisplayState = 1;
		
		settings.useRoadPoint = 1;
		
		tmcAPI.setSysSettings(settings);
		
	}

	/**
	 * Builds an event view of a road section so it can share lists, sorting and display with real
	 * events; returns null for null input.
	 */
	public CldEventInfo rcConvertEvent(CldRoadStatus rcStatus) {
		if (rcStatus == null) {
			return null;
		}
		CldEventInfo rcRoute = new CldEventInfo();
		rcRoute.ID = rcStatus.RoadUID;//rc:UID,event:UID
		rcRoute.Type = ROUTE_RC_TYPE;//线路上rc
		// A non-zero EventType is used as the reason; otherwise it is derived from Status, e.g.
		// status 3 gives reason 8 and any other status gives 2.
		if (rcStatus.EventType != 0) {
			rcRoute.Reason = rcStatus.EventType;
		} else {
			rcRoute.Reason = getRcReasonByStatus(rcStatus.Status);
		}
		rcRoute.Level = rcStatus.Degree;
		rcRoute.Direction = 0;//方向
		rcRoute.Property = rcStatus.Status;
		rcRoute.IsOnRoad = 0;//是否在交通流上
		rcRoute.Source = 1;//来源方式
		rcRoute.SubSource = 0;//分类
		rcRoute.RefCount = 0;//参考计数,LONG
		rcRoute.Start = rcStatus.Start;
		rcRoute.End = rcStatus.End;
		rcRoute.StartTime = 0;
		rcRoute.Expired = 0;
		rcRoute.Length = rcStatus.Length;
		rcRoute.Distance = rcStatus.Distance;
		rcRoute.ShapePointNum = 0;//形状点数量
		// UIDNum holds the CellID here, not a UID count.
		rcRoute.UIDNum = rcStatus.CellID;//点数 --存放个数
		
		CldEventDesc eventDesc = new CldEventDesc();
		eventDesc.EventID = rcStatus.RoadUID;
		// Distance in the description is the section length, while the event's Distance is its
		// distance along the route.
		eventDesc.Distance = rcStatus.Length;
		eventDesc.DistDesc = rcStatus.CityName;
		eventDesc.RoadDesc = rcStatus.RoadName;
		eventDesc.StartDesc = rcStatus.StartDesc;
		eventDesc.EndDesc = rcStatus.EndDesc;
		eventDesc.EventDesc = getRcDescByStatus(rcStatus.Status);		
		rcRoute.eventDesc = eventDesc;
		return rcRoute;

	}

	/**
	 * Copies the list into a new array in the same order; an empty list gives an empty array.
	 */
	public CldEventInfo[] getArrayByList(List<CldEventInfo> evtRoute) {
		CldEventInfo[] eventInfo = new CldEventInfo[evtRoute.size()];
		for (int i = 0; i < evtRoute.size(); i++) {
			eventInfo[i] = evtRoute.get(i);
		}
		return eventInfo;
	}
	
	//数组按距离由小到大排序
	public CldEventInfo[] getDataShorting(CldEventInfo[] evtData){
	
		// Sorts the array in place by ascending Distance and returns it; Distance values are
		// relative to the current position after getEvents and getRouteRc.
		if(evtData.length<=0||evtData==null) return evtData;
		 Arrays.sort(evtData, new Comparator<CldEventInfo>() {  
			 @Override  
			 public int compare(CldEventInfo o1, CldEventInfo o2) {  
			if (o1 == null|| o2== null) {
				return 0;
			}
			// Subtraction is used as the comparison result, so a smaller Distance sorts first.
			return  o1.Distance - o2.Distance;
			}
		});
		return evtData;
	}
	
	/**
	 * Maps the cached state: -1 (no congested section found) becomes 4, and 4 becomes 0 when the
	 * last getEvents(1) call kept at least one event. For example roadState -1 and routeEventNum 2
	 * give 0.
	 */
	public int getRouteStatus() {
		int currStatus = roadState;
		if(roadState == -1){
			currStatus = 4;
		}
		if(4 == currStatus && routeEventNum > 0){
			currStatus = 0;
		}
		return currStatus;
	}

	/**
	 * 去除相同的rc
	 * @param rcData
	 * @return
	 */
	public List<CldRoadStatus> deleteHeavy(List<CldRoadStatus> rcData){
		// Merges neighbouring sections in place when road name, start, end and guide descriptions
		// match and the first one ends at the point where the second starts. For example lengths
		// 200 and 300 merge into one section of 500 ending where the second ended. The list passed
		// in is changed and returned.
		if(rcData.size()<=1) return rcData;
		
		for(int i = 0;i<rcData.size();i++){
			if(i+1<rcData.size()){
				CldRoadStatus oFirstData = rcData.get(i);
				CldRoadStatus oSecondData = rcData.get(i+1);
				/**
				 * 标题 ,开始位置，结束位置，描述,起始点坐标相同的消去
				 */
				if(oFirstData.RoadName.equals(oSecondData.RoadName)&&oFirstData.StartDesc.equals(oSecondData.StartDesc)
				    &&oFirstData.EndDesc.equals(oSecondData.EndDesc)&&oFirstData.GuideDesc.equals(oSecondData.GuideDesc)	
						&& oFirstData.End.getX() == oSecondData.Start.getX()
						&& oFirstData.End.getY() == oSecondData.Start.getY()){
					oFirstData.Length = oFirstData.Length + oSecondData.Length;
					oFirstData.End = oSecondData.End;
					rcData.set(i, oFirstData);
					rcData.remove(oSecondData);
					// Stepping back re-checks the merged section against its new neighbour, so a
					// chain of three matching sections becomes one.
					i--;
				}
			}
		}
	
		return rcData;
	}
	
	/**
	 * Asks the library for the UIDs of an event; the array is sized by UIDNum and every slot is
	 * pre-created, so slots the library does not fill stay as empty objects. The returned count is
	 * not used.
	 */
	public CldRoadUID[] getUidByEventId(CldEventInfo evtData) {
		CldRoadUID[] rcID = new CldRoadUID[evtData.UIDNum];
		for (int i = 0; i < evtData.UIDNum; i++) {
			rcID[i] = new CldRoadUID();
		}
		JIntObject rdCount = new JIntObject(0);
		CldKtmc.getInstance().getEventUID(evtData.eventDesc.EventID,
				rcID, rdCount);
		return rcID;
	}
	
	/**
	 * Removes from rcData every road section whose RoadUID belongs to an event of type 1 in
	 * lstEvtData, so a congestion already shown as an event is not listed twice. The list is
	 * changed in place and returned.
	 */
	public List<CldRoadStatus> deleteRcByEvent(List<CldEventInfo> lstEvtData ,List<CldRoadStatus> rcData){
		for(int i = 0;i<lstEvtData.size();i++){
			CldEventInfo routeData = lstEvtData.get(i);
			if(1 == routeData.Type){
				CldRoadUID[] rcID = getUidByEventId(lstEvtData.get(i));
				for(int j = 0;j<rcID.length;j++){
					for(int k = 0;k<rcData.size();k++){
						CldRoadStatus rcStatus = rcData.get(k);
						if(rcStatus.RoadUID == rcID[j].mUID){
							rcData.remove(k);
							// Stepping back after remove checks the element that shifted into
							// index k.
							k--;
						}
					}
				}
			}
		}
		return rcData;
	}
	
	/**
	 * 1.去除两两相连且相同的rc- 
	 * 2.去除已经显示的Event中存在的rc-
	 * 3.添加到event数据中
	 */
	public CldEventInfo[] getBeHeavyRouteRcEvent(){
		// Same result as getRouteRcEvent but with merged and de-duplicated sections; unlike it,
		// this returns an empty array rather than null when there is nothing, and does not check
		// route planning state itself (getRouteRc does).
		List<CldEventInfo> lstRcData = getEvents(1);
		CldLog.d("rc", "REvent:"+lstRcData.size());
		
		List<CldRoadStatus> rcData = getInstance().getRouteRc();
		CldLog.d("rc", "Rtmc:"+rcData.size());
		
		/**1.去除两两相连且相同的rc-*/
		rcData = getInstance().deleteHeavy(rcData);
		
		/**2.去除已经显示的Event中存在的rc-*/
		rcData = getInstance().deleteRcByEvent(lstRcData,rcData);
		CldLog.d("rc", "RtmcDelete:"+rcData.size());
		
		/**3.添加到event数据中*/
		for(int i = 0;i<rcData.size();i++){
			lstRcData.add(getInstance().rcConvertEvent(rcData.get(i)));
		}
		CldEventInfo[]evtRoute = getInstance().getArrayByList(lstRcData);
		if(evtRoute == null){
			CldLog.e("rc", "evtRoute==null");
		}else{
			CldLog.e("rc", "evtRoute"+evtRoute.length);
		}
		
		/**4.数组顺序按距离由小到大排*/
		return getInstance().getDataShorting(evtRoute);
	}
	
	/**
	 * Returns at most 6 entries for the road: events first, then road statuses for the remaining
	 * slots, without sections already covered by an event. For example 4 events leave room for 2
	 * statuses.
	 */
	public CldEventInfo[] getRcEventByRoadId(int rcId) {
		CldEventInfo[] evtData = new CldEventInfo[6];
		for (int i = 0; i < evtData.length; i++) {
			evtData[i] = new CldEventInfo();
		}
		JIntObject rdCount = new JIntObject(0);
	
		int nRet = CldKtmc.getInstance().getRDEvents(rcId,
				evtData, rdCount);
		Integer iCount = rdCount.getInt();
		// A failed library call counts as zero events, so all six slots are offered to road
		// statuses.
		if (nRet == 0) {
			iCount = iCount.intValue();
		} else {
			iCount = 0;
		}
		
		List<CldEventInfo> lstData = new ArrayList<CldEventInfo>();
		for(int i = 0;i<iCount.intValue();i++){
			lstData.add(evtData[i]);
		}
		
		if(iCount.intValue() < 6){
			CldRoadStatus[] rcStatus = null;
			rcStatus = new CldRoadStatus[6 - iCount.intValue()];
			for (int i = 0; i < rcStatus.length; i++) {
				rcStatus[i] = new CldRoadStatus();
			}
			JIntObject rdCount1 = new JIntObject(0);		
			int nRet1 = CldKtmc.getInstance().getRDStatus(rcId,
					rcStatus, rdCount1);
			Integer iCount1 = rdCount1.getInt();
			if(nRet1 == 0 && iCount1.intValue() > 0){
				List<CldRoadStatus> lstData2 = new ArrayList<CldRoadStatus>();
				for(int i = 0;i<iCount1.intValue();i++){
					lstData2.add(rcStatus[i]);
				}
				lstData2 = getInstance().deleteRcByEvent(lstData,lstData2);
				
				// 2.添加rc到event数据中
				for(int i = 0;i<lstData2.size();i++){
					CldEventInfo event = getInstance().rcConvertEvent(lstData2.get(i));
					if (event != null) {
						lstData.add(event);
					}
				}
			}
		}
		
		return getArrayByList(lstData);
	}

	/**
	 * Handles every update result from the library; Property 2 reports the title update and any
	 * other value the road update. Success notifies the UI and resets the failure count to 1.
	 */
	public void updateResultDealWith(int ResultCode, int SvrStatus, int Property){
		if(Property == 2){
			isUpdateTMCTitleSuccess = (ResultCode == 0);
		}else{
			isUpdateTMCRoadSuccess = (ResultCode == 0);
		}
		if(ResultCode == 0){
			if(listener != null){
				listener.onUpdateSucessToUpdateMap();
			}
			if(isUpdateTMCTitleSuccess || isUpdateTMCRoadSuccess){
				if(updateTMCfailTimeCount > 1){
					updateTMCfailTimeCount = 1;
				}
			}
		}
		
		// Only the first result after construction reports success or failure to the UI; a first
		// failure also resets both counters.
		if(isFirstUpdate){
			isFirstUpdate = false;
			if(ResultCode != 0){
				lTmcUpdataCount = 1;
				updateTMCfailTimeCount = 1;
				if(listener != null){
					listener.onUpdateUTmcFailed();
				}
			}else{
				if(listener != null && CldKclanSetting.isViewRcEventOpen()){
					listener.onUpdateUTmcSuccess();
				}
			}
		}
	}
	
	public int getRouteUpdateStatus() {
		return CldKtmc.getInstance().getUpdateStatus(1);
	}
	
	/**
	 * Raises the failure callback once the count reaches 180 and then every 1800 counts after it;
	 * for example counts 180, 1980 and 3780 fire and 181 to 1979 do not.
	 */
	private void updateTMCfailVoiceTips(){
		int intervelDiff = updateTMCfailTimeCount - UPDATE_TMC_FAILED_BUFFER_LONG;
		if(intervelDiff >= 0 && (updateTMCfailTimeCount == UPDATE_TMC_FAILED_BUFFER_LONG || intervelDiff % UPDATE_TMC_FAILED_TOAST_INTERVEL == 0)){
			CldLog.d("updateTMCfailTimeCount", updateTMCfailTimeCount+"");
			if(listener != null){
				listener.onUpdateTmcFailed();
			}
		}
	}

	public int getRoadStatusDepth() {
		return CldKtmc.getInstance().getRoadStatusDepth();
	}
	
	/**
	 * Returns on-route road sections with Distance made relative to the current position and at
	 * most 100 read. It also recomputes roadState as the highest status below 4 among kept
	 * sections. Empty when the route traffic setting is off or no finished route is available.
	 */
	public List<CldRoadStatus> getRouteRc() {
		List<CldRoadStatus> lstData = new ArrayList<CldRoadStatus>();		
		if (!CldKclanSetting.isRouteTmcOpen()) {
			return lstData;
		}

		if (!CldRoute.isPlannedRoute() || CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
			return lstData;
		}

		int iRoadStausCount = 0;

		iRoadStausCount = CldKtmc.getInstance().getRoadStatusCount();
		if(iRoadStausCount >= MAX_ROUTE_RC_NUMS){
			iRoadStausCount = MAX_ROUTE_RC_NUMS;
		}
		// Reset before reading so that an empty or failed read leaves roadState at -1.
		roadState = -1;
		if(iRoadStausCount > 0){
			CldRoadStatus[] RoadStatus = null;
			
			RoadStatus = new CldRoadStatus[iRoadStausCount];

			for (int i = 0; i < RoadStatus.length; i++) {
				RoadStatus[i] = new CldRoadStatus();
			}

			JIntObject rdCount = new JIntObject(0);
			int nRet = CldKtmc.getInstance().getAllRoadStatus(RoadStatus,
					rdCount);
			Integer iCount = rdCount.getInt();
			if (nRet == 0) {
				iCount = iCount.intValue();

			} else {
				iCount = 0;
			}
			if (iCount > 0) {
				int nLen = iCount;
				CldRoadStatus rcData = null;

				int pass = getPassedDistance();
				int remain = getRemDistance();
				double realStart = 0;
				int tmc_status = 0;
				for (int i = 0; i < nLen; i++) {
					rcData = RoadStatus[i];
					if (rcData != null) {
						realStart = getEventDistance(rcData.Distance, pass);

						// A section already entered keeps only the part ahead. For example
						// Distance 1000, Length 400 and 1200 passed give a start of 0 and a length
						// of 200; with 1500 passed the length becomes 0 and the section is
						// skipped.
						if(realStart == 0 && rcData.Length > 0)
						{
						    // 已驶入该RC时，长度只保留剩余部分
						    double dTmpLen = getEventDistance(rcData.Distance + rcData.Length, pass);
						    rcData.Length = (int)dTmpLen;
						}
						// Sections fully behind the car or starting beyond the remaining route
						// distance are dropped.
						if(realStart <= 0 && rcData.Length<=0 || realStart > remain){
							continue;
						}
						rcData.Distance = (int) realStart;
						
						lstData.add(rcData);
						tmc_status = rcData.Status;
						if(tmc_status < 4 && tmc_status > roadState){
							roadState = tmc_status;
						}
					}
				}
			}
		}
		return lstData;

	}
	
	/**
	 * Runs the detail request on a background task and delivers the result on the main thread;
	 * with a null listener the result is dropped.
	 */
	public void getEventDetail(final long EventID, final IKtmcEvDetailListener ktmcEvDetailListener) {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				final CldEventDetail evDetail = new CldEventDetail();
				final int errCode = CldKtmc.getInstance().getEventDetail(EventID, evDetail);
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					@Override
					public void run() {
						if(ktmcEvDetailListener != null){
							ktmcEvDetailListener.onGetResult(errCode, evDetail);
						}
					}
				});
			}
		});
	}
	
	//设置路径路况更新间隔
    private void setUpdateRouteIntervalS(boolean bNaving) {
        HPTMCAPI tmcApi = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
        HPTMCUserSettings settings = new HPTMCUserSettings();
        tmcApi.getUserSettings(settings);
        // 300 seconds while navigating, 15*60 = 900 seconds otherwise.
        settings.updateRouteIntervalS = (short)(bNaving ? 300 : 15*60);
        tmcApi.setUserSettings(settings);
    }
    
    private void setUpdateRoamIntervalS(boolean bOpen) {
        HPTMCAPI tmcApi = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
        HPTMCUserSettings settings = new HPTMCUserSettings();
        tmcApi.getUserSettings(settings);
        // The roaming interval is set to 0 for both values of bOpen.
        settings.updateRoamIntervalS = (short)(bOpen? 0 : 0);
        tmcApi.setUserSettings(settings);
    }
    
	private int getPassedDistance(){
		HPGDInfo hpgd = getHPGDInfo();
		if(hpgd == null){
			return 0;
		}
		// Passed distance is total minus remaining distance, clamped at 0; it is 0 when no
		// navigator is present.
		int nPass = hpgd.lTotalDistance - hpgd.lRemDistance;
		return nPass>=0 ? nPass : 0;
	}
	
	private int getRemDistance(){
		HPGDInfo hpgd = getHPGDInfo();
		if(hpgd == null){
			return 0;
		}
		int nRemain = hpgd.lRemDistance;
		return nRemain>=0 ? nRemain : 0;
	}
	
	/**
	 * Distance from the current position, clamped at 0; for example 1200 and 500 give 700, and 300
	 * and 500 give 0.
	 */
	private int getEventDistance(int eventDis,int pass){
		int distance = (eventDis - pass);
		distance = distance<0?0:distance;
		return distance;		
	}
	
	/**
	 * Statuses 1, 2, 3 and 5 have their own text; any other status gets the same text as 1.
	 */
	public String getRcDescByStatus(int dwStauts) {
		String str = "车多缓行";
		switch (dwStauts) {
		case 1:
			str = "车多缓行";
			break;
		case 2:
			str = "车多拥堵";
			break;
		case 3:
			str = "道路封闭";
			break;
		case 5:
			str = "严重拥堵";
			break;
		}
		return str;
	}
	
	public int getRcReasonByStatus(int dwStauts){
		int iReason;
		switch (dwStauts) {
		case 3:
			iReason = 8;
			break;

		default:
			iReason = 2;
			break;
		}
		return iReason;
	}
	
	/**
	 * 设置更新TMC轮询时间，返回改变前的参数
	 * @param iClientSetInterval
	 */
	public int setRoadTmcIntervalS(int iClientSetInterval){
		HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
		HPTMCUserSettings UserSetItem = new HPTMCUserSettings();
		tmcAPI.getUserSettings(UserSetItem);//得到原来的配置值
		int iOldParam = UserSetItem.updateRouteIntervalS;
		UserSetItem.updateRouteIntervalS = (short)iClientSetInterval;
		tmcAPI.setUserSettings(UserSetItem);//修改为设置的值。
		
		//同时进行设置黑板参数。
		HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		HPLongResult clientRoadTmcIntervalT = new HPLongResult();
		clientRoadTmcIntervalT.setData(iClientSetInterval);
		commonAPI.setOnlineParams(13, clientRoadTmcIntervalT);
		
		return iOldParam;
	}
	
	public List<CldEventInfo> getEventsByTile(){
		return getEvents(2);
	}
	
	/**
	 * 获取事件
	 * @param iType  
	 * 	1: 路径上的事件
 		2: 某个网格的全部事件
	 * @return
	 */
	private List<CldEventInfo> getEvents(int iType){
		List<CldEventInfo> lstData = new ArrayList<CldEventInfo>();
		if(!CldKclanSetting.isRouteRcEventOpen()){
			return lstData;
		}
		
		int iEventCount = 0;
		iEventCount = CldKtmc.getInstance().getEventCount(iType);
		if (iEventCount >= MAX_ROUTE_EVENT_NUMS) {
			iEventCount = MAX_ROUTE_EVENT_NUMS;
		}
		
		if(iType == 1){
			routeEventNum = 0;
		}else if(iType == 2){
			tileEventNum = 0;
		}
		
		if (iEventCount <= 0) {
			return lstData;
		}
		
		CldEventInfo[] EventInfos = null;		
		EventInfos = new CldEventInfo[iEventCount];
		for (int i = 0; i < EventInfos.length; i++) {
			EventInfos[i] = new CldEventInfo();
		}
		
		JIntObject rdCount = new JIntObject(0);
		int nRet = CldKtmc.getInstance().getAllEventInfos(iType,
				EventInfos, rdCount);
		Integer iCount = rdCount.getInt();
		if (nRet == 0) {
			iCount = iCount.intValue();
		} else {
			iCount = 0;
		}
		if (iCount <= 0) {
			return lstData;
		}
		
		CldEventInfo rcData = null;

		int pass = getPassedDistance();		
		int remain = getRemDistance();

		for (int i = 0; i < iCount; i++) {
			rcData = EventInfos[i];
			if (rcData == null) {
				continue;
			}
			// Route events are kept only when strictly ahead and within the remaining distance; an
			// event at the current position (distance 0) is dropped. Tile events are kept as read,
			// with no distance change.
			if(iType == 1){
				double realStart = getEventDistance(rcData.Distance, pass);
				if(realStart <= 0 || realStart > remain){
					continue;
				}
				rcData.Distance = (int) realStart;
				// Source-0 events get their description text from CldKNvClanBase.
				if(rcData.Source == 0){
					rcData.eventDesc.EventDesc = CldKNvClanBase.getInstance().getRcDescByEvent(rcData, 1);
				}
				lstData.add(rcData);
			}else{
				lstData.add(rcData);
			}
			
		}
		if(iType == 1){
			routeEventNum = lstData.size();
		}else if(iType == 2){
			tileEventNum = lstData.size();
		}
		return lstData;
	
	}
	
	/**
	 * true enables traffic, shows the icons per the event view setting and uses the 300 second
	 * route interval; false disables traffic, hides both icon types and uses 900 seconds.
	 */
	public void openOrCloseKtmcByConditions(boolean isBackForground){
		
		enableTmc(isBackForground);
		
		if(isBackForground){
			setBlDisplayREIcon(CldKclanSetting.isViewRcEventOpen());
			setEIconDisplayLocation(CldKclanSetting.isViewRcEventOpen());
		}else{
			setEIconDisplayLocation(false);
			setBlDisplayREIcon(false);
		}
	    setUpdateRouteIntervalS(isBackForground);
	    setUpdateRoamIntervalS(isBackForground);
	}
	/**
	 * 	  * 清空在线TMC缓存文件
	 *	  */
	public void clearTmcCache() {
		HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		// Online parameter 4 is sent with no value.
		commonAPI.setOnlineParams(4, null);
		CldLog.w("tmc", "clear TmcCache !!!");
	}
	
	/**
	 * Registered with the library by setKNvTmcListener. Update results always go to the
	 * singleton's updateResultDealWith, even without a UI listener; data changes and roam
	 * broadcasts are forwarded only when a UI listener is set.
	 */
	public static class CldKtmcListener implements ICldKtmcListener {

		private ICldKNvTmcListener listener;

		public void setCldNvKTmcListener(ICldKNvTmcListener listener) {
			// A null argument keeps the listener already held.
			if (listener != null) {
				this.listener = listener;
			}
		}

		@Override
		public void OnUpdateResult(int ResultCode, int SvrStatus, int Property) {
			CldLog.d("tmc","OnUpdateResult, " +
					"ResultCode : " + ResultCode + ", " +
					"SvrStatus : " + SvrStatus + ", " +
					"Property: " + Property);
			CldKNvTmc.getInstance().updateResultDealWith(
					ResultCode, SvrStatus, Property);
		}

		@Override
		public void OnAuditResult(int ResultCode, int SvrStatus) {
			CldLog.d("tmc", "OnAuditResult, " +
					"ResultCode : " + ResultCode + ", " +
					"SvrStatus : " + SvrStatus);
		}

		@Override
		public void OnAuditEvent(int auditType, CldEventInfo eventInfo){
		}

		@Override
		public void OnGetEventDetailResult(int ResultCode, int SvrStatus) {
			CldLog.d("tmc","OnGetEventDetailResult, "+
					"ResultCode : " + ResultCode + ", "+
					"SvrStatus : " + SvrStatus);
		}
		
		@Override
		public void OnEventGuidance(String audioPrefix, CldEventInfo eventInfo) {
		}
		
		@Override
		public void OnReportEventResult(int ResultCode, int SvrStatus) {

		}

		
		@Override
		public void OnUpdateStatusChanged(int updateType, int updateStatus) {

		}

		@Override
		public void OnTMCDataChanged() {
			CldLog.d("tmc", "OnTMCDataChanged!!! ");
			if(listener != null){
				listener.OnTMCDataChanged();
			}
		}

		@Override
		public void OnUpdateRoamBroadcastResult(int ResultCode,
				int SvrStatus, int Property, int numofTmc, CldKtmcRoamEvent[] roamEvents) {
			
			CldLog.d("tmc", "OnUpdateRoamBroadcastResult!!! numofTmc="+numofTmc);
			if(listener != null){
				listener.OnUpdateRoamBroadcastResult(ResultCode, SvrStatus, Property,numofTmc, roamEvents);
			}
		}
	}
	
	/**
	 * Returns null when there is no navigator, which makes the distance helpers return 0.
	 */
	private HPGDInfo getHPGDInfo(){

		HPGDInfo navInfo = null;
		CldGuider navi = CldGuide.getNavigator();
		if(navi!=null) {
			navInfo = navi.getNavigationInfomation();
		}
		return navInfo;
	}
}
