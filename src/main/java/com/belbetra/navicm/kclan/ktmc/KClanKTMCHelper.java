/*
 * Connects the CldKtmc engine to the map UI. The singleton, created on the first getInstance call,
 * registers a listener with CldKtmc, caches route and tile events, and draws their lines and icons
 * on the map. Engine callbacks in CldKtmcListener update static success flags and intervals,
 * refill the fixed route-event array, mark the event cache stale through m_bRcChanged, and post
 * messages to updateHandler and the current mode. drawKTMC pulls the list from getAllEventInfos,
 * which rebuilds the event and shape-point lists under objLock only when they are stale, and then
 * draws lines and scale-dependent icons. Event reports run on a new thread guarded by isReporting,
 * with an optional timeout task, and their outcomes become listener callbacks and notifications
 * shown through UIHandler; a timer also sends the current position for roam broadcast, and the
 * results are spoken.
 */
package com.belbetra.navicm.kclan.ktmc;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldEventShape;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;
import com.belbetra.kclan.ktmc.CldKtmcRoamUpdateParam;
import com.belbetra.kclan.ktmc.CldPoint;
import com.belbetra.kclan.ktmc.CldReportEventInfo;
import com.belbetra.kclan.ktmc.CldRoamEvent;
import com.belbetra.kclan.ktmc.CldRoamParamPosition;
import com.belbetra.kclan.ktmc.ICldKtmcListener;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.listener.KClanListener;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPSysEnv;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Most state is static, so every caller shares the same cached events and flags no matter which
 * Application reaches getInstance after the first call.
 */
public class KClanKTMCHelper {
	
	private static final String TAG = "KClanKTMCHelper";
	
	/**
	 * Message what handled by UIHandler; obj must be the notification text as a String.
	 */
	public static final int MSG_ID_SHOW_TOAST = 0;
	
	/**
	 * Sent to updateHandler by forceUpdateRoadTmc after it requests a road update for a planned
	 * route.
	 */
	public static final int MEESSAGE_ID_FORCE_UPDATETMC = 50;
	
	/**
	 * Maximum number of route events kept
	 */
	public static final int MAX_ROAD_NUMS = 30;

	/**
	 * Capacity of the reused shape buffer and cap on the shape points copied per event; longer
	 * shapes are truncated to this count.
	 */
	private static  final int MAX_SHAPEPOINTS_NUMS = 128;

	public static String logFile   = NaviAppCtx.getAppLogFilePath() + "/TMCLOG.TXT";
	
	/**
	 * updateTMCfailTimeCount is reset to 1 by any successful update result and by
	 * forceUpdateRoadTmc.
	 */
	public static long 	lTmcUpdataCount = 1;
	public static int   updateTMCfailTimeCount = 1;
	public static int   updateTMCfailTimeIntervel = 0;
	
	/**
	 * Seconds until the next update outside Rc mode: OnUpdateResult sets 120 after a failure,
	 * otherwise 300 while isOFFFIrstToastRC holds and 900 after; forceUpdateRoadTmc resets it to
	 * 300.
	 */
	public static int offUpdateTMCTimeIntervel = 300;
	public static int offUpdateTMCfailTimeCount = 1;
	public static boolean isDrawTMCIcon = true;
	public static boolean isTMCNetNormal = true;
	
	/**
	 * Timer task types
	 */
	public static final int TIMERTASK_TYPE_GETTMC 		= 0;
	public static final int TIMERTASK_TYPE_ROAMBRO 		= 1;
	public static final int TIMERTASK_TYPE_CHECKTMC		= 2;
	
	/**
	 * Intervals in seconds
	 */
	public static final int UPDATE_TMC_FAILED_BUFFER_SHORT = 60;
	public static final int UPDATE_TMC_FAILED_BUFFER_LONG  = 180;
	public static final int UPDATE_TMC_FAILED_INTERVEL = 3600;
	public static final int UPDATE_TMC_FAILED_TOAST_INTERVEL = 1800;
	public static final int UPDATE_TMC_TITLE_INTERVEL = 30;
	public static final int UPDATE_TMC_ROAD_INTERVEL  = 300;
	public static final int OFF_UPDATE_TMC_ROAD_LONG_INTERVEL = 900;
	public static final int OFF_UPDATE_TMC_ROAD_SHORT_INTERVEL = 300;
	public static final int OFF_UPDATE_TMC_ROAD_FAILED_INTERVEL = 120;

	/**
	 * Optional static receiver set by setUpdateHandler; every send checks it for null, so messages
	 * raised before it is set are dropped.
	 */
	private static Handler updateHandler = null;
	
	/**
	 * Records that getEventIconID switched the TMC layer off at scale level 1, so the layer is
	 * switched back exactly once when the level rises again.
	 */
	private static boolean isDrawTmcStatusChanged = false;
	/**
	 * Written by OnUpdateResult: results with Property 2 set the title flag, all other results set
	 * this road flag.
	 */
	public static boolean isUpdateTMCRoadSuccess = true;
	public static boolean isUpdateTMCTitleSuccess = true;
	public static boolean isToastUpdateTMCSuccess = false;
	public static boolean isOFFFIrstToastRC = true;
	public static boolean isBroadOffTmcinfo = true;

	public static boolean isRoamBroadcastTaskRun = false;
	
	/**
	 * Created on demand by startRoamBroadcastTask and dropped by stopRoamBroadcastTask.
	 */
	private Timer roamBroadcastTimer = null;
	/**
	 * ID of the last roam event announced; a result whose event repeats it is skipped, so the same
	 * event is not spoken twice in a row.
	 */
	private long lastroamBroadcasId = 0L;
	/**
	 * Guards singleton creation and the cached lists m_lstRcInfo and m_lstRcPnts, which the
	 * drawing code and the rebuild both use.
	 */
	private static Object objLock = new Object();
	
	private Queue<CldReportEventInfo> reportEventQueue = new LinkedList<CldReportEventInfo>();
	private static KClanKTMCHelper helper = null;

	private HPSysEnv 		mSysEnv;
	private ICldKtmcListener cldKtmcListener = null;
	
	/**
	 * Merged cache built by getAllEventInfos: route events first, then unexpired tile events not
	 * on the route, plus point events added at accident end points.
	 */
	private static List<CldEventInfo> m_lstRcInfo = null;
	/**
	 * One shape array per cached event with ShapePointNum above 0, in the same order; drawKTMC
	 * walks both lists in step, so they must be rebuilt together.
	 */
	private static List<HPDefine.HPWPoint[]> m_lstRcPnts = null;
	private static boolean m_bRcChanged = true; // whether the cached event list must be rebuilt
	/**
	 * Fixed array of MAX_ROAD_NUMS preallocated events that OnTMCDataChanged fills with route
	 * events; m_iEvtRoute says how many leading entries are valid.
	 */
	private static CldEventInfo[] m_evtRoute = null;
	private static int m_iEvtRoute = 0;
	private static boolean m_bRouteGot = false;
	/**
	 * Reused for every getEventShape call, so each event's points are copied out before the next
	 * call overwrites them.
	 */
	static private CldEventShape m_evtShapePnts = null;
	private static HPMapView pMapView = null;
	/**
	 * Arrow spacing handed to drawArrow; getRCLineIconID sets it to 15 at scale levels 2-5 and to
	 * 0 at level 1, where drawKTMC then draws no line.
	 */
	private static int m_iArrowGap = 20;
	/**
	 * Offset of the first arrow, derived in drawKTMC as m_iArrowGap / 5 (15 / 5 = 3).
	 */
	private static int m_iArrowStartCap = 0;
	/**
	 * Icon of the line being drawn; CldKtmcDrawRCArrow reads it, so it must be set before
	 * drawWorldPolyline reaches the arrow callback.
	 */
	private static int m_iRcLineIconId = 0;
	/**
	 * Lets the route statistics event go out only once, until setReportRouteRc(false) clears it.
	 */
	private static boolean isReportRouteRc = false;
	
