/*
 * Abstract base that builds and refreshes the navigation guidance panel on a mode fragment.
 * prepare() binds widgets and layers by id through CldModeUtils, and which ones it binds depends
 * on the mode name (A1, A5, A5_h) and on screen orientation. updateGuide only stores the latest
 * guidance info in gdInfo, and drawGuide reads it on each refresh: it skips while a route is being
 * planned or replanned, sets layer visibility in updateGuideUI, then takes either the half
 * junction-view path or the normal path. An optional plugin listener is called after each of these
 * stages. laneDrawer and gpsLocProgressBar are not assigned in this class, so they must be set
 * before drawing; the flicker displayer built in the constructor calls drawGuide back on a timer.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.graphics.Canvas;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CldGuideDisplayer {
	public BaseHFModeFragment pobjMode;
	
	public HPGuidanceAPI.HPGDInfo gdInfo = null;
	
	protected CldGuideLineDrawer laneDrawer; 
	
	protected CldGuideGpsLocProgressBar gpsLocProgressBar;

	protected CldGuideFlickerDisplayer flickerDisplayer;

	/**
	 * Point of the first junction-view pin seen in the last change, compared against by
	 * isGuidePointChange. It starts at (0,0) and destroy resets it there, so the first pin at any
	 * other point counts as a change.
	 */
	private HPDefine.HPWPoint lastGuidePos = new HPDefine.HPWPoint();

	// 用来判断是否是诱导点发生了变化
	private AtomicBoolean isGuidePointChange = new AtomicBoolean(false);

	/**
	 * Taken from the fragment in the constructor and attached only to the clickable widgets bound
	 * in initControls; the others get null.
	 */
	public HFBaseWidget.HFOnWidgetClickInterface listener;

	/**
	 * Optional hook; every call site checks it for null, and destroy clears it.
	 */
	public CldGuideDisplayPluginListener guideDisplayPluginListener;

	public void setGuideDisplayPluginListener(CldGuideDisplayPluginListener listener) {
		this.guideDisplayPluginListener = listener;
	}

	/**
	 * Holds the result of the last updateGuideUI pass that had both a location API and a junction
	 * view; other passes leave it unchanged.
	 */
	public boolean getIsGuidePointChange() {
		return isGuidePointChange.get();
	}

	/**
	 * pobjMode must be non-null because its click listener is read here. The flicker displayer
	 * receives this instance so its timer can call drawGuide.
	 */
	public CldGuideDisplayer(BaseHFModeFragment pobjMode) {
		this.pobjMode = pobjMode;
		this.listener = pobjMode.getWidgetClickListener();
		flickerDisplayer = new CldGuideFlickerDisplayer(this);
	}

	/**
	 * 引导界面显示前的初始化操作
	 */
	public void prepare() {
		// Controls are bound before layers, and each step gives the plugin its own call after the
		// base bindings.
		initControls();
		initlayers();
	}

	/**
	 * 初始化引导界面控件
	 * 
	 * @return
	 */
	protected boolean initControls() {
		// A null mode name returns false before anything is bound, and the plugin is not called.
		String modeName = pobjMode.getName();
		if (modeName == null) {
			return false;
		}
		if (modeName.equals("A1") || modeName.equals("A5")
				|| modeName.equals("A5_h")) {
			CldModeUtils.initControl(11006, pobjMode, "lblAnterograde1",
					null, false, true);
		}
		CldModeUtils.initControl(11005, pobjMode, "lblKmDistance", null);
		CldModeUtils.initControl(11010, pobjMode, "lblNextRoad1", null,
				false, true);
		CldModeUtils.initControl(11008, pobjMode, "lblNextRoad", null);
		CldModeUtils.initControl(11009, pobjMode, "lblAnterograde", null,
				false, true);
		CldModeUtils.initControl(11003, pobjMode, "imgMute", null);
		CldModeUtils.initControl(11000, pobjMode, "imgDirection", null);
		CldModeUtils
				.initControl(11001, pobjMode, "imgBGInformation", listener);
		CldModeUtils.initControl(11016, pobjMode, "btnInformation", null);
		// For imgSatellite and lblStarNum, both trailing flags are false in A5 and A5_h and true
		// in every other mode.
		CldModeUtils.initControl(
				11013,
				pobjMode,
				"imgSatellite",
				null,
				!pobjMode.getName().equals("A5")
						&& !pobjMode.getName().equals("A5_h"),
				!pobjMode.getName().equals("A5")
						&& !pobjMode.getName().equals("A5_h"));
		CldModeUtils.initControl(11014, pobjMode, "lblStarNum", null,
				!pobjMode.getName().equals("A5")
						&& !pobjMode.getName().equals("A5_h"),
				!pobjMode.getName().equals("A5")
						&& !pobjMode.getName().equals("A5_h"));
		CldModeUtils.initControl(11042, pobjMode, "btnClose", listener);
		CldModeUtils.initControl(11067, pobjMode, "imgClose", null);
		CldModeUtils.initControl(11011, pobjMode, "lblOpen", null);
		CldModeUtils.initControl(11012, pobjMode, "lblPosition", null);
		if (!modeName.equals("A5") && !modeName.equals("A5_h")) {
			CldModeUtils.initControl(11017, pobjMode, "lblDistance", null);
			if (!CldModeUtils.isPortraitScreen()) {
				CldModeUtils.initControl(11018, pobjMode, "lblTime", null);
			}
		}
		CldModeUtils.initControl(11026, pobjMode, "lblCity", null);
		CldModeUtils.initLayer(11027, pobjMode, "layCity", false);

		CldModeUtils.initControl(11031, pobjMode, "imgInformationBg", null,
				false, true);
		CldModeUtils.initControl(11032, pobjMode, "lblAfterwards", null, false,
				true);
		CldModeUtils.initControl(11033, pobjMode, "imgDirection2", null, false,
				true);
		CldModeUtils.initControl(11034, pobjMode, "imgSpeed", null);
		CldModeUtils.initControl(11035, pobjMode, "lblOn", null);
		CldModeUtils.initControl(11036, pobjMode, "lblUnder", null);

		if (CldModeUtils.isCurrentMode("A1")) {
			CldModeUtils.initLayer(11028, pobjMode, "laySpeed1", true);
			CldModeUtils.initControl(11029, pobjMode, "lblSpeed", null);
		}

		CldModeUtils.initControl(11037, pobjMode, "imgBGHalfJv", listener);
		CldModeUtils.initControl(11038, pobjMode, "pgbJVProgress", null);
		CldModeUtils.initControl(11039, pobjMode, "lblJVName", null);
		CldModeUtils.initControl(11040, pobjMode, "lbljvdis", null);
		CldModeUtils.initControl(11041, pobjMode, "imgNext", null);
		CldModeUtils.initControl(11046, pobjMode, "imgJVLane", null);
		CldModeUtils.initControl(11019, pobjMode, "imgCamera", null);
		CldModeUtils.initControl(11020, pobjMode, "pgbProgress", null);
		CldModeUtils.initControl(11021, pobjMode, "imgLane_Information", null);

		CldModeUtils.initControl(11021, pobjMode, "imgLane_Information", null);

		// In A1, A5 and A5_h, both lane image widgets get an after-draw hook that paints
		// laneDrawer onto the widget canvas. laneDrawer is read only when the hook fires, so it
		// only needs to be set before the first draw, not before this method runs.
		if (modeName.equals("A1") || modeName.equals("A5")
				|| modeName.equals("A5_h")) {
			HFImageWidget imageWidget = ((HFImageWidget) CldModeUtils
					.findWidgetById(pobjMode, 11021));
			if (imageWidget != null) {
				imageWidget
						.setOnDrawAfterListener(new HFBaseWidget.HFOnWidgetDrawAfterInterface() {
							@Override
							public boolean onDrawAfter(HFBaseWidget widget,
									Canvas canvas) {
								laneDrawer.draw(canvas);
								return false;
							}
						});
			}
			HFImageWidget imgJVLane = (HFImageWidget) CldModeUtils
					.findWidgetById(pobjMode, 11046);
			if (imgJVLane != null) {
				imgJVLane
						.setOnDrawAfterListener(new HFBaseWidget.HFOnWidgetDrawAfterInterface() {
							@Override
							public boolean onDrawAfter(HFBaseWidget widget,
									Canvas canvas) {
								laneDrawer.draw(canvas);
								return false;
							}
						});
			}

		}
		CldModeUtils.initControl(11054, pobjMode, "lblDistance1", null);
		if (CldModeUtils.isPortraitScreen()) {
			CldModeUtils.initControl(11055, pobjMode, "lblHighSpeed1", null);
			CldModeUtils.initControl(11057, pobjMode, "lblHighSpeed2", null);
		}
		CldModeUtils.initControl(11056, pobjMode, "lblDistance2", null);
		CldModeUtils.initControl(11058, pobjMode, "lblDistance3", null);
		if (!modeName.equals("A5") && !modeName.equals("A5_h")) {
			CldModeUtils.initControl(11063, pobjMode, "lblprompt1", null);
			CldModeUtils
					.initControl(11064, pobjMode, "btnFromTheWall", listener);
		}
		// The plugin runs after all base bindings, so it sees every control already initialised.
		if (guideDisplayPluginListener != null) {
			guideDisplayPluginListener.initControls(this);
		}
		return true;
	}

	/**
	 * 初始化层
	 * 
	 * @return
	 */
	protected boolean initlayers() {
		CldModeUtils.initLayer(5001, pobjMode, "layHalfJv", false);
		CldModeUtils.initLayer(5000, pobjMode, "layInformation", false);
		CldModeUtils.initLayer(5008, pobjMode, "laySpeed", false);

		View.OnClickListener layListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
		// The result is dereferenced directly, so layer 5001 must exist once initLayer has run.
		CldModeUtils.findLayerById(pobjMode, 5001).setOnClickListener(
				layListener);
		CldModeUtils.findLayerById(pobjMode, 5000);
		CldModeUtils.initLayer(5004, pobjMode, "layLane_Information", false);
		CldModeUtils.initLayer(5006, pobjMode, "layJVLane", false);
		CldModeUtils.initLayer(5002, pobjMode, "layService", false);
		CldModeUtils.initLayer(5003, pobjMode, "layCamera", false);
		if (guideDisplayPluginListener != null) {
			guideDisplayPluginListener.initlayers(this);
		}
		// layFromTheWall is bound only outside A5 and A5_h, which matches the modes where
		// initControls binds btnFromTheWall.
		if (!pobjMode.getName().equals("A5")
				&& !pobjMode.getName().equals("A5_h")) {
			CldModeUtils.initLayer(5009, pobjMode, "layFromTheWall", false);
		}
		return true;
	}

	/**
	 * 更新引导信息
	 * 
	 * 在此函数里仅仅更新引导信息，不做界面显示。<br/>
	 * 相关信息的更新请重写此函数。<br/>
	 * 
	 * @param info
	 */
	protected void updateGuide(HPGuidanceAPI.HPGDInfo info) {
		// Only the reference is stored; nothing is redrawn until drawGuide reads gdInfo.
		this.gdInfo = info;
	}

	/**
	 * 更新引导UI，主要是隐藏或显示某些控件。
	 * 
	 */
	protected void updateGuideUI() {
		if (pobjMode == null || gdInfo == null) {
			return;
		}
		// Without a location API or a junction view, visibility is left as it was,
		// isGuidePointChange keeps its old value, and the plugin is not called.
		HPLocAPI locAPi = CldNvBaseEnv.getHpSysEnv().getLocAPI(); 
		if (locAPi != null ) {
			HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
			if(jv != null) {
				boolean isHighWay = locAPi.isHighWay();
				if (isHighWay && !CldGuide.isDisplayJvPic() ) { // 只高速公路需要有
					// 如果不显示超级路口时，高速和城快进行过滤
					CldGuide.filterNoNameICJCSA(gdInfo);
				}
				// 诱导点坐标发生变化时，才认为诱导发生了变化
				HPGuidanceAPI.HPGDPinInfo pinInfo = jv.getPinInfo(0);
				// Example: lastGuidePos is (0,0) and the pin is at (100,200), so the flag becomes
				// true and lastGuidePos becomes (100,200); on the next frame with the same pin the
				// flag becomes false. A null pin also gives false.
				if (isGuidePointChange(pinInfo)){
					isGuidePointChange.set(true);
					this.lastGuidePos.x = pinInfo.getPoint().x;
					this.lastGuidePos.y = pinInfo.getPoint().y;
				}else{
					isGuidePointChange.set(false);
				}
				
				// The service layer needs all three conditions: a highway, no junction-view
				// picture, and at least one entry from getServiceList.
				CldModeUtils.setLayerVisible(pobjMode, 5002, isHighWay && !CldGuide.isDisplayJvPic() && CldGuideUtils.getServiceList(gdInfo).size()>0); // 只高速公路需要有服务区
				byte b5NumOfLanes = jv.b5NumOfLanes;
				// The two lane layers never show together, because one needs isDisplayJvPic false
				// and the other needs it true. Both stay hidden when there are zero lanes or
				// isPassBridgeJv is true, and 5004 is also hidden in map cursor mode 1.
				CldModeUtils.setLayerVisible(pobjMode, 5004, jv.b5NumOfLanes>0 && !CldGuide.isDisplayJvPic() && !CldGuide.isPassBridgeJv() && CldMapApi.getMapCursorMode()!=1);
				CldModeUtils.setLayerVisible(pobjMode, 5006, jv.b5NumOfLanes>0 && CldGuide.isDisplayJvPic()&& !CldGuide.isPassBridgeJv());
				CldModeUtils.setWidgetVisible(pobjMode, 11042, CldGuide.isDisplayJvPic());
				// These four calls reverse the visibility that CldGuideGpsLocProgressBar.start
				// sets on the same widget ids.
				CldModeUtils.setWidgetVisible(pobjMode, 11011, false);
				CldModeUtils.setWidgetVisible(pobjMode, 11012, false);
				CldModeUtils.setWidgetVisible(pobjMode, 11005, true);
				CldModeUtils.setWidgetVisible(pobjMode, 11008, true);
				if (guideDisplayPluginListener != null) {
					guideDisplayPluginListener.updateGuideUI(this);
				}
			}
		}
		
	}

	/**
	 * 判断GPS定位进度条是否正在旋转
	 * 
	 * @return
	 */
	public boolean isGpsLocProgressBarTurnning() {
		// gpsLocProgressBar must already be set, because it is dereferenced without a check.
		return gpsLocProgressBar.isWorking();
	}

	/**
	 * 绘制引导界面
	 * 
	 * @return
	 * <li>false：引导没有绘制
	 * <li>true：引导已绘图
	 */
	protected boolean drawGuide() {
		if(pobjMode == null) {
			return false;
		}
		// Returns false, and draws nothing, while a route is being planned or replanned, or while
		// gdInfo or the mode name is null.
		if (CldRoute.isYawingReplanningRoute() || CldRoute.isPlanningRoute()) {
			return false;
		}
		String modeName = pobjMode.getName();
		if (gdInfo == null || modeName == null) {
			return false;
		}
		// A1 only. While location is not yet marked finished, this draws the unlocated view, calls
		// plugin stage 1 and returns true, skipping everything below. The frame that first sees
		// valid GPS cancels the bar and sets the flag, but still draws the unlocated view, so the
		// full guide starts on the next frame.
		if (modeName.equals("A1")) {
			CldGuideDrawer.drawCarSpeed(pobjMode);
			if (!CldGuideRecord.getInStance().isLocFInish()) {
				if (CldLocator.isGpsValid()) {
					gpsLocProgressBar.cancle();
					CldGuideRecord.getInStance().setLocFInish(true);
				}
				if (guideDisplayPluginListener != null) {
					guideDisplayPluginListener.drawGuide(this, 1);
				}
				CldGuideDrawer.drawUnLoc(pobjMode, gdInfo);
				return true;
			} else {
				// This runs on every later A1 frame. cancle sends its HUD status only while the
				// bar is still marked as working.
				gpsLocProgressBar.cancle();
			}
		}
		// Visibility and the pin-change flag are refreshed before laneDrawer.update and the
		// drawing calls, so both reflect the current gdInfo.
		updateGuideUI();

		laneDrawer.update();

		// The half junction-view path and the normal path are chosen per frame from
		// isDisplayJvPic. drawFullJVGuideInfo is never chosen here.
		if (CldGuide.isDisplayJvPic()) {
			drawHalfJVGuideInfo(pobjMode, gdInfo);
		} else {
			drawNormalGuideInfo(pobjMode, gdInfo);
		}

		CldGuideDrawer.drawCityName(pobjMode);
		CldGuideDrawer.drawRegionSpeedLimitCamra(pobjMode, gdInfo);
		// Plugin stage 2 runs only after a full draw; stage 1 is reserved for the unlocated A1
		// view.
		if (guideDisplayPluginListener != null) {
			guideDisplayPluginListener.drawGuide(this, 2);
		}

		return true;
	}

	/**
	 * 绘制正常引导
	 * 
	 * @param pobjMode
	 * @param gdInfo
	 */
	public void drawNormalGuideInfo(final HFModeWidget pobjMode,
			final HPGuidanceAPI.HPGDInfo gdInfo) {
		// The parameters shadow the fields of the same names, so this method draws only from the
		// arguments it is given. Its drawer calls pass 0, where the half and full junction-view
		// methods pass 1 and 2.
		if(pobjMode == null) {
			return;
		}
		final String modeName = pobjMode.getName();
		if (gdInfo == null || modeName == null) {
			return;
		}

		CldGuideDrawer.drawNormalStart(pobjMode);

		CldGuideDrawer.drawNexCrossDistance(0,
				pobjMode, gdInfo);

		// 状态2表示正在闪烁
		if(flickerDisplayer.getStatus() == 2) {
			// flickFrame increases by one on each flicker tick, so the drawer receives a frame
			// counter rather than an on/off value.
			CldGuideDrawer.drawFlickDirection(0,
					pobjMode, gdInfo, flickerDisplayer.getFlickFrame());
		} else {
			CldGuideDrawer.drawNormalDirection(
					0, pobjMode, gdInfo);
		}

		CldGuideDrawer.drawNextCrossRoadName(0,
				pobjMode, gdInfo, false);

		if (modeName.equals("A1")) {
			// In A1 the remaining distance and time go through CldTask.execute, while
			// drawHalfJVGuideInfo calls the same drawer directly. The final parameters let the
			// Runnable capture pobjMode and gdInfo.
			CldTask.execute(new Runnable() {
				@Override
				public void run() {
					CldGuideDrawer.drawRemainDistanceAndTime(pobjMode, gdInfo);
				}
			});
		}

		CldGuideDrawer.drawNormalMuitImg(pobjMode);
		HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		// A null location API ends the method here, after the multi-image step, so highway
		// services are skipped.
		if(locAPI == null) {
			return;
		}
		if (locAPI.isHighWay()) {
			CldGuideDrawer.drawHighWayService(pobjMode, gdInfo);
		}

	}
	

	/**
	 * 绘制全路口放大图引导信息
	 * 
	 * @param pobjMode
	 * @param gdInfo
	 */
	public void drawFullJVGuideInfo(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo gdInfo) {
		if(pobjMode == null) {
			return;
		}
		String modeName = pobjMode.getName();
		if (gdInfo == null || modeName == null) {
			return;
		}
		if(flickerDisplayer.getStatus() == 2) {
			CldGuideDrawer.drawFlickDirection(
					2, pobjMode, gdInfo, flickerDisplayer.getFlickFrame());
		} else {
			CldGuideDrawer.drawNormalDirection(
					2, pobjMode, gdInfo);
		}
		
		CldGuideDrawer.drawNexCrossDistance(2,
				pobjMode, gdInfo);
		CldGuideDrawer.drawNormalDirection(2,
				pobjMode, gdInfo);
		CldGuideDrawer.drawNextCrossRoadName(2,
				pobjMode, gdInfo, false);
		// The trailing true marks the full-view progress; drawHalfJVGuideInfo passes false to the
		// same drawer.
		CldGuideDrawer.drawHalfJVProgress(pobjMode, gdInfo, true);
	}

	/**
	 * 绘制半路口放大图引导
	 * 
	 * @param pobjMode
	 * @param gdInfo
	 */
	public void drawHalfJVGuideInfo(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo gdInfo) {
		if(pobjMode == null) {
			return;
		}
		String modeName = pobjMode.getName();
		if (gdInfo == null || modeName == null) {
			return;
		}

		CldGuideDrawer.drawNexCrossDistance(1,
				pobjMode, gdInfo);

		if(flickerDisplayer.getStatus() == 2) {
			CldGuideDrawer.drawFlickDirection(1,
					pobjMode, gdInfo, flickerDisplayer.getFlickFrame());
		} else {
			CldGuideDrawer.drawNormalDirection(1,
					pobjMode, gdInfo);
		}
		
		CldGuideDrawer.drawNextCrossRoadName(1,
				pobjMode, gdInfo, false);
		CldGuideDrawer.drawHalfJVProgress(pobjMode, gdInfo, false);
		if (modeName.equals("A1")) {
			// Unlike the normal path, the half-view path draws remaining distance and time in A1
			// synchronously, inside this call.
			CldGuideDrawer.drawRemainDistanceAndTime(pobjMode, gdInfo);
		}
	}



	/**
	 * Only compares the pin with lastGuidePos and leaves it unchanged; updateGuideUI stores the
	 * new point. A null pin, or a pin equal to the stored point, gives false.
	 */
	private boolean isGuidePointChange(HPGuidanceAPI.HPGDPinInfo pinInfo) {
		if (pinInfo != null) {
			HPDefine.HPWPoint pinPoint = pinInfo.getPoint();
			long x = pinPoint.x, y = pinPoint.y;
			long x1 = lastGuidePos.x, y1 = lastGuidePos.y;
			if (x1 != x || y != y1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重置移动JV路口线
	 */
	public abstract void resetJVLineTop(int bottom);

	/**
	 * 重置移动JV路口和所有元素的线
	 * 
	 * 
	 */
	public abstract void resetPosition();

	/**
	 * Resetting lastGuidePos to the origin makes the next non-origin pin count as a change.
	 * Stopping the flicker here also stops its timer from calling drawGuide.
	 */
	protected void destroy() {
		lastGuidePos.x = 0;
		lastGuidePos.y = 0;
		isGuidePointChange.set(false);
		flickerDisplayer.destroy();
		guideDisplayPluginListener = null;
	}

	public CldGuideGpsLocProgressBar getGpsLocProgressBar() {
		return gpsLocProgressBar;
	}
}
