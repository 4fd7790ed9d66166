/*
 * Fetches fleet warning points for the visible map area from the delivery service, caches them and
 * draws them as a map hotspot group. tryToGetCorpWarning limits requests by elapsed time and by
 * how far the view has moved, then passes the view rectangle to getCorpWarningFromServer. The
 * response listener replaces the shared list under mSyncLock and calls updateWarningToHotSpots,
 * which builds markers from a copy of that list. removeWarning and onLoginOut take the group off
 * the map, and setCorpWarningVisible shows or hides it. The methods that touch the map return
 * early unless the project type is 2.
 */
package com.belbetra.cm.ui.navi.util;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI.ICldDeliGetCorpLimitListener;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimit;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimitMapParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.List;

// 车队预警信息相关工具
public class CldTmsCorpWarningUtil {
	/**
	 * Key of the hotspot group; it is used to create, replace, show, hide and remove the group.
	 */
	private static final String CORP_WARNING_KEY = "Cld_Map_CorpWaring";

	/**
	 * 上次车队预警的时间 用来屏蔽频繁查询车队预警造成的压力
	 */
	private static long mLastCorpWarningClock;
	/**
	 * 上次车队预警的时候缓存的地图矩形 用来屏蔽频繁查询车队预警造成的压力
	 */
	private static HPWPoint[] mLastCorpWarningRect;
	
	/**
	 * 同步锁
	 */
	private static Object mSyncLock = new Object();
	
	/**
	 * 查询到的车队预警信息
	 */
	private static List<CldDeliCorpWarning> mCorpWarning = new ArrayList<CldDeliCorpWarning>();
	
	
	/**
	 * 当地图位置改变时 尝试去查询是否有车队预警信息
	 */
	public static void tryToGetCorpWarning(){
		// 只有项目类型为2时支持车队预警
		if(CldNvBaseEnv.getProjectType() != 2){
			return;
		}
		
		// 判断当前缩放级别 超过上限则不查询车队预警
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		// The scale value at the current scale index is compared with MAX_ZOOM_VALUE. At or above
		// that value nothing is requested, and markers already on the map stay as they are.
		int zoomValue = mapView.getScaleValue(mapView.getScaleIndex());
		if (zoomValue >= MAX_ZOOM_VALUE){
			CldLog.d("corpwarning", "zoom value :" + zoomValue + ">= max:" +  MAX_ZOOM_VALUE);
			return;
		}
		
		long now = System.currentTimeMillis();
		// Allows at most one request every three seconds. On the first call the stored clock is 0,
		// so the check passes. Because the difference is absolute, a clock set back by more than
		// three seconds also passes.
		if (Math.abs(now - mLastCorpWarningClock) > 3 * 1000) {
			// 判断当前可视区域是否需要进行corpwarning请求
			boolean needGetCorpWarning = false;
			HPWPoint[] visibleMapRect = CldMapApi.getWinWorldRect(0, 0, CldPhoneManager.getScreenWidth(), CldPhoneManager.getScreenHeight());
			// visibleMapRect[0]是矩形左下角的位置, visibleMapRect[1]是矩形右上角的位置
			if(mLastCorpWarningRect == null){
				needGetCorpWarning = true;
			} else {
				long lastVisibleWidth = Math.abs(mLastCorpWarningRect[1].x - mLastCorpWarningRect[0].x);
				long lastVisibleHeight = Math.abs(mLastCorpWarningRect[1].y - mLastCorpWarningRect[0].y);
				// The threshold is a third of the smaller of the old and new spans. For example,
				// an old width of 9000 and a new width of 6000 give 2000, so the lower-left corner
				// must move more than 2000 in x, or past the height threshold in y.
				long alertWidth = Math.min(lastVisibleWidth, Math.abs(visibleMapRect[1].x - visibleMapRect[0].x))/3;
				long alertHeight = Math.min(lastVisibleHeight, Math.abs(visibleMapRect[1].y - visibleMapRect[0].y))/3;
				if((Math.abs(mLastCorpWarningRect[0].x - visibleMapRect[0].x) > alertWidth) || Math.abs(mLastCorpWarningRect[0].y - visibleMapRect[0].y) > alertHeight){
					needGetCorpWarning = true;
				}
			}
			
			if(needGetCorpWarning){
				// 去查询corpwaring 并更新界面
				getCorpWarningFromServer(visibleMapRect);
				
				// The rectangle and time are saved when the request is sent, not when it is
				// answered, so a failed request is still throttled.
				mLastCorpWarningRect = visibleMapRect;
				mLastCorpWarningClock = now;
			}
		}
	}	
	
	/**
	 * 获取corpwarning
	 */
	public static List<CldDeliCorpWarning> getCorpWarning(){
		 // The list is copied under the lock, so callers can iterate without holding it and are
		 // not affected when the listener replaces the contents later.
		 List<CldDeliCorpWarning> lstOfWarning = new ArrayList<CldDeliCorpWarning>();
		 synchronized (mSyncLock) {
			 lstOfWarning.addAll(mCorpWarning);
			 return lstOfWarning;
		}
	}
		
	/**
	 * 清理缓存的车队预警信息
	 */
	public static void clearCach(){
		synchronized (mSyncLock) {
			if (mCorpWarning != null) {
				mCorpWarning.clear();
			}
		}
	}
	
