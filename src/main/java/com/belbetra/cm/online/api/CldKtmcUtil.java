/*
 * Wraps the CldKtmc traffic engine for the navigation app. It initialises the engine and its
 * server addresses, switches road-condition mode on and off through the HPTMCAPI settings, and
 * turns engine data into sorted lists for display. getRouteEvent returns events and getRouteRc
 * returns road-status segments, both with distances rebased onto the remaining route;
 * rcConvertEvent turns road statuses into CldEventInfo so the two can be merged and sorted by
 * distance. A one-second Timer started by startGetRCTask tracks the network and triggers update,
 * while updateResultDealWith and tmcDataChangedResultDealWith react to engine results. Shared
 * state is held in public static counters and flags, plus roadState and routeEventNum, which
 * getRouteStatus reads after a route fetch.
 */
package com.belbetra.cm.online.api;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSvrAddrCfg;
import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldKtmcInitParam;
import com.belbetra.kclan.ktmc.CldRoadStatus;
import com.belbetra.kclan.ktmc.CldRoadUID;
import com.belbetra.kclan.ktmc.ICldKtmcListener;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


public class CldKtmcUtil {
	
	/**
	 * Created lazily by getInstance. Several methods call getInstance() rather than using this, so
	 * they all act on the same object and its roadState and routeEventNum.
	 */
	private static CldKtmcUtil cldKtmcUtil = null;
	/**
	 * Decimal 10000. It is written into CldEventInfo.Type and compared there, so it must not clash
	 * with a Type value the engine itself reports.
	 */
	public static final int ROUTE_RC_TYPE = 0x2710;

	private static final short ROUTE_UPDATE_INTERVALS = 300;
	private static final short ROAM_UPDATE_INTERVALS = 180;
	/**
	 * Tick counter for the timer in startGetRCTask. It is reset to 1 on reconnect and after a
	 * failed first update, and every multiple of UPDATE_TMC_TITLE_INTERVEL triggers update(false).
	 */
	public static long lTmcUpdataCount = 1;
	/**
	 * With one-second ticks, the first failure tip fires once updateTMCfailTimeCount reaches 180,
	 * which is about three minutes of failure.
	 */
	public static final int UPDATE_TMC_FAILED_BUFFER_LONG = 180;
	/**
	 * At one tick per second, a periodic update(false) runs every 30 ticks, which is about every
	 * 30 seconds.
	 */
	public static final int UPDATE_TMC_TITLE_INTERVEL = 30;
	public static final int OFF_UPDATE_TMC_ROAD_LONG_INTERVEL = 900;
	/**
	 * After the first tip at 180, tips repeat every 1800 ticks: at counts 180, 1980, 3780 and so
	 * on.
	 */
	public static final int UPDATE_TMC_FAILED_TOAST_INTERVEL = 1800;
	/**
	 * Caps the array sizes handed to the engine, so a large engine count cannot grow the
	 * allocation without bound.
	 */
	public static final int MAX_ROUTE_EVENT_NUMS = 30;
	public static final int MAX_ROUTE_RC_NUMS = 100;
	/**
	 * Counts failed ticks, starting from 1. It is incremented while offline or while the title
	 * update is failing, and reset to 1 on reconnect or on a successful update.
	 */
	public static int updateTMCfailTimeCount = 1;
	public static int  updateTMCfailTimeIntervel = 0;
	
	public static boolean isDrawTMCIcon = true;
	/**
	 * Cleared when the timer sees the network down and set again on reconnect.
	 * updateNoRouteSwitchStatus reads it to choose the switch icon.
	 */
	public static boolean isTMCNetNormal = true;
	/**
	 * Set from the result code in updateResultDealWith: this flag for road updates,
	 * isUpdateTMCTitleSuccess for updates with rcType 2.
	 */
	public static boolean isUpdateTMCRoadSuccess = true;
	public static boolean isUpdateTMCTitleSuccess = true;
	public static boolean isToastUpdateTMCSuccess = false;
	
	
	private Handler updateTmcHandler = null;
	
	/**
	 * Highest Status below 4 found by the last getRouteRc call, or -1 if none was found.
	 * getRouteStatus reads it.
	 */
	private int roadState = -1;
	/**
	 * Number of events kept by the last getRouteEvent call. It is reset to 0 at the start of each
	 * call, so a failed fetch leaves 0.
	 */
	private int routeEventNum = 0;
	
	/**
	 * Wall-clock time of the last update that passed the throttle in update().
	 */
	private long mLastUpdateClock = 0;
	
	public static CldKtmcUtil getInstance() {
		if(cldKtmcUtil == null) {
			cldKtmcUtil = new CldKtmcUtil();
		}
		return cldKtmcUtil;
	}
	
	/**
	 * The engine is initialised before its listener is attached, so callbacks only arrive after
	 * init. Server addresses, icon view type and position-upload parameters are then pushed into
	 * the engine and platform.
	 */
	public void init() {
		CldKtmcInitParam ktmc_param = new CldKtmcInitParam();
		CldKtmc cldKtmc = CldKtmc.getInstance();
		cldKtmc.init(ktmc_param);
		ICldKtmcListener cldKtmcListener = new CldKtmcListener();
		CldKtmc.getInstance().setKtmcListener(cldKtmcListener);
		
		setSvrAddr(CldKConfigAPI.getInstance().getSvrDomain(14),
				CldKConfigAPI.getInstance().getSvrDomain(10),
				CldKConfigAPI.getInstance().getSvrDomain(15));
		
		setEIconViewType(0);
		
		// Position upload: points per package = upload interval / GPS interval
		HPCommonAPI.HPOnlineUppositionParams onlineUppositionParams = new HPCommonAPI.HPOnlineUppositionParams();
		int gpsTimeInterval = CldKConfigAPI.getInstance().getSvrRate(0);
		onlineUppositionParams.setGpsTimeIntervalS((short)gpsTimeInterval);
		// Integer division truncates. For example, an upload rate of 62 and a GPS interval of 5
		// give 12 points. A GPS interval of 0 would throw ArithmeticException here.
		int packagePoints = CldKConfigAPI.getInstance().getSvrRate(1)/gpsTimeInterval;
		onlineUppositionParams.setPackagePoints((short)packagePoints);
		NaviAppCtx.getHPSysEnv().getCommonAPI().setOnlineParams(9, onlineUppositionParams);
	}

	public void unInit() {
		CldKtmc cldKtmc = CldKtmc.getInstance();
		cldKtmc.uninit();
	}
	
