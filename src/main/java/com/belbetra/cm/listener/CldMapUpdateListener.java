/*
 * Implements the map engine's update callbacks for the current page. onBefore runs before each
 * draw and rewrites the master and slave screen rectangles and their centers, based on the page
 * mode name, screen orientation, navigation state and junction-view display. onAfter draws
 * overlays after the base map is drawn. onUpdate and onTileRefreh request redraws unless a route
 * is being planned or replanned. Layout bounds are kept in static fields shared by all instances;
 * they are set through the static setters or looked up lazily from the current mode. An optional
 * plugin listener is called at the end of both onBefore and onAfter, so its changes are applied
 * last.
 */
package com.belbetra.cm.listener;

import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.ui.edog.util.CldEDogApi;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.ui.navi.util.CLdShowHomeAndComApi;
import com.belbetra.cm.ui.navi.util.CldFaviQuickEntryApi;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.IMapUpdateListener;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

public class CldMapUpdateListener implements IMapUpdateListener {

	private static HFWidgetBound mToolbarBound;

	//portrait
	private static HFWidgetBound mMapBoundportrait;
	
	/**
	 * Bound of the half-screen junction view. onBefore looks it up from widget 11037 of the
	 * current mode while it is null, and uses it as the slave rectangle in non-full-screen
	 * junction view.
	 */
	private static HFWidgetBound mHaldJvBound;
	
	/**
	 * Slave rectangle used in landscape when eGDJVType is 3; when null, onBefore derives the slave
	 * rectangle from the whole screen instead.
	 */
	private static HFWidgetBound mFullJvBound;

	public static HFWidgetBound getmHaldJvBound() {
		return mHaldJvBound;
	}

	/**
	 * Hook consulted only for pages B7, A31 and Y17; if it returns true, onBefore returns at once,
	 * skipping the slave setup and the plugin callback.
	 */
	private static ICldOupSettingListener cldOupSettingListener;

	public static ICldOupSettingListener getCldOupSettingListener() {
		return cldOupSettingListener;
	}

	public static void setCldOupSettingListener(
			ICldOupSettingListener cldOupSettingListener) {
		CldMapUpdateListener.cldOupSettingListener = cldOupSettingListener;
	}

	/**
	 * Called after this class has written its own settings, so the plugin can override them.
	 * Readers copy it to a local before the null check, so a concurrent set to null cannot slip in
	 * between the check and the call.
	 */
	private static CldPluginMapUpdateExListener cldPluginMapUpdateExListener;

	public synchronized static void setCldPluginMapUpdateExListener(
			CldPluginMapUpdateExListener cldPluginMapUpdateExListener) {
		CldMapUpdateListener.cldPluginMapUpdateExListener = cldPluginMapUpdateExListener;
	}
	
	public synchronized static void setmMapBoundportrait(HFWidgetBound mMapBoundportrait) {
		CldMapUpdateListener.mMapBoundportrait = mMapBoundportrait;
	}
	
	public synchronized static void setmHaldJvBound(HFWidgetBound mHaldJvBound) {
		CldMapUpdateListener.mHaldJvBound = mHaldJvBound;
	}

	public synchronized static void setmFullJvBound(HFWidgetBound mFullJvBound) {
		CldMapUpdateListener.mFullJvBound = mFullJvBound;
	}