	/**
	 * At most one timeout check is pending, because startCheckTimeoutTask cancels the previous one
	 * before scheduling.
	 */
	private ScheduledFuture<?> scheduledFuture;
	private ScheduledExecutorService scheduleCheckTimeOut;
	private CldReportEventInfo currentReportEvent;
	/**
	 * True from the start of a report until OnReportEventResult or the timeout task clears it;
	 * reportEvent refuses new reports in the meantime.
	 */
	private boolean isReporting;
	
	private KClanListener kClanListener ;
	private UIHandler uiHandler = null;
	
	private Application application;
	private HPMapProjection mapProjection;
	private Resources resources;

	HWPicresAPI	pPicResAPI;
	
	/**
	 * Reached only through getInstance. Registers the engine listener, takes the map view,
	 * projection and picture API from the system environment, and preallocates the route array,
	 * shape buffer and drawing callbacks that the static drawing code uses later.
	 */
	private KClanKTMCHelper(Application application) {
		this.pPicResAPI = null;
		this.application = application;
		
		// Resources come from the current context, not from the Application, and are later used to
		// build roam broadcast text.
		this.resources = NaviAppCtx.getCurrentContext().getResources();
		mSysEnv = ((NaviApplication) application).getSysEnv();
		cldKtmcListener = new CldKtmcListener();
		
		mapProjection = mSysEnv.getGlobalVars().getMapProjection();
		CldKtmc.getInstance().setKtmcListener(cldKtmcListener);
		this.kClanListener = new KClanListener();
		pMapView = mSysEnv.getMapView();
		pPicResAPI = (HWPicresAPI)mSysEnv.getPicresAPI();
		
		m_evtRoute = new CldEventInfo[MAX_ROAD_NUMS];
		// Each slot holds an object before the engine call fills the array, the same way
		// getAllEventInfos prepares its own arrays.
		for(int i = 0; i < MAX_ROAD_NUMS; i++)
			m_evtRoute[i] = new CldEventInfo();
		
		m_evtShapePnts = new CldEventShape(MAX_SHAPEPOINTS_NUMS);
		// The null initializers of these two fields further down run before this constructor body,
		// so these assignments stand.
		m_drawRcArrowCB = new CldKtmcDrawRCArrow();
		m_drawRcPLineCB = new CldKtmcDrawWorldPolyline();
		this.uiHandler = new UIHandler();
	}
	
	/**
	 * Static, so the last handler set here is the one every callback posts to.
	 */
	public void setUpdateHandler(Handler handler) {
		KClanKTMCHelper.updateHandler = handler;
	}