	/**
	 * 当前地图可视区域发生改变时 去服务器查询车队预警信息
	 */
	private static void getCorpWarningFromServer(HPWPoint[] mapRect) {	
		if(mapRect == null)
			return;
		
		HPWPoint minPoint = mapRect[0];
		HPWPoint maxPoint = mapRect[1];
		if (minPoint == null || maxPoint == null) {
			return;
		}

		CldDeliCorpLimitMapParm parm = new CldDeliCorpLimitMapParm();
		// The casts drop any fractional part of the world coordinates.
		parm.minX = (int) minPoint.x;
		parm.minY = (int) minPoint.y;
		parm.maxX = (int) maxPoint.x;
		parm.maxY = (int) maxPoint.y;
		// 请求类型
		parm.req = 2;
		CldKDeliveryAPI.getInstance().getMapCorpLimitData(parm, new ICldDeliGetCorpLimitListener() {
			
			@Override
			public void onGetReqKey(String reqKey) {
			}
			
			@Override
			public void onGetCorpLimitResult(int errCode,
					List<CldDeliCorpLimit> lstOfLimit, int limitCount,
					List<CldDeliCorpWarning> lstOfWarning, int warningCount) {
				// updateWarningToHotSpots reads the list through getCorpWarning, which takes this
				// same lock. Java monitors are reentrant, so calling it while holding the lock
				// does not block.
				synchronized (mSyncLock) {
					if (mCorpWarning == null) {
						return;
					}
					
					// When there is an error code or a null list, both the cache and the markers
					// on the map are left unchanged.
					if (errCode == 0 && lstOfWarning != null){
						// 当返回的包含预警信息的时候更新预警信息 
						// 返回空列表时清空预警点
						if (lstOfWarning.size() > 0) {
							// A non-empty result replaces the previous warnings on the map.
							mCorpWarning.clear();
							mCorpWarning.addAll(lstOfWarning);
							updateWarningToHotSpots();
						} else {
							// An empty result clears the previous warnings from the map.
							mCorpWarning.clear();
							updateWarningToHotSpots();
						}
						
						CldLog.d("kclan", "errCode="+errCode+",warningcount="+warningCount+",lstOfWarning size="+lstOfWarning.size());
					}
				}				
			}
		});
	}
	
	/**
	 * 获取地图车队预警图标 题头
	 */
	public static int getMapCorpWarningIndex() {
		// Zoom levels 0–7 and 8–10 select two different image ids. Any other level gives 0.
		int zoom = CldMapApi.getZoomLevel();

		if (zoom >= 0 && zoom <= 7) {
			return 7453000;
		} else if (zoom >= 8 && zoom <= 10) {
			return 7457000;
		} else {
			return 0;
		}
	}	
	
	/**
	 *  显示车队预警
	 */
	public static void updateWarningToHotSpots(){
		if (CldNvBaseEnv.getProjectType() != 2) {
			return;
		}
		
		if (!CldKclanSetting.isViewRcEventOpen())
		{
			return;
		}

		// 无论是否有预警 都要重置覆盖物	
		ArrayList<Overlay> warnings = new ArrayList<Overlay>();
		
		// 对于查询到的每一条预警
		List<CldDeliCorpWarning> lstOfWaring = getCorpWarning();
		// The loop also runs over an empty list, so the group is still replaced with no markers
		// and old warnings disappear.
		for (int i = 0; i < lstOfWaring.size(); i++) {
			CldDeliCorpWarning corpwaring = lstOfWaring.get(i);
			MapMarker warning = new MapMarker();
			HPWPoint wPoint = new HPWPoint();
			wPoint.x = corpwaring.x;
			wPoint.y = corpwaring.y;
			warning.setPosition(wPoint);
			warning.setDataEx(corpwaring);
			warning.setAlignType(32);
			warning.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(getMapCorpWarningIndex())));
			warnings.add(warning);
		}
		
		// The first call creates the group; later calls only replace its markers.
		if (!CldHotSpotManager.getInstatnce().isContainsHotspots(CORP_WARNING_KEY)){
			// 不存在车队预警图层 新建热点组
			CldHotSpotManager.getInstatnce().addHotSpotGroup(CORP_WARNING_KEY, 10, warnings);
		} else {
			// 更新车队预警图层
			CldHotSpotManager.getInstatnce().replaceHotSpotGroup(CORP_WARNING_KEY, warnings);
		}
		
		HFModesManager.sendMessage(null, 2002, null, null);
	}	
	
	/**
	 * Only the map group is removed; the cached list is kept. onLoginOut clears both.
	 */
	public static void removeWarning(){
		if (CldNvBaseEnv.getProjectType() != 2) {
			return;
		}
		
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(CORP_WARNING_KEY);
		HFModesManager.sendMessage(null, 2002, null, null);
	}
	
	/**
	 * 车队信息登出
	 */
	public static void onLoginOut() {
		// The cache is cleared first, so a later updateWarningToHotSpots cannot rebuild markers
		// from the old data.
		clearCach();
		removeWarning();
	}
	
	public static void setCorpWarningVisible(boolean isShow)
	{
		if (CldNvBaseEnv.getProjectType() != 2) {
			return;
		}
		
		if(isShow)
		{
			// Showing the group requires the view setting to be on, but hiding does not, so the
			// group can be hidden at any time.
			if (CldKclanSetting.isViewRcEventOpen()) {
				CldLog.d("ols_kclan", "show corpwarning");
				CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(CORP_WARNING_KEY, true);
			}
		}
		else
		{
			CldLog.d("ols_kclan", "hide corpwarning");
			CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(CORP_WARNING_KEY, false);
		}
	}
	
	
	/**
	 * 缩放值达到该值时不再查询车队预警
	 */
	private static final int MAX_ZOOM_VALUE = 1222992;
}
