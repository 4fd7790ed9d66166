/*
 * Static bridge between the guidance engine and one app-supplied ICldGuideListener. init stores
 * the system environment, takes its guidance API and registers NaviStatusListener, whose pass and
 * destination notifications reach the listener through the private on* methods. updateGuide
 * refreshes navigation and, when a planned route is idle and the refresh asks for it, starts a
 * yawing replan; its start, success and failure callbacks reach the listener the same way. Other
 * methods query route-detail items, far service-area pins and junction-view bitmaps from the
 * engine, and getGdInfo and updateGuide share one lock. Most queries return an empty list or a
 * default object when init supplied no API, but getGdInfo needs init with a non-null environment
 * first.
 */
package com.belbetra.cm.navi.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belbetra.cm.huddefine.HudGuideInfo;
import com.belbetra.log.CldLog;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldGuide {

	/**
	 * Set by init and read by every later call; gdApi stays null when init gets a null
	 * environment.
	 */
	private static HPSysEnv sysEnv;
	private static HPGuidanceAPI gdApi;
	/**
	 * Single receiver for all forwarded events; each forwarding method skips the call when it is
	 * null.
	 */
	private static ICldGuideListener guideListener;
	/**
	 * Shared by getGdInfo and updateGuide, so an info read never overlaps a navigation refresh.
	 */
	private static Object syncLock = new Object();

	/**
	 * Gates only the debug logging in onHudUpdate.
	 */
	private static boolean printLog = false;
	
	public static void init(HPSysEnv sysEnv) {
		CldGuide.sysEnv = sysEnv;
		// A null environment is stored, but gdApi stays unset and no engine listener is
		// registered.
		if(sysEnv == null)
			return;
		gdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGuidanceListener guidListener = new HPGuidanceAPI.HPGuidanceListener();
		guidListener.setOnNotifyListener(new NaviStatusListener());
		gdApi.setGuidanceListener(guidListener);
	}
	
	public static void unInit() {

	}

	public static HPGuidanceAPI.HPGDInfo getGdInfo() {
		synchronized (syncLock) {
			return gdApi.getInfo(false);
		}
	}

	public static void setGuideListener(ICldGuideListener listener) {
		guideListener = listener;
	}

	public static void onStartGuide() {
		if (guideListener != null) {
			guideListener.onStart();
		}
	}

	public static void onCancleGuide() {
		if (guideListener != null) {
			guideListener.onCancle();
		}
	}

	private static void onArriveDest(Object arg1) {
		if (guideListener != null) {
			guideListener.onArriveDest(arg1);
		}
	}

	private static void onArrivePass(Object arg1) {
		if (guideListener != null) {
			guideListener.onArrivePass(arg1);
		}
	}

	/**重新计算路径开始
	 * 
	 */
	public static void onYaWingPlanStart() {
		CldLog.i("RT", "onYaWingPlanStart");
		if (guideListener != null) {

			guideListener.onYaWingPlanStart();
		}
	}

	/**重新计算路径失败
	 * @param errCode
	 */
	public static void onYaWingPlanFail(int errCode) {
		CldLog.i("RT", "onYaWingPlanFail");
		if (guideListener != null) {

			guideListener.onYaWingPlanFail(errCode);
		}
	}

	/**重新计算路径成功
	 */
	public static void onYaWingPlanSuccess() {
		CldLog.i("RT", "onYaWingPlanSuccess");
		if (guideListener != null) {
			guideListener.onYaWingPlanSuccess();
		}
	}

	/**车机HUD 复用方法
	 * @param hpGdInfo
	 */
	public static void onHudUpdate(HPGuidanceAPI.HPGDInfo hpGdInfo) {
		// Bundles the engine guidance info with whether a route is currently planned, so the
		// listener gets both in one object.
		HudGuideInfo hudGuideInfo = new HudGuideInfo();
		if (printLog)
		CldLog.i("DG", "hpGdInfo.getJv()33333333");
		hudGuideInfo.setGdInfo(hpGdInfo);
		if (printLog)
		CldLog.i("DG", "hpGdInfo.getJv()44444444");
		hudGuideInfo.setHaveRoute(CldRoute.isPlannedRoute());
		if (guideListener != null) {
			guideListener.onHudUpdate(hudGuideInfo);
		}
	}

	public static void updateGuide(boolean bDriving) {
		// The refresh always runs first, and the replan checks come after it, so a refresh is not
		// skipped while a route is being planned.
		synchronized (syncLock) {
			if (sysEnv != null) {
				
				HPLocAPI.HPLocRefreshResult refreshResult = new HPLocAPI.HPLocRefreshResult();
				sysEnv.getLocAPI().refreshNavigation(refreshResult);

				// 导航时，判断是否需要重算路径
				if (CldRoute.isYawingReplanningRoute()) {
					return;
				}
				// No new replan starts while one is running, while a route is being planned, or
				// when no route exists.
				if (CldRoute.isPlanningRoute())
					return;
				if (!CldRoute.isPlannedRoute()) {
					return;
				}
				if (refreshResult != null && refreshResult.isNeedToReplan()) {
					// The anonymous listener only relays the three outcomes to the static on*
					// methods, which log them and pass them to guideListener.
					CldRoute.yawingReplanRoute(refreshResult, new CldRoute.IYawingRePlanListener() {
						
						@Override
						public void onYaWingRePlanRouteSuccess() {
							CldGuide.onYaWingPlanSuccess();
						}
						
						@Override
						public void onYaWingRePlanRouteStart() {
							CldGuide.onYaWingPlanStart();
						}
						
						@Override
						public void onYaWingRePlanRouteFailed(int errorCode) {
							CldGuide.onYaWingPlanFail(errorCode);
						}
					}, true);
				}
			}
		}
	}

	/**
	 * Plain int codes for camera kinds, from 0 for none up to 10.
	 */
	public static class CameraType {

		public static final int NONE = 0;
		public static final int REDLIGHT = 1;
		public static final int SPEEDLIMIT = 2;
		public static final int STREAMSPEEDLIMIT = 3;
		public static final int REGIONSPEEDLIMIT = 4;
		public static final int TRIFFICRULES = 5;
		public static final int NOPARKING = 6;
		public static final int NOCHANGELANE = 7;
		public static final int SINGLEWAY = 8;
		public static final int RAILWAYCROSS = 9;
		public static final int BUSLANE = 10;
	}

	/**
	 * Maps engine notify code 0 to arriving at a pass point and 1 to arriving at the destination;
	 * any other code is ignored, and every call returns false.
	 */
	private static class NaviStatusListener implements HPGuidanceAPI.HPOnNotifyInterface {

		@Override
		public boolean onNotify(int iNotify, Object pInfo) {
			if (iNotify == 0) {
				onArrivePass(pInfo);
			}
			else if (iNotify == 1) {
				// 到达目的地
				onArriveDest(pInfo);
			}
			return false;
		}
	}

	public static boolean isDisplayJvPic() {
		
		boolean bDisplayJV = false;
		// Returns false without an environment; with one, its map view must exist.
		if (sysEnv != null) {
			HPMapView pMapView = sysEnv.getMapView();
			bDisplayJV = pMapView.isDisplayJV();
		}
		return bDisplayJV;
	}

	/**设置是否显示实景图
	 * @param bDisplayJV
	 */
	public static void setDisplayJvPic(boolean bDisplayJV) {
		if (sysEnv != null) {
			HPMapView pMapView = sysEnv.getMapView();
			pMapView.setDisplayJV(bDisplayJV);
		}
	}

	/**获取高速远端交事牌
	 */
	public static ArrayList<HPGuidanceAPI.HPGDPinInfo> getFarSAs() {
		ArrayList<HPGuidanceAPI.HPGDPinInfo> rdLst = new ArrayList<HPGuidanceAPI.HPGDPinInfo>();
		if (gdApi == null)
			return rdLst;
		// Three pins are preallocated and 3 is passed in as the capacity; the engine writes back
		// how many it filled, and only that many go into the list.
		HPGuidanceAPI.HPGDPinInfo[] pSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[] { new HPGuidanceAPI.HPGDPinInfo(),
				new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo() };
		HPDefine.HPLongResult lNum = new HPDefine.HPLongResult();
		lNum.setData(3);
		gdApi.getFartherSAPins(pSAPinInfo, lNum);
		for (int i = 0; i < lNum.getData(); i++) {
			rdLst.add(pSAPinInfo[i]);
		}
		return rdLst;
	}

	/**获取路径详情条目数
	 */
	public static int getNumOfRouteDetailItem() {
		int iRdCount = 0;
		if (gdApi != null)
			iRdCount = gdApi.getRDCount();
		return iRdCount;
	}
	
	/**获取路径详情条目
	 */
	public static ArrayList<HPGuidanceAPI.HPGDRDInfo> getRouteDetailList() {
		ArrayList<HPGuidanceAPI.HPGDRDInfo> rdLst = new ArrayList<HPGuidanceAPI.HPGDRDInfo>();
		if (gdApi == null)
			return rdLst;
		// The count is fetched from the engine on each pass of the loop, and each item is a new
		// object filled by getRDItem.
		for (int i = 0; i < getNumOfRouteDetailItem(); i++) {
			HPGuidanceAPI.HPGDRDInfo itemDetail = new HPGuidanceAPI.HPGDRDInfo();
			gdApi.getRDItem(i, itemDetail);
			if (itemDetail != null)
				rdLst.add(itemDetail);
		}
		return rdLst;
	}

	public static int avoidRoadByRouteDetaiItem(int iSelected) {
		// -1 means there is no guidance API; otherwise the engine result is returned as is.
		int iResult = -1;
		if (gdApi != null)
			iResult = gdApi.setAvoidedRoadByRDItem(iSelected);
		return iResult;
	}
	
	public static HPGuidanceAPI.HPGDRDInfo getRouteDetailItem(int iItem){
		// Never returns null: without an API the item is a default-constructed object that was
		// never filled.
		HPGuidanceAPI.HPGDRDInfo info = null;
		if (gdApi != null) {
			info = new HPGuidanceAPI.HPGDRDInfo();
			gdApi.getRDItem(iItem, info);
		} else {
			info = new HPGuidanceAPI.HPGDRDInfo();
		}

		return info;
	}
	
	public static List<HPRoutePlanAPI.HPRoadUID> getRouteDetaiUIDs(int iItem){
		
		List<HPRoutePlanAPI.HPRoadUID> hpRoadUIDBeanLst = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
		if (gdApi != null) {
			// Up to 30 road UIDs per item: the array is filled with empty objects first, 30 is
			// passed in as the capacity, and the engine writes back the count it used.
			HPRoutePlanAPI.HPRoadUID[] out_ptUIDs = new HPRoutePlanAPI.HPRoadUID[30];
			for (int i = 0; i < out_ptUIDs.length; i++) {
				out_ptUIDs[i] = new HPRoutePlanAPI.HPRoadUID();
			}
			HPDefine.HPLongResult in_out_num = new HPDefine.HPLongResult();
			in_out_num.setData(30);
			gdApi.getRDUIDs(iItem, out_ptUIDs, in_out_num);
			if (in_out_num.getData() > 0) {
				for (int i = 0; i < in_out_num.getData(); i++) {
					hpRoadUIDBeanLst.add(out_ptUIDs[i]);
				}
			}
		}
		return hpRoadUIDBeanLst;
	}

	public static Bitmap getCurrentJVPic(int iSize, int iDayType, HPGuidanceAPI.HPGDInfo hpGdInfo) {
		Bitmap bm = null;
		// hpGdInfo must not be null; a junction-view type of 0 means there is no picture, and null
		// is returned.
		if (sysEnv == null || gdApi == null || hpGdInfo.getJv().getType() == 0) {
			return bm;
		}
		HPGraphicAPI pGhApi = sysEnv.getGraphicAPI();
		byte[] bmpDataBuffer16 = null;
		int[] bmpDataBuffer32 = null;
		try {
			// One 960,010-byte buffer receives either raw 16-bit pixels or encoded image data; its
			// length goes in as the capacity, and the engine writes back the bytes used.
			bmpDataBuffer16 = new byte[800 * 600 * 2 + 10];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		HPDefine.HPLongResult in_out_lpDataSize = new HPDefine.HPLongResult();
		in_out_lpDataSize.setData(bmpDataBuffer16.length);
		HPDefine.HPLongResult in_out_pblDay = new HPDefine.HPLongResult();
		// The day type goes in, and the image type, width and height come back through the result
		// holders.
		in_out_pblDay.setData(iDayType);
		HPDefine.HPLongResult out_peImageType = new HPDefine.HPLongResult();
		HPDefine.HPLongResult out_pImageWidth = new HPDefine.HPLongResult();
		HPDefine.HPLongResult out_pImageHeigth = new HPDefine.HPLongResult();
		int ret = gdApi.getJVImageData(bmpDataBuffer16, in_out_lpDataSize, iSize, in_out_pblDay, out_peImageType, out_pImageWidth, out_pImageHeigth);
		// Any non-zero engine result yields null; a zero size or a zero image type also leaves the
		// bitmap null.
		if (ret != 0)
			return null;
		if (in_out_lpDataSize.getData() > 0 && out_peImageType.getData() > 0) {
			switch (out_peImageType.getData()) {

			case 1:// 16位格式
				// Type 1 pixels are widened into a 480,010-int buffer by the graphics API, so
				// width times height must fit in it; alpha is then forced to 0xFF so the ARGB_8888
				// bitmap is opaque.
				try {
					bmpDataBuffer32 = new int[800 * 600 + 10];
				} catch (Exception e) {
					e.printStackTrace();
					return bm;
				}
				ret = pGhApi.copy16To32(bmpDataBuffer16, out_pImageWidth.getData(), out_pImageHeigth.getData(), bmpDataBuffer32);
				if (ret == 0) {
					for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
						// 设置为不透明
						bmpDataBuffer32[i] |= 0xFF000000;
					}
					if (iSize == 1) {
						for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
							// 值不为248的像素设置为不透明
							if (bmpDataBuffer32[i] != 248) {
								bmpDataBuffer32[i] |= 0xFF000000;
							}
						}
					}
					else {
						for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
							// 设置为不透明
							bmpDataBuffer32[i] |= 0xFF000000;
						}
					}
					bm = Bitmap.createBitmap(bmpDataBuffer32, out_pImageWidth.getData(),
							out_pImageHeigth.getData(), Bitmap.Config.ARGB_8888);
				}
				break;

			// Types 2 and 3 are decoded as encoded image bytes, reading only the size the engine
			// reported; any other type leaves the result null.
			case 2:
				bm = BitmapFactory.decodeByteArray(bmpDataBuffer16, 0, in_out_lpDataSize.getData());
				break;
			case 3:
				bm = BitmapFactory.decodeByteArray(bmpDataBuffer16, 0, in_out_lpDataSize.getData());
				break;
			}
		}
		// Requests a collection after the large temporary buffers go out of use.
		System.gc();
		return bm;
	}
}