	/**
	 * The task first runs after 10 s and then every 300 s on the Timer thread; each call adds one
	 * more task to the same Timer.
	 */
	public void startRoamBroadcastTask() {
		if(roamBroadcastTimer == null) {
			roamBroadcastTimer = new Timer();
		}
		roamBroadcastTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
				// roam broadcast only without a planned route, with valid GPS and broadcast enabled
			    if(!HMIMapSurround.isPlanedRoute(mSysEnv) && NaviAppUtil.isGpsValid() && initializationBeansKey.isTGValue()) {
			        CldKtmc cldKtmc = CldKtmc.getInstance();
				    // The roam update now takes the positions: the located one.
				    HPDefine.HPWPoint locPos = NaviAppUtil.getLocationPosition();
				    CldRoamParamPosition pos = new CldRoamParamPosition();
				    // World coordinates are truncated to int for the roam parameter.
				    pos.x = (int) locPos.getX();
				    pos.y = (int) locPos.getY();
				    CldKtmcRoamUpdateParam roamParam = new CldKtmcRoamUpdateParam();
				    roamParam.pPositions = new CldRoamParamPosition[] { pos };
				    roamParam.NumOfPos = 1;
				    cldKtmc.updateRoamBroadcast(roamParam, 0);
			    }
			}

		}, 10000, 300000);
	}

	/**
	 * Purge and cancel drop any queued runs, and nulling the field lets the next start create a
	 * new Timer, since a cancelled java.util.Timer cannot schedule again.
	 */
	public void stopRoamBroadcastTask(){
		if(roamBroadcastTimer != null){
			roamBroadcastTimer.purge();
			roamBroadcastTimer.cancel();
			roamBroadcastTimer = null;
		}
	}
	
	/**
	 * Number of valid leading entries in getRouteEventInfos; once the helper exists the array
	 * itself always has MAX_ROAD_NUMS slots.
	 */
	public static int getRouteEventNum() {
		return m_iEvtRoute;
	}
	
	/**
	 * Returns the shared array itself, not a copy; clearRoadTmc replaces it and OnTMCDataChanged
	 * refills it.
	 */
	public static CldEventInfo[] getRouteEventInfos() {
		return m_evtRoute;
	}

	/**
	 * The Application argument is used only on the first call; later calls return the existing
	 * instance.
	 */
	public static KClanKTMCHelper getInstance(Application application) {
		synchronized (objLock) {
			if (null == helper) {
				helper = new KClanKTMCHelper(application);
			}
		}
		return helper;
	}
	
	/**
	 * Maps the scale index to a level: 5 for indices 0-2, 4 for 3-4, 3 for 5-7, 2 for 8-10 and 1
	 * above that, so index 6 gives 3. It reads pMapView, so the helper must already be
	 * constructed.
	 */
	public static int getScaleLevel()
	{
		int nLevel = 1;
		int scaleIdx = pMapView.getScaleIndex();
		if(scaleIdx < 3) {nLevel = 5;}
		else if(scaleIdx < 5) {nLevel = 4;}
		else if(scaleIdx < 8) {nLevel = 3;}
		else if(scaleIdx < 11) {nLevel = 2;}
		else{nLevel = 1;}
		return nLevel;
	}
	
	/**
	 * Indices 0-3 get their own widths; every larger index gives 7.
	 */
	public static int getLineBgArrow()
	{
		int nRet = 0;
		int scaleIdx = pMapView.getScaleIndex();
		switch(scaleIdx) {
		case 0: nRet = 12; break;
		case 1: nRet = 10; break;
		case 2: nRet = 8; break;
		case 3: nRet = 7; break;
		default: nRet = 7; break;
		}
		return nRet;
	}
	
	public static int getLineHdArrow()
	{
		int nRet = 0;
		int scaleIdx = pMapView.getScaleIndex();
		switch(scaleIdx) {
		case 0: nRet = 6; break;
		case 1: nRet = 5; break;
		case 2: nRet = 4; break;
		case 3: nRet = 3; break;
		default: nRet = 3; break;
		}
		return nRet;
	}
	
	/**
	 * Levels other than 1-3 give 0.
	 */
	public static int getLineBgColor(int level) {
		int nRet = 0;
		switch(level) {
		case 1: nRet = 0xff00deff; break;
		case 2: nRet = 0xff2723ec; break;
		case 3: nRet = 0xff070707; break;
		}
		return nRet;
	}
	
	/**
	 * Type 0 asks for the start icon and any positive type for the end icon; 0 means draw nothing,
	 * and callers multiply the result by 100. As a side effect it switches the TMC layer off at
	 * scale level 1 and back on when the level rises.
	 */
	public static int getEventIconID(CldEventInfo eventInfo, int type) {
		int nImgID = 0;	
		int iLevel = getScaleLevel();

		// end point icons are only drawn at the most detailed level
 		if(type > 0 && iLevel < 5)
 			return nImgID;

		// hide the TMC layer at the overview level and restore it when zooming in
		if(iLevel > 1)
		{
			if (isDrawTmcStatusChanged) {
				CldKtmcUtil.getInstance().enableTmc(!HMIModeUtils.isDrawTmc());
				isDrawTmcStatusChanged = false;
			}
		} else {
			// The layer is switched off only while it is drawn, and the change is recorded so the
			// restore above runs once.
			if (HMIModeUtils.isDrawTmc()) {
				isDrawTmcStatusChanged = true;
				CldKtmcUtil.getInstance().enableTmc(false);
			}
		}
		
		// Point events (Type 1) always get an icon here; other events with Reason 2 or 3 skip the
		// whole table and return 0.
		if (eventInfo.Type == 1 || (eventInfo.Reason != 2 && eventInfo.Reason != 3)) {
			switch (iLevel) {

			// At level 1 every event not from Source 2 shares one icon; Source 2 events get 0.
			case 1:
				if(eventInfo.Source != 2)
				{
					nImgID = 52030;
				}
				break;
			case 2:
				// At level 2, Source 2 events swap in their own icon for several reasons; Reason 2
				// reaches this switch only for point events, and unknown reasons use the Reason 5
				// icon.
				switch (eventInfo.Reason) {
				case 3:
					nImgID = 51980;
					if (eventInfo.Source == 2) {
						nImgID = 52021;
					}
					break;
				case 12:
					nImgID = 51982;
					break;
				case 1:
					nImgID = 51981;
					if (eventInfo.Source == 2) {
						nImgID = 52024;
					}
					break; 
				case 8:
					nImgID = 52000;
					break;
				case 13:
					nImgID = 51983;
					break;
				case 14:
					nImgID = 51984;
					break;
				case 15:
					nImgID = 51985;
					break;
				case 2:
					if (eventInfo.Source == 2) {
						nImgID = 52020;
					}
					break;
				case 7:
					nImgID = 51990;
					break;
				case 11:
					nImgID = 51986;
					if (eventInfo.Source == 2) {
						nImgID = 52023;
					}
					break;
				case 5:
					nImgID = 52022;
					break;
				default:
					nImgID = 52022;
					break;
				}
				break;
				// Level 3 follows the same pattern as level 2 with its own icon set.
				case 3:
					switch (eventInfo.Reason) {
					case 3:
						nImgID = 51900;
						if (eventInfo.Source == 2) {
							nImgID = 51931;
						}
						break;
					case 12:
						nImgID = 51902;
						break;
					case 1:
						nImgID = 51901;
						if (eventInfo.Source == 2) {
							nImgID = 51934;
						}
						break; 
					case 8:
						nImgID = 51920;
						break;
					case 13:
						nImgID = 51903;
						break;
					case 14:
						nImgID = 51904;
						break;
					case 15:
						nImgID = 51905;
						break;
					case 2:
						if (eventInfo.Source == 2) {
							nImgID = 51930;
						}
						break;
					case 7:
						nImgID = 51910;
						break;
					case 11:
						nImgID = 51906;
						if (eventInfo.Source == 2) {
							nImgID = 51933;
						}
						break;
					case 5:
						nImgID = 51932;
						break;
					default:
						nImgID = 51932;
						break;
					}
					break;
				// Levels 4 and 5 share one table; only Reasons 7 and 8 separate start and end
				// icons, and only at level 5.
				case 4:
				case 5:
					switch (eventInfo.Reason) {
					case 3:
						// An accident icon here only appears for point events, such as the
						// end-point events that getAllEventInfos adds.
						if(eventInfo.Type == 1) {
							nImgID = 51790;
							if (eventInfo.Source == 2) {
								nImgID = 51821;
							}
						}
						break;
					case 8:
						if(iLevel == 5) {
							if(type == 0) {
								nImgID = 51811;
							}
							else {
								nImgID = 51812;
							}
						}
						else { 
							nImgID = 51810;
						}
						break;
					case 7:
						if(iLevel == 5) {
							if(type == 0) {
								nImgID = 51801;
							}
							else {
								nImgID = 51802;
							}
						}
						else { 
							nImgID = 51800;
						}
						break;
					case 2:
						if (eventInfo.Source == 2) {
							nImgID = 51820;
						}
						break;
					case 1:
						nImgID = 51791;
						if (eventInfo.Source == 2) {
							nImgID = 51824;
						}
						break;
					case 5:
						nImgID = 51822;
						break;
					case 13:
						nImgID = 51793;
						break;
					case 14:
						nImgID = 51794;
						break;
					case 15:
						nImgID = 51795;
						break;
					case 11:
						nImgID = 51796;
						if (eventInfo.Source == 2) {
							nImgID = 51823;
						}
						break;
					case 12:
						nImgID = 51792;
						break;
					default:
						nImgID = 51822;
						break;
					}
					break;
			default:
				nImgID = 51932;
				break;
			}
		}
		
		return nImgID;
	}
	
	/**
	 * Besides the line icon for Level 1-3 (0 for any other Level), this sets the shared
	 * m_iArrowGap that the polyline callback later reads.
	 */
	public static int getRCLineIconID(CldEventInfo eventInfo) {
		int iLevel = getScaleLevel();
		int nRet = 0;
		m_iArrowGap = 0;
		switch(iLevel) {
		case 2: m_iArrowGap = 15; break;
		case 3: m_iArrowGap = 15; break;
		case 4: m_iArrowGap = 15; break;
		case 5: m_iArrowGap = 15; break;
		}
		switch(eventInfo.Level) {
		case 1: nRet = 52040;
			break;
		case 2: nRet = 52050;
			break;
		case 3: nRet = 52060;
			break;
		}
		return nRet;
	}
	
	/**
	 * Levels 0-3 map to widget line icons; any other Level gives 0.
	 */
	public static int getTMCWidgetLineIcon(CldEventInfo eventInfo) {
		int nRet = 0;
		switch(eventInfo.Level) {
		case 0: nRet = 4492010; break;
		case 1: nRet = 4490100; break;
		case 2: nRet = 4491010; break;
		case 3: nRet = 4492020; break;
		}
		
		return nRet;
	}
	
	/**
	 * Types 0, 1 and 2 select three icon sets and any other type returns 0. Reason 2 without
	 * Source 2 picks by Level in sets 0 and 1 but stays 0 in set 2.
	 */
	public static int getTMCWidgetRoadIcon(CldEventInfo eventInfo, int type) {
		int i = 0;
		int nReason = eventInfo.Reason;
		switch(type) {
		case 0: {
			switch(nReason) {
			case 3: {
				i = 52640;
				if (eventInfo.Source == 2) {
					i = 52671;
				}
				break;
			}
			case 1: {
				i = 52641;
				if (eventInfo.Source == 2) {
					i = 52674;
				}
				break;
			}
			case 2: {
				if (eventInfo.Source == 2) {
					i = 52670;
				} else if (eventInfo.Level == 1) {
					i = 52620;
				} else {
					i = 52630;
				}
				break;
			}
			case 5: {
				i = 52672;
				break; 
			}
			case 8: {
				i = 52660;
				break;
			}
			case 11: {
				i = 52646;
				if (eventInfo.Source == 2) {
					i = 52673;
				}
				break; 
			}
			case 12: {
				i = 52642;
				break; 
			}
			case 13: {
				i = 52643;
				break; 
			}
			case 15: {
				i = 52645;
				break; 
			}
			case 14: {
				i = 52644;
				break; 
			}
			case 7: {
				i = 52650;
				break; 
			}
			default: i = 52672; break;
			}
			break;
		}
		case 1: {
			switch(nReason) {
			case 3: {
				i = 52510;
				if (eventInfo.Source == 2) {
					i = 52541;
				}
				break;
			}
			case 1: {
				i = 52511;
				if (eventInfo.Source == 2) {
					i = 52544;
				}
				break;
			}
			case 2: {
				if (eventInfo.Source == 2) {
					i = 52540;
				} else if (eventInfo.Level == 1) {
					i = 52620;
				} else {
					i = 52630;
				}
				break;
			}
			case 5: {
				i = 52542;
				break; 
			}
			case 8: {
				i = 52530;
				break;
			}
			case 11: {
				i = 52516;
				if (eventInfo.Source == 2) {
					i = 52543;
				}
				break; 
			}
			case 12: {
				i = 52512;
				break; 
			}
			case 13: {
				i = 52513;
				break; 
			}
			case 15: {
				i = 52515;
				break; 
			}
			case 14: {
				i = 52514;
				break; 
			}
			case 7: {
				i = 52520;
				break; 
			}
			default: i = 52542; break;
			}
			break;
		}
		case 2: {
			switch(nReason) {
			case 3: {
				i = 51900;
				if (eventInfo.Source == 2) {
					i = 51931;
				}
				break;
			}
			case 1: {
				i = 51901;
				if (eventInfo.Source == 2) {
					i = 51934;
				}
				break;
			}
			case 2: {
				if (eventInfo.Source == 2) {
					i = 51930;
				}
				break;
			}
			case 5: {
				i = 51932;
				break; 
			}
			case 8: {
				i = 51920;
				break;
			}
			case 11: {
				i = 51906;
				if (eventInfo.Source == 2) {
					i = 51933;
				}
				break; 
			}
			case 12: {
				i = 51902;
				break; 
			}
			case 13: {
				i = 51903;
				break; 
			}
			case 15: {
				i = 51905;
				break; 
			}
			case 14: {
				i = 51904;
				break; 
			}
			case 7: {
				i = 51910;
				break; 
			}
			default: i = 51932; break;
			}
			break;
		}	
		}
		
		return i;
	}
	
	/**
	 * Reasons 13 and 14 share one string; codes not listed, such as 9 or 10, fall back to a fixed
	 * literal.
	 */
	public static String getReportEventDescribe(int reportEventReason) {
		String str = null;
		switch (reportEventReason) {
			case 0:
				str = NaviAppUtil.getString(R.string.ktmc_all);
				break;
			case 1:
				str = NaviAppUtil.getString(R.string.ktmc_casual_inspection_s);
				break;
			case 2:
				str = NaviAppUtil.getString(R.string.ktmc_traffic_jam_n);
				break;
			case 3:
				str = NaviAppUtil.getString(R.string.ktmc_accident_caution_s);
				break;
			case 4:
				str = NaviAppUtil.getString(R.string.ktmc_block);
				break;
			case 5:
				str = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			case 6:
				str = NaviAppUtil.getString(R.string.ktmc_reward);
				break;
			case 7:
				str = NaviAppUtil.getString(R.string.ktmc_road_construction_s);
				break;
			case 8:
				str = NaviAppUtil.getString(R.string.ktmc_road_closed_s);
				break;
			case 11:
				str = NaviAppUtil.getString(R.string.ktmc_caution_s);
				break;
			case 12:
				str = NaviAppUtil.getString(R.string.ktmc_inspection_s);
				break;
			case 13:
				str = NaviAppUtil.getString(R.string.ktmc_failure);
				
				break;
			case 14:
				str = NaviAppUtil.getString(R.string.ktmc_failure);
				break;
			case 15:
				str = NaviAppUtil.getString(R.string.ktmc_gathered_water);
				break;
			default:
				str = "\u5176\u4ed6";
				break;
		}

		return str;
	}
	
	
	/**
	 * Reports an event asynchronously; does nothing for null.
	 * @param eventInfo
	 */
	private void doReportEvent(final CldReportEventInfo eventInfo, final int timeout) {
		// isReporting and currentReportEvent are set before the thread starts, so a second
		// reportEvent made in between is refused. The thread sends currentReportEvent, not the
		// parameter.
		if (eventInfo != null) {
			isReporting = true;
			currentReportEvent = eventInfo;

			new Thread() {

				@Override
				public void run() {
					if (timeout > 0) {
						// 300 and 301 are the same success and failure ids that
						// OnReportEventResult uses. The check is scheduled before reportEvent is
						// called, so its timer runs while that call is in progress.
						startCheckTimeoutTask(CheckTimeoutTask.CHECK_UPLOAD_EVENT, 300, 301, timeout, false);
					}
					// The status is only logged; the outcome comes back through
					// OnReportEventResult or the timeout task.
					int status = CldKtmc.getInstance().reportEvent(currentReportEvent);
					Log.d(TAG, "doReportEvent, status : " + status);
				}


			}.start();

		}
	}
	
	/**
	 * Reports an event.
	 * @param timeout timeout in milliseconds, no timeout check if not positive
	 * @return 0 when started, -1 when a report is still in progress
	 */
	public int reportEvent(CldReportEventInfo info, int timeout) {
		// Returns -1 and posts a notification while a report is in progress; otherwise it returns
		// 0 at once, even for a null info, which doReportEvent ignores.
		int res = 0;
		if (isReporting) {
			Message msg = uiHandler.obtainMessage(MSG_ID_SHOW_TOAST, "\u6b63\u5728\u63d0\u4ea4\u62a5\u6599...");
			uiHandler.sendMessage(msg);
			res = -1;
		} else {
			doReportEvent(info, timeout);
		}
			
		return res;
	}
	
	/**
	 * Starts a task that reports a failure when no result arrives in time.
	 * @param msg_success	callback message id on success
	 * @param msg_failed	callback message id on failure
	 * @param timeout		timeout in milliseconds
	 * @param sendMsgWhenCancel
	 */
	private void startCheckTimeoutTask(int checkType, int msg_success, int msg_failed, int timeout, boolean sendMsgWhenCancel) {
		// Cancels any earlier check first, creates a one-thread scheduler on first use, then
		// schedules the check; for example, a timeout of 5000 runs it 5 s later unless
		// OnReportEventResult cancels it first.
		stopCheckTimeOutTask(false);
		if (scheduleCheckTimeOut == null) {
			scheduleCheckTimeOut = Executors.newScheduledThreadPool(1);
		}
		scheduledFuture = scheduleCheckTimeOut.schedule(new CheckTimeoutTask(checkType, msg_success, msg_failed, kClanListener), timeout, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 
	 * @param shutdown	also shut down the executor
	 */
	private void stopCheckTimeOutTask(boolean shutdown) {
		// cancel(true) interrupts the check if it has already started. With shutdown the executor
		// is also dropped, and the next start creates a new one.
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
			scheduledFuture = null;
		}
		
		if (shutdown) {
			if (scheduleCheckTimeOut != null) {
				try {
					scheduleCheckTimeOut.shutdown();
					scheduleCheckTimeOut.shutdownNow();
				} catch (Exception e) {
					e.printStackTrace();
				}
				scheduleCheckTimeOut = null;
			}
		}
	}
	
	/**
	 * Only stops the timeout executor; the roam timer is stopped separately through
	 * stopRoamBroadcastTask.
	 */
	public void cleanUp() {
		stopCheckTimeOutTask(true);
	}
	
	/**
	 * Timeout check for a pending report
	 *
	 */
	class CheckTimeoutTask implements Runnable {
		/**
		 * Runs only when no report result cancelled it first. For CHECK_UPLOAD_EVENT it sends the
		 * failure id with code 101, the same code a generic failed result uses, clears isReporting
		 * and posts the failure notification.
		 */
		public static final int CHECK_UPLOAD_EVENT = 0;
		private int checkType;
		private int msg_failed;
		private KClanListener listener;
		
		public CheckTimeoutTask(int checkType, int msg_success, int msg_failed, KClanListener listener) {
			this.checkType = checkType;
			this.msg_failed = msg_failed;
			this.listener = listener;
		}

		@Override
		public void run() {
			Log.d(TAG, "CheckTimeoutTask, timeout...");
			switch (checkType) {
			case CHECK_UPLOAD_EVENT:
				listener.onCallBack(msg_failed, 101);
				isReporting = false;
				Message msg = uiHandler.obtainMessage(MSG_ID_SHOW_TOAST, "\uff01\u63d0\u4ea4\u62a5\u6599\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				uiHandler.sendMessage(msg);
				break;
			}
		}
		
	}
	

	/**
	 * Receives KTMC callbacks
	 *
	 */
	private class CldKtmcListener implements ICldKtmcListener {

		/**
		 * Results with Property 2 update the title flag and notify updateHandler; all others
		 * update the road flag. Success resets the shared fail counter to 1. Outside Rc mode the
		 * next off-mode interval is set: 120 s after a failure, otherwise 300 s while
		 * isOFFFIrstToastRC holds and 900 s after that.
		 */
		@Override
		public void OnUpdateResult(int ResultCode, int SvrStatus, int Property) {
			CldLog.d("OnUpdateResult, ResultCode : " + ResultCode + ", SvrStatus : " + SvrStatus + ", Property: " + Property);
			if(Property == 2){
				isUpdateTMCTitleSuccess = (ResultCode == 0);
				if(isUpdateTMCTitleSuccess){
					if(updateTMCfailTimeCount > 1){
						updateTMCfailTimeCount = 1;
					}					
				}	
				if(updateHandler != null) {
					updateHandler.sendEmptyMessage(10037);
				}
			} else {
				isUpdateTMCRoadSuccess = (ResultCode == 0);
				if(isUpdateTMCRoadSuccess){
					if(updateTMCfailTimeCount > 1){
						updateTMCfailTimeCount = 1;
					}					
				}
			}
			
			if(!isRcMode()){
				if(ResultCode != 0) {
					offUpdateTMCfailTimeCount = 0;
					offUpdateTMCTimeIntervel = OFF_UPDATE_TMC_ROAD_FAILED_INTERVEL;
				} else {
					offUpdateTMCTimeIntervel = isOFFFIrstToastRC ? OFF_UPDATE_TMC_ROAD_SHORT_INTERVEL : OFF_UPDATE_TMC_ROAD_LONG_INTERVEL;
				}
			}
		}

		@Override
		public void OnAuditResult(int ResultCode, int SvrStatus) {
			CldLog.d("OnAuditResult, ResultCode : " + ResultCode + ", SvrStatus : " + SvrStatus);
		}

		@Override
		public void OnGetEventDetailResult(int ResultCode, int SvrStatus) {
			CldLog.d("OnGetEventDetailResult, ResultCode : " + ResultCode + ", SvrStatus : " + SvrStatus);
		}

		/**
		 * Cancels the timeout first, so it cannot report a second outcome, and then clears
		 * isReporting so new reports are accepted.
		 */
		@Override
		public void OnReportEventResult(int ResultCode, int SvrStatus) {
			CldLog.d("OnReportEventResult, ResultCode : " + ResultCode + ", SvrStatus : " + SvrStatus);
			stopCheckTimeOutTask(false);
			isReporting = false;
			
			int msgID;  
			int svrMsg; 
			String toast;
			// Success gives ids 300 and 100. Failure gives 301 with 101 by default, 103 for
			// SvrStatus -255 and 104 for -254.
			if (ResultCode == 0 ) {
				msgID = 300;
				svrMsg = 100;
				toast = "\u221a \u63d0\u4ea4\u62a5\u6599\u6210\u529f";
			} else {
				toast = "\uff01 \u63d0\u4ea4\u62a5\u6599\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				msgID = 301;
				svrMsg = 101;
				switch (SvrStatus) {
				case -1:
					svrMsg = 101;
					break;
				case -255:
					svrMsg = 103;
					break;
				case -254:
					svrMsg = 104;
					break;
				default:
					svrMsg = 101;
					break;
				}
			}
			kClanListener.onCallBack(msgID, svrMsg);
			
			Message msg = uiHandler.obtainMessage(MSG_ID_SHOW_TOAST, toast);
			uiHandler.sendMessage(msg);
		}


		@Override
		public void OnUpdateStatusChanged(int Property, int UpdateStatus) {
			CldLog.d("OnUpdateStatusChanged, Property : " + Property + ", UpdateStatus : " + UpdateStatus);
		}

		/**
		 * The guide text is spoken only when Rc mode, isTGValue and isDrawTMCIcon are all true.
		 */
		@Override
		public void OnEventGuidance(String GuideText, CldEventInfo eventInfo) {
			CldLog.d("OnEventGuidance, GuideText : " + GuideText + ", event id : " + eventInfo.eventDesc.EventDesc);
			InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
			if(initializationBeansKey.getRcmode() && initializationBeansKey.isTGValue() && KClanKTMCHelper.isDrawTMCIcon){
				String[] contents = { GuideText };
				HMIModeUtils.voicePlay(contents, 1, 3);
			}
		}

		@Override
		public void OnAuditEvent(int AuditMode, CldEventInfo eventInfo) {
			CldLog.d("OnAuditEvent, AuditMode : " + AuditMode + ", event id : " + eventInfo.ID);
		}

		/**
		 * With a planned route this also refills the fixed route array, at most 30 entries, and
		 * sends the route statistics once. It then asks for a redraw.
		 */
		@Override
		public void OnTMCDataChanged() {
			CldLog.d("OnTMCDataChanged!!! ");
			// Makes drawKTMC's loops stop early and makes the next getAllEventInfos call rebuild
			// the cache.
			m_bRcChanged = true;
			if(HMIMapSurround.isPlanedRoute(mSysEnv))
			{
				CldKtmc ktmc = CldKtmc.getInstance();
				int iRouteRcNum = ktmc.getEventCount(1);
				// Clamped to the array size, so 45 route events give 30; on a successful fetch the
				// engine's returned count replaces it.
				m_iEvtRoute = (iRouteRcNum < MAX_ROAD_NUMS ? iRouteRcNum : MAX_ROAD_NUMS);
				Log.d(TAG, "getRouteEventInfos rc num: " + iRouteRcNum + ", out num: " + m_iEvtRoute);
				if(iRouteRcNum > 0)
				{
					JIntObject count = new JIntObject(0);
					int iRet = ktmc.getAllEventInfos(1, m_evtRoute, count);
					if(0 == iRet && count.getInt() > 0)
					{
						m_iEvtRoute = count.getInt();
						// report the route event statistics once
						if(!isReportRouteRc)
						{
							isReportRouteRc = true;
							HashMap<String, String> evtParam = new HashMap<String, String>();
							evtParam.put("CMRC_ROUTE_RCNUM", "" + m_iEvtRoute);
							evtParam.put("CMRC_ROUTE_STATUS", "" + ktmc.getRoadEventDepth());
							NaviAppUtil.onUmengEvent("CMRC_ROUTE", evtParam);
						}
					}
					else
					{
						Log.d(TAG, "getAllEventInfos(route) ret: " + iRet);
						// A failed or empty fetch leaves no valid route entries.
						m_iEvtRoute = 0;
					}
				}
				m_bRouteGot = true;
			}
			// In Rc mode both updateHandler and the current mode get the redraw message; otherwise
			// only updateHandler gets a different message, and only while isBroadOffTmcinfo is
			// set.
			if(isRcMode()){
				if(updateHandler != null){
					updateHandler.sendEmptyMessage(10036);
				}
				HFModesManager.getCurrentMode().sendEmptyMessage(10036);
			} else {
				if(isBroadOffTmcinfo && updateHandler != null) {
					updateHandler.sendEmptyMessage(10039);
				} 
			}
		}

		/**
		 * Ignores the events passed in and reads them again from the engine into new objects. It
		 * builds one spoken sentence from the first event whose ID differs from the last one
		 * announced, so at most one event is spoken per result.
		 */
		@Override
		public void OnUpdateRoamBroadcastResult(int ResultCode, int SvrStatus, int Property,
				int RoamEvtCount, CldKtmcRoamEvent[] roamEvents) {
			CldLog.d("OnUpdateRoamBroadcastResult, ResultCode : " + ResultCode + ", RoamEvtCount : " + RoamEvtCount);
			if(ResultCode != 0) return;
			
			CldKtmc cldKtmc = CldKtmc.getInstance();
			Integer Count = cldKtmc.getRoamEvtCount();
			CldRoamEvent[] arrRoamEvts=new CldRoamEvent[Count];
			for (int i = 0; i < Count; i++) {
				CldRoamEvent cldRoamEvent = new CldRoamEvent();
				arrRoamEvts[i] = cldRoamEvent;
			}
			
			cldKtmc.getRoamEvt(arrRoamEvts, new JIntObject(Count));
			String content = null;
			for (int i = 0; i < Count; i++) {
				CldRoamEvent cldRoamEvent = arrRoamEvts[i];
				// A stored ID of 0 means nothing has been announced yet, so the first event is
				// never skipped.
				if (lastroamBroadcasId > 0 && lastroamBroadcasId == cldRoamEvent.ID) {
					continue;
				}
				// Updated before the resources check, so the event counts as announced even if
				// resources is null and nothing is spoken.
				lastroamBroadcasId = cldRoamEvent.ID;
				CldPoint endPoint = cldRoamEvent.End;

				if(resources != null){
					StringBuilder builder = new StringBuilder();
					builder.append(resources.getString(R.string.common_roam_broad_title));
					builder.append(resources.getString(R.string.common_roam_broad_divide));
					// With an end point at (0,0) the text is road, start description and event
					// text; otherwise the start and end descriptions are wrapped in their phrases.
					if (endPoint.getX() == 0 && endPoint.getY() == 0) {
						builder.append(cldRoamEvent.RoadDesc);
						builder.append(resources.getString(R.string.common_roam_broad_divide));
						builder.append(cldRoamEvent.StartDesc);
						builder.append(resources.getString(R.string.common_roam_broad_divide));
						// An empty EventDesc falls back to the text for the reason code.
						if(TextUtils.isEmpty(cldRoamEvent.EventDesc)){
							builder.append(getReportEventDescribe(cldRoamEvent.Reason));
						} else { 
							builder.append(cldRoamEvent.EventDesc);	
						}
					} else {
						builder.append(cldRoamEvent.RoadDesc);
						builder.append(resources.getString(R.string.common_roam_broad_divide));
						// the start and end description are only announced together
						if(!TextUtils.isEmpty(cldRoamEvent.StartDesc) && !TextUtils.isEmpty(cldRoamEvent.EndDesc)){
							builder.append(resources.getString(R.string.common_roam_broad_start));
							builder.append(cldRoamEvent.StartDesc);
							builder.append(resources.getString(R.string.common_roam_broad_end));
							builder.append(cldRoamEvent.EndDesc);
							builder.append(resources.getString(R.string.common_roam_broad_divide));
						}

						if(TextUtils.isEmpty(cldRoamEvent.EventDesc)){
							builder.append(getReportEventDescribe(cldRoamEvent.Reason));
						} else {
							builder.append(cldRoamEvent.EventDesc);
						}
					}
					builder.append(resources.getString(R.string.common_roam_broad_divide));
					content = builder.toString();
					// Stops at the first event that produced text.
					break;				
				}
			}
			
			// content stays null when every event was skipped or resources is null, and then
			// nothing is spoken.
			if(!TextUtils.isEmpty(content)){
				String[] contents = { content };
				HMIModeUtils.voicePlay(contents, 1, -1);
			}
		}
	}
	
	public KClanListener getkClanListener() {
		return kClanListener;
	}
	
	public void setkClanListener(KClanListener kClanListener) {
		this.kClanListener = kClanListener;
	}
	
	/**
	 * Called by drawArrow for each arrow. It draws the current line icon (m_iRcLineIconId * 100)
	 * centred at the arrow, narrows the coordinates to short and ignores the direction values.
	 */
	private class CldKtmcDrawRCArrow implements
			HPGraphicAPI.HPDrawArrowInterface {
		public int OnDrawArrow(int lCenterX, int lCenterY, int lWidth,
				int lHeight, int sina, int cosa, int hVSN) {
			int iRet = 0;
			HPSysEnv sysEnv = ((NaviApplication) application).getSysEnv();
			HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
			sPoint.setX((short) lCenterX);
			sPoint.setY((short) lCenterY);
			
			HMIMapSurround.drawPng(sysEnv, m_iRcLineIconId*100, sPoint.getX(), sPoint.getY(), 32, hVSN,  0, 0);
			
			return iRet;
		}
	}

	/**
	 * Called by drawWorldPolyline with the projected points; it passes them to drawArrow with a
	 * 5x5 arrow and the shared gap and start cap, and drawArrow then calls CldKtmcDrawRCArrow.
	 */
	public class CldKtmcDrawWorldPolyline implements
			HPMapControl.HPDrawWorldPolylineInterface {
		public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {
			int iRet = 0;
			int iArrowW = 5;
			int iArrowH = 5;
			HPDefine.HPLPoint[] ptPoints = (HPDefine.HPLPoint[]) ptsPoints;
			HPGraphicAPI pGrAPI = NaviAppCtx.getHPSysEnv().getGraphicAPI();
			pGrAPI.drawArrow(ptPoints, ptPoints.length, iArrowW, iArrowH,
					m_iArrowGap, m_iArrowStartCap, m_drawRcArrowCB, hVSN);
			return iRet;
		}
	}
	
	private CldKtmcDrawRCArrow m_drawRcArrowCB = null;
	private CldKtmcDrawWorldPolyline m_drawRcPLineCB = null;

	/**
	 * Draws in two passes: first the lines of events that have shape points, then the start and
	 * end icons. Each loop stops when m_bRcChanged shows the cache was invalidated during the
	 * draw, and the method returns when HFMapWidget.isCancelUpdate() reports a cancelled frame.
	 */
	public void drawKTMC(int hVSN) 
	{
		if( !isDrawTMCIcon)
			return;
		if( !isRcMode())
			return;
		if(HFMapWidget.isCancelUpdate())
		{
			return;
		}
		// May rebuild the cache under objLock before drawKTMC takes the same lock for drawing.
		List<CldEventInfo> evtLst = getAllEventInfos();
		synchronized(objLock)
		{
			if(evtLst != null && evtLst.size() > 0) 
			{
				// 先绘制路况线，再绘制事件图标
				int iRcLine = 0;
				int loop = evtLst.size();
				HPDefine.HPWPoint[] ptPnt;
				HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				HPMapControl mapCtrl = NaviAppCtx.getHPSysEnv().getGlobalVars().getMapControl();
				for(int i = 0; i < loop; i++)
				{
					if(m_bRcChanged)
						break;
					
					CldEventInfo event = evtLst.get(i);
					if (event.ShapePointNum <= 0)
						continue;
					// every event with shape points owns one entry in m_lstRcPnts
					ptPnt = m_lstRcPnts.get(iRcLine++);
					// The shape index is advanced before this skip, so Property 1 events still use
					// up their entry and the two lists stay aligned.
					if (event.Property == 1)
					{
						continue;
					}
					// A gap of 15 gives a start cap of 3.
					m_iArrowStartCap = m_iArrowGap / 5;
					if(HFMapWidget.isCancelUpdate()) return;
					m_iRcLineIconId = getRCLineIconID(event);

					// A Level outside 1-3 (icon 0) or a zero gap at scale level 1 draws no line.
					if(m_iRcLineIconId == 0) continue;
					if (m_iRcLineIconId > 0 && m_iArrowGap > 0) {
						mapCtrl.drawWorldPolyline(ptPnt, ptPnt.length, m_drawRcPLineCB, null, hVSN);
					}
				}
				InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;	
				int sImgId = 0, dImgId = 0;
				
				// Icon drawing needs the mode's scale factors, so without a current mode no icons
				// are drawn.
				HFModeWidget mode = HFModesManager.getCurrentMode();
				if (mode == null)
					return;
					
				loop = evtLst.size();
				for(int i = 0; i < loop; i++)
				{
					if(m_bRcChanged)
						break;
					
					// 首先判断绘制标志
					if(HFMapWidget.isCancelUpdate())
					{
						return;
					}
					
					CldEventInfo event = evtLst.get(i);
					// IDs are scaled by 100 before drawing, the same as in the arrow callback; a 0
					// stays 0 and is skipped.
					sImgId = KClanKTMCHelper.getEventIconID(event, 0) * 100;
					if (sImgId == 0)
						continue;
					wPoint.setX(event.Start.getX());
					wPoint.setY(event.Start.getY());
					// convert the start point to screen coordinates
					if (mapProjection.worldToWin(wPoint, sPoint) == 0) {
						// Source 2 icons are drawn only when the details setting is on; icons from
						// other sources are always drawn.
						if ((2 == event.Source && initializationBeansKey.isDetatilsValue()) || (2 != event.Source)) {
							// user reported icons are drawn with a vertical offset
							if(event.Source == 2)
							{
								float offsetX = 0;
								float offsetY = 0.47368422f;
								// Unscaled modes use drawPng; scaled modes pass a matrix built
								// from the mode's factors to drawScalePng.
								if (mode.getXScaleFactor() == 1 && mode.getYScaleFactor() == 1) {
									HMIMapSurround.drawPng(NaviAppCtx.getHPSysEnv(), sImgId, sPoint.getX(), sPoint.getY(), 32, hVSN, offsetX, offsetY);
								}
								else {
									Matrix mtx = new Matrix();
									mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
									HMIMapSurround.drawScalePng(sImgId, NaviAppCtx.getHPSysEnv(), null, mtx, sPoint.getX(), sPoint.getY(), 32, hVSN, offsetX, offsetY);										
								}
							}
							else
							{
								if (mode.getXScaleFactor() == 1 && mode.getYScaleFactor() == 1) 
								{
									HMIMapSurround.drawPng(NaviAppCtx.getHPSysEnv(), sImgId, sPoint.getX(), sPoint.getY(), 32, hVSN, 0, 0);
								}
								else {
									Matrix mtx = new Matrix();
									mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
									HMIMapSurround.drawScalePng(sImgId, NaviAppCtx.getHPSysEnv(), null, mtx, sPoint.getX(), sPoint.getY(), 32, hVSN, 0, 0);										
								}
							}
						}
					}
					// jams, accidents and point events have no end icon
					if (event.Type == 1 || event.Reason == 2 || event.Reason == 3) { 
						continue;
					}
					// getEventIconID returns 0 for end icons below scale level 5, so end icons
					// only appear at level 5.
					dImgId = KClanKTMCHelper.getEventIconID(event, 1) * 100;
					if (dImgId != 0) {
						wPoint.setX(event.End.getX());
						wPoint.setY(event.End.getY());
						// convert the end point to screen coordinates
						if (mapProjection.worldToWin(wPoint, sPoint) == 0) {
							if (mode.getXScaleFactor() == 1 && mode.getYScaleFactor() == 1) {
								HMIMapSurround.drawPng(NaviAppCtx.getHPSysEnv(), dImgId, sPoint.getX(), sPoint.getY(), 32, hVSN, 0, 0);
							}
							else {
								Matrix mtx = new Matrix();
								mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
								HMIMapSurround.drawScalePng(dImgId, NaviAppCtx.getHPSysEnv(), null, mtx, sPoint.getX(), sPoint.getY(), 32, hVSN, 0, 0);										
							}
						}
					}
				}
			}
		}
	}

	public static int getTMCUpdateStatus(int updateOperation) {
		CldKtmc cldKtmc = CldKtmc.getInstance();
		return cldKtmc.getUpdateStatus(updateOperation);
	}
	
	/**
	 * 
	 * Returns the route and tile events, rebuilding the cache when the data changed.
	 * 
	 */
	public static List<CldEventInfo> getAllEventInfos() {
		// Returns the shared cached list itself, which later rebuilds clear and refill in place.
		// This uses the isPlanedRoute overload that takes no argument.
		synchronized(objLock)
		{
			// Fast path when nothing has changed since the last build.
			if(m_lstRcInfo != null && !m_bRcChanged)
			{
				return m_lstRcInfo;
			}
			
			// Cleared before the rebuild, so a data-change callback during the rebuild marks the
			// cache stale again and the next call rebuilds.
			m_bRcChanged = false;

			if(m_lstRcInfo != null)
			{
				m_lstRcInfo.clear();
				m_lstRcPnts.clear();
			}
			else
			{
				m_lstRcInfo = new LinkedList<CldEventInfo>();
				m_lstRcPnts = new LinkedList<HPDefine.HPWPoint[]>();
			}
			
			long[] lEvtIds = null;
			CldKtmc ktmc = CldKtmc.getInstance();
			int i=0, j=0;
			if(HMIMapSurround.isPlanedRoute()) // route events first
			{
				int iRouteRcNum = ktmc.getEventCount(1);
				if(iRouteRcNum > 0)
				{
					// Sized to the engine's current count; the engine reports how many it filled
					// through count.
					CldEventInfo[] evtRoute = new CldEventInfo[iRouteRcNum];
					for(i = 0; i < iRouteRcNum; i++)
						evtRoute[i] = new CldEventInfo();
					JIntObject count = new JIntObject(0);
					if(ktmc.getAllEventInfos(1, evtRoute, count) == 0 && count.getInt() > 0)
					{
						iRouteRcNum = count.getInt();
						// Route IDs are kept so duplicate tile events can be dropped below.
						lEvtIds = new long[iRouteRcNum];
						for(i = 0; i < iRouteRcNum; i++)
						{
							m_lstRcInfo.add(evtRoute[i]);
							lEvtIds[i] = evtRoute[i].ID;
						}
					}
				}
			}
			int iTileRcNum = ktmc.getEventCount(2);
			Log.d(TAG, "tile rc num: " + iTileRcNum);
			// tile events, skipping expired ones and those already on the route
			if(iTileRcNum > 0)
			{
				CldEventInfo[] evtTile = new CldEventInfo[iTileRcNum];
				for(i = 0; i < iTileRcNum; i++)
					 evtTile[i] = new CldEventInfo();
				
				JIntObject count = new JIntObject(0);
				if(ktmc.getAllEventInfos(2, evtTile, count) == 0 && count.getInt() > 0)
				{
					iTileRcNum = count.getInt();
					for(i = 0; i < iTileRcNum; i++)
					{
						// Tile events whose Expired time is before the server UTC are dropped.
						if( evtTile[i].Expired < CldKclanEnv.getInstanc().getSvrUTC())
						{
							continue;
						}
						if(lEvtIds != null)
						{
							boolean bFind = false;
							for(j = 0; j < lEvtIds.length; j++)
							{
								if(lEvtIds[j] == evtTile[i].ID)
								{
									bFind = true;
									break;
								}
							}
							if(bFind) continue;
						}
						m_lstRcInfo.add(evtTile[i]);
						// Only accidents with an end X above 0 get a Type 1 point event at their
						// end. Because it is Type 1, drawKTMC draws no end icon for it.
						if(evtTile[i].Reason != 3 || evtTile[i].End == null || evtTile[i].End.getX() <= 0)
							continue;
						// accidents with an end point get an extra point event there
						CldEventInfo eventInfo = new CldEventInfo();
						eventInfo.ID = evtTile[i].ID;
						eventInfo.Reason = 3;
						eventInfo.Type = 1;
						eventInfo.Source = 1;
						eventInfo.Start.setX(evtTile[i].End.getX());
						eventInfo.Start.setY(evtTile[i].End.getY());
						m_lstRcInfo.add(eventInfo);
					}
				}
			}
			
			// load the shape points of line events
			int loop = m_lstRcInfo.size();
			// m_lstRcInfo is a LinkedList, so each get(i) walks the list.
			for(i = 0; i < loop; i++)
			{
				CldEventInfo event = m_lstRcInfo.get(i);
				if(event.ShapePointNum > 0)
				{
					// A failed or empty shape sets ShapePointNum to 0 and adds no shape entry, so
					// drawKTMC skips the event and the lists stay aligned.
					if(ktmc.getEventShape(event.ID, m_evtShapePnts) != 0 || m_evtShapePnts.PointNum <= 0)
					{
						event.ShapePointNum = 0;
						continue;
					}
					// Capped at MAX_SHAPEPOINTS_NUMS, so 200 points keep the first 128.
					event.ShapePointNum = m_evtShapePnts.PointNum > MAX_SHAPEPOINTS_NUMS ? MAX_SHAPEPOINTS_NUMS : m_evtShapePnts.PointNum;
					HPDefine.HPWPoint[] ptPnt = new HPDefine.HPWPoint[event.ShapePointNum];
					for(j = 0; j < event.ShapePointNum; j++)
					{
						ptPnt[j] = new HPDefine.HPWPoint();
						ptPnt[j].setX(m_evtShapePnts.PointArray[j].getX());
						ptPnt[j].setY(m_evtShapePnts.PointArray[j].getY());
					}
					m_lstRcPnts.add(ptPnt);
				}
			}
		}
		return m_lstRcInfo;
	}
	
	public static int getTMCCount()
	{
		// 0 before the first build.
		return (m_lstRcInfo != null ? m_lstRcInfo.size() : 0);
	}

	public static boolean isRcMode() {
		boolean rcmode = false;
		// Rc mode counts only when the feature is supported; otherwise this returns false whatever
		// the saved setting is.
		if (NaviAppCtx.isSupportRcKuser()) {
			InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;	
			rcmode = initializationBeansKey.getRcmode();
		}
		return rcmode;
	}

	public static void setRcMode(boolean isRcMode) {
		
		// drop the cached events when the mode is turned off
		if(!isRcMode){
			// Turning the mode off marks the cache stale and empties the event list. Both
			// directions save the setting and toggle the TMC layer.
			synchronized(objLock){
				m_bRcChanged = true;
				if (m_lstRcInfo != null) {
					m_lstRcInfo.clear();
				}
			}
		}
		
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;	
		initializationBeansKey.setRcmode(isRcMode);
		CldKtmcUtil.getInstance().enableTmc(isRcMode);
	}

	public static void forceUpdateRc() {
			InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;	
			// The update request is sent only when Rc mode is on and supported.
			if(initializationBeansKey.getRcmode() && NaviAppCtx.isSupportRcKuser()) {
				CldKtmc.getInstance().update(2, 0, 1, 0);
			}
		}
	
	public static boolean forceUpdateRoadTmc() {
		int titleStatus = 0;
		int roadStatus = 0;
		// Resets the fail counters and the off-mode interval to 300 s. With a planned route it
		// empties the route array, requests a road update and notifies updateHandler; otherwise it
		// requests another kind of update and does not keep its status. Returns false only when
		// the route update call returns nonzero.
		updateTMCfailTimeCount = 1;
		offUpdateTMCfailTimeCount = 1;
		offUpdateTMCTimeIntervel = OFF_UPDATE_TMC_ROAD_SHORT_INTERVEL;
		
		boolean issupport = NaviAppCtx.isSupportRcKuser();
		if (issupport) {
			if(HMIMapSurround.isPlanedRoute(NaviAppCtx.getHPSysEnv())) {
				m_iEvtRoute = 0;
				clearRoadTmc();
				roadStatus = CldKtmc.getInstance().update(3, 0, 1, 0);
				if(updateHandler != null){
					updateHandler.sendEmptyMessage(MEESSAGE_ID_FORCE_UPDATETMC);
				}
			} else {
				CldKtmc.getInstance().update(2, 0, 1, 0);
			}
		}
	    return (titleStatus == 0 && roadStatus == 0) ;
	}
	
	public static void clearRoadTmc() {
		// Replaces the array with new objects instead of clearing it in place, so a caller holding
		// the old array from getRouteEventInfos keeps the old contents. Before construction the
		// array is null and nothing happens.
		if (m_evtRoute != null) {
			m_evtRoute = new CldEventInfo[MAX_ROAD_NUMS];
			for (int i = 0; i < MAX_ROAD_NUMS; i++) {
				m_evtRoute[i] = new CldEventInfo();
			}
			m_iEvtRoute = 0;
		}
	}
	
	public static String getRcDesc(CldEventInfo event) {
		// Uses the session 0 wording.
		return getRcDescByEvent(event, 0);
	}
	
	public static String getRcDescByEvent(CldEventInfo event, int session) {
		String sEvtDesc = null;
		
		// Source 2 events always use the report wording whatever the session. Otherwise sessions
		// 0, 1 and 2 each select a wording set, and any other session returns null.
		if (2 == event.Source) {
			sEvtDesc = KClanKTMCHelper.getReportEventDescribe(event.Reason);
		} else if (session == 0){
			switch (event.Reason) {
			case 2: {
				if (2 == event.Level || 3 == event.Level) {
					sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam);
				} else {
					sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow);
				}
			}
				break;
			case 12:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_inspection);
				break;
			case 5:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			case 8:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_closed);
				break;
			case 13:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_failure);
				break;
			case 14:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_vehicle_failure);
				break;
			case 15:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_surface_gathered_water);
				break;
			case 7:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_construction);
				break;
			case 1:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection);
				break;
			case 3:
				// In sessions 0 and 1, an accident with UIDNum of 1 or more is described as jam or
				// slow traffic depending on Level.
				if (event.UIDNum < 1) {
					sEvtDesc = NaviAppUtil.getString(R.string.ktmc_accident_caution);
				} else {
					if (2 == event.Level || 3 == event.Level) {
						sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam);
					} else {
						sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow);
					}
				}
				break;

			case 11:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_caution);
				break;
			case 4:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_block);
				break;
			case 6:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_reward);
				break;
			default:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			}
		} else if (1 == session){
			switch (event.Reason) {
			case 2: {
				if (2 == event.Level || 3 == event.Level) {
					sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam_n);
				} else {
					sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_n);
				}
			}
			break;
			case 12:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_inspection);
				break;
			case 5:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			case 8:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_closed);
				break;
			case 13:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_failure);
				break;
			case 14:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_vehicle_failure);
				break;
			case 15:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_surface_gathered_water);
				break;
			case 7:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_construction);
				break;
			case 1:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection);
				break;
			case 3:
				if (event.UIDNum < 1) {
					sEvtDesc = NaviAppUtil.getString(R.string.ktmc_caution_n);
				} else {
					if (2 == event.Level || 3 == event.Level) {
						sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam_n);
					} else {
						sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_n);
					}
				}
				break;

			case 11:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_caution_n);
				break;
			case 4:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_block);
				break;
			case 6:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_reward);
				break;
			default:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			}
		} else if (2 == session) {
			switch (event.Reason) {
			case 1:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection_s);
				break;
			case 2:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_s);
				break;

			case 3:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_accident_caution_s);
				break;

			case 4:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_block);
				break;
			case 5:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			case 6:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_reward);
				break;
			case 7:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_construction_s);
				break;
			case 8:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_road_closed_s);
				break;

			case 11:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_caution_s);
				break;
			case 12:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_inspection_s);
				break;
			case 13:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_failure);
				break;
			case 14:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_failure);
				break;
			case 15:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_gathered_water);
				break;
			default:
				sEvtDesc = NaviAppUtil.getString(R.string.ktmc_other);
				break;
			}
		}
		return sEvtDesc;
	}
	
	public static void setReportRouteRc(boolean bReport)
	{
		// Passing false lets OnTMCDataChanged send the route statistics once more.
		isReportRouteRc = bReport;
	}
	/**
	 * Shows report notifications on the main thread
	 */
	private final class UIHandler extends Handler{
		
		/**
		 * Bound to the main looper, so notifications posted from the report thread, the timeout
		 * executor or callbacks are shown on the main thread. Notification id 200 is cleared
		 * before each new one is shown.
		 */
		public UIHandler() {
			super(application.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_SHOW_TOAST:
				String toast = (String)msg.obj;
				if(!TextUtils.isEmpty(toast)){
					CldTipsNotifactionHelper.clearNotification(application, 200);
					CldTipsNotifactionHelper.showNotification(application, toast, 200);
				}
				break;
			}
		}
	}
	
}