	/**
	 * Each address is logged, then all three are passed to CldKclanEnv together in one
	 * CldSvrAddrCfg.
	 */
	public void setSvrAddr(String kCloudSvr, String kPositionSvr, String kRTISvr) {
		CldLog.f("kCloudSvr:" + kCloudSvr);
		CldLog.f("kPositionSvr:" + kPositionSvr);
		CldLog.f("kRTISvr:" + kRTISvr);
		CldSvrAddrCfg cfg = new CldSvrAddrCfg();
		cfg.mKCloudSvr = kCloudSvr;
		cfg.mKPositionSvr = kPositionSvr;
		cfg.mKRTISvr = kRTISvr;

		CldKclanEnv.getInstanc().SetSvrAddr(cfg);
	}
	
	/**
	 * Reads the current user settings, changes one field and writes them back, so other settings
	 * are kept. The interval is 300 s when updating and 900 s otherwise.
	 */
	private void setUpdateRouteIntervalS(boolean isUpdateRoute) {
		HPTMCAPI tmcApi = NaviAppCtx.getHPSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pTMCUserSettings = new HPTMCAPI.HPTMCUserSettings();
        tmcApi.getUserSettings(out_pTMCUserSettings);
        short updateRoutein = 300;
        if (!isUpdateRoute) {
        	updateRoutein = 900;
		}
        out_pTMCUserSettings.setUpdateRouteIntervalS(updateRoutein);
        
		tmcApi.setUserSettings(out_pTMCUserSettings);
		// Stores the time of this change. updateResultDealWith waits 15 minutes (900000 ms) after
		// it before announcing route events while road-condition mode is off.
		SET_ROUTE_UPDATE_INTERVALS_TIME = Calendar.getInstance().getTimeInMillis();
	}
	/**
	 * Starts at 0, so the 15-minute check in updateResultDealWith passes until
	 * setUpdateRouteIntervalS has run once.
	 */
	private long SET_ROUTE_UPDATE_INTERVALS_TIME = 0;
	/**
	 * Same read-modify-write pattern as setUpdateRouteIntervalS. The roam interval becomes 180 s,
	 * or 0 when disabled.
	 */
	private void setUpdateRoamIntervalS(boolean isUpdateRoam) {
		HPTMCAPI tmcApi = NaviAppCtx.getHPSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pTMCUserSettings = new HPTMCAPI.HPTMCUserSettings();
        tmcApi.getUserSettings(out_pTMCUserSettings);
        short updateRoamin = 180;
        if (!isUpdateRoam) {
        	updateRoamin = 0;
		}
        out_pTMCUserSettings.setUpdateRoamIntervalS(updateRoamin);
		tmcApi.setUserSettings(out_pTMCUserSettings);
    }
	
	/**
	 * With a planned route, the TMC API replays the route state. Without one, the
	 * ctmc_init_ctmc_success text is shown as a toast and also spoken.
	 */
	public void replayARouteState() {
		if (HMIMapSurround.isPlanedRoute()) {
			HPTMCAPI tmcApi = NaviAppCtx.getHPSysEnv().getTMCAPI();
			tmcApi.replayARouteState(true);
		} else {
			String voiceCon = NaviAppCtx.getAppContext().getResources().getString(R.string.ctmc_init_ctmc_success);
			CustomToast.showToast(NaviAppCtx.getAppContext(), voiceCon, 0);
			HMIModeUtils.voicePlay(new String[]{voiceCon}, 1, 12);
		}
	}
	
	public void setEIconDisplayLocation(boolean isDisplayEIcon) {
		HPTMCAPI tmcApi = NaviAppCtx.getHPSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pTMCUserSettings = new HPTMCAPI.HPTMCUserSettings();
        tmcApi.getUserSettings(out_pTMCUserSettings);
        out_pTMCUserSettings.setDisplayEIcon(isDisplayEIcon);
        tmcApi.setUserSettings(out_pTMCUserSettings);
    }
	
	public void setBlDisplayREIcon(boolean isDisplayReportIcon) {
		HPTMCAPI tmcApi = NaviAppCtx.getHPSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pTMCUserSettings = new HPTMCAPI.HPTMCUserSettings();
        tmcApi.getUserSettings(out_pTMCUserSettings);
        out_pTMCUserSettings.setBlDisplayREIcon(isDisplayReportIcon);
        tmcApi.setUserSettings(out_pTMCUserSettings);
    }
	
	
	/**
	 * Changes the system settings, not the user settings. The type is narrowed to a byte before it
	 * is stored.
	 */
	private void setEIconViewType(int type) {
		HPTMCAPI tPTMCAPI = NaviAppCtx.getHPSysEnv().getTMCAPI();
		HPTMCAPI.HPTMCSysSettings tMCSysdata = new HPTMCAPI.HPTMCSysSettings();
		tPTMCAPI.getSysSettings(tMCSysdata);
		tMCSysdata.setIconViewType((byte) type);
		tPTMCAPI.setSysSettings(tMCSysdata);
	}
	
	/**
	 * Applies every TMC setting from one flag. Report icons are shown only when the mode is
	 * opening and the details preference is on; otherwise they are hidden.
	 */
	private void openOrCloseKtmcByConditions(boolean isOpen) {
		enableTmc(isOpen);
		setEIconDisplayLocation(isOpen);
		setUpdateRouteIntervalS(isOpen);
		setUpdateRoamIntervalS(isOpen);
		if (isOpen && HMIModeUtils.initializationBeansKey.isDetatilsValue()) {
			setBlDisplayREIcon(isOpen);
		}else {
			setBlDisplayREIcon(false);
		}
		
		setIsPlayTmcVoice(isOpen);
	}
	