	@Override
	public synchronized void onBefore(Object currentObj,Object screenObj, Object ctrlObj,Object slaveObj) {

		// Only fragment modes with a non-empty name are handled; otherwise the settings stay
		// untouched and the plugin is not notified.
		HFModeWidget pageMode = HFModesManager.getCurrentMode();
		if (pageMode == null || !(pageMode instanceof HFModeFragment)) {
			return;
		}
		String pageModeName = pageMode.getName();
		if (TextUtils.isEmpty(pageModeName)) {
			return;
		}
		// The engine passes these settings as Object; a different runtime type throws
		// ClassCastException. slaveObj is only cast when it is handed to the plugin.
		HPMapAPI.HPMapCurrentSettings hMapSettings = (HPMapAPI.HPMapCurrentSettings) currentObj;
		HPMapAPI.HPMapScreenSettings mapScreenSettings = (HPMapAPI.HPMapScreenSettings) screenObj;
		HPMapAPI.HPMapDisCtrl mapDisCtrl = (HPMapAPI.HPMapDisCtrl) ctrlObj;

		CldBaseGlobalvas gv = CldBaseGlobalvas.getInstance();
		HPDefine.HPLRect pRcScreen = gv.screenRect;
		float scal = pageMode.getXScaleFactor();
		CldBaseGlobalvas.getInstance().baseScal = scal;
		HFWidgetBound mJvBound = null;

		// Portrait B5 is handled here, so the later B5 branch is only reached in landscape. With a
		// non-zero view angle, the center is set to mid-height; for a screen spanning 0 to 480
		// that is (480 - 1) / 2 = 239.
		if (pageModeName.equals("G5") || (pageModeName.equals("B5") && !gv.isLandScreen)) {
			if (CldMapApi.getMapAngleView() != 0) { // 俯视视角
				short y = (short) (((short) (pRcScreen.bottom - pRcScreen.top) - 1) / 2);
				mapScreenSettings.getMsCenter().y = y;
			}
		} else if ((CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus()) && !CldMapApi.isWholeRoute()) {
			if (CldMapApi.getMapAngleView() != 0) { // 俯视视角
				short y = (short) (((short) (pRcScreen.bottom - pRcScreen.top) - 1) * 3 / 4);
				mapScreenSettings.getMsCenter().y = y;
				if (!gv.isLandScreen&&!hMapSettings.blDisplayJV) {
					mapScreenSettings.lSkyHeight = CldNvBaseEnv.getHpSysEnv()
							.getMapView().getSkyHeightByLookdownAngle(
									hMapSettings.lScaleValue,
									mapScreenSettings.iLookDownAngle);
				}
			}
			// 是否是过立交桥
			if (CldGuide.isPassBridgeJv()) {
				// A bridge junction overrides the earlier value with five sixths of the height:
				// (480 - 1) * 5 / 6 = 399.
				short y = (short) (((short) (pRcScreen.bottom - pRcScreen.top) - 1) * 5 / 6);
				mapScreenSettings.getMsCenter().y = y;
			}

			if (gv.isLandScreen) {
				// Landscape outside a bridge junction: master left moves to the right edge of the
				// portrait bound, rounded down to even. For example, left 0 and width 301 give
				// 300. The center goes to seven tenths of the height, (480 - 1) * 7 / 10 = 335,
				// and to the horizontal midpoint of the master rectangle.
				if (mMapBoundportrait != null&& !CldGuide.isPassBridgeJv()) {
					short x = (short) ((mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()) >> 1 << 1);
					mapScreenSettings.getMaster().left = x;
					short y = (short) (((short) (pRcScreen.bottom - pRcScreen.top) - 1) * 7 / 10);
					mapScreenSettings.getMsCenter().y = y;
					mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings.getMaster().left + mapScreenSettings.getMaster().right) >> 1);
				}
			}
			// The bound is looked up lazily once and then cached. If it is still null, onBefore
			// returns early, so neither the slave setup nor the plugin callback runs.
			if (mHaldJvBound == null) {
 				HFBaseWidget widget2 = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11037);
 				if (widget2 != null) {
					setmHaldJvBound(widget2.getBound());
				}
 			}
			mJvBound = mHaldJvBound;
			if(mJvBound == null){
				return;
			}
		} else if (CldEDogUtil.isInEDog) {
			if (CldMapApi.getMapAngleView() != 0) { // 俯视视角
				short y = (short) (((short) (pRcScreen.bottom - pRcScreen.top) - 1) * 3 / 4);
				mapScreenSettings.getMsCenter().y = y;
			}
		} else if (pageModeName.equals("A3")) {
			// Portrait A3 copies the portrait bound into the master rectangle and forces right and
			// bottom to odd values with ((v) >> 1 << 1) + 1. For example, top 10 and height 405
			// give 415, rounded to 414, then 415 as the bottom. The center is the midpoint of the
			// resulting rectangle.
			if (!gv.isLandScreen && mMapBoundportrait != null) {
				mapScreenSettings.getMaster().left = mMapBoundportrait.getLeft();
				mapScreenSettings.getMaster().top = mMapBoundportrait.getTop();
				mapScreenSettings.getMaster().bottom = ((mMapBoundportrait.getTop() + mMapBoundportrait.getHeight()) >> 1 << 1) + 1;
				mapScreenSettings.getMaster().right = ((mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()) >> 1 << 1) + 1;
				mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings.getMaster().left + mapScreenSettings.getMaster().right) >> 1);
				mapScreenSettings.getMsCenter().y = (short) ((mapScreenSettings.getMaster().top + mapScreenSettings.getMaster().bottom) >> 1);
			}
		} else if (pageModeName.equals("B7") || pageModeName.equals("A31") || 
				pageModeName.equals("Y17")) {
			ICldOupSettingListener cldOupSettingListener = getCldOupSettingListener();
			if (cldOupSettingListener != null) {
				if (cldOupSettingListener.onOutSetting(mapScreenSettings)) {
					return;
				}
			}
		} else if (pageModeName.equals("B5")) {
			// In landscape the master rectangle starts at the right edge of layer 5000's bound and
			// at that bound's top. The bound is cached after the first lookup, and the center is
			// recomputed as the master midpoint.
			if (gv.isLandScreen) {
				if (mMapBoundportrait == null) {
					HFLayerWidget layerWidget = (HFLayerWidget) CldModeUtils.findLayerById(pageMode, 5000);
					mMapBoundportrait = layerWidget.getBound();
				}
				if (mMapBoundportrait == null) {
					return;
				}
				short x = (short) ((mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()));
				mapScreenSettings.getMaster().left = x;
				mapScreenSettings.getMaster().top = mMapBoundportrait.getTop();
				mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings.getMaster().left + mapScreenSettings.getMaster().right) >> 1);
				mapScreenSettings.getMsCenter().y = (short) ((mapScreenSettings.getMaster().top + mapScreenSettings.getMaster().bottom) >> 1);

				CldLog.i("B5", "asdfasd");
			}
		} else if (pageModeName.equals("B51")) {
			// Same layout as landscape B5, but the bound comes from the layReposition layer.
			if (gv.isLandScreen) {
				if (mMapBoundportrait == null) {
					HFLayerWidget layerWidget = (HFLayerWidget) CldModeUtils.findLayerByName(pageMode, "layReposition");
					mMapBoundportrait = layerWidget.getBound();
				}
				if (mMapBoundportrait == null) {
					return;
				}
				short x = (short) ((mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()));
				mapScreenSettings.getMaster().left = x;
				mapScreenSettings.getMaster().top = mMapBoundportrait.getTop();
				mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings.getMaster().left + mapScreenSettings.getMaster().right) >> 1);
				mapScreenSettings.getMsCenter().y = (short) ((mapScreenSettings.getMaster().top + mapScreenSettings.getMaster().bottom) >> 1);
			}
			
		} else if (pageModeName.equals("B6")||pageModeName.equals("B52")) {
			// Same layout again, taking the bound from the layTitlebar layer; a missing layer
			// leaves the bound null and ends onBefore early.
			if (gv.isLandScreen) {
				if (mMapBoundportrait == null) {
					HFLayerWidget widget = (HFLayerWidget) CldModeUtils.findLayerByName(pageMode, "layTitlebar");
					if (widget != null)
						mMapBoundportrait = widget.getBound();
				}

				if (mMapBoundportrait == null) {
					return;
				}

				short x = (short) ((mMapBoundportrait.getLeft() + mMapBoundportrait
						.getWidth()));
				mapScreenSettings.getMaster().left = x;
				mapScreenSettings.getMaster().top = mMapBoundportrait.getTop();
				mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings
						.getMaster().left + mapScreenSettings.getMaster().right) >> 1);
				mapScreenSettings.getMsCenter().y = (short) ((mapScreenSettings
						.getMaster().top + mapScreenSettings.getMaster().bottom) >> 1);
			}
			//当设置首页在上半屏显示时
		} else if (pageModeName.equals("B8")||pageModeName.equals("B1")) {
			// The top-half center set through setTopHalfCenter is used only when the flag is on
			// and both coordinates are positive; otherwise the center is the master midpoint.
			if (isShowMapOnTopHalf&&topHalfCenterY>0&&topHalfCenterX>0) {
				mapScreenSettings.getMsCenter().x = topHalfCenterX;
				mapScreenSettings.getMsCenter().y = topHalfCenterY;
			}else{
				mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings.getMaster().left + mapScreenSettings.getMaster().right) >> 1);
				mapScreenSettings.getMsCenter().y = (short) ((mapScreenSettings.getMaster().top + mapScreenSettings.getMaster().bottom) >> 1);
			}
		}

		// The slave (junction view) rectangle is filled only with a planned route, a non-zero
		// junction-view type that is displayed, outside the whole-route view, outside a bridge
		// junction and off page G5. In every other case it is zeroed below.
		if (CldRoute.isPlannedRoute() && hMapSettings.eGDJVType != 0
				&& hMapSettings.blDisplayJV && !CldMapApi.isWholeRoute()
				&& !CldGuide.isPassBridgeJv() && !pageModeName.equals("G5")) {
			if (gv.isLandScreen
					&& hMapSettings.eGDJVType == 3) {
				// Right and bottom are set to left + even size - 1, so the rectangle spans an even
				// number of pixels. For example, width 401 becomes 400, giving right = left + 399.
				// The center is left + width / 2.
				if(mFullJvBound != null){
					mapScreenSettings.getSlave().left = mFullJvBound.getLeft();
					mapScreenSettings.getSlave().top = mFullJvBound.getTop();
					mapScreenSettings.getSlave().right = mFullJvBound.getLeft()
							+ ((mFullJvBound.getWidth() >> 1 << 1) - 1);
					mapScreenSettings.getSlave().bottom = mFullJvBound.getTop()
							+ ((mFullJvBound.getHeight() >> 1 << 1) - 1);

					// 地图渲染矩形中心点位置
					mapScreenSettings.getSeCenter().x = (short) (mFullJvBound
							.getLeft() + mFullJvBound.getWidth() / 2);
					mapScreenSettings.getSeCenter().y = (short) (mFullJvBound
							.getTop() + mFullJvBound.getHeight() / 2);
				}else{
				// Fallback: the screen width from left, with the top lowered by the scaled value
				// of 200 and the right edge made odd. For example, width 800 gives 800 | 1 = 801.
				mapScreenSettings.getSlave().left = (long) (pRcScreen.left);
				mapScreenSettings.getSlave().top = (long) pRcScreen.top
						+ CldModeUtils.getScaleY(200);
				mapScreenSettings.getSlave().right = (long) (pRcScreen.left + (((pRcScreen.right - pRcScreen.left) >> 1 << 1) | 1));
				mapScreenSettings.getSlave().bottom = (long) (pRcScreen.top + (((pRcScreen.bottom - pRcScreen.top) >> 1 << 1) | 1));

				// 地图渲染矩形中心点位置
				mapScreenSettings.getSeCenter().x = (short) ((pRcScreen.left + pRcScreen.right) / 2);
				mapScreenSettings.getSeCenter().y = (short) ((pRcScreen.top + pRcScreen.bottom) / 2);
				}

			} else {
				// mJvBound is only set in the navigation branch, so other pages skip the slave
				// setup even when the outer conditions hold. The slave top is pushed down by
				// lSkyHeight and its size made odd; for example, width 400 gives 401. The master
				// center then moves to the midpoint between the slave's far edge and the master's
				// far edge: horizontally in landscape, vertically in portrait.
				if(mJvBound!=null){
					
					mapScreenSettings.getSlave().left = mJvBound.getLeft();
					mapScreenSettings.getSlave().top = mJvBound.getTop() + mapScreenSettings.lSkyHeight;
					mapScreenSettings.getSlave().right = mJvBound.getLeft() + (((mJvBound.getWidth() >> 1 << 1) | 1) | 1);
					mapScreenSettings.getSlave().bottom = mapScreenSettings.getSlave().top + (((mJvBound.getHeight() >> 1 << 1) | 1) | 1);

					// 地图渲染矩形中心点位置
					mapScreenSettings.getSeCenter().x = (short) ((mapScreenSettings.getSlave().left + mapScreenSettings.getSlave().right) >> 1);
					mapScreenSettings.getSeCenter().y = (short) ((mapScreenSettings.getSlave().top + mapScreenSettings.getSlave().bottom) >> 1);
					if (gv.isLandScreen) {
						mapScreenSettings.getMsCenter().x = (short) ((mapScreenSettings.getSlave().right + mapScreenSettings.getMaster().right) >> 1);
					} else {
						mapScreenSettings.getMsCenter().y = (short) ((mapScreenSettings.getSlave().bottom + mapScreenSettings.getMaster().bottom) >> 1);
					}
				}
			}
			if (mToolbarBound != null)
				mToolbarBound.getHeight();
		} else { // 普通模式 隐藏掉副屏地图
			// A zero slave rectangle and a zero center hide the secondary map.
			mapScreenSettings.getSlave().left = (long) 0;
			mapScreenSettings.getSlave().top = (long) 0;
			mapScreenSettings.getSlave().bottom = (long) 0;
			mapScreenSettings.getSlave().right = (long) 0;

			// 地图渲染矩形中心点位置
			mapScreenSettings.getSeCenter().x = 0;
			mapScreenSettings.getSeCenter().y = 0;
		}

		CldPluginMapUpdateExListener cldPluginMapUpdateExListener = CldMapUpdateListener.cldPluginMapUpdateExListener;
		if (cldPluginMapUpdateExListener != null) {
			cldPluginMapUpdateExListener.OnBefore(hMapSettings, mapScreenSettings, mapDisCtrl, (HPMapAPI.HPMapSlaveSettings)slaveObj);
		}
	}

	/**
	 * 更新地图
	 *
	 * @param twiceCall
	 */
	@Override
	public void onUpdate(boolean twiceCall) {
		// twiceCall is ignored. The redraw is skipped while a route is being planned or replanned
		// after yawing.
		if (!CldRoute.isPlanningRoute() && !CldRoute.isYawingReplanningRoute()) {
			CldModeUtils.updateMap();
		}
	}

	@Override
	public void onAfter(Object sender, boolean blEnable, int iDisplayNo) {
		HPSysEnv pHPSysEnv = CldNvBaseEnv.getHpSysEnv();

		// Line overlays are drawn when blEnable is true; otherwise markers, info text and limit
		// overlays are drawn. The plugin is notified in both cases.
		if (blEnable) {
			CldMapSurround.drawToDestLine(pHPSysEnv, iDisplayNo);
			CldMapSurround.drawToTargetDestLine(pHPSysEnv, iDisplayNo);
			CldMapSurround.drawRoad(iDisplayNo);

			CldSearchBusLineUtil.getInstance().drawBusLine(iDisplayNo);
			CldMapSurround.drawRouteSymbolShadow(pHPSysEnv, iDisplayNo);
		} else {

			// Car and location markers are drawn only with a successful fix, during navigation or
			// its emulation, or during GPS emulation.
			if (CldLocator.isLocationSuccess || CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus() || CldEModeUtil.isGpsEmu()) {
				CldMapSurround.drawLocCircle(pHPSysEnv, iDisplayNo);
				CldMapSurround.drawCarCircle(pHPSysEnv, iDisplayNo);
				CldMapSurround.drawCarIcon(pHPSysEnv, iDisplayNo);
			}

			CldMapSurround.drawRouteSymbol(pHPSysEnv, iDisplayNo);
			CldMapSurround.drawWaterShadow(pHPSysEnv, iDisplayNo);

			CldMapSurround.drawNearImg(pHPSysEnv, iDisplayNo);
			CldMapSurround.drawReportImg(pHPSysEnv, iDisplayNo);

			CldMapSurround.drawPhoneInfo(iDisplayNo);
			CldFaviQuickEntryApi.getInstance().update();

			CldMapSurround.drawMemoryInfo(HFModesManager.getCurrentContext(), pHPSysEnv, iDisplayNo);
			CldMapSurround.drawDistrictRange(iDisplayNo);
			CldMapSurround.drawTestVersion(pHPSysEnv, iDisplayNo);
			// E-DOG 绘制限速信息
			CldMapSurround.drawSpeedLimit(pHPSysEnv, iDisplayNo);
			CldMapSurround.drawSafeNaRoad(pHPSysEnv, iDisplayNo);
			CldMapSurround.drawRegionRouteMark(iDisplayNo, CldGuideDrawer.getRegionCamera());
			CLdShowHomeAndComApi.getInstance().update();
			CldMapSurround.drawRegionEdogMark(iDisplayNo, CldEDogApi.getInstance().regionCamera);

			// During navigation outside a bridge junction, the pending pin is converted from world
			// to screen coordinates. Its runtime type decides whether it is drawn as a safety pin
			// or as a camera.
			if (CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus()) {
				if (!CldGuide.isPassBridgeJv()) {
				Object pInfo = CldGuide.getPinExInfo();
				CldLog.i("GD", "getPinExInfo HPSafety");
				if (pInfo != null) {
					if (pInfo instanceof HPCommonAPI.HPSafety) {
						CldLog.i("GD", "onAfter HPSafety");
						HPCommonAPI.HPSafety sInfo = (HPCommonAPI.HPSafety) pInfo;
						HPDefine.HPPoint point = CldCoordUtil.world2Screen(
								sInfo.X, sInfo.Y);
						drawAlongRoutePinEx(false, sInfo, point, iDisplayNo);
					} else if (pInfo instanceof HPCommonAPI.HPCamera) {
						HPCommonAPI.HPCamera cInfo = (HPCommonAPI.HPCamera) pInfo;
						HPDefine.HPPoint point = CldCoordUtil.world2Screen(
								cInfo.X, cInfo.Y);
						drawAlongRoutePinEx(true, cInfo, point, iDisplayNo);
					}
				}
				}
			}
		}

		CldPluginMapUpdateExListener cldPluginMapUpdateExListener = CldMapUpdateListener.cldPluginMapUpdateExListener;
		if (cldPluginMapUpdateExListener != null) {
			cldPluginMapUpdateExListener.onAfter(blEnable, iDisplayNo);
		}
	}

	@Override
	public void onTileRefreh() {
		// Tiles are redrawn only when no route planning is running and no progress indicator is
		// shown.
		if (!CldRoute.isPlanningRoute() && !CldRoute.isYawingReplanningRoute()) {
			// 地图瓦片仅在数据加载完毕之后，才开始绘制
			if (!CldProgress.isShowProgress()) {
				CldMapController.getInstatnce().updateMap(false);
			}
		}
	}

	@Override
	public void updateRestrictNotify() {

		// 通知条件限行更新消息
		CldModeUtils.logToFile("updateRestrictNotify", "limit_time");
		// Posts message 2367 without a target or payload.
		HFModesManager.sendMessage(null, 2367, null, null);

	}

	/**
	 * 描述：清除HFWidgetBound
	 */
	public static void clearBounds() {
		mToolbarBound = null;
	}

	public interface CldPluginMapUpdateExListener {
		/**
		 * 在底图绘制完毕之后回调,此接口请尽量精简逻辑。
		 *
		 * @param isShowPicture
		 * @param displayNo
		 */
		public void onAfter(boolean isShowPicture, int displayNo);

		/**
		 * 在底图绘制之前回调，可以改变底图渲染参数
		 *
		 * @param settings
		 *            当前底图参数
		 * @param scrSettings
		 *            当前底图参数
		 * @param ctrlSettings
		 *            当前底图参数
		 */
		public void OnBefore(HPMapAPI.HPMapCurrentSettings settings,
							 HPMapAPI.HPMapScreenSettings scrSettings, HPMapAPI.HPMapDisCtrl ctrlSettings, HPMapAPI.HPMapSlaveSettings slaveObj);
	}

	public static boolean misFirstLocation;
	public static int mLoactionTime;

	@Override
	public boolean OnNotify(int notifyType, Object object) {
		return false;
	}

	public interface ICldOupSettingListener {
		boolean onOutSetting(HPMapAPI.HPMapScreenSettings mapScreenSettings);
	}

	/**
	 * Top-half display state, read by onBefore only for pages B8 and B1.
	 */
	private static boolean isShowMapOnTopHalf;
	private static short topHalfCenterX;
	private static short topHalfCenterY;

	public static void setShowOnTopHalf(boolean jShowOnTop) {
		isShowMapOnTopHalf = jShowOnTop;
	}

	public static void setTopHalfCenter(short x, short y) {
		topHalfCenterX = x;
		topHalfCenterY = y;
	}

	/**
	 * Left empty: pins along the route are drawn from onAfter through drawAlongRoutePinEx instead.
	 */
	@Override
	public void onDrawAlongRoutePinEx(Object sender, Object data,
									  HPDefine.HPPoint point, short index) {

	}

	/**
	 * Returns without drawing when data is null or the point is null or has a non-positive
	 * coordinate. The instanceof check picks the drawing call, while bCamera only selects the
	 * cast. A camera is drawn only when its Distance is positive.
	 */
	private void drawAlongRoutePinEx(boolean bCamera, Object data,
			HPDefine.HPPoint point, int iDisPlayNo) {
        CldLog.i("GD", "onDrawAlongRoutePinEx");
        HPCommonAPI.HPSafety safetyInfo = null;
        HPCommonAPI.HPCamera cameraInfo = null;
        if (!bCamera) {

            safetyInfo = (HPCommonAPI.HPSafety) data;
        } else {
            cameraInfo = (HPCommonAPI.HPCamera) data;
        }
        if (data == null)
            return;
        if (point == null || !(point.x > 0 && point.y > 0))
            return;
        if (data instanceof HPCommonAPI.HPSafety) {
            CldMapSurround.drawRouteSafety((HPCommonAPI.HPSafety) data, point,
                    iDisPlayNo);
        } else if (data instanceof HPCommonAPI.HPCamera) {
            HPCommonAPI.HPCamera cameraInfo1 = (HPCommonAPI.HPCamera) data;

            if (cameraInfo1.Distance > 0)
                CldMapSurround.drawRouteCamra((HPCommonAPI.HPCamera) data, point,
                        iDisPlayNo);
        }

	}

	@Override
	public void onDrawCamera(HPCommonAPI.HPCamera cInfo, HPDefine.HPPoint pt, HPDefine.HPPoint ptOld,
			byte p4, byte p5, short p6) {
		CldLog.i("GD", "onDrawCamera");
	}

	@Override
	public void onDrawSafety(HPCommonAPI.HPSafety sInfo, HPDefine.HPPoint p2, byte p3, short p4) {
		CldLog.i("GD", "onDrawSafety");
	}

	/**
	 * Sky drawing is delegated, and its result is returned to the engine.
	 */
	@Override
	public boolean onDrawSky(HPDefine.HPIRect tileRect, HPMapAPI.HPMapScreenSettings mapSetting, HPDefine.HPPoint offset, int displayNo) {
		return CldMapSurround.drawSky(tileRect, mapSetting, offset, displayNo);
	}
}
