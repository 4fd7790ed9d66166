/*
 * Keeps the map layers for friends' vehicle markers, real-time traffic and road events, corporate
 * warnings and pay POIs in step with user switches, map scale and the current screen mode.
 * initKclan registers the listeners and starts the background tasks, and uninit takes the layers
 * down again. Each tryToUpdate* request redraws from cached data at once, then posts a delayed
 * message to the shared static handler, which runs the network fetch. The static fields hold state
 * between calls: the traffic setting saved while hidden, whether friends may be shown, and the
 * last map scale handled. The remaining methods turn map taps into hot-spot lists and build icon
 * ids, drawables and description strings for events and friends.
 */
package com.belbetra.cm.ui.navi.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldKNvClanBaseListener;
import com.belbetra.cm.listener.CldKNvTmcListener;
import com.belbetra.cm.listener.CldKNvUserListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.hotspots.CldSpotManager;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldOnTimeAlarm;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.kclan.CldKNvClanBase;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.CldKUMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CldKclanUtil {
	
	/**
	 * Key of the single hot-spot group that holds all friend markers; every add, replace, remove
	 * and visibility call for friends goes through this key.
	 */
	private static final String KEYKFELLOW = "CldKUser";

	/**好友车标图标原始大小*/
	private static final float KFELLOWSCALE = 1.0f;
	
	/**
	 * Message codes handled by mHandler; each tryToUpdate* method removes its own code before
	 * reposting it, so codes must stay distinct.
	 */
	private static final int MSG_ID_TRY_UPDATE_KFELLOW = 101;
	private static final int MSG_ID_TRY_UPDATE_RC = 102;
	private static final int MSG_ID_UPDATE_KCLAN_SWITCH = 103;
	private static final int MSG_ID_TRY_UPDATE_CORP_WARNING = 104;
	private static final int MSG_ID_TRY_UPDATE_PAY_POI = 105;
	
	/**
	 * Drawable ids given to the traffic switch button for all four of its states at once.
	 */
	private static final int RC_SWITCH_ON = 40710;
	private static final int RC_SWITCH_OFF = 40720;
	
	public static boolean isClickNvHotSpot;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class.
	 * Because each request removes any pending message of its kind and reposts it 3000 ms later, a
	 * burst of requests collapses into one fetch, issued 3 s after the last request.
	 */
	private static Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_TRY_UPDATE_KFELLOW:
				CldKNvUser.getInstance().tryToGetViewKU();
				break;
			case MSG_ID_TRY_UPDATE_RC:
				CldKNvTmc.getInstance().update(true);
				break;
			case MSG_ID_UPDATE_KCLAN_SWITCH:
				updateTmcSwitch((HFModeFragment)msg.obj);
				break;
			case MSG_ID_TRY_UPDATE_CORP_WARNING:
				CldTmsCorpWarningUtil.tryToGetCorpWarning();
				break;
			case MSG_ID_TRY_UPDATE_PAY_POI:
				CldNvPayPoi.getInstance().tryToGetViewPayPoi();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Traffic setting saved by setTmcVisible(false) so that setTmcVisible(true) turns traffic back
	 * on only if hiding turned it off; it starts from the setting's value when the class loads.
	 */
	private static boolean lastTmcOpen = CldKclanSetting.isViewTmcOpen();
	
	/** 是否允许显示好友 */
	private static boolean isEnableViewKFellow = true;
	
	/**
	 * Last map scale index handled by showOrHideKClan; -1 matches no real scale, so the next call
	 * always re-evaluates visibility.
	 */
	private static int lastScaleIndex = -1;
	
	/**
	 * Registers the clan, traffic, user and pay POI listeners before starting the traffic and user
	 * tasks. The pay POI listener redraws the pay POI hot spots on every data change.
	 */
	public static void initKclan(){
		CldKNvClanBase.getInstance().init(new CldKNvClanBaseListener());
	    CldKNvTmc.getInstance().setKNvTmcListener(new CldKNvTmcListener());
	    CldKNvUser.getInstance().setKNvUserListener(new CldKNvUserListener());
	    CldNvPayPoi.getInstance().init(new CldNvPayPoi.ICldPayPoiDataListener() {
			
			@Override
			public void onDataChanged() {
				CldNvPayPoi.getInstance().updatePayPoiToHotSpots();
			}
		});
	   CldKNvTmc.getInstance().startTask();
	   CldKNvUser.getInstance().startTask();
	   //定点播放
	   CldOnTimeAlarm.getInstance().startOclockPlayTask();
	}
	
	/**
	 * Clears the kclan settings, removes the friend marker group, refreshes traffic from local
	 * data and removes corporate warnings.
	 */
	public static void uninit(){
		CldKclanSetting.uninit();
		removeKFellow();
		CldKNvTmc.getInstance().localUpdate();
		CldTmsCorpWarningUtil.removeWarning();
	}
	
	/**请求更新好友、路况、企业预警和付费POI*/
	public static void tryToUpdateKClanEvent(){
		tryToUpdateKUser();
		tryToUpdateKtmc();
		tryToUpdateCorpWarning();
		tryToUpdatePayPoi();
	}
	
	/**
	 * 请求数据更新企业预警
	 */
	public static void tryToUpdateCorpWarning(){
		// Corporate warnings are fetched only when the project type is 2, the road event layer is
		// on and the account is logged in; otherwise nothing is scheduled.
		if(CldNvBaseEnv.getProjectType() == 2&&CldKclanSetting.isViewRcEventOpen()&&CldKAccountAPI.getInstance().isLogined()){
			mHandler.removeMessages(MSG_ID_TRY_UPDATE_CORP_WARNING);
			mHandler.sendEmptyMessageDelayed(MSG_ID_TRY_UPDATE_CORP_WARNING, 3000);
		}
	}
	
	/**
	 * 请求数据更新Kuser
	 */
	public static void tryToUpdateKUser(){
		// Redraws friends from cached data right away, then schedules the network fetch; with the
		// friends layer off, neither happens.
		if(CldKclanSetting.isViewKFellowOpen()){
			localUpdate();
			mHandler.removeMessages(MSG_ID_TRY_UPDATE_KFELLOW);
			mHandler.sendEmptyMessageDelayed(MSG_ID_TRY_UPDATE_KFELLOW, 3000);
		}
	}
	
	/**
	 * 请求数据更新Ktmc
	 */
	public static void tryToUpdateKtmc(){
		// Same pattern for traffic: local redraw first, then a fetch 3 s later.
		if(CldKclanSetting.isViewRcEventOpen()){
			CldKNvTmc.getInstance().localUpdate();
			mHandler.removeMessages(MSG_ID_TRY_UPDATE_RC);
			mHandler.sendEmptyMessageDelayed(MSG_ID_TRY_UPDATE_RC, 3000);
		}
	}
	
	/**初始化Kclan请求开关状态*/
	public static void initTmcSwitch(HFModeFragment curObj){
		// The button update is posted to the handler rather than run here, so it happens on the
		// handler's thread after the current call returns. A newer fragment replaces any pending
		// one.
		mHandler.removeMessages(MSG_ID_UPDATE_KCLAN_SWITCH);
		Message msg = new Message();
		msg.what = MSG_ID_UPDATE_KCLAN_SWITCH;
		msg.obj = curObj;
		mHandler.sendMessage(msg);
	}
	
	/**初始化Kclan请求开关状态*/
	private static void updateTmcSwitch(HFModeFragment curObj){
		
		// Returns without touching the button when there is no fragment or the fragment is named
		// "A".
		if(curObj == null || curObj.getName().equals("A")){
			CldLog.e("kclan", "curObj is null!");
			return;
		}
		
		// Looks up widget 10005 in the fragment; the result can be null, so each state change
		// below is guarded.
		HFButtonWidget tmcSwitch = (HFButtonWidget) CldModeUtils.findWidgetById(curObj,10005);
		
		if(CldKclanSetting.isViewTmcOpen()){
			if(tmcSwitch!=null)
						tmcSwitch.setStateDrawable(2, RC_SWITCH_ON, 2, RC_SWITCH_ON, 2, RC_SWITCH_ON, 2, RC_SWITCH_ON);
		}else{
			if(tmcSwitch!=null)
						tmcSwitch.setStateDrawable(2, RC_SWITCH_OFF, 2, RC_SWITCH_OFF, 2, RC_SWITCH_OFF, 2, RC_SWITCH_OFF);
		}
	}

	/**
	 * 设置实时路况开关
	 * @param curObj
	 */
	public static void setTmcSwitch(HFModeFragment curObj){
		HFButtonWidget tmcSwitch = (HFButtonWidget) CldModeUtils.findWidgetById(curObj,10005);
		
		// Flips the traffic setting and updates the button from the old value. When turning on,
		// traffic is enabled only at scale index 11 or below. At scale 12 the setting becomes on
		// and the button shows on, but enableTmc(false) keeps traffic hidden until showOrHideKClan
		// sees a scale of 11 or less.
		boolean isRc = CldKclanSetting.isViewTmcOpen();
		CldKclanSetting.setViewTmcOpen(! isRc);
		
		if(isRc){//开着，关
			if(tmcSwitch!=null)
					tmcSwitch.setStateDrawable(2, RC_SWITCH_OFF, 2, RC_SWITCH_OFF, 2, RC_SWITCH_OFF, 2, RC_SWITCH_OFF);
		}else{//关着，开
			int zoomLevel = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
			if(zoomLevel>11){
				CldKNvTmc.getInstance().enableTmc(false);
			}else if(CldKclanSetting.isViewTmcOpen()){
				CldKNvTmc.getInstance().enableTmc(true);
			}
			if(tmcSwitch!=null)
				tmcSwitch.setStateDrawable(2, RC_SWITCH_ON, 2, RC_SWITCH_ON, 2, RC_SWITCH_ON, 2, RC_SWITCH_ON);
		}
	}
	
	/**
	 * Hiding saves the setting before clearing it. Example: the setting is on, so hide sets
	 * lastTmcOpen to true and the setting to off; show then sets the setting on and lastTmcOpen to
	 * false. If the setting was already off at hide time, lastTmcOpen keeps its earlier value.
	 */
	public static void setTmcVisible(boolean isVisible){
		if(isVisible){
			if(lastTmcOpen){
				CldLog.d("ols_kclan", "show tmc");
				CldKclanSetting.setViewTmcOpen(true);
				lastTmcOpen = false;
			}
		}else{
			CldLog.d("ols_kclan", "hide tmc");
			if(CldKclanSetting.isViewTmcOpen()){
				lastTmcOpen = true;
				CldKclanSetting.setViewTmcOpen(false);
			}
		}
	}
	
	/**
	 * 设置实时事件可见性
	 * @param isVisible 是否可见
	 */
	public static void setRcEventVisible(boolean isVisible){
		// Showing only takes effect when the road event setting is on, while hiding always
		// applies. Both paths set the event icons, their location display and the corporate
		// warnings together.
		if(isVisible){
			if(CldKclanSetting.isViewRcEventOpen()){
				CldLog.d("ols_kclan", "show rc");
				CldKNvTmc.getInstance().setBlDisplayREIcon(true);
				CldKNvTmc.getInstance().setEIconDisplayLocation(true);
				CldTmsCorpWarningUtil.setCorpWarningVisible(true);
			}
		}else{
			CldLog.d("ols_kclan", "hide rc");
			CldKNvTmc.getInstance().setBlDisplayREIcon(false);
			CldKNvTmc.getInstance().setEIconDisplayLocation(false);
			CldTmsCorpWarningUtil.setCorpWarningVisible(false);
		}
	}
	
	/**
	 * 设置好友显示
	 * @param isVisible 是否显示
	 */
	public static void enableKFellowVisible(boolean isVisible){
		// Shows the friend group only when the friends setting is on; hiding applies regardless of
		// the setting.
		if(isVisible){
			if(CldKclanSetting.isViewKFellowOpen()){
				CldLog.d("ols_kclan", "show ku");
				CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(KEYKFELLOW, true);
			}
		}else{
			CldLog.d("ols_kclan", "hide ku");
			CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(KEYKFELLOW, false);
		}
	}
	
	/**
	 * Stores the permission that showOrHideKClan checks, and resets lastScaleIndex so the next
	 * zoom check applies it even at an unchanged scale.
	 */
	public static void setKFellowVisible(boolean isVisible){
		isEnableViewKFellow = isVisible;
		lastScaleIndex = -1;
		enableKFellowVisible(isVisible);
	}
	
	/**
	 * 设置实时事件开关
	 */
	public static void setRcEventSwitch(){
		
		// Turning the road event layer off removes corporate warnings. Turning it on redraws them
		// from cache, and also fetches traffic and warnings when the network is connected.
		boolean isRc = CldKclanSetting.isViewRcEventOpen();
		CldKclanSetting.setViewRcEventOpen(! isRc);
		
		if(isRc){//开着，关
			CldTmsCorpWarningUtil.removeWarning();
		}else{//关着，开
			CldTmsCorpWarningUtil.updateWarningToHotSpots();
		}
		if(CldPhoneNet.isNetConnected()&&!isRc){
			 tryToUpdateKtmc();
		     tryToUpdateCorpWarning();
		}
	}


	/**
	 * 设置显示好友
	 */
	public static void setKFellowSwitch(){
		// Toggles the friends setting: off removes the markers, on redraws them from cache and,
		// when connected, schedules a fetch.
		boolean isKfellow = CldKclanSetting.isViewKFellowOpen();
		CldKclanSetting.setViewKFellowOpen(! isKfellow);
		
		if(isKfellow){
			removeKFellow();//去掉图标
		}else{
			updateKUserToHotSpots();
		}
		if(CldPhoneNet.isNetConnected()&&!isKfellow){
			tryToUpdateKUser();
		}
	}
	
	/**
	 * 设置显示好友
	 */
	public static void setKFellowSwitch(boolean isKfellow){
		// Same as the toggle, but the caller gives the target state, so calling it twice with true
		// just redraws and refetches.
		CldKclanSetting.setViewKFellowOpen(isKfellow);
		
		if(!isKfellow){
			removeKFellow();//去掉图标
		}else{
			updateKUserToHotSpots();
		}
		if(CldPhoneNet.isNetConnected()&&isKfellow){
			tryToUpdateKUser();
		}
		
	}
	
	/**显示好友图标*/
	public static void updateKUserToHotSpots() {
		// Builds markers only when the friends setting is on and the scale index is 10 or less;
		// otherwise the existing group is left as it is. Null entries in the friend list are
		// skipped, and a null list gives an empty group.
		if(CldKclanSetting.isViewKFellowOpen() && isShowKFellow()){

			final ArrayList<Overlay> kfellowList = new ArrayList<Overlay>();
			List<CldKFellow> kfellow = CldKNvUser.getInstance().getViewKFellow();

			if (kfellow != null) {
				for (int i = 0; i < kfellow.size(); i++) {
					CldKFellow cldKFellow = kfellow.get(i);
					if (cldKFellow != null) {

						HPDefine.HPWPoint huPosition = new HPDefine.HPWPoint();
						huPosition.x = cldKFellow.getX();
						huPosition.y = cldKFellow.getY();
						int drawable = getMapKFellowIcon(cldKFellow);
						int scaleLevel = CldMapApi.getZoomLevel();
						int dottedLineFlag = 0;
						// Zoom levels 0 to 7 draw the dotted line (flag 1) and higher levels do
						// not; for example, level 5 gives 1 and level 9 gives 0.
						if (scaleLevel >= 0 && scaleLevel <= 7) {
							dottedLineFlag = 1;
						}
						MarkImageDesc imageDesc = new MarkImageDesc();
						// The image data is the icon id times 100; for example, JAM at level 8
						// gives 56013, stored as 5601300.
						imageDesc.setImageData(new Integer(drawable * 100));
						CldKUMarker kuMarker = new CldKUMarker(huPosition,
								(int) cldKFellow.getSpeed(), imageDesc, dottedLineFlag, new Integer(5609000),
								getKFellowScale(), cldKFellow, Color.BLACK);
						kuMarker.setScal(KFELLOWSCALE);
						kuMarker.setzIndex(10);
						kfellowList.add(kuMarker);
					}
				}
			} else {
				CldLog.d("KUser", "null");
			}

			// The first call creates the group with 10 as its second argument; later calls replace
			// its contents, so there is never more than one friend group.
			if(!CldHotSpotManager.getInstatnce().isContainsHotspots(KEYKFELLOW)){
				CldHotSpotManager.getInstatnce().addHotSpotGroup(KEYKFELLOW, 10, kfellowList);
			}else{
				CldHotSpotManager.getInstatnce().replaceHotSpotGroup(KEYKFELLOW, kfellowList);
			}
			// Message 2002 is sent after every change to the friend group, here and in
			// removeKFellow.
			HFModesManager.sendMessage(null, 2002, null, null);
		}
	}
	
	
	/**
	 * 去掉好友标注
	 */
	public static void removeKFellow(){
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(KEYKFELLOW);
		HFModesManager.sendMessage(null, 2002, null, null);
	}
	
	/**
	 * 地图放大缩小时，检测是否需要显示好友图标
	 */
	public static void showOrHideKClan(){
		// Runs only when the scale index changes. Above 10, friends, corporate warnings and pay
		// POIs are hidden. At 10 or below, pay POIs stay only below 2 in pay POI mode, friends
		// show if allowed, and warnings are redrawn. Traffic is separately enabled up to 11.
		// Example: scale 11 hides friends but keeps traffic if its setting is on, while scale 12
		// also disables traffic.
		int zoomLevel = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
		if(lastScaleIndex==zoomLevel){
			return;
		}
		lastScaleIndex = zoomLevel;
		if(zoomLevel>10){
			enableKFellowVisible(false);
			CldTmsCorpWarningUtil.removeWarning();
			CldNvPayPoi.getInstance().removePayPoi();//去掉小耳朵
		}else {
			if(zoomLevel<2&&CldNvPayPoi.getInstance().isShowPayPoiMode()){
				if(CldNvPayPoi.getInstance().isShowPayPoiMode()){
					CldNvPayPoi.getInstance().updatePayPoiToHotSpots();
				}
			}else{
				CldNvPayPoi.getInstance().removePayPoi();//去掉小耳朵
			}
			if(isEnableViewKFellow){
				enableKFellowVisible(true);
			}
			CldTmsCorpWarningUtil.updateWarningToHotSpots();
		}

		if(zoomLevel>11){
			CldKNvTmc.getInstance().enableTmc(false);
		}else if(CldKclanSetting.isViewTmcOpen()){
			CldKNvTmc.getInstance().enableTmc(true);
		}
	}
	
	/**
	 * 是否显示好友（通过缩放级别判断）
	 */
	private static boolean isShowKFellow(){
		// Uses the same threshold as showOrHideKClan: friends are shown at scale index 10 or
		// below.
		int scaleLevel = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
		
		if(scaleLevel > 10)
			return false;
		else 
			return true;
	}
	
	/**
	 * 更新好友图标
	 */
	public static void localUpdate(){
		updateKUserToHotSpots();
	}
	
	/**
	 * 通知rc事件被点击了
	 */
	public static int notifyClickRC(float x, float y) {
		// Returns the number of spots added; 0 means the tap hit no event or was ignored because
		// the screen is not a click mode or the scale index is above 7.
		if(!isKclanClickMode()){
			return 0;
		}
		
		int zoomLevel = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
		if (zoomLevel > 7 ) {
			return 0;
		}
		final List<CldSpot> spotList = new LinkedList<CldSpot>();
		final List<CldEventInfo> list= CldKNvTmc.getInstance().getClickAreaRC(x, y);
		if(null != list){
			for(int i=0; i<list.size(); i++){
				CldSpot spot = new CldSpot();
				CldEventInfo info = list.get(i);
				// Source 0 marks a user report. Other events are classed by Type: 0 is a point and
				// 1 is a line, while any other Type leaves the spot type unset but still adds the
				// spot.
				if(info.Source == 0){
					spot.setType(CldSpot.HotSpotType.REPORT);
				} else {
					switch (info.Type) {
					case 0://点
						spot.setType(CldSpot.HotSpotType.POINTRC);
						break;
					case 1://线
						spot.setType(CldSpot.HotSpotType.LINERC);
						break;
					default:
						break;
					}
				}

				spot.setData(info);
				spotList.add(spot);
			}
		}
		if(spotList.size()>0){
			
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if (null != mode) {
				String modeName = mode.getName();
				if (!TextUtils.isEmpty(modeName)) {
					// The statistics event is recorded only when the current mode is "A1".
					if (modeName.equals("A1")) {
						CldNvStatistics.onEvent("eNavi_Event",
								"eNavi_RoadIconValue");
					}
				}
			}
			CldSpotManager.addListToHotSpots(spotList);
			
		}
		return spotList.size();
	}
	
	/**
	 * 通知kclan图标点击了
	 */
	public static void notifyClickKClanEvent(ArrayList<Overlay> overlays){
		// Uses the same mode and scale gates as notifyClickRC. Friend markers become KFELLOW spots
		// and overlays carrying a corporate warning become CORPWARNING spots; other overlays,
		// including null entries, are ignored.
		if(!isKclanClickMode()){
			return;
		}
		
		int zoomLevel = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
		if (zoomLevel > 7 ) {
			return;
		}
		final List<CldSpot> spotList = new ArrayList<CldSpot>();
		if (overlays != null) {

			for (int i = 0; i < overlays.size(); i++) {
				Overlay overlay = overlays.get(i);
				if(overlay instanceof CldKUMarker){
					CldKUMarker kuMarker = (CldKUMarker) overlay;
					CldKFellow fellow = (CldKFellow) kuMarker.getKuData();
					CldSpot spot = new CldSpot();
					spot.setType(CldSpot.HotSpotType.KFELLOW);
					spot.setData(fellow);
					spotList.add(spot);
				}else if(null != overlay && null != overlay.getDataEx() && overlay.getDataEx() instanceof CldSapKDeliveryParam.CldDeliCorpWarning){
					//点击的为企业预警图标
					CldSapKDeliveryParam.CldDeliCorpWarning item = (CldSapKDeliveryParam.CldDeliCorpWarning) overlay.getDataEx();
					CldSpot spot = new CldSpot();
					spot.setType(CldSpot.HotSpotType.CORPWARNING);
					spot.setData(item);
					spotList.add(spot);
				}
			}
			
		}
		
		if(spotList.size()>0){
			CldSpotManager.addListToHotSpots(spotList);
		}

	}
	
	/**是否点击了Kclan图标*/
	public static boolean isClickKClanEvent(ArrayList<Overlay> overlays){
		// Stops at the first friend marker or corporate warning overlay. Unlike
		// notifyClickKClanEvent it applies no mode or scale check, so it can return true when that
		// method would add nothing.
		boolean isClickKClanEvent = false;
		if (overlays != null) {
			for (int i = 0; i < overlays.size(); i++) {
				if(overlays.get(i) instanceof CldKUMarker){
					isClickKClanEvent = true;
					break;
				}else if(null != overlays.get(i) && null != overlays.get(i).getDataEx() && overlays.get(i).getDataEx() instanceof CldSapKDeliveryParam.CldDeliCorpWarning){
					//点击的为企业预警图标
					isClickKClanEvent = true;
					break;
				}
			}
		}
		
		return isClickKClanEvent;
	}
	
	/**
	 * 获取Kfellow的当前缩放级别
	 */
	public static float getKFellowScale(){
		// Scale index below 5 gives 1.2, 5 to 7 gives KFELLOWSCALE (1.0), and 8 or more gives 0.6;
		// for example, index 6 gives 1.0.
		int zoomLevel = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
		float scale = 0.6f;
		if(zoomLevel < 5){
			scale = 1.2f;
		}else if(zoomLevel < 8){
			scale = KFELLOWSCALE;
		}
		
		return scale;
	}
	
	/**上报事件描述*/
	public static String getReportEventDescribe(int eventCode){
		Resources res = CldNvBaseEnv.getAppContext().getResources();
		// Unlisted codes, for example 4, fall back to the "other" report string.
		switch (eventCode) {
		case 1: return res.getString(R.string.kclan_report_police);
		case 2: return res.getString(R.string.kclan_report_jam);
		case 3: return res.getString(R.string.kclan_report_accident);
		case 7: return res.getString(R.string.kclan_report_work);
		case 8: return res.getString(R.string.kclan_report_closed);
		case 15: return res.getString(R.string.kclan_report_waterlogging);
		default: return res.getString(R.string.kclan_report_other);
		}
	}
	
	
	public static String getRcDescribe(CldEventInfo eventInfo){
		String descrHand = "";
		Resources res = CldNvBaseEnv.getAppContext().getResources();
		// eventInfo must be non-null because it is dereferenced at once. User reports (Source 0)
		// are described by their Reason code through getReportEventDescribe.
		if(eventInfo.Source == 0){
			return getReportEventDescribe(eventInfo.Reason);
		}
		// Type 10000 or Reason 16 counts as congestion, described by Property: 2 gives jam, 5
		// gives heavy jam and any other value gives slow traffic. All other events are described
		// by Reason, and unknown reasons give the "other" string.
		if(10000 == eventInfo.Type || eventInfo.Reason == 16){
			if(eventInfo.Property==2){
				descrHand = res.getString(R.string.kclan_rc_jam);
			}else if(eventInfo.Property==5){
				descrHand = res.getString(R.string.kclan_rc_highjam);
			}else{
				descrHand = res.getString(R.string.kclan_rc_amble);
			}
		}else{
			switch (eventInfo.Reason) {
			
			case 1:
				descrHand = res.getString(R.string.kclan_rc_police);
				break;
			case 2:
				descrHand = res.getString(R.string.kclan_rc_manycar);
				break;
			case 3:
				descrHand = res.getString(R.string.kclan_rc_accident);
				break;
			case 4:
				descrHand = res.getString(R.string.kclan_rc_block);
				break;
			case 5:
				descrHand = res.getString(R.string.kclan_rc_other);
				break;
			case 11:
				descrHand = res.getString(R.string.kclan_rc_careful);
				break;
			case 13:
				descrHand = res.getString(R.string.kclan_rc_roadblock);
				break;
			case 6:
				descrHand = res.getString(R.string.kclan_rc_reword);
				break;
			case 16:
				descrHand = res.getString(R.string.kclan_rc_manycar);
				break;
			case 12:
				descrHand = res.getString(R.string.kclan_rc_check);
				break;
			case 14:
				descrHand = res.getString(R.string.kclan_rc_breakdown);
				break;
			case 7:
				descrHand = res.getString(R.string.kclan_rc_work);
				break;
			case 8:
				descrHand = res.getString(R.string.kclan_rc_closed);
				break;
			case 15:
				descrHand = res.getString(R.string.kclan_rc_waterlogging);
				break;
			default:
				descrHand = res.getString(R.string.kclan_rc_other);
				break;
			}
		}
		return descrHand;
	}

	public static Drawable getRcEventIcon(CldEventInfo info, int time,boolean isExactParse){
		// With isExactParse set, congestion events return a fixed drawable per Property. Otherwise
		// eStatus1 is 1 (Property 2 or 5) or 0, plus 2; for example, Property 5 gives 3.
		// Non-congestion events use their Level instead.
		if(info==null){
			return null;
		}
		HWPicresAPI.HWPRInfo hwprInfo = new HWPicresAPI.HWPRInfo();
		hwprInfo.eCatalog = 9;
		if(10000 == info.Type || info.Reason == 16){
			if(info.Property==2){
				hwprInfo.eStatus1 = 1;
				if(isExactParse){
					CldLog.d("rcevent", "Rc event JAM");
					return HFModesManager.getDrawable(23022);
				}
				hwprInfo.eStatus1 += 2;
			}else if(info.Property==5){
				hwprInfo.eStatus1 = 1;
				if(isExactParse){
					CldLog.d("rcevent", "Rc event HIGHJAM");
					return HFModesManager.getDrawable(23023);
				}
				hwprInfo.eStatus1 += 2;
			}else{
				hwprInfo.eStatus1 = 0;
				if(isExactParse){
					CldLog.d("rcevent", "Rc event AMBLE");
					return HFModesManager.getDrawable(23020);
				}
				hwprInfo.eStatus1 += 2;
			}
		}else{
			hwprInfo.eStatus1 = info.Level;
		}
		// eStatus2 marks user reports as 0 and all other sources as 1; the caller's time and the
		// Reason code complete the request for the dynamic drawable.
		if(info.Source == 0) {
			hwprInfo.eStatus2 = 0;
		}else{
			hwprInfo.eStatus2 = 1;
		}
		hwprInfo.eStatus3 = time;
		hwprInfo.lCode = info.Reason;
		return new HFDynamicDrawable(null, hwprInfo, false, null);
	}
	
	/**
	 * Kuser种类
	 */
	public enum EKuSpeedLevel{
		/**
		 * Values come from getKFellowSpeedLevel; in the icon switches below, UNBLOCKED has no case
		 * and takes the default id.
		 */
		STOP,			//停车
		JAM,			//拥堵
		AMBLE,			//缓行
		UNBLOCKED,		//畅通
		HIGHJAM			//非常拥堵
	}
	
	/**
	 * 获取好友车标状态
	 */
	public static int getKFellowIcon(CldKFellow fellow){
		
		// Maps STOP, HIGHJAM, JAM and AMBLE to 56100, 56104, 56103 and 56102; UNBLOCKED and any
		// other level give 56101.
		EKuSpeedLevel spdLevel = getKFellowSpeedLevel(fellow);
		switch (spdLevel) {
		case STOP: return 56100;
		case HIGHJAM: return 56104;
		case JAM: return 56103;
		case AMBLE: return 56102;
		default: return 56101;
		}
	}
	
	/**
	 * 获取好友交通灯状态
	 */
	public static int getKFellowTrifficLight(CldKFellow fellow){
		
		// Same mapping as getKFellowIcon, using the 562xx ids.
		EKuSpeedLevel spdLevel = getKFellowSpeedLevel(fellow);
		switch (spdLevel) {
		case STOP: return 56200;
		case HIGHJAM: return 56204;
		case JAM: return 56203;
		case AMBLE: return 56202;
		default: return 56201;
		}
	}
	
	/**
	 * 获取道路的交通状态
	 */
	public static EKuSpeedLevel getKFellowSpeedLevel(CldKFellow fellow){
		
		// A null friend is treated as stopped. Speed levels 1, 2, 4 and 5 map directly. Any other
		// level, such as 0 or 3, uses the speed from getKspeed: 0 or less is STOP, 1 to 24 is JAM,
		// 25 to 44 is AMBLE and 45 or more is UNBLOCKED; for example, 30 gives AMBLE.
		EKuSpeedLevel level = EKuSpeedLevel.STOP;	//默认为停车
		if(fellow == null)
			return level;
		
		int speedLevel = fellow.getSpeedlevel();
		switch (speedLevel) {
		case 1:
			level = EKuSpeedLevel.AMBLE;	//缓行	
			break;
		case 2:
			level = EKuSpeedLevel.JAM;		//拥堵
			break;
		case 5:
			level = EKuSpeedLevel.HIGHJAM;	//非常拥堵
			break;
		case 4:
			level = EKuSpeedLevel.UNBLOCKED;//畅通
			break;
		default:
			int kuSpeed = (int) CldKNvUser.getInstance().getKspeed(fellow.getSpeed());
			//如果速度为0为停车
			if(kuSpeed <= 0){
				level = EKuSpeedLevel.STOP; 
			//如果速度0~25为拥堵 
			}else if(kuSpeed > 0 && kuSpeed < 25){
				level = EKuSpeedLevel.JAM; 
				//如果速度25~45为缓行
			}else if(kuSpeed >= 25 && kuSpeed < 45){
				level = EKuSpeedLevel.AMBLE; 
				//大于等于45为畅通
			}else{
				level = EKuSpeedLevel.UNBLOCKED;
			}
			break;
		}
		
		return level;
	}
	
	/**
	 * 获取特定Kuser图标（地图上图标）
	 */
	public static int getMapKFellowIcon(CldKFellow fellow){
		
		// Zoom levels 0 to 7 use the 561xx ids, turned by heading when the map angle view is 0.
		// Levels 8 to 10 use the 560xx ids. Any other level, including negative ones, returns 0.
		int drawable = 56100;
		int zoomLevel = CldMapApi.getZoomLevel();
		EKuSpeedLevel spdLevel = getKFellowSpeedLevel(fellow);
		if(zoomLevel >= 0 && zoomLevel <= 7){
			
			boolean isTravelMode = false;
			
			if(CldMapApi.getMapAngleView() == 0 || CldMapApi.getMapAngleView() == 0){
				isTravelMode = true;
			}
			
			if(isTravelMode){//第一导航模式
				drawable = getKFellowImageId(fellow);
			}else{//非第一导航模式
				switch (spdLevel) {
				case STOP:
					drawable = 56100;
					break;
				case HIGHJAM:
					drawable = 56104;
					break;
				case JAM:
					drawable = 56103;
					break;
				case AMBLE:
					drawable = 56102;
					break;
				default:
					drawable = 56101;
					break;
				}
			}
		}else if(zoomLevel >= 8 && zoomLevel <= 10){
			switch (spdLevel) {
			case STOP:
				drawable = 56010;
				break;
			case HIGHJAM:
				drawable = 56014;
				break;
			case JAM:
				drawable = 56013;
				break;
			case AMBLE:
				drawable = 56012;
				break;
			default:
				drawable = 56011;
				break;
			}
		}else{
			drawable = 0;
		}
		
		return drawable;
	}
	
	/**
	 * 获取好友图标资源（按方向区分）
	 */
	public static int getKFellowImageId(CldKFellow fellow){
		
		// A null friend gets the STOP id 56100 with no heading offset. Headings 0 to 179 add 10;
		// for example, JAM heading 90 gives 56113, while heading 200 keeps 56103.
		int drawable = getKFellowIcon(fellow);
		if(fellow == null){
			return drawable;
		}
		int kdirection = fellow.getDirection();
		if(kdirection >= 0 && kdirection <= 179){
			drawable += 10;
		}
		
		return drawable;
	}
	
	/**是否为KClan点击模式*/
	public static boolean isKclanClickMode(){
		// Taps are handled only in portrait and only in modes "A", "A1" or "B8"; a missing mode or
		// an empty name gives false.
		if(!CldModeUtils.isPortraitScreen()){
			return false;
		}
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		if(currentMode == null){
			return false;
		}
		String modeName = currentMode.getName();
		if(!TextUtils.isEmpty(modeName)){
			if(modeName.equals("A") || modeName.equals("A1") || modeName.equals("B8")){
				return true;
			}
		}
		return false;
	}
	
	/**是否为KClan显示Kclan界面模式*/
	public static boolean isKClanUpdateMode(){
		// True for modes "A", "A1", "A2", "A2_h" and "B8"; a missing mode or an empty name gives
		// false.
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		if(currentMode == null){
			return false;
		}
		String modeName = currentMode.getName();
		if(!TextUtils.isEmpty(modeName)){
			if(modeName.equals("A") || modeName.equals("A1") || modeName.equals("A2") || modeName.equals("A2_h") || modeName.equals("B8")){
				return true;
			}
		}
		return false;
	}

	
	/**是否为KClan导航界面显示模式*/
	public static boolean isKClanRouteUpdateMode(){
		// True only for modes "A1", "A2" and "A2_h".
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		if(currentMode == null){
			return false;
		}
		String modeName = currentMode.getName();
		if(!TextUtils.isEmpty(modeName)){
			if(modeName.equals("A1") || modeName.equals("A2") || modeName.equals("A2_h")){
				return true;
			}
		}
		return false;
	}
	
	/**判断当前界面是否为可点击的模式*/
	public static boolean isKClanClickableMode(){
		
		// True for modes "A", "A1", "A3" and "A7"; unlike isKclanClickMode, the screen orientation
		// is not checked.
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		if(currentMode == null){
			return false;
		}
		String modeName = currentMode.getName();
		if(!TextUtils.isEmpty(modeName)){
			if (modeName.equals("A") || modeName.equals("A1")
					|| modeName.equals("A3") || modeName.equals("A7")) {
				return true;
			}
		}
		return false;
	}
	
	/**获取导航中实时事件的描述信息*/
	public static String getRouteRcEventDesc(CldEventInfo eventInfo){
		// Returns an empty string when the event or its description is missing. User reports
		// (Source 0) give their report time.
		if(eventInfo == null || eventInfo.eventDesc == null){
			CldLog.e("kclan", "eventinfor is null!");
			return "";
		}
		String des = "";
		if (eventInfo.Source == 0) {
			des = CldModeUtils.getReportTime(eventInfo.StartTime);
		} else {
			// Other events join whichever of the start and end texts are non-empty with " - ", and
			// add "," plus "长约" and the formatted length when Distance is positive. For example, a
			// start text only with Distance 1500 gives the start text, then ",长约" and
			// getStrByMeterDis(1500, false). With both texts empty and Distance 0, the result is
			// "".
			if(!TextUtils.isEmpty(eventInfo.eventDesc.StartDesc) && !TextUtils.isEmpty(eventInfo.eventDesc.EndDesc)){
				if (eventInfo.eventDesc.Distance > 0) {
					des = eventInfo.eventDesc.StartDesc + " - " + eventInfo.eventDesc.EndDesc + "," + "长约" + CldSearchUtils.getStrByMeterDis(eventInfo.eventDesc.Distance, false);
				}else{
					des = eventInfo.eventDesc.StartDesc + " - " + eventInfo.eventDesc.EndDesc;
				}
			}else if(!TextUtils.isEmpty(eventInfo.eventDesc.StartDesc)){
				if (eventInfo.eventDesc.Distance > 0) {
					des = eventInfo.eventDesc.StartDesc + "," + "长约" + CldSearchUtils.getStrByMeterDis(eventInfo.eventDesc.Distance, false);
				}else{
					des = eventInfo.eventDesc.StartDesc;
				}
			}else if(!TextUtils.isEmpty(eventInfo.eventDesc.EndDesc)){
				if (eventInfo.eventDesc.Distance > 0) {
					des = eventInfo.eventDesc.EndDesc + "," + "长约" + CldSearchUtils.getStrByMeterDis(eventInfo.eventDesc.Distance, false);
				}else{
					des = eventInfo.eventDesc.EndDesc;
				}
			}else{
				if (eventInfo.eventDesc.Distance > 0) {
					des = "长约" + CldSearchUtils.getStrByMeterDis(eventInfo.eventDesc.Distance, false);
				}
			}
			
		}
		return des;
	}
	
	public static void tryToUpdatePayPoi() {
	}
	
}