	public void enableTmc(boolean bEnable) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPTMCAPI tmcApi = sysEnv.getTMCAPI();
		HPTMCAPI.HPTMCUserSettings out_pUserSettings = new HPTMCAPI.HPTMCUserSettings();
		tmcApi.getUserSettings(out_pUserSettings);
		// The setting stores "closed", so the enable flag is inverted.
		out_pUserSettings.setClosed(!bEnable);
		tmcApi.setUserSettings(out_pUserSettings);
	}
	
	/**
	 * Also records the flag in initializationBeansKey, so the stored preference follows the
	 * guidance voice setting.
	 */
	public void setIsPlayTmcVoice(boolean bPlay){
		HPGuidanceAPI pGuidanceAp = NaviAppCtx.getHPSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings out_pVoiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		pGuidanceAp.getVoiceSettings(out_pVoiceSettings);
		out_pVoiceSettings.setTmc(bPlay);
		pGuidanceAp.setVoiceSettings(out_pVoiceSettings);
		HMIModeUtils.initializationBeansKey.setTmcValue(bPlay);
	}
	
	/**
	 * Runs only when road-condition mode and KClan update mode are both on. A manual request skips
	 * the 10-second throttle. Math.abs also lets an update through if the clock has moved
	 * backwards by more than 10 s.
	 */
	public void update(boolean bManul) {
    	if (HMIModeUtils.initializationBeansKey.getRcmode() && HMIModeUtils.isKClanUpdateMode()) {
			long curClock = System.currentTimeMillis();
			// Automatic updates are throttled to one per 10 seconds
			if (bManul || Math.abs(curClock - mLastUpdateClock) > 10000) {
				// The timestamp is stored before the map view check, so a call that finds no map
				// view still uses up the throttle slot. For example, after an accepted call at
				// 100000 ms, an automatic call at 105000 is skipped and one at 110001 runs.
				mLastUpdateClock = curClock;
				HPMapView pMapView = NaviAppCtx.getHPSysEnv().getMapView();
				if (pMapView == null) {
					return;
				}
				int iScale = pMapView.getScaleValue(pMapView.getScaleIndex());
				int ret = CldKtmc.getInstance().update(2, 1, 0, iScale);
				CldLog.i("call ktmc update! ret: " + ret);
			}
		}
    }
	
	/**
	 * Unlike update(), this has no throttle and does not check KClan update mode. It only needs
	 * road-condition mode and a map view.
	 */
	public void localUpdate(){
		if (HMIModeUtils.initializationBeansKey.getRcmode()) {
			HPMapView pMapView = NaviAppCtx.getHPSysEnv().getMapView();
			if (pMapView == null) {
				return;
			}
			int iScale = pMapView.getScaleValue(pMapView.getScaleIndex());
			CldKtmc.getInstance().localUpdate(iScale);
		}
	}
	
	
	/**
	 * Maps the scale index to a level from 5 down to 1. Indexes 0–2 give 5, 3–4 give 4, 5–7 give
	 * 3, 8–10 give 2, and 11 or higher give 1.
	 */
	public static int getScaleLevel(){
		short nLevel;
		int iScaleIndex = NaviAppCtx.getHPSysEnv().getMapView()
				.getScaleIndex();
		if (iScaleIndex < 3) {
			nLevel = 5;
		} else if (iScaleIndex < 5) {
			nLevel = 4;
		} else if (iScaleIndex >= 5 && iScaleIndex < 8) {
			nLevel = 3;
		} else if (iScaleIndex >= 8 && iScaleIndex < 11) {
			nLevel = 2;
		} else {
			nLevel = 1;
		}
		return nLevel;
	}
	
	/**
	 * Events with Source 0 always use getReportEventDescribe, whatever getType is. Other events
	 * choose among string variants: getType 0 gives the plain strings, 1 the "_n" strings and 2
	 * the "_s" strings. Any other getType returns null.
	 */
	public static String getRcDescByEvent(CldEventInfo pEventInfo, int getType) {
		String rcDesc = null;
		if (pEventInfo.Source == 0) {
			return getReportEventDescribe(pEventInfo.Reason);
		} else {
			if (getType == 0) {
				switch (pEventInfo.Reason) {
				case 1:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection);
					break;
				case 13:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_failure);
					break;
				case 14:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_vehicle_failure);
					break;
				case 8:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_closed);
					break;
				case 7:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_construction);
					break;
				case 2:
					if (pEventInfo.Level > 0) {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam);
					} else {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow);
					}
					break;
				case 3:
					// Accident text depends on the event: a converted road status, or an event
					// with at least one UID, gets jam or slow text by Level; any other event gets
					// caution text.
					if (ROUTE_RC_TYPE == pEventInfo.Type || pEventInfo.UIDNum >= 1) {
						if (pEventInfo.Level > 0) {
							rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_jam);
						} else {
							rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_slow);
						}
					} else {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_caution);
					}
					break;
				case 4:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_block);
					break;
				case 16:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_many_car);
					break;
				case 15:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_surface_gathered_water);
					break;
				case 6:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_reward);
					break;
				case 11:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_caution);
					break;
				case 12:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_inspection);
					break;
				case 5:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_other);
					break;
				default:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_other);
					break;
				}
			} else if (1 == getType) {
				switch (pEventInfo.Reason) {
				case 1:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection);
					break;
				case 13:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_failure);
					break;
				case 14:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_vehicle_failure);
					break;
				case 8:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_closed);
					break;
				case 7:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_construction);
					break;
				case 2:
					if (pEventInfo.Level > 0) {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam_n);
					} else {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_n);
					}
					break;
				case 3:
					if (ROUTE_RC_TYPE == pEventInfo.Type || pEventInfo.UIDNum >= 1) {
						if (pEventInfo.Level > 0) {
							rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_jam_n);
						} else {
							rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_slow_n);
						}
					} else {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_n);
					}
					break;
				case 4:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_block);
					break;
				case 16:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_many_car);
					break;
				case 15:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_surface_gathered_water);
					break;
				case 6:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_reward);
					break;
				case 11:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_caution_n);
					break;
				case 12:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_inspection);
					break;
				case 5:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_other);
					break;
				default:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_other);
					break;
				}
			} else if (2 == getType) {
				switch (pEventInfo.Reason) {
				case 1:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection_s);
					break;
				case 13:
				case 14:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_failure);
					break;
				case 8:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_closed_s);
					break;
				case 7:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_road_construction_s);
					break;
				case 2:
					// Road statuses converted by rcConvertEvent carry Status in Property, so a
					// Property of 2 chooses the congestion string and any other value chooses the
					// slow string.
					if (ROUTE_RC_TYPE == pEventInfo.Type) {
						if (2==pEventInfo.Property) {
							rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_congestion_s);
						}
						else 
						{
							rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_slow_s);
						}
					} 
					else {
						rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_slow_s);
					}
					break;
				case 3:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_accident_caution_s);
					break;
				case 4:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_block);
					break;
				case 16:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_traffic_many_car);
					break;
				case 15:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_gathered_water);
					break;
				case 6:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_reward);
					break;
				case 11:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_caution_s);
					break;
				case 12:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_inspection_s);
					break;
				case 5:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_other);
					break;
				default:
					rcDesc = NaviAppUtil.getString(R.string.ktmc_other);
					break;
				}
			}
			return rcDesc;
		}
    }
	
	/**
	 * Reasons 13 and 14 share one string. An unknown reason returns a literal string rather than a
	 * resource, unlike reason 5.
	 */
	public static String getReportEventDescribe(int eventReason) {
		String eventDesc = null;
		switch (eventReason) {
		case 0:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_all);
			break;
		case 1:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_casual_inspection_s);
			break;
		case 13:
		case 14:
			eventDesc = NaviAppUtil.getString(R.string.ktmc_failure);
			break;
		case 8:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_road_closed_s);
			break;
		case 7:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_road_construction_s);
			break;
		case 2:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_traffic_jam_s);
			break;
		case 3:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_accident_caution_s);
			break;
		case 4:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_block);
			break;
            case 16:
                eventDesc = NaviAppUtil
                        .getString(R.string.ktmc_traffic_many_car);
                break;
                case 15:
                    eventDesc = NaviAppUtil
                            .getString(R.string.ktmc_gathered_water);
                    break;
		case 6:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_reward);
			break;
		case 11:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_caution_s);
			break;
		case 12:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_inspection_s);
			break;
		case 5:

			eventDesc = NaviAppUtil.getString(R.string.ktmc_other);
			break;
		default:
			eventDesc = "其他";
			break;
		}
		return eventDesc;
	}

	/**
	 * This handler receives messages 10034–10036 from the result callbacks. It may be null, and
	 * every sender checks for that.
	 */
	public Handler getUpdateTmcHandler() {
		return updateTmcHandler;
	}

	public void setUpdateTmcHandler(Handler updateTmcHandler) {
		this.updateTmcHandler = updateTmcHandler;
	}

	/**
	 * The preference is stored before the settings are applied, because
	 * openOrCloseKtmcByConditions and later timer ticks read it.
	 */
	public void setRcMode(boolean isopen) {
		HMIModeUtils.initializationBeansKey.setRcmode(isopen);
		openOrCloseKtmcByConditions(isopen);
	}
	
	/**
	 * Returns fixed literal strings. Unknown statuses get the same text as status 1.
	 */
	public static String getRcDescByStatus(int roadStatus) {
		String rcDesc = null;
		switch (roadStatus) {
		case 1:
			rcDesc = "车多缓行";
			break;
		case 2:
			rcDesc = "车多拥堵";
			break;
		case 3:
			rcDesc = "道路封闭";
			break;

		default:
			rcDesc = "车多缓行";
			break;
		}
		return rcDesc;
	}

	/**
	 * Statuses 1, 2 and any unknown value map to reason 2, and status 3 maps to reason 8. These
	 * match the reason cases that getRcDescByEvent and getIconDrawable look up.
	 */
	public static int getRcReasonByStatus(int roadStatus) {
		int rcReason = 0;
		switch (roadStatus) {
		case 1:
			rcReason = 2;
			break;
		case 2:
			rcReason = 2;
			break;
		case 3:
			rcReason = 8;
			break;

		default:
			rcReason = 2;
			break;
		}
		return rcReason;
	}
	
	/**
	 * Builds a picture-resource key and returns null for a null event. Status1 comes from the
	 * level or, for converted congestion, from Property. Status2 is 0 for Source 0 and 1
	 * otherwise. Status3 is the lon argument, and the code is the Reason.
	 */
	public static Drawable getIconDrawable(CldEventInfo cldEvent, int lon){
		Drawable drawable = null;
		if (cldEvent == null) {
			return null;
		} else {
			HWPicresAPI.HWPRInfo info = new HWPicresAPI.HWPRInfo();
			info.setCatalog(9);
			// Road-condition congestion icons: status1 picks slow/jam, +2 for level 1
			if (ROUTE_RC_TYPE == cldEvent.Type){
				if (2 == cldEvent.Reason)
				{
					// For example, Property 2 with Level 1 gives status1 3; any other Property
					// with Level 0 gives status1 0.
					if (2==cldEvent.Property)
					{
						info.setStatus1(1);
						if (1==cldEvent.Level)
						{
							info.setStatus1(info.getStatus1()+2);
						}
					}
					else
					{
						info.setStatus1(0); 
						if (1==cldEvent.Level)
						{
							info.setStatus1(info.getStatus1()+2);
						}
					}
				}
				else
				{
		            info.setStatus1(cldEvent.Level);
				}
            }
			else
			{
	            info.setStatus1(cldEvent.Level);
			}

        if (cldEvent.Source == 0) {
			info.setStatus2(0);

		}else {
			info.setStatus2(1);

		}
        info.setStatus3(lon);
        info.setCode(cldEvent.Reason);
        drawable = HFModesManager.getDrawable(info);
		}
		return drawable;
	}	

	/**
	 * Engine category 1, capped at 30 entries. The array is filled with empty objects first,
	 * because the engine writes into the existing objects. The count it returns may be lower than
	 * the size requested.
	 */
	private List<CldEventInfo> getRouteEvent(){
		List<CldEventInfo> routeEventList = new ArrayList<CldEventInfo>();
		int evtNum = CldKtmc.getInstance().getEventCount(1);
		if (evtNum >= MAX_ROUTE_EVENT_NUMS) {
			evtNum = MAX_ROUTE_EVENT_NUMS;
		}
		routeEventNum = 0;
		if (evtNum > 0) {
			JIntObject count = new JIntObject(0);
			CldEventInfo[] mRouteEventInfo = new CldEventInfo[evtNum];
			for (int i = 0; i < evtNum; i++) {
				mRouteEventInfo[i] = new CldEventInfo();
			}
			int getAllEventResult = CldKtmc.getInstance().getAllEventInfos(1, mRouteEventInfo, count);
			if (getAllEventResult == 0
					&& count.getInt() > 0 && mRouteEventInfo != null) {
				evtNum = count.getInt();
				CldEventInfo eventInfo = null;
				int passDis = getPassedDistance(NaviAppCtx.getHPSysEnv());
				int eventDis = 0;
				int remDis = getRemDistance(NaviAppCtx.getHPSysEnv());
				for (int i = 0; i < evtNum; i++) {
					eventInfo = mRouteEventInfo[i];
					if (eventInfo == null) {
						continue;
					}
					// Turns the route distance into a distance ahead of the car. With a total of
					// 10000 and 6000 remaining, 4000 has been passed. An event at 5500 is kept at
					// 1500; one at 3000 gives 0 and is dropped; one at 11000 gives 7000, beyond
					// the remaining route, and is dropped.
					eventDis = getEventDistance(eventInfo.Distance, passDis);
					if(eventDis <=0 || eventDis > remDis){
						continue;
					}else{
						// Overwrites the engine object's Distance, so later readers see the
						// distance ahead, not the route distance.
						eventInfo.Distance = eventDis;
						if (eventInfo.Source == 0) {
							// Source 0 events are dropped when the details preference is off.
							// Otherwise their description is filled using getType 1.
							if (!HMIModeUtils.initializationBeansKey.isDetatilsValue()) {
								continue;
							}
							eventInfo.eventDesc.EventDesc = getRcDescByEvent(eventInfo, 1);
						}
						routeEventList.add(eventInfo);
					}
				}
				routeEventNum = routeEventList.size();
			}
		}
		return routeEventList;
	}
	
	/**
	 * Works like getRouteEvent, but for road-status segments capped at 100. It also recomputes
	 * roadState and clips each segment to the remaining route.
	 */
	private List<CldRoadStatus> getRouteRc(){
		List<CldRoadStatus> routeEventList = new ArrayList<CldRoadStatus>();
		int evtNum = CldKtmc.getInstance().getRoadStatusCount();
		if (evtNum >= MAX_ROUTE_RC_NUMS) {
			evtNum = MAX_ROUTE_RC_NUMS;
		}
		roadState = -1;
		if (evtNum > 0) {
			JIntObject count = new JIntObject(0);
			CldRoadStatus[] mRouteEventInfo = new CldRoadStatus[evtNum];
			for (int i = 0; i < evtNum; i++) {
				mRouteEventInfo[i] = new CldRoadStatus();
			}
			int getAllEventResult = CldKtmc.getInstance().getAllRoadStatus(mRouteEventInfo, count);
			if (getAllEventResult == 0
					&& count.getInt() > 0 && mRouteEventInfo != null) {
				evtNum = count.getInt();
				CldRoadStatus eventInfo = null;
				int passDis = getPassedDistance(NaviAppCtx.getHPSysEnv());
				double eventDis = 0;
				int remDis = getRemDistance(NaviAppCtx.getHPSysEnv());
				for (int i = 0; i < evtNum; i++) {
					eventInfo = mRouteEventInfo[i];
					if (eventInfo == null) {
						continue;
					}
					eventDis = getEventDistance(eventInfo.Distance, passDis);
					// Segment already entered: keep only the part still ahead
					if (eventDis == 0 && eventInfo.Length > 0) {
						double eventEndDis = getEventDistance(eventInfo.Distance + eventInfo.Length, passDis);
						eventInfo.Length = (int) eventEndDis;
					}
					// && binds tighter than ||, so a segment is dropped when it lies wholly behind
					// the car or starts beyond the remaining distance.
					if(eventDis <=0  && eventInfo.Length <= 0 || eventDis > remDis){
						continue;
					}else{
						eventInfo.Distance = (int) eventDis;
						// Clips to the end of the route. With 6000 remaining, a segment 5800 ahead
						// with length 400 keeps 200.
						if (eventInfo.Length > (remDis - eventDis)) {
							eventInfo.Length = (int) (remDis - eventDis);
						}
						routeEventList.add(eventInfo);
						int tempstatus = eventInfo.Status;
						// Statuses of 4 or more are kept in the list but do not affect roadState.
						if (tempstatus < 4 && tempstatus > roadState) {
							roadState = eventInfo.Status;
						}
					}
				}
			}
		}
		return routeEventList;
	}
	
	/**
	 * Returns null when there is no planned route or nothing was found. Events come first, then
	 * converted road statuses, all sorted by distance ahead. This also refreshes roadState and
	 * routeEventNum.
	 */
	public CldEventInfo[] getRouteRcEvent(){
		CldEventInfo[] mRouteRcEventInfo = null;
		if (HMIMapSurround.isPlanedRoute(NaviAppCtx.getHPSysEnv())) {
			List<CldEventInfo> mRouteRcEventList = new ArrayList<CldEventInfo>();
			List<CldEventInfo> routeEventList = getRouteEvent();
			if (routeEventList.size() > 0) {
				mRouteRcEventList.addAll(routeEventList);
			}
			List<CldRoadStatus> routeEventList2 = getRouteRc();
			for (int i = 0; i < routeEventList2.size(); i++) {

				CldRoadStatus evnt2 = routeEventList2.get(i);
				
				CldEventInfo cldEventInfo = rcConvertEvent(evnt2);

				mRouteRcEventList.add(cldEventInfo);
			}
			if (mRouteRcEventList.size() > 0) {
				mRouteRcEventInfo = new CldEventInfo[mRouteRcEventList.size()];
				mRouteRcEventInfo = getArrayByList(mRouteRcEventList);
				mRouteRcEventInfo = getDataShorting(mRouteRcEventInfo);
			}
		}
		return mRouteRcEventInfo;
	}
	
	/**
	 * Returns null for null input. EventType 0 falls back to a reason derived from Status. Level
	 * comes from Degree, Property keeps Status, and Source is set to 1, so getRcDescByEvent never
	 * treats the result as a reported event. UIDNum is taken from CellID.
	 */
	public CldEventInfo rcConvertEvent(CldRoadStatus rcstatus){
		
		CldEventInfo cldEventInfo = null;
		if (rcstatus == null) {
			return null;
		} else {
			cldEventInfo = new CldEventInfo();
			cldEventInfo.ID = rcstatus.RoadUID;
			// getRcDescByEvent and getIconDrawable test this value to recognise converted road
			// conditions.
			cldEventInfo.Type = ROUTE_RC_TYPE;
			if (rcstatus.EventType == 0) {
				cldEventInfo.Reason = getRcReasonByStatus(rcstatus.Status);
			} else {
				cldEventInfo.Reason = rcstatus.EventType;
			}
			cldEventInfo.Level = rcstatus.Degree;
			cldEventInfo.Direction = 0;
			cldEventInfo.Property = rcstatus.Status;
			cldEventInfo.IsOnRoad = 0;
			cldEventInfo.Source = 1;
			cldEventInfo.SubSource = 0;
			cldEventInfo.RefCount = 0;
			cldEventInfo.Start = rcstatus.Start;
			cldEventInfo.End = rcstatus.End;
			cldEventInfo.StartTime = 0;
			cldEventInfo.Expired = 0;
			cldEventInfo.Length = rcstatus.Length;
			cldEventInfo.Distance = rcstatus.Distance;
			cldEventInfo.ShapePointNum = 0;
			cldEventInfo.UIDNum = rcstatus.CellID;
			CldEventDesc eventDesc = new CldEventDesc();
			eventDesc.EventID = rcstatus.RoadUID;
			eventDesc.Distance = rcstatus.Length;
			eventDesc.DistDesc = rcstatus.CityName;
			eventDesc.RoadDesc = rcstatus.RoadName;
			eventDesc.StartDesc = rcstatus.StartDesc;
			eventDesc.EndDesc = rcstatus.EndDesc;
			eventDesc.EventDesc = getRcDescByStatus(rcstatus.Status);
			cldEventInfo.eventDesc = eventDesc;
		}
		
		return cldEventInfo;
	}
	
	/**
	 * Copies the references in list order into a new array of the same size.
	 */
	public CldEventInfo[] getArrayByList(List<CldEventInfo> eventList){
		CldEventInfo[] mRouteRcEventInfo = null;
		mRouteRcEventInfo = new CldEventInfo[eventList.size()];
		for (int i = 0; i < eventList.size(); i++) {
			mRouteRcEventInfo[i] = eventList.get(i);
		}
		
		return mRouteRcEventInfo;
	}
	
	/**
	 * Sorts the given array in place by ascending Distance, and the same array is returned.
	 * Arrays.sort on objects is stable, so entries at equal distances keep their order, with
	 * events before converted road statuses.
	 */
	public CldEventInfo[] getDataShorting(CldEventInfo[] mRouteRcEventInfo){
		if (mRouteRcEventInfo.length > 0 && mRouteRcEventInfo != null) {
			Arrays.sort(mRouteRcEventInfo, new Comparator<CldEventInfo>() {
				@Override
				public int compare(CldEventInfo object1,
						CldEventInfo object2) {
					int re = 0;
					// A null entry compares as equal to anything.
					if (object1 != null && object2 != null) {
						re = object1.Distance - object2.Distance;
					}
					return re;
				}

			});
		}
		return mRouteRcEventInfo;
	}
	
	/**
	 * Passed distance is the total minus the remaining distance, clamped at 0. Both values come
	 * from one guidance info call.
	 */
	private int getPassedDistance(HPSysEnv sysEnv) {
		int passDis = 0;
		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo pGdInfo = pGdApi.getInfo(false);
		passDis = pGdInfo.getTotalDistance() - pGdInfo.getRemDistance();
		if (passDis < 0)
			passDis = 0;
		return passDis;
	}

	/**
	 * Negative results become 0, so events behind the car and events at the car's exact position
	 * both read as 0.
	 */
	private int getEventDistance(int eventDis, int passDis) {
		int evtDis = eventDis - passDis;
		if (evtDis < 0)
			evtDis = 0;
		return evtDis;
	}

	private int getRemDistance(HPSysEnv sysEnv) {
		int remDis = 0;
		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo pGdInfo = pGdApi.getInfo(false);
		remDis = pGdInfo.getRemDistance();
		if (remDis < 0)
			remDis = 0;
		return remDis;
	}
	
	/**
	 * With no road status, -1 becomes 4. A value of 4 becomes 0 if the last getRouteEvent kept any
	 * events. For example, roadState -1 with routeEventNum 2 gives 0. The result is only current
	 * after a fetch.
	 */
	public int getRouteStatus(){
		int status = roadState;
		if(-1 == status){
			status = 4;
		}
		if(4 == status && routeEventNum > 0){
			status  = 0;
		}
		return status;
	}
	/**
	 * Removes entries whose road name, start, end and guide text match the entry just before them.
	 * Because rd advances even past removed entries, a run A, A′, A″ loses both A′ and A″. The
	 * list is changed in place.
	 */
	public List<CldRoadStatus> deleteHeavy(List<CldRoadStatus> roads){
		if (roads.size() > 1) {
			CldRoadStatus rd = roads.get(0);
			List<CldRoadStatus> removeData = new ArrayList<CldRoadStatus>();
			for (int i = 1; i < roads.size(); i++) {
				CldRoadStatus currentRd = roads.get(i);
				if (rd.RoadName.equals(currentRd.RoadName)
						&& rd.StartDesc.equals(currentRd.StartDesc) && rd.EndDesc.equals(currentRd.EndDesc)
						&& rd.GuideDesc.equals(currentRd.GuideDesc)) {
					removeData.add(currentRd);
				}
				rd = currentRd;
			}
			roads.removeAll(removeData);
			return roads;
		}
		return roads;
	}
	
	/**
	 * The array is sized by UIDNum and filled by the engine. uidCount is not read, so any slots
	 * the engine leaves unfilled stay as default objects.
	 */
	public CldRoadUID[] getUidByEventId(CldEventInfo eventInfo) {
		CldRoadUID[] uid = new CldRoadUID[eventInfo.UIDNum];
		JIntObject uidCount = new JIntObject(0);
		for (int i = 0; i < eventInfo.UIDNum; i++) {
			uid[i] = new CldRoadUID();
		}
		CldKtmc.getInstance().getEventUID(eventInfo.eventDesc.EventID, uid, uidCount);
		return uid;
	}
	
	/**
	 * Only events with Type 1 are matched. Any road status whose RoadUID equals one of the event's
	 * UIDs is removed, and k-- re-checks the element that shifted into the freed index.
	 */
	public List<CldRoadStatus> deleteRcByEvent(List<CldEventInfo> evt,
			List<CldRoadStatus> rds) {
		for (int i = 0; i < evt.size(); i++) {
			if (1 == evt.get(i).Type) {
				CldRoadUID[] uid = CldKtmcUtil.getInstance().getUidByEventId(evt.get(i));
				for (int j = 0; j < uid.length; j++) {
					for (int k = 0; k < rds.size(); k++) {
						if (rds.get(k).RoadUID == uid[j].mUID) {
							rds.remove(k);
							k--;
						}
					}
				}
			}
		}
		return rds;
	}
	
	/**
	 * Unlike getRouteRcEvent, this does not check for a planned route and returns an empty array
	 * rather than null. Road statuses are de-duplicated, those covered by events are removed, and
	 * the rest are converted and merged before sorting.
	 */
	public CldEventInfo[] getBeHeavyRouteRcEvent() {
		List<CldEventInfo> routeEventList = CldKtmcUtil.getInstance()
				.getRouteEvent();
		List<CldRoadStatus> routeRcEventList = CldKtmcUtil.getInstance()
				.getRouteRc();
		routeRcEventList = CldKtmcUtil.getInstance().deleteHeavy(routeRcEventList);
		routeRcEventList = CldKtmcUtil.getInstance().deleteRcByEvent(
				routeEventList, routeRcEventList);
		for (int i = 0; i < routeRcEventList.size(); i++) {
			routeEventList.add(CldKtmcUtil.getInstance().rcConvertEvent(routeRcEventList.get(i)));
		}
		CldEventInfo[] evtRoute = CldKtmcUtil.getInstance().getArrayByList(routeEventList);
		evtRoute = CldKtmcUtil.getInstance().getDataShorting(evtRoute);
		return evtRoute;
	}
	
	/**
	 * Fetches up to 6 events for one road. A failed call counts as 0.
	 */
	public CldEventInfo[] getRcEventByRoadId(int roadUID) {
		JIntObject Count1 = new JIntObject(0);
		CldEventInfo[] arrEvnet = new CldEventInfo[6];
		for (int i = 0; i < 6; i++) {
			arrEvnet[i] = new CldEventInfo();
		}
		int result = CldKtmc.getInstance().getRDEvents(roadUID, arrEvnet, Count1);

		int count;
		if (result == 0) {
			count = Count1.getInt();
		} else {
			count = 0;
		}
		
		List<CldEventInfo> evetList = new ArrayList<CldEventInfo>();
		for (int j = 0; j < count; j++) {
			evetList.add(arrEvnet[j]);
		}
		
		CldEventInfo[] resultList = null;
		
		// Fill the remaining slots (up to 6 in total) with road conditions
		if (count < 6) {
			JIntObject rsCount = new JIntObject(0);
			CldRoadStatus[] arrRoadStatus = new CldRoadStatus[6-count];
			for (int j = 0; j <arrRoadStatus.length; j++) {
				arrRoadStatus[j] = new CldRoadStatus();
			}
			int ret = CldKtmc.getInstance().getRDStatus(roadUID, arrRoadStatus, rsCount);
			if (ret == 0 && rsCount.getInt() > 0) {
				List<CldRoadStatus> rcList = new ArrayList<CldRoadStatus>();
				for (int j = 0; j < rsCount.getInt(); j++) {
					rcList.add(arrRoadStatus[j]);
				}
				CldEventInfo eventInfo;
				rcList = CldKtmcUtil.getInstance().deleteRcByEvent(evetList, rcList);
				int rcSize;
				rcSize = rcList.size();
				for (int j = 0; j < rcSize; j++) {
					eventInfo = CldKtmcUtil.getInstance().rcConvertEvent(rcList.get(j));
					if (eventInfo!=null) {
						evetList.add(eventInfo);
					}
				}
			}
		}
		// When the details preference is off, Source 0 events are removed. i-- re-checks the index
		// after each removal.
		if (!HMIModeUtils.initializationBeansKey.isDetatilsValue()) {
			for (int i = 0; i < evetList.size(); i++) {
				if (evetList.get(i).Source == 0) {
					evetList.remove(i);
					i--;
				}
			}
		}
		resultList = getArrayByList(evetList);
		return resultList;
	}
	
    /**
     * Sends the route event count and route status once while the report flag is unset. The flag
     * is set before sending, so later calls do nothing until something clears it.
     */
    public void reportPlanRouteRcEvnt() {
        if (HMIMapSurround.isPlanedRoute(NaviAppCtx.getHPSysEnv())) {
	        CldEventInfo[] localArrEvnt = CldKtmcUtil.getInstance().getRouteRcEvent();
	        if (localArrEvnt != null && localArrEvnt.length > 0) {
	        	boolean isSend = HMIModeUtils.getReportRouteRc();
	        	if (!isSend) {
	        		HMIModeUtils.setReportRouteRc(true);
	        		HashMap<String, String> evtParam = new HashMap<String, String>();
	        		evtParam.put("CMRC_ROUTE_RCNUM", localArrEvnt.length + "");
	        		evtParam.put("CMRC_ROUTE_STATUS", getInstance().getRouteStatus() + "");
	        		
	        		NaviAppUtil.onUmengEvent("CMRC_ROUTE", evtParam);
	        		
				}
			}
		}
    }
    /**
     * Writes one debug line with an event's description, distance and length.
     */
    private void printTmcInfo(CldEventInfo tmcInfo){
        	StringBuilder log = new StringBuilder();
        	log.append("EventDesc:").append(tmcInfo.eventDesc.EventDesc)
                   .append(" Distance:").append(tmcInfo.Distance)
                   .append(" length:").append(tmcInfo.Length);
                    
        	CldLog.d("tmcInfo", log.toString());
    }
	/**
	 * A non-null value means the tick task is running, and startGetRCTask will not start a second
	 * one.
	 */
	private Timer tmcTimer = null;
	/**
	 * Set false on the first tick with road-condition mode on and not set back in this class, so
	 * message 10019 is sent only once for the life of the singleton.
	 */
	private boolean isFirstEnterNavi = true;
	/**
	 * startTask is the delay in milliseconds before the first tick. Ticks do nothing while
	 * road-condition mode is off.
	 */
	public void startGetRCTask(final HFModeFragment context , long startTask){
		 	
		if(null==tmcTimer){
			tmcTimer = new Timer();
			// Ticks once per second: tracks network state and triggers periodic updates
			tmcTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					boolean isNetWorkNormal = NaviAppUtil.isNetConnected();
					if(HMIModeUtils.initializationBeansKey.getRcmode()){
						if(isFirstEnterNavi){
							isFirstEnterNavi = false;
							context.sendEmptyMessage(10019);
						}else{
							CldLog.d("网路连接状态", isNetWorkNormal+"");
							// While offline, each tick sends 10020 and adds to the failure
							// counter, which can trigger the timed failure tip.
							if(!isNetWorkNormal){
								isTMCNetNormal = false;
								context.sendEmptyMessage(10020);
								updateTMCfailTimeCount++;
								updateTMCfailVoiceTips(context);
							}else{
								// On the first online tick after an outage, it sends 10021, forces
								// an update, and resets the counters and both success flags.
								if(isNetWorkNormal && !isTMCNetNormal){
									isTMCNetNormal = true;
									context.sendEmptyMessage(10021);
									update(false);
									lTmcUpdataCount = 1;
									updateTMCfailTimeCount = 1;
									isUpdateTMCTitleSuccess = true;
									isUpdateTMCRoadSuccess = true;
								}
								CldLog.d("CldKtmcUtil.lTmcUpdataCount", lTmcUpdataCount+"");
								if(!isUpdateTMCTitleSuccess){
									updateTMCfailTimeCount++ ;
									updateTMCfailVoiceTips(context);
								}
								// Runs update(false) when the tick count is 30, 60, 90 and so on.
								// update's own 10-second throttle also applies.
								if(0 == (lTmcUpdataCount % UPDATE_TMC_TITLE_INTERVEL)){
									update(false);
								}
								lTmcUpdataCount++;
							}
						}
					}
				}
			}, startTask, 1000);
		}
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled to let startGetRCTask
	 * create a new one.
	 */
	public void stopGetRCTask(){
		if(null!=tmcTimer){
			tmcTimer.purge();
			tmcTimer.cancel();
			tmcTimer = null;
		}
	}
	
	
	/**
	 * Sends 10022 when the failure count reaches 180, and again every 1800 counts after that: at
	 * 180, 1980 and so on.
	 */
	private void updateTMCfailVoiceTips(HFModeFragment context){
		int updateTmcTime = (updateTMCfailTimeCount - UPDATE_TMC_FAILED_BUFFER_LONG);
		if(updateTmcTime >= 0 &&
				(updateTMCfailTimeCount== UPDATE_TMC_FAILED_BUFFER_LONG || 0 == (updateTmcTime % UPDATE_TMC_FAILED_TOAST_INTERVEL))){
			CldLog.d("updateTMCfailTimeCount", updateTMCfailTimeCount+"");
			context.sendEmptyMessage(10022);
		}
	}
	private boolean isFirstUpdate = true;
	/**
	 * rcType 2 updates the title flag and anything else updates the road flag. Success refreshes
	 * the map and resets the failure counter. Only the first result sends 10035 or 10036.
	 */
	public void updateResultDealWith(final int code,final int progress,final int rcType){
		if (rcType == 2) {
			isUpdateTMCTitleSuccess = (code == 0);
		}else{
			isUpdateTMCRoadSuccess = (code == 0);
		}
		if (code == 0) {
			HMIModeUtils.updateMap();
			if (isUpdateTMCTitleSuccess || isUpdateTMCRoadSuccess) {
				if (updateTMCfailTimeCount > 1) {
					updateTMCfailTimeCount = 1;
				}
			}
		}
		if (isFirstUpdate) {
			isFirstUpdate = false;
			if (code != 0) {
				// A failed first update restarts both counters, so the periodic and failure timing
				// start again from 1.
				lTmcUpdataCount = 1;
				updateTMCfailTimeCount = 1;
				if (updateTmcHandler!=null) {
					updateTmcHandler.sendEmptyMessage(10035);
				}
			}else{
				if(updateTmcHandler!=null && HMIModeUtils.initializationBeansKey.getRcmode()){
					updateTmcHandler.sendEmptyMessage(10036);
				}
			}
		}
		// Road conditions off: announce the nearest route event at most every 15 minutes
		if (!HMIModeUtils.initializationBeansKey.getRcmode() && code == 0) {
			long time = Calendar.getInstance().getTimeInMillis();
			if (time - SET_ROUTE_UPDATE_INTERVALS_TIME > 900000) {
				// getRouteRcEvent is sorted by distance ahead, so element 0 is the nearest event
				// or segment.
				CldEventInfo[] eventInfos = getRouteRcEvent();
				if (eventInfos != null && eventInfos.length > 0) {
					CldEventInfo cldEventInfo = eventInfos[0];
					String voiceContent = HMIRouteUtils.getOffRcVoiceContent(cldEventInfo.eventDesc.EventDesc,
							cldEventInfo.Distance);
					HMIModeUtils.voicePlay(new String[]{voiceContent}, 1, 12);
				}
			}
		}
	}
	/**
	 * Reports route statistics first, then tells the handler that data changed, but only in
	 * road-condition mode.
	 */
	public void tmcDataChangedResultDealWith(){
		reportPlanRouteRcEvnt();
		if (HMIModeUtils.initializationBeansKey.getRcmode()&&updateTmcHandler!=null) {
			updateTmcHandler.sendEmptyMessage(10034);
		}
	}
	public KLDTMCWidgetHelp.KTMCWgtSwhStatus lastSwithStatus = KLDTMCWidgetHelp.KTMCWgtSwhStatus.STATUSUPD;
	/**
	 * Announces the status only when it differs from the last one. If voice is already playing or
	 * the mode is off, the new status is recorded without speaking, so it is not announced later.
	 * Statuses without a case leave the text empty.
	 */
	public void playRcStatusVoice(KLDTMCWidgetHelp.KTMCWgtSwhStatus newStatus){
		HPVoiceAPI voiceAPI = NaviAppCtx.getHPSysEnv().getVoiceAPI();
		String conString = "";
		boolean isPlaying = voiceAPI.isPlaying();
		if (!isPlaying && HMIModeUtils.initializationBeansKey.getRcmode()) {
			Resources resources = NaviAppCtx.getCurrentContext().getResources();
			switch (newStatus) {
			case STATUSNOT:
				conString = resources.getString(R.string.ctmc_update_ctmc_failed);
				break;
			case STATUSNON:
				conString = resources.getString(R.string.ctmc_opened_ctmc_statusnon);
				break;
			case STATUSYEL:
				conString = resources.getString(R.string.ctmc_opened_ctmc_statusyel);
				break;
			case STATUSRED:
				conString = resources.getString(R.string.ctmc_opened_ctmc_statusred);
				break;
			case STATUSGRY:
				conString = resources.getString(R.string.ctmc_opened_ctmc_statusgry);
				break;
			case STATUSDGY:
				conString = resources.getString(R.string.ctmc_opened_ctmc_statusdry);
				break;
			default:
				break;
			}
			if (newStatus != lastSwithStatus) {
				HMIModeUtils.voicePlay(new String[]{conString}, 1, 12);
				lastSwithStatus =newStatus;
			}
		}else{
			lastSwithStatus = newStatus;
		}
	}
	
	
	public int getRouteUpdateStatus(){
		return CldKtmc.getInstance().getUpdateStatus(1);
	}
	
	public int getRoadStatusDepth(){
		return CldKtmc.getInstance().getRoadStatusDepth();
	}
	
	/**
	 * Picks the switch icon: one for mode on with title updates and the network both fine, another
	 * for mode on with either failing, and a third for mode off. Nothing happens if the widget is
	 * not found.
	 */
	public void updateNoRouteSwitchStatus(HFModeWidget curMode,int WIDGET_ID_IMG_CTMC_SWITCH){
		HFBaseWidget switchWidget = HMIModeUtils.findWidgetById(curMode, WIDGET_ID_IMG_CTMC_SWITCH);
        if (switchWidget != null) {
	    	if (HMIModeUtils.initializationBeansKey.getRcmode()) {
	    		if (isUpdateTMCTitleSuccess && isTMCNetNormal) {
	    			HMIModeUtils.setWidgetDrawable(switchWidget, 44780);
	    		}else{
	    			HMIModeUtils.setWidgetDrawable(switchWidget, 44800);
	    		}
			}else {
				HMIModeUtils.setWidgetDrawable(switchWidget, 44770);
			}
		}
	}

    
}
