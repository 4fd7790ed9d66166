/*
 * Drives the guidance overlay of one navigation mode: it registers numeric-ID layers and widgets
 * with the current HFModeWidget, then on each refresh shows, hides, fills and positions them from
 * a guidance snapshot (HPGDInfo). updateGuideUi stores a fresh snapshot from CldGuide and sets
 * layer visibility. drawGuideInfo derives a show mode (normal, highway or half JV picture) and
 * runs the draw helpers for that mode against the stored snapshot. Clicks on the SA arrows and
 * signs arrive through onCtrlClick, which toggles curShowFarSA, arms a ten-second Timer that
 * resets it, redraws and speaks the selected entries. Much of the behaviour branches on the mode's
 * name, "A1", "A2" or "A4".
 */
package com.belbetra.cm.navi.ui.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.misc.CldLocator.GPSInfo;
import com.belbetra.cm.navi.api.CldEmu;
import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CldModeA7;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.utils.Digit2Cnchars;

import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDJV;
import hmi.packages.HPGuidanceAPI.HPGDPinExInfo;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every widget and layer lookup goes through pobjMode, so one instance serves only the mode passed
 * to its constructor.
 */
public class CldGuideUtil {
	/**
	 * Mode whose widgets are looked up by numeric ID; its name ("A1", "A2", "A4") selects branches
	 * throughout.
	 */
	private HFModeWidget pobjMode = null;
	/**
	 * Pending auto-hide task and its timer; autoHideFarSA keeps the two in step, so both are null
	 * when no auto-hide is pending and both are set while one is scheduled.
	 */
	private AutoHideFarSATask autoHideFarSATask = null;
	private Timer autoHideFarSATimer = null;

	/**
	 * Taken from the mode at construction; updateGuideUi reads its LocAPI for the highway check.
	 */
	private HPSysEnv sysEnv = null;
	/**
	 * Guidance snapshot read by every draw helper; only the constructor and updateGuideUi replace
	 * it, so drawGuideInfo draws whatever was stored last.
	 */
	private HPGDInfo hpGdInfo = null;
	/**
	 * Gates the CldLog calls; false here, so no trace output is written.
	 */
	private boolean printLog = false;

	/**
	 * External switch; while true, drawGuideInfo skips drawFarSAinfo and setFarSALaysVisible hides
	 * every SA popup layer.
	 */
	private boolean isHideFarSA;
	/**
	 * Selected SA level, one of the FarSALbl values; NONE means no popup. Clicks toggle it, the
	 * draw code resets it when its sign disappears, and AutoHideFarSATask clears it from the timer
	 * thread.
	 */
	private int curShowFarSA;

	/**
	 * Click handler handed to the widgets that initControls registers as clickable.
	 */
	private HFBaseWidget.HFOnWidgetClickInterface listener;

	/**
	 * Completion callback for onCtrlClick: gets the clicked widget ID, or -1 when sender is null
	 * or the mode has no name.
	 */
	public interface onGuideUiClickListener {
		void onFinish(int id);

	}

	/**
	 * SA levels; playFasSA maps NEAR, MIDDLE and FAR to pin index 0, 1 and 2, and
	 * setHWFarSASigns_ArrowImg maps them to arrow widgets 100300, 100301 and 100302.
	 */
	public class FarSALbl {
		public static final int NONE = 0;
		public static final int NEAR = 1;
		public static final int MIDDLE = 2;
		public static final int FAR = 3;
	}

	/**
	 * getGuideUiShowMode yields only NORMAL, HIGHWAY or HALF_JVPIC; FULL_JVPIC is not produced
	 * anywhere in this class.
	 */
	public enum GuideUiShowMode {
		NORMAL, HIGHWAY, HALF_JVPIC, FULL_JVPIC
	}

	/**
	 * Starts with no SA selected and auto-hide off, then registers layers and controls, so the IDs
	 * exist before any draw or click call.
	 */
	public CldGuideUtil(HFModeWidget curMode, HFBaseWidget.HFOnWidgetClickInterface _listener) {
		pobjMode = curMode;
		isHideFarSA = false;
		curShowFarSA = FarSALbl.NONE;
		pobjMode = curMode;
		sysEnv = pobjMode.getSysEnv();
		hpGdInfo = CldGuide.getGdInfo();

		listener = _listener;

		this.initLayers();
		this.initControls();
	}

	/**
	 * Dispatches on the clicked widget ID. Every path returns false; the callback, when given,
	 * receives the ID for handled cases and -1 for a null sender or unnamed mode.
	 */
	public boolean onCtrlClick(HFBaseWidget sender, onGuideUiClickListener result) {
		if (sender == null) {
			if (result != null) {
				result.onFinish(-1);
			}
			return false;
		}
		int ctrlID = sender.getId();
		switch (ctrlID) {
			// Direction, sign and highway-remainder widgets all open mode CldModeA7.
			case 100170:
			case 100171:
			case 100172:
			case 100173:
			case 100174:
			case 100180: {
				// An unnamed mode reports -1 and opens nothing.
				if (null == pobjMode.getName()) {
					if (result != null) {
						result.onFinish(-1);
					}
					break;
				}
				// In "A2" the emulator is paused before switching modes.
				if (pobjMode.getName().equals("A2")) {
					CldEmu.getInstance().pause();
				}
				HFModesManager.createMode(CldModeA7.class);
				if (result != null) {
					result.onFinish(ctrlID);
				}
			}
				break;

			// Either the arrow or its sign background toggles the FAR level. Example: curShowFarSA
			// is FAR, a click sets NONE and autoHideFarSA(false) cancels the timer; a second click
			// sets FAR and starts a new ten-second countdown.
			case 100302:
			case 100185: {

				// Both IDs check the visibility of arrow 100302, so a click does nothing (besides
				// the callback) while that arrow is hidden.
				HFImageWidget farSa1 = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode,
						100302);
				if (farSa1 != null){
					if(farSa1.getVisible()){
						curShowFarSA = (curShowFarSA == FarSALbl.FAR ? FarSALbl.NONE : FarSALbl.FAR);
						// true restarts the ten-second reset; false cancels any pending one.
						autoHideFarSA(curShowFarSA == FarSALbl.FAR);

						// Redraw first so the popup follows the new level; playFasSA then speaks
						// the entries for the same level.
						drawGuideInfo();
						playFasSA();
					}
				}
				if (result != null) {
					result.onFinish(ctrlID);
				}
			}
				break;

			// Same toggle for the MIDDLE level, gated by arrow 100301.
			case 100301:
			case 100186: {
				HFImageWidget middleSa = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode,
						100301);
				if (middleSa != null){
					if(middleSa.getVisible()){
						curShowFarSA = (curShowFarSA == FarSALbl.MIDDLE ? FarSALbl.NONE
								: FarSALbl.MIDDLE);
						autoHideFarSA(curShowFarSA == FarSALbl.MIDDLE);

						drawGuideInfo();
						playFasSA();
					}
				}
				if (result != null) {
					result.onFinish(ctrlID);
				}

			}
				break;

			// Same toggle for the NEAR level, gated by arrow 100300.
			case 100300:
			case 100187: {
				HFImageWidget nearSa = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode,
						100300);
				if (nearSa != null){
					if(nearSa.getVisible()){
						curShowFarSA = (curShowFarSA == FarSALbl.NEAR ? FarSALbl.NONE
								: FarSALbl.NEAR);
						autoHideFarSA(curShowFarSA == FarSALbl.NEAR);
						drawGuideInfo();
						playFasSA();
					}
				}
				if (result != null) {
					result.onFinish(ctrlID);
				}

			}
				break;

			// Unknown IDs neither act nor call the callback.
			default:
				break;
		}
		return false;
	}

	/**
	 * Registers the popup, road-name, highway, JV-sign and camera layers with the mode, each
	 * hidden at start.
	 */
	private void initLayers() {
		// 前方高速路图层
		HMIModeUtils.initLayer(100237, pobjMode, "layServiceArea_One1", false);
		HMIModeUtils.initLayer(100238, pobjMode, "layServiceArea_Two", false);
		HMIModeUtils.initLayer(100239, pobjMode, "layServiceArea_TT", false);

		// 候选道路图层 ico-layInducedInformation/名称-layInducedInformation_
		HMIModeUtils.initLayer(100227, pobjMode, "layInducedInformation", false);
		HMIModeUtils.initLayer(100228, pobjMode, "layInducedInformation_", false);

		// 在高速图层
		HMIModeUtils.initLayer(100230, pobjMode, "layLeftHighway", false);
		HMIModeUtils.initLayer(100231, pobjMode, "layLeftHighway_", false);
		// 高速图层 蓝色高速路牌
		HMIModeUtils.initLayer(100232, pobjMode, "layTopPrintJV", false);
		HMIModeUtils.initLayer(100233, pobjMode, "layTopPrintJV_", false);

		HMIModeUtils.initLayer(100235, pobjMode, "layCamera", false);
	}

	/**
	 * Registers the controls by ID and name; only those given listener report clicks, and these
	 * IDs are among the cases onCtrlClick handles.
	 */
	private void initControls() {
		// 实景图半屏JV控件
		HMIModeUtils.initControl(100290, pobjMode, "imgBGHalfJv", null);
		HMIModeUtils.initControl(100294, pobjMode, "pgbJVProgress", null);// JV进度条
		HMIModeUtils.initControl(100296, pobjMode, "lbljvdis", null); // JV距离
		HMIModeUtils.initControl(100298, pobjMode, "imgNextIntersection", null);

		// 顶部带角标导航控件
		HMIModeUtils.initControl(100170, pobjMode, "imgDirectionArrow", listener);
		HMIModeUtils.initControl(100171, pobjMode, "imgInduce", listener);
		HMIModeUtils.initControl(100173, pobjMode, "lblsz", null);
		HMIModeUtils.initControl(100174, pobjMode, "lblla", null);

		HMIModeUtils.initControl(100177, pobjMode, "lblDIS", null);

		// 道路进度条控件
		HMIModeUtils.initControl(100203, pobjMode,
				"pgbDigital_Progress_Bar", null);
		HMIModeUtils.initControl(100202, pobjMode, "imgCamera", null);

		// 底部高速信息栏控件
		HMIModeUtils.initControl(100180, pobjMode, "imgBGHWRemainder", listener);
		HMIModeUtils.initControl(100198, pobjMode, "lblszone", null);
		HMIModeUtils.initControl(100199, pobjMode, "lbllatwo", null);

		HMIModeUtils.initControl(100191, pobjMode, "lblSmallName", null);
		HMIModeUtils.initControl(100192, pobjMode, "lblSmallDis", null);
		HMIModeUtils.initControl(100193, pobjMode, "lblMiddleName", null);
		HMIModeUtils.initControl(100194, pobjMode, "lblMiddleDis", null);
		HMIModeUtils.initControl(100196, pobjMode, "lblLargeDis", null);

		HMIModeUtils.initControl(100188, pobjMode, "imgHWSmallIcon", null);
		HMIModeUtils.initControl(100189, pobjMode, "imgHWMiddleIcon", null);
		HMIModeUtils.initControl(100190, pobjMode, "imgHWLargeIcon", null);

		// 本道路的远SA信息
		HMIModeUtils.initControl(100185, pobjMode, "imgBGBackground", listener);
		HMIModeUtils.initControl(100186, pobjMode, "imgBGBackground_", listener);
		HMIModeUtils.initControl(100187, pobjMode, "imgBGBackground_T", listener);
		HMIModeUtils.initControl(100300, pobjMode, "imgService_Arrow3", listener);
		HMIModeUtils.initControl(100301, pobjMode, "imgService_Arrow2", listener);
		HMIModeUtils.initControl(100302, pobjMode, "imgService_Arrow1", listener);

		// 高速路制示信息提示框
		// 单个SA信息
		HMIModeUtils.initControl(2014030301, pobjMode, "lblServiceArea_One", null, false,
				true);
		HMIModeUtils.initControl(2014030302, pobjMode, "lblServiceArea_One2", null, false,
				true);

		// 两个SA信息
		HMIModeUtils.initControl(2014030303, pobjMode, "lblServiceArea_Two_", null, false,
				true);
		HMIModeUtils.initControl(2014030304, pobjMode, "lblServiceArea_Two_1", null, false,
				true);
		HMIModeUtils.initControl(2014030305, pobjMode, "lblServiceArea_Two__", null, false,
				true);
		HMIModeUtils.initControl(2014030306, pobjMode, "lblServiceArea_Two__1", null,
				false, true);

		// 3个SA信息
		HMIModeUtils.initControl(2014030307, pobjMode, "lblServiceArea_TO", null, false, true);
		HMIModeUtils
				.initControl(2014030308, pobjMode, "lblServiceArea_TO1", null, false, true);

		HMIModeUtils.initControl(2014030309, pobjMode, "lblServiceArea_TW", null, false, true);
		// ID 2014030310 binds to a different named control in "A1" and "A2"; other modes leave it
		// unregistered.
		if (pobjMode == null){
			// do nothing
		}else{
			String curModeName = pobjMode.getName();
			if (curModeName == null){
				// do nothing
			}else{
				if (curModeName.equals("A1")) {
					HMIModeUtils.initControl(2014030310, pobjMode,
							"lblServiceArea_TW2", null, false, true);
				} else if (curModeName.equals("A2")) {
					HMIModeUtils.initControl(2014030310, pobjMode,
							"lblServiceArea_TW1", null, false, true);
				}
			}
		}


		// Third-row SA name and distance labels, filled by drawFarSAinfo when three or more SAs
		// exist.
		HMIModeUtils.initControl(2014030311, pobjMode, "lblServiceArea_TT", null, false, true);
		HMIModeUtils
				.initControl(2014030312, pobjMode, "lblServiceArea_TT1", null, false, true);


		HMIModeUtils.initControl(2014030313, pobjMode, "imgServiceArea_Two_L", null, true,
				true);
		HMIModeUtils.initControl(2014030314, pobjMode, "imgServiceArea_Line", null, true,
				true);
		HMIModeUtils.initControl(2014030315, pobjMode, "imgServiceArea_Lines", null, true,
				true);

		// Backgrounds for the one-, two- and three-SA popups; drawFarSAinfo sets their drawable.
		HMIModeUtils.initControl(2014030318, pobjMode, "imgBGServiceArea_One", null);
		HMIModeUtils.initControl(2014030317, pobjMode, "imgBGServiceArea_Two", null);
		HMIModeUtils.initControl(2014030316, pobjMode, "imgBGServiceArea_TT", null);

	}

	/**
	 * Pin-ex type splits the cases: type 2 counts as safety, type 0 as neither, any other type as
	 * camera, so this and isHaveSafety are never both true.
	 */
	private static boolean isHaveCamera(HPGDInfo hpGdInfo) {
		boolean blIsHaveCamera = false;
		if (hpGdInfo != null) {
			HPGDPinExInfo camera = hpGdInfo.getPinEx();
			if (camera.getType() != 0 && camera.getType() != 2) {
				blIsHaveCamera = true;
			}
		}
		return blIsHaveCamera;

	}

	private static boolean isHaveSafety(HPGDInfo hpGdInfo) {
		boolean blIsHaveSafety = false;
		if (hpGdInfo != null) {
			HPGDPinExInfo camera = hpGdInfo.getPinEx();
			if (camera.getType() == 2) {
				blIsHaveSafety = true;
			}
		}
		return blIsHaveSafety;
	}

	/**
	 * Stores a fresh snapshot and sets visibility of the road-name, camera, JV-sign and half-JV
	 * layers; drawGuideInfo reads the snapshot stored here.
	 */
	public void updateGuideUi() {

		HPLocAPI pLocApi = sysEnv.getLocAPI();

		boolean isDispJv = CldGuide.isDisplayJvPic();
		boolean isPlaned = CldRoute.isPlannedRoute();
		boolean emuIspause;
		// Emulator status 1 is treated as paused.
		if (CldEmu.getInstance().getCurEmuStatus() == 1) {
			emuIspause = true;
		} else {
			emuIspause = false;
		}

		// Replaces the shared snapshot; the draw helpers read this copy until the next call.
		hpGdInfo = CldGuide.getGdInfo();
		if (printLog) {
			CldLog.i("DG", "hpGdInfo" + hpGdInfo);
		}
		if (hpGdInfo != null) {
			if (printLog) {
				CldLog.i("DG", "hpGdInfo.getJv()1111111");
			}
			HPGDJV jvInfo = hpGdInfo.getJv();
			if (printLog) {
				CldLog.i("DG", "hpGdInfo.getJv()2222222");
			}

			boolean isHaveCamera = this.isHaveCamera(hpGdInfo);
			boolean isHaveSafety = this.isHaveSafety(hpGdInfo);
			boolean ishaveFarSA = this.isHaveFarSAs(hpGdInfo);
			String curModeName = pobjMode.getName();
			// With no JV data or no mode name, visibility is left as it was.
			if (jvInfo != null && curModeName != null) {
				if (curModeName.equals("A1")) {
					// In "A1" the road-name layers show when no JV picture is up, the road is not
					// a highway and a route is planned; "A2" also needs the emulator not paused,
					// and other modes skip these layers.
					HMIModeUtils.setLayerVisible(pobjMode, 100227,
							!isDispJv && !pLocApi.isHighWay() && isPlaned);
					HMIModeUtils.setLayerVisible(pobjMode, 100229,
							!isDispJv && !pLocApi.isHighWay() && isPlaned);
					HMIModeUtils.setLayerVisible(pobjMode, 100228,
							!isDispJv && !pLocApi.isHighWay() && isPlaned);
				} else if (curModeName.equals("A2")) {
					HMIModeUtils.setLayerVisible(pobjMode, 100227,
							!isDispJv && !pLocApi.isHighWay() && isPlaned && !emuIspause);
					HMIModeUtils.setLayerVisible(pobjMode, 100229,
							!isDispJv && !pLocApi.isHighWay() && isPlaned && !emuIspause);
					HMIModeUtils.setLayerVisible(pobjMode, 100228,
							!isDispJv && !pLocApi.isHighWay() && isPlaned && !emuIspause);
				}

				// Camera layer shows whenever a camera or safety point exists and no JV picture
				// covers it.
				HMIModeUtils.setLayerVisible(pobjMode, 100235, !isDispJv
						&& (isHaveCamera || isHaveSafety));
				// With no far SAs or no planned route the selection is cleared and its timer
				// cancelled.
				if (!ishaveFarSA || !isPlaned) {
					curShowFarSA = FarSALbl.NONE;
					autoHideFarSA(false);
				}

				// 100232 additionally needs a JV type above zero; 100233 needs only a displayed JV
				// picture on a planned route.
				HMIModeUtils.setLayerVisible(pobjMode, 100232,
						jvInfo.getType() > 0 && isDispJv && isPlaned);
				HMIModeUtils
						.setLayerVisible(pobjMode, 100233, isDispJv && isPlaned);

				// Half-JV controls follow the same rule as layer 100232.
				setHalfJvControlsVisible(pobjMode, jvInfo.getType() > 0 && isDispJv && isPlaned);
			}
		}
	}

	public boolean isHideFarSA() {
		return isHideFarSA;
	}

	/**
	 * Takes effect on the next drawGuideInfo.
	 */
	public void setHideFarSA(boolean isHideFarSA) {
		this.isHideFarSA = isHideFarSA;
	}

	/**
	 * Sets the camera or safety icon and fills the enforcement progress bar from the pin-ex info.
	 */
	private void drawCameraAndSafety() {
		if (printLog) {
			CldLog.i("DG", "drawCameraAndSafety");
		}

		// The two checks are exclusive by type, so at most one icon choice applies.
		if (this.isHaveCamera(hpGdInfo) || this.isHaveSafety(hpGdInfo)) {

			HPGDPinExInfo camera = hpGdInfo.getPinEx();

			// Nothing is drawn while the camera layer is missing from the mode.
			if (HMIModeUtils.findLayerById(pobjMode, 100235) != null) {
				if (camera != null) {

					HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100202);
					if (pCtrl != null) {
						int limgID = 0;
						if (isHaveCamera(hpGdInfo)) {
							limgID = getCameraImageID(camera);
						} else if (isHaveSafety(hpGdInfo)) {
							limgID = getSafetyImageID(camera);
						}
						HMIModeUtils.setWidgetDrawable(pCtrl, limgID);
					}
					HFProgressWidget pProgress = (HFProgressWidget) HMIModeUtils.findWidgetById(
							pobjMode, 100203);
					if (pProgress != null) {
						// Progress counts distance covered: total 300, remaining 120 gives max 300
						// and progress 180.
						int maxProgress = 0;
						int remainProgress = 0;
						if (camera != null) {
							maxProgress = camera.getTotalLength();// 执法距离
							remainProgress = camera.getRemLength();// 剩余执法距离
						}
						pProgress.setMaxProgress(maxProgress);
						// A zero total still sets max 0 but skips setProgress.
						if (maxProgress > 0) {
							pProgress.setProgress(maxProgress - remainProgress);
						}
					}
				}
			}
		}

	}

	/**
	 * Draws the turn arrow for the next junction; only modes "A1", "A2" and "A4" with show mode
	 * NORMAL or HALF_JVPIC reach the image choice.
	 */
	private void drawDirection(GuideUiShowMode showMode) {

		if (printLog) {
			CldLog.i("DG", "drawDirection");
		}
		HFBaseWidget pCtrl;

		String curModeName = pobjMode.getName();
		if (curModeName == null) {
			return;
		}

		if (!(curModeName.equals("A1")
				|| curModeName.equals("A2") || curModeName
					.equals("A4"))) {
			return;
		}

		// NORMAL uses widget 100170, HALF_JVPIC widget 100298; any other show mode returns.
		if (GuideUiShowMode.NORMAL.equals(showMode)) {
			pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100170);
		} else if (GuideUiShowMode.HALF_JVPIC.equals(showMode)) {
			pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100298);
		} else {
			return;
		}

		if (curModeName.equals("A4") && showMode.equals(GuideUiShowMode.HIGHWAY)) {
			HMIModeUtils.setWidgetDrawable(pCtrl, 9660);
		} else {
			if (pCtrl != null) {
				int limgID = 0;
				HPGDJV jvInfo = hpGdInfo.getJv();
				if (jvInfo != null) {
					if (GuideUiShowMode.NORMAL.equals(showMode)) {
						// Direction codes 1 to 6 each pick their own image; 0, 7 and any other
						// value share the default.
						switch (jvInfo.getDirection()) {
							case 0:
							case 7:
								limgID = 9660;
								break;
							case 1:
								limgID = 9680;
								break;
							case 2:
								limgID = 9700;
								break;
							case 3:
								limgID = 9720;
								break;
							case 4:
								limgID = 9710;
								break;
							case 5:
								limgID = 9690;
								break;
							case 6:
								limgID = 9670;
								break;
							default:
								limgID = 9660;
								break;
						}
					} else if (GuideUiShowMode.HALF_JVPIC.equals(showMode)) {
						// Same direction table with the half-JV image set.
						switch (jvInfo.getDirection()) {
							case 0:
							case 7:
								limgID = 49970;
								break;
							case 1:
								limgID = 49990;
								break;
							case 2:
								limgID = 50010;
								break;
							case 3:
								limgID = 50030;
								break;
							case 4:
								limgID = 50020;
								break;
							case 5:
								limgID = 50000;
								break;
							case 6:
								limgID = 49980;
								break;
							default:
								limgID = 49970;
								break;
						}
					}
					HMIModeUtils.setWidgetDrawable(pCtrl, limgID);
				}
			}
		}

	}

	/**
	 * NORMAL gives pin 0's first name or a fixed fallback label; HALF_JVPIC gives "name1;name2"
	 * when name1 exists (for example "Ring Rd" and "Exit 3" give "Ring Rd;Exit 3"), else a fixed
	 * label chosen by JV type 16, 2, 14/15 or 13; other modes get the default.
	 */
	private String getJvNextRoadName(HPGDJV jvInfo, GuideUiShowMode showMode) {
		String uiName1 = jvInfo.getPinInfo(0).getName1();
		String uiName2 = jvInfo.getPinInfo(0).getName2();
		String nextRoadName = "岔路口";
		if (showMode.equals(GuideUiShowMode.NORMAL)) {
			if (TextUtils.isEmpty(uiName1)) {
				nextRoadName = "岔路口";
			} else {
				nextRoadName = uiName1;
			}
		} else if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
			if (!TextUtils.isEmpty(uiName1)) {
				nextRoadName = uiName1 + (TextUtils.isEmpty(uiName2) ? "" : (";" + uiName2));
			} else {
				if (jvInfo.getType() == 16) {
					nextRoadName = "隧道";
				} else if (jvInfo.getType() == 2) {
					nextRoadName = "大桥";
				} else if (jvInfo.getType() == 14
						|| jvInfo.getType() == 15) {
					nextRoadName = "服务区";
				} else if (jvInfo.getType() == 13) {
					nextRoadName = "收费站";
				}
			}
		}
		return nextRoadName;
	}

	/**
	 * Fills the next-road display: layer text views in "A1"/"A2", a label and JV picture in "A4".
	 */
	private void drawNextRoadName(GuideUiShowMode showMode) {
		// 下一道路名屏屏或JV图左侧的下一道路名
		HFLabelWidget pLabel = null;
		int labelIndex = 0;
		HFLayerWidget layerWidget = null;

		HPGDJV jvInfo = hpGdInfo.getJv();

		String curModeName = pobjMode.getName();
		if (curModeName == null) {
			return;
		}
		// With no JV data nothing is drawn.
		if (jvInfo == null) {
			return;
		}

		if ("A1".equals(curModeName)
				|| "A2".equals(curModeName)) {
			if (showMode.equals(GuideUiShowMode.NORMAL)) {
				// NORMAL draws into layer 100228, HALF_JVPIC into 100233; other show modes leave
				// layerWidget null and draw nothing.
				layerWidget = HMIModeUtils.findLayerById(pobjMode, 100228);
			} else if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
				layerWidget = HMIModeUtils.findLayerById(pobjMode, 100233);
			} else {
				// No operation
			}

			if (layerWidget != null) {
				// The layout is inflated into the layer while it holds fewer than three children,
				// so it is filled on first draw and then reused.
				if (layerWidget.getChildCount() < 3) {
					if (pobjMode.getContext() == null) {
						// do noting
					} else {
						LayoutInflater.from(pobjMode.getContext()).inflate(R.layout.induced,
								layerWidget);
						if (printLog) {
							CldLog.p("load road layout");
						}
					}
				}
				TextView loadIcon = (TextView) layerWidget.findViewById(R.id.loadIcon);
				TextView loadName = (TextView) layerWidget.findViewById(R.id.loadName);
				TextView loadName1 = (TextView) layerWidget.findViewById(R.id.loadName1);

				if (null != loadIcon) {
					if (null != loadName) {
						if (null != loadName1) {
							// All three views are cleared first so text or badge from the previous
							// pin never lingers.
							loadIcon.setText("");
							loadIcon.setBackgroundDrawable(null);
							loadName.setText("");
							loadName1.setText("");

							// 根据分辨率，缩放道路名字体
							if (pobjMode.getContext() != null) {
								// Font sizes scale by the smaller axis factor: a 24 px dimension
								// with factors 1.5 and 1.25 becomes 30 px.
								float scale = Math.min(pobjMode.getXScaleFactor(),
										pobjMode.getYScaleFactor());
								loadIcon.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										pobjMode.getContext().getResources()
												.getDimension(R.dimen.icon_text_size) * scale);
								loadName.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										pobjMode.getContext().getResources()
												.getDimension(R.dimen.loadname_text_size) * scale);
								loadName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode
										.getContext().getResources()
										.getDimension(R.dimen.loadname_text_size)
										* scale);
							}

							// A JV count of zero shows the destination name; a pin with an empty
							// first name shows a fixed fallback label.
							if (jvInfo.getNumber() > 0) {

								String uiName = jvInfo.getPinInfo(0).getName1();
								if (uiName != null && uiName.length() > 0) {
									String roadNo = jvInfo.getPinInfo(0).getRoadNo();
									if (!TextUtils.isEmpty(roadNo)) {
										// A road number starting with "G" gets one badge
										// background, any other number the other.
										if (roadNo.substring(0, 1).equals("G")) {
											loadIcon.setBackgroundResource(R.drawable.g42110);
										} else {
											loadIcon.setBackgroundResource(R.drawable.s42100);
										}
										SpannableString span = new SpannableString(roadNo);
										// 国道  /  X，W，N，E 、 S
										if (roadNo.trim().length() > 4
												&& roadNo.substring(0, 1).equals("G")) {
											span.setSpan(new RelativeSizeSpan((float) 0.7), 3,
													roadNo.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
											loadIcon.setText(span);
										} else if ((roadNo.contains("W"))
												|| (roadNo.substring(roadNo.length() - 1,
														roadNo.length()).equals("S") || roadNo
														.contains("N")) || roadNo.contains("E")) {
											span.setSpan(new RelativeSizeSpan((float) 0.7),
													roadNo.length() - 1, roadNo.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
											loadIcon.setText(span);
										} else {
											loadIcon.setText(roadNo);
										}
										loadName.setText(getJvNextRoadName(jvInfo, showMode));
									} else {
										loadName.setText(getJvNextRoadName(jvInfo, showMode));
									}
								}

								else {
									loadName1.setText("岔路口");
								}
							} else {
								loadName1.setText(CldRoute.getDestination().getName());
							}

						}
					}
				}
			}

		} else if ("A4".equals(curModeName)) {
			if (showMode.equals(GuideUiShowMode.NORMAL)) {
				pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
						100172);
			}

			if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
				pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
						100295);
			}

			// labelIndex is still 0 here, so this block runs whenever a label was found.
			if (labelIndex == 0) {
				if (pLabel != null) {
					// 岔路口
					if (jvInfo.getNumber() > 0) {
						pLabel.setText(getJvNextRoadName(jvInfo, showMode));
					} else {
						// 到达目的地
						pLabel.setText(CldRoute.getDestination().getName());
					}
					// For a JV type above zero, image widget 100291 shows the JV picture.
					int jvType = jvInfo.getType();
					if (jvType > 0) {
						HFImageWidget imageview = (HFImageWidget) HMIModeUtils.findWidgetById(
								pobjMode, 100291);
						// Picture 0 is required; when picture 1 also exists it is drawn over
						// picture 0 as background, otherwise picture 0 alone becomes the image
						// with no background.
						Bitmap jvBg = CldGuide.getCurrentJVPic(0, 1,this.hpGdInfo);
						if (jvBg != null && imageview != null) {
							Bitmap jvJt = CldGuide.getCurrentJVPic(1, 1,this.hpGdInfo);
							if (jvJt != null) {
								((ImageView) imageview.getObject())
										.setScaleType(ScaleType.FIT_XY);
								((ImageView) imageview.getObject()).setImageBitmap(jvJt);
								((ImageView) imageview.getObject())
										.setBackgroundDrawable(new BitmapDrawable(jvBg));
							} else {
								((ImageView) imageview.getObject()).setImageBitmap(jvBg);
								((ImageView) imageview.getObject())
										.setScaleType(ScaleType.FIT_XY);
								((ImageView) imageview.getObject()).setBackgroundDrawable(null);
							}
						}

					}

				}
			}

		}

	}

	/**
	 * NORMAL writes to label 100177, HALF_JVPIC to 100296; a JV count of zero blanks the label,
	 * otherwise it shows pin 0's remaining length.
	 */
	private void drawNextCrossDistance(GuideUiShowMode showMode) {
		// 下一路口距离
		HFLabelWidget pLabel = null;
		HPGDJV jvInfo = hpGdInfo.getJv();

		if (jvInfo != null) {
			if (showMode.equals(GuideUiShowMode.NORMAL)) {
				pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
						100177);
			} else if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
				pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
						100296);
			}
			if (pLabel != null) {
				if (jvInfo.getNumber() <= 0) {
					// 无JV信息
					pLabel.setText("");
				} else {
					String strDis = NaviAppUtil.meterDisToString(
							jvInfo.getPinInfo(0).getRemLength(), true);
					pLabel.setText(strDis);
				}
			}
		}
	}

	/**
	 * Writes the distance left to the destination into one label chosen by show mode.
	 */
	private void drawRemainDistance(GuideUiShowMode showMode) {
		if (printLog) {
			CldLog.i("DG", "drawRemainDistance");
		}
		HFLabelWidget pLabel = null;
		HFLabelWidget pLabel_ = null;
		if (showMode.equals(GuideUiShowMode.NORMAL)) {
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100173);
			pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100175);
		} else if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100175);
		} else if (showMode.equals(GuideUiShowMode.HIGHWAY)) {
			// 高速模式 到目的地距离
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100198);
			pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100173);
		}

		// Only one label is written: the first choice when found, the second only when the first
		// is missing.
		if (pLabel != null) {
			String strDis = NaviAppUtil.meterDisToString((int) hpGdInfo.getRemDistance(), true);
			pLabel.setText(strDis);
		} else if (pLabel_ != null) {
			String strDis = NaviAppUtil.meterDisToString((int) hpGdInfo.getRemDistance(), true);
			pLabel_.setText(strDis);
		}
	}

	/**
	 * Writes the time left into one label chosen by show mode, preferring a speed-based estimate
	 * when the GPS reports motion.
	 */
	private void drawRemainTime(GuideUiShowMode showMode) {
		if (printLog) {
			CldLog.i("DG", "drawRemainTime");
		}
		HFLabelWidget pLabel = null;
		HFLabelWidget pLabel_ = null;

		if (showMode.equals(GuideUiShowMode.NORMAL)) {
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100174);
			pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100176);
		} else if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100176);
		} else if (showMode.equals(GuideUiShowMode.HIGHWAY)) {
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100199);
			pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,
					100174);
		}

		GPSInfo gpsInfo = CldLocator.getGpsInfo();
		if (pLabel != null) {
			// The first label uses the engine's time for speeds from 0 to 1 inclusive (speed 0.8
			// gives |0.5-0.8| = 0.3), and the speed estimate above that (1.2 gives 0.7).
			if (gpsInfo == null || Math.abs(0.5 - gpsInfo.dSpeed) <= 0.5) {
				pLabel.setText(HMIModeUtils.formatTime(hpGdInfo.getRemTime()));
			} else {
				int dis = hpGdInfo.getRemDistance();
				pLabel.setText(HMIModeUtils.formatTime((int) getRemainTime(dis, gpsInfo.dSpeed)));
			}
		} else if (pLabel_ != null) {
			// The fallback label switches to the engine's time only at exactly zero speed.
			if (gpsInfo == null || gpsInfo.dSpeed == 0) {
				pLabel_.setText(HMIModeUtils.formatTime(hpGdInfo.getRemTime()));
			} else {
				int dis = hpGdInfo.getRemDistance();
				pLabel_.setText(HMIModeUtils.formatTime((int) getRemainTime(dis, gpsInfo.dSpeed)));
			}
		}
	}

	/**
	 * 获取剩余时间
	 */
	public static long getRemainTime(int dis, double gpsSpeed) { // 根据实际速度 来获取
																	// 到达终点的所需时间
		if (gpsSpeed > 0) {
			// Example: dis 1000 and speed 36 give 1000 * 3.6 / 36 = 100.
			return (long) (dis * 3.6 / gpsSpeed);
		} else {
			// Zero or negative speed yields 0 instead of dividing.
			return 0;
		}

	}

	/**
	 * Half-JV progress bar counts the distance covered toward pin 0.
	 */
	private void drawHalfJvProgress() {
		// 半屏JV进度条
		if (printLog) {
			CldLog.i("DG", "drawHalfJvProgress");
		}
		HFProgressWidget pProgress = (HFProgressWidget) HMIModeUtils.findWidgetById(pobjMode,
				100294);
		if (pProgress != null) {
			HPGDJV jvInfo = hpGdInfo.getJv();
			if (jvInfo != null) {
				HPGDPinInfo gdPoint = jvInfo.getPinInfo(0);
				pProgress.setMaxProgress(gdPoint.getTotalLength());
				// Total 500 with 120 remaining gives progress 380 of 500.
				pProgress.setProgress(gdPoint.getTotalLength() - gdPoint.getRemLength());
			}
		}
	}

	/**
	 * 更新路远SA路牌 箭头
	 */
	private static final int NORMALARROWIMG = 0x9f1a;
	/**
	 * Drawables for the SA arrows: the arrow of the level in curShowFarSA gets SELECTEDARROWIMG,
	 * the others NORMALARROWIMG.
	 */
	private static final int SELECTEDARROWIMG = 0x9f1b;

	/**
	 * Shows each SA arrow and marks the selected one; it also clears the selection when far SAs or
	 * the route disappear.
	 */
	private void setFarSASignsArrow(HPGDInfo hpGdInfo) {
		boolean ishaveFarSA = isHaveFarSAs(hpGdInfo);
		boolean isPlaned = CldRoute.isPlannedRoute();
		HPGDJV jvInfo = hpGdInfo.getJv();
		// With null JV data the count is 0, so the short-circuit conditions below never call
		// getPinInfo; arrow n also needs a count of at least n before pin n-1 is read.
		int ICJCSANum = (jvInfo == null ? 0 : jvInfo.getNumber());

		// 标尺箭头
		HMIModeUtils.setWidgetVisible(pobjMode, 100300, ishaveFarSA
				&& isPlaned && ICJCSANum >= 1 && jvInfo.getPinInfo(0).getHWGPType() == 1);
		// Each arrow needs far SAs, a planned route, enough pins and its pin's HWGPType equal to
		// 1.
		HMIModeUtils.setWidgetVisible(pobjMode, 100301, ishaveFarSA
				&& isPlaned && ICJCSANum >= 2 && jvInfo.getPinInfo(1).getHWGPType() == 1);
		HMIModeUtils.setWidgetVisible(pobjMode, 100302, ishaveFarSA
				&& ICJCSANum >= 3 && isPlaned && jvInfo.getPinInfo(2).getHWGPType() == 1);

		// Clearing here before the image updates makes all three arrows show the normal image.
		if (!ishaveFarSA || !isPlaned) {
			curShowFarSA = FarSALbl.NONE;
			autoHideFarSA(false);
		}
		setHWFarSASigns_ArrowImg(FarSALbl.NEAR, curShowFarSA == FarSALbl.NEAR ? SELECTEDARROWIMG
				: NORMALARROWIMG);
		setHWFarSASigns_ArrowImg(FarSALbl.FAR, curShowFarSA == FarSALbl.FAR ? SELECTEDARROWIMG
				: NORMALARROWIMG);
		setHWFarSASigns_ArrowImg(FarSALbl.MIDDLE, curShowFarSA == FarSALbl.MIDDLE ? SELECTEDARROWIMG
				: NORMALARROWIMG);
	}

	/**
	 * Picks the SA popup layer by the count of far SAs: 100237 for one, 100238 for two, 100239 for
	 * three or more; all stay hidden without a selection, while hidden by setHideFarSA, or without
	 * a route.
	 */
	private void setFarSALaysVisible(HPGDInfo hpGdInfo) {
		// The count comes from CldGuide's far-SA list, not from the JV pin count.
		int farSNnum = CldGuide.getFarSAs().size();
		boolean ishaveFarSA = isHaveFarSAs(hpGdInfo);
		boolean isPlaned = CldRoute.isPlannedRoute();

		// 远SA信息浮窗
		HMIModeUtils.setLayerVisible(pobjMode, 100237, ishaveFarSA
				&& farSNnum == 1 && curShowFarSA != FarSALbl.NONE && !isHideFarSA() && isPlaned);
		HMIModeUtils.setLayerVisible(pobjMode, 100238, ishaveFarSA
				&& farSNnum == 2 && curShowFarSA != FarSALbl.NONE && !isHideFarSA() && isPlaned);
		HMIModeUtils.setLayerVisible(pobjMode, 100239, ishaveFarSA
				&& farSNnum >= 3 && curShowFarSA != FarSALbl.NONE && !isHideFarSA() && isPlaned);

	}

	/**
	 * Shows the highway side-panel layers only in HIGHWAY mode on a planned route, except in "A2"
	 * while the emulator is paused.
	 */
	private void setHighWayLaysVisible(GuideUiShowMode showMode, HPGDInfo hpGdInfo) {
		String curModeName = pobjMode.getName();
		if (curModeName == null) {
			return;
		}

		boolean isPlaned = CldRoute.isPlannedRoute();
		boolean emuIspause;
		if (CldEmu.getInstance().getCurEmuStatus() == 1) {
			emuIspause = true;
		} else {
			emuIspause = false;
		}
		// 高速左侧信息栏
		HMIModeUtils
				.setLayerVisible(
						pobjMode,
						100230,
						null,
						showMode.equals(GuideUiShowMode.HIGHWAY)
								&& isPlaned
								&& (!curModeName.equals("A2") || !emuIspause));
		// Same condition as above rewritten by De Morgan: not (not HIGHWAY or not planned or (A2
		// and paused)).
		HMIModeUtils.setLayerVisible(
				pobjMode,
				100231,
				null,
				!(!showMode.equals(GuideUiShowMode.HIGHWAY) || !isPlaned || (curModeName
						.equals("A2") && emuIspause)));
	}

	/**
	 * Sign backgrounds appear by pin count: 100187 for at least one, 100186 for two, 100185 for
	 * three.
	 */
	private void setICJCSACtrlsVisible(HPGDInfo hpGdInfo) {
		HPGDJV jvInfo = hpGdInfo.getJv();
		if (jvInfo != null) {
			// 交叉口标识框
			HMIModeUtils.setWidgetVisible(pobjMode, 100187, null,
					jvInfo.getNumber() >= 1);
			HMIModeUtils.setWidgetVisible(pobjMode, 100186, null,
					jvInfo.getNumber() >= 2);
			HMIModeUtils.setWidgetVisible(pobjMode, 100185, null,
					jvInfo.getNumber() >= 3);
		}
	}

	/**
	 * Uses the mode passed in, which shadows the field; toggles the six half-JV widgets together.
	 */
	private void setHalfJvControlsVisible(HFModeWidget pobjMode, boolean visible) {
		HMIModeUtils.setWidgetVisible(pobjMode, 201301101, visible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100294, visible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100295, visible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100296, visible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100297, visible);
		HMIModeUtils.setWidgetVisible(pobjMode, 201301106, visible);
	}

	/**
	 * U1-当前哪种模式
	 */
	private GuideUiShowMode getGuideUiShowMode() {
		// A displayed JV picture wins over highway; otherwise highway gives HIGHWAY and everything
		// else NORMAL.
		GuideUiShowMode showMode = GuideUiShowMode.NORMAL;
		boolean isDispJv = CldGuide.isDisplayJvPic();
		// Reads the highway flag through NaviAppCtx's environment, not the sysEnv field.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();

		if (isDispJv) {
			showMode = GuideUiShowMode.HALF_JVPIC;
		} else {
			if (sysEnv.getLocAPI().isHighWay()) {
				showMode = GuideUiShowMode.HIGHWAY;
			} else {
				showMode = GuideUiShowMode.NORMAL;
			}
		}
		return showMode;
	}

	/**
	 * True only when JV data exist and report more than zero farther SA pins.
	 */
	private boolean isHaveFarSAs(HPGDInfo hpGdInfo) {
		if (hpGdInfo == null) {
			return false;
		} else {
			return hpGdInfo.getJv() != null && hpGdInfo.getJv().getFartherSAPins() > 0;
		}
	}

	/**
	 * 如果高速下，去除无名称路牌
	 */
	private void filterNoNameICJCSA() {

		// Compacts the JV pins in place, keeping those with a first name and HWGPType other than
		// 0. Example: pins A(type 1), unnamed(type 1), C(type 0), D(type 2) keep A and D at slots
		// 0 and 1, and the count becomes 2.
		HPGDJV hpJv = hpGdInfo.getJv();
		if (hpJv != null) {
			ArrayList<HPGDPinInfo> SAICJCPinInfoLst = new ArrayList<HPGDPinInfo>();
			for (int i = 0; i < hpJv.getNumber(); i++) {
				HPGDPinInfo guidePoint = hpJv.getPinInfo(i);
				if (TextUtils.isEmpty(guidePoint.getName1())
						|| guidePoint.getHWGPType() == 0) {
					continue;
				}
				SAICJCPinInfoLst.add(guidePoint);
			}
			// Kept pins move to the front in order; slots past the new count keep their old values
			// but fall outside getNumber.
			for (int i = 0; i < SAICJCPinInfoLst.size(); i++) {
				hpJv.setPinInfo(i, SAICJCPinInfoLst.get(i));
			}
			if (printLog) {
				CldLog.i("DG", "hpJv setNumber before" + hpJv.getNumber());
			}
			hpJv.setNumber(SAICJCPinInfoLst.size());
			if (printLog) {
				CldLog.i("DG", "hpJv setNumber after" + hpJv.getNumber());
			}
		}
	}

	/**
	 * U1-绘制内容
	 */
	public void drawGuideInfo() {

		// Draws every guidance widget from the stored snapshot; it does not refresh the snapshot,
		// so call updateGuideUi first for new data.
		if (printLog) {
			CldLog.i("DG", "drawGuideInfo1");
		}

		GuideUiShowMode showMode = getGuideUiShowMode();

		if (hpGdInfo != null) {
			// On highways nameless pins are filtered first so every visibility rule and sign below
			// sees the reduced count.
			if (showMode.equals(GuideUiShowMode.HIGHWAY)) {
				filterNoNameICJCSA();
			}
			// Visibility and arrow state are set before drawing, and setFarSASignsArrow may clear
			// curShowFarSA before drawFarSAinfo reads it.
			setHighWayLaysVisible(showMode, hpGdInfo);
			setICJCSACtrlsVisible(hpGdInfo);// 出口路牌信息
			setFarSASignsArrow(hpGdInfo);// 远SA路牌
			setFarSALaysVisible(hpGdInfo);
			if (showMode.equals(GuideUiShowMode.HIGHWAY)) {
				drawHighWaySigns();// 高速常规出口路牌信息
				if (!isHideFarSA()) {
					// With NONE selected drawFarSAinfo matches no level and draws nothing.
					drawFarSAinfo(curShowFarSA);// 远SA提示信息强制弹出
				}
				drawRemainDistance(showMode);
				drawRemainTime(showMode);

				// 1-绘制下个路口的方向
				drawDirection(showMode);
				// 1-绘制摄像头或者导学提示内容
				drawCameraAndSafety();
			} else {
				// 1-绘制下个路口的方向
				drawDirection(showMode);
				// 2-绘制下个路口的路名或者JV窗口
				drawNextRoadName(showMode);
				// 3-绘制下个路口的距离
				drawNextCrossDistance(showMode);
				// 4-绘制剩余距离
				drawRemainDistance(showMode);
				// 5-绘制剩余时间
				drawRemainTime(showMode);
				// 6-如果显示的是半屏JV窗口，需要绘制进度条
				if (showMode.equals(GuideUiShowMode.HALF_JVPIC)) {
					// 如果是半屏JV显示模式，需要显示进度条
					drawHalfJvProgress();
				}
				// 7-绘制摄像头或者导学提示内容
				drawCameraAndSafety();
			}
		}
	}

	/**
	 * Sets the arrow image of one SA level; NONE or an unknown level matches no widget and changes
	 * nothing.
	 */
	private void setHWFarSASigns_ArrowImg(int curFarSALbl, int in_imgID) {
		HFImageWidget imgServiceArea = null;
		if (curFarSALbl == FarSALbl.FAR) {
			imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode,
					100302);
		} else if (curFarSALbl == FarSALbl.MIDDLE) {
			imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode,
					100301);
		} else if (curFarSALbl == FarSALbl.NEAR) {
			imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode,
					100300);
		}
		if (imgServiceArea != null) {
			HMIModeUtils.setWidgetDrawable(imgServiceArea, in_imgID);
		}
	}

	/**
	 * Shows "name1;name2" when name2 is non-empty, else name1 alone, and makes the label visible.
	 */
	private void setHighWayNameText(int widgetID, HPGDPinInfo pointDetail) {
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, widgetID);
		if (pLabel != null) {
			String nameText;
			if (!TextUtils.isEmpty(pointDetail.getName2())) {
				nameText = pointDetail.getName1() + ";" + pointDetail.getName2();
			} else {
				nameText = pointDetail.getName1();
			}
			pLabel.setVisible(true);
			pLabel.setText(nameText);
		}
	}

	/**
	 * Formats with the three-argument meterDisToString, the same form the highway signs and voice
	 * text use.
	 */
	private void setHighWayDistanceText(int widgetID, HPGDPinInfo pointDetail) {
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, widgetID);
		if (pLabel != null) {
			String nameText = NaviAppUtil.meterDisToString(
					pointDetail.getRemLength(), true, true);
			pLabel.setVisible(true);
			pLabel.setText(nameText);
		}
	}

	/**
	 * 高速下播放路远SA信息
	 */
	private void playFasSA() {
		// Speaks the selected SA and the entry after it, both from the stored JV data and
		// CldGuide's far-SA list; it does nothing without JV data, far SAs or a selection.
		int index = 0;
		HPGDJV jvInfo = hpGdInfo.getJv();
		if (jvInfo != null) {
			ArrayList<HPGDPinInfo> farSA = CldGuide.getFarSAs();
			if ((farSA.size() > 0) && (curShowFarSA != FarSALbl.NONE)) {
				if (FarSALbl.FAR == curShowFarSA) {
					index = 2;
				} else if (FarSALbl.MIDDLE == curShowFarSA) {
					index = 1;
				} else if (FarSALbl.NEAR == curShowFarSA) {
					index = 0;
				}

				// FAR reads pin 2, MIDDLE pin 1, NEAR pin 0.
				HPGDPinInfo nextSA = jvInfo.getPinInfo(index);
				String distance, next_arr_distance;
				String loadName, next_arr_loadName;

				String dis = NaviAppUtil.meterDisToString(nextSA.getRemLength(), true, true);
				distance = Digit2Cnchars.numberIncStrToChinese(dis);

				// Unlike setHighWayNameText this tests for null only, so an empty name2 still adds
				// the separator.
				if (nextSA.getName2() != null) {
					loadName = new StringBuilder().append(nextSA.getName1())
							.append(";").append(nextSA.getName2()).toString();
				} else {
					loadName = nextSA.getName1();
				}
				// For NEAR with more than one pin, the next entry is pin 1 when its HWGPType is 1,
				// else pin 2 under the same test, else the first far SA.
				if ((1 == (curShowFarSA)) && (jvInfo.getNumber() > 1)) {
					if (1 == jvInfo.getPinInfo(1).getHWGPType()) {
						if (jvInfo.getPinInfo(1).getName2() != null) {
							next_arr_loadName = new StringBuilder().append(
									jvInfo.getPinInfo(1).getName1()).append(";")
									.append(jvInfo.getPinInfo(1).getName2()).toString();
						} else {
							next_arr_loadName = jvInfo.getPinInfo(1).getName1();
						}
						next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil
								.meterDisToString(jvInfo.getPinInfo(1).getRemLength(), true, true));
					} else {
						if ((jvInfo.getNumber() > 2 && 1 == jvInfo.getPinInfo(2).getHWGPType())) {
							if (jvInfo.getPinInfo(2).getName2() != null) {
								next_arr_loadName = new StringBuilder().append(
										jvInfo.getPinInfo(2).getName1()).append(";").append(
										jvInfo.getPinInfo(2).getName2()).toString();
							} else {
								next_arr_loadName = jvInfo.getPinInfo(2).getName1();
							}
							next_arr_distance = Digit2Cnchars
									.numberIncStrToChinese(NaviAppUtil.meterDisToString(
											jvInfo.getPinInfo(2).getRemLength(), true, true));
						} else {
							next_arr_distance = Digit2Cnchars
									.numberIncStrToChinese(NaviAppUtil.meterDisToString(farSA
											.get(0).getRemLength(), true, true));
							if (!TextUtils.isEmpty(farSA.get(0).getName2())) {

								next_arr_loadName = new StringBuilder().append(farSA.get(0).getName1())
										.append(";").append(farSA.get(0).getName2()).toString();
							} else {
								next_arr_loadName = farSA.get(0).getName1();
							}
						}
					}
				} else {
					// MIDDLE takes pin 2 when it exists with HWGPType 1, else the first far SA;
					// FAR, and NEAR with one pin, always take the first far SA.
					if ((2 == (curShowFarSA))) {
						if ((jvInfo.getNumber() > 2 && 1 == jvInfo.getPinInfo(2).getHWGPType())) {
							if (jvInfo.getPinInfo(2).getName2() != null) {
								next_arr_loadName = new StringBuilder().append(
										jvInfo.getPinInfo(2).getName1()).append(";").append(
										jvInfo.getPinInfo(2).getName2()).toString();
							} else {
								next_arr_loadName = jvInfo.getPinInfo(2).getName1();
							}
							next_arr_distance = Digit2Cnchars
									.numberIncStrToChinese(NaviAppUtil.meterDisToString(
											jvInfo.getPinInfo(2).getRemLength(), true, true));
						} else {
							next_arr_distance = Digit2Cnchars
									.numberIncStrToChinese(NaviAppUtil.meterDisToString(farSA
											.get(0).getRemLength(), true, true));
							if (!TextUtils.isEmpty(farSA.get(0).getName2())) {

								next_arr_loadName = new StringBuilder().append(farSA.get(0).getName1())
										.append(";").append(farSA.get(0).getName2()).toString();
							} else {
								next_arr_loadName = farSA.get(0).getName1();
							}
						}
					} else {
						next_arr_distance = Digit2Cnchars
								.numberIncStrToChinese(NaviAppUtil.meterDisToString(farSA.get(0)
										.getRemLength(), true, true));
						if (!TextUtils.isEmpty(farSA.get(0).getName2())) {

							next_arr_loadName = new StringBuilder().append(farSA.get(0).getName1())
									.append(";").append(farSA.get(0).getName2()).toString();
						} else {
							next_arr_loadName = farSA.get(0).getName1();
						}
					}
				}
				// Each part is distance, the fixed word, "[W]" and the name; the first part ends
				// with another "[W]" before the next one is appended.
				String text = "";
				if (distance != null && loadName != null) {
					text += distance + "后[W]" + loadName + "[W]";
				}
				if (next_arr_distance != null && next_arr_loadName != null) {

					text += next_arr_distance + "后[W]" + next_arr_loadName;
				}

				// The sentence goes out as one voice item.
				HMIModeUtils.voicePlay(new String[] { text }, 1, 10);
			}
		}

	}

	/**
	 * 绘制高速下远方向信息
	 */
	private void drawFarSAinfo(int curFarSALbl) {
		// Positions and fills the SA popup beside the selected sign; only "A1" and "A2" with far
		// SAs get here.
		String curModeName = pobjMode.getName();
		if (curModeName == null) {
			return;
		}
		if (curModeName.equals("A4")) {
			return;
		}
		if (!("A1".equals(curModeName) || "A2"
				.equals(curModeName))) {
			return;
		}
		if (!isHaveFarSAs(hpGdInfo)) {
			// 不显示提示框
			return;
		}
		ArrayList<HPGDPinInfo> farSA = CldGuide.getFarSAs();
		int hwCpplepID = -1;// cpplep
		int saRoadNoBgID = -1;// SA路牌底图

		// One, two, or three-and-more far SAs each use their own layer, background and labels;
		// zero draws nothing.
		int fasSANum = farSA.size();

		// Each level pairs its arrow widget with its sign background; NONE leaves both -1 and
		// skips drawing.
		if (curFarSALbl == FarSALbl.FAR) {
			// 远
			hwCpplepID = 100302;
			saRoadNoBgID = 100185;

		} else if (curFarSALbl == FarSALbl.MIDDLE) {
			// 中
			hwCpplepID = 100301;
			saRoadNoBgID = 100186;

		} else if (curFarSALbl == FarSALbl.NEAR) {
			// 近
			hwCpplepID = 100300;
			saRoadNoBgID = 100187;

		}
		if ((hwCpplepID != -1) && (saRoadNoBgID != -1)) {
			if (fasSANum == 1) {
				HFLayerWidget layServiceArea_One = HMIModeUtils.findLayerById(
						pobjMode, 100237);
				HFWidgetBound bound = new HFWidgetBound();

				HFBaseWidget hwCpplepWidget = HMIModeUtils.findWidgetById(pobjMode, hwCpplepID);
				HFBaseWidget saRoadNoBgWidget = HMIModeUtils.findWidgetById(pobjMode, saRoadNoBgID);
				// The layer centres on the arrow vertically: arrow top 200, arrow height 40, layer
				// height 100 give top 200 + 20 - 50 = 170.
				bound.setTop(hwCpplepWidget.getBound().getTop()
						+ hwCpplepWidget.getBound().getHeight() / 2
						- layServiceArea_One.getHeight() / 2);
				// The layer starts at the right edge of the sign background: left 30 plus width
				// 120 gives 150.
				bound.setLeft(saRoadNoBgWidget.getBound().getLeft()
						+ saRoadNoBgWidget.getBound().getWidth());
				bound.setWidth(layServiceArea_One.getWidth());
				bound.setHeight(layServiceArea_One.getHeight());
				layServiceArea_One.setBound(bound);

				HFImageWidget imgBGServiceArea_One = (HFImageWidget) HMIModeUtils.findWidgetById(
						pobjMode, 2014030318);
				// A single SA always uses the same background drawable.
				HMIModeUtils.setWidgetDrawable(imgBGServiceArea_One, 40940);

				if (farSA.get(0) != null) {
					setHighWayNameText(2014030301, farSA.get(0));
					setHighWayDistanceText(2014030302, farSA.get(0));
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030301, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030302, true);
				}
			} else if (2 == fasSANum) {
				HFLayerWidget layServiceArea_Two = HMIModeUtils.findLayerById(
						pobjMode, 100238);
				HFWidgetBound bound = new HFWidgetBound();
				HFBaseWidget hwCpplepWidget = HMIModeUtils.findWidgetById(pobjMode, hwCpplepID);
				HFBaseWidget saRoadNoBgWidget = HMIModeUtils.findWidgetById(pobjMode, saRoadNoBgID);

				// For FAR the popup aligns its top with sign 100185 instead of centring on the
				// arrow.
				if (curFarSALbl == FarSALbl.FAR) {
					bound.setTop(HMIModeUtils.findWidgetById(pobjMode, 100185)
							.getBound().getTop());
				} else {
					bound.setTop(hwCpplepWidget.getBound().getTop()
							+ hwCpplepWidget.getBound().getHeight() / 2
							- layServiceArea_Two.getHeight() / 2);
				}
				bound.setLeft(saRoadNoBgWidget.getBound().getLeft()
						+ saRoadNoBgWidget.getBound().getWidth());
				bound.setWidth(layServiceArea_Two.getWidth());
				bound.setHeight(layServiceArea_Two.getHeight());
				layServiceArea_Two.setBound(bound);

				HFImageWidget imgBGServiceArea_Two = (HFImageWidget) HMIModeUtils.findWidgetById(
						pobjMode, 2014030317);
				// FAR selects a different background from the other levels.
				HMIModeUtils.setWidgetDrawable(imgBGServiceArea_Two,
						(curFarSALbl == FarSALbl.FAR ? 40790
								: 40940));

				// Names and distances are written only when every listed SA entry is present.
				if (farSA.get(0) != null && farSA.get(1) != null) {
					setHighWayNameText(2014030303, farSA.get(0));
					setHighWayDistanceText(2014030304, farSA.get(0));
					setHighWayNameText(2014030305, farSA.get(1));
					setHighWayDistanceText(2014030306, farSA.get(1));
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030303, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030304, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030305, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030306, true);
				}
			} else if (fasSANum >= 3) {
				HFLayerWidget layServiceArea_TT = HMIModeUtils.findLayerById(
						pobjMode, 100239);
				HFWidgetBound bound = new HFWidgetBound();

				HFBaseWidget hwCpplepWidget = HMIModeUtils.findWidgetById(pobjMode, hwCpplepID);
				HFBaseWidget saRoadNoBgWidget = HMIModeUtils.findWidgetById(pobjMode, saRoadNoBgID);

				if (curFarSALbl == FarSALbl.FAR) {
					bound.setTop(HMIModeUtils.findWidgetById(pobjMode, 100185)
							.getBound().getTop());
				} else {
					bound.setTop(hwCpplepWidget.getBound().getTop()
							+ hwCpplepWidget.getBound().getHeight() / 2
							- layServiceArea_TT.getHeight() / 2);
				}
				bound.setLeft(saRoadNoBgWidget.getBound().getLeft()
						+ saRoadNoBgWidget.getBound().getWidth());
				bound.setWidth(layServiceArea_TT.getWidth());
				bound.setHeight(layServiceArea_TT.getHeight());
				layServiceArea_TT.setBound(bound);

				HFImageWidget imgBGServiceArea_TT = (HFImageWidget) HMIModeUtils.findWidgetById(
						pobjMode, 2014030316);
				HMIModeUtils.setWidgetDrawable(imgBGServiceArea_TT,
						(curFarSALbl == FarSALbl.FAR ? 40790
								: 40940));

				// Rows 0, 1 and 2 of the popup take far SAs 0, 1 and 2.
				if (farSA.get(0) != null && farSA.get(1) != null && farSA.get(2) != null) {
					setHighWayNameText(2014030307, farSA.get(0));
					setHighWayDistanceText(2014030308, farSA.get(0));
					setHighWayNameText(2014030309, farSA.get(1));
					setHighWayDistanceText(2014030310, farSA.get(1));
					setHighWayNameText(2014030311, farSA.get(2));
					setHighWayDistanceText(2014030312, farSA.get(2));
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030307, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030308, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030309, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030310, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030311, true);
					HMIModeUtils.setWidgetVisible(pobjMode, 2014030312, true);
				}
			}
		}
	}

	/**
	 * 更新高速路牌
	 */
	private void drawHighWaySigns() {
		// Fills the three highway sign rows from JV pins 0, 1 and 2: icon, name and distance each,
		// hiding a row when fewer pins exist and clearing its SA selection.
		if (printLog) {
			CldLog.i("DG", "drawHighWaySigns");
		}
		HPGDJV jvInfo = hpGdInfo.getJv();

		String curModeName = pobjMode.getName();
		if (curModeName == null) {
			return;
		}

		if (jvInfo == null) {
			return;
		}

		// Row 0 icon; HWGPType 1 to 4 pick its image, other types keep the current image.
		HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100190);
		if (pCtrl != null) {
			int lImgId = 0;
			if (jvInfo.getNumber() < 1) {
				pCtrl.setVisible(false);
			} else {
				pCtrl.setVisible(true);
				switch (jvInfo.getPinInfo(0).getHWGPType()) {
					case 1:
						lImgId = 11910;
						break;
					case 2:
						lImgId = 11920;
						break;
					case 3:
						lImgId = 11930;
						break;
					case 4:
						lImgId = 11940;
						break;
					default:
						break;
				}
				if (lImgId > 0) {
					HMIModeUtils.setWidgetDrawable(pCtrl, lImgId);
				}
			}
		}
		// "A1"/"A2" show row 0's name in layer 100231; "A4" uses label 100195 instead.
		HFLayerWidget layerWidget = null;
		if ("A1".equals(curModeName)
				|| "A2".equals(curModeName)) {

			layerWidget = HMIModeUtils.findLayerById(pobjMode, 100231);
		} else if ("A4".equals(curModeName)) {
			pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100195);
		}

		// Read before the count checks below, and shown as "name1;name2" when name2 is non-null.
		String bigRoadName;
		if (jvInfo.getPinInfo(0).getName2() != null) {
			bigRoadName = new StringBuilder().append(jvInfo.getPinInfo(0).getName1()).append(";")
					.append(jvInfo.getPinInfo(0).getName2()).toString();
		} else {
			bigRoadName = jvInfo.getPinInfo(0).getName1();
		}

		if (layerWidget == null && pCtrl != null) {
			if (jvInfo.getNumber() < 1) {
				pCtrl.setVisible(false);
			} else {
				pCtrl.setVisible(true);
				if (pCtrl instanceof HFLabelWidget) {
					((HFLabelWidget) pCtrl).setText(bigRoadName);
				}
			}
		} else if (layerWidget != null) {
			// When row 0 disappears while NEAR is selected, the selection and its timer are
			// cleared.
			if (jvInfo.getNumber() < 1) {
				layerWidget.setVisible(false);
				if (curShowFarSA == FarSALbl.NEAR) {
					autoHideFarSA(false);
					curShowFarSA = FarSALbl.NONE;
				}
			} else {

				// The highway layout is inflated only into an empty layer, so later draws reuse
				// the same views.
				if (layerWidget.getChildCount() == 0) {
					if (pobjMode.getContext() == null) {
						// do noting
					} else {
						LayoutInflater.from(pobjMode.getContext()).inflate(R.layout.heightway,
								layerWidget);
					}
				}

				TextView loadIcon = (TextView) layerWidget.findViewById(R.id.loadIcon);
				TextView loadName = (TextView) layerWidget.findViewById(R.id.loadName);
				TextView loadName1 = (TextView) layerWidget.findViewById(R.id.loadName1);

				if (null != loadIcon) {
					if (null != loadName) {
						if (null != loadName1) {
							loadIcon.setText("");
							loadIcon.setBackgroundDrawable(null);
							loadName.setText("");
							loadName1.setText("");

							// 根据分辨率，缩放道路名字体
							if (pobjMode.getContext() != null) {
								float scale = Math.min(pobjMode.getXScaleFactor(),
										pobjMode.getYScaleFactor());

								loadIcon.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										pobjMode.getContext().getResources()
												.getDimension(R.dimen.hw_icon_text_size) * scale);
								loadName.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										pobjMode.getContext().getResources()
												.getDimension(R.dimen.hw_loadname_text_size) * scale);
								loadName1.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										pobjMode.getContext().getResources()
												.getDimension(R.dimen.hw_loadname_text_size) * scale);
							}

							// Badge and shrink rules match drawNextRoadName; without a road number
							// the name goes to the second text view.
							String roadNo = jvInfo.getPinInfo(0).getRoadNo();
							if (!TextUtils.isEmpty(roadNo)) {
								if (roadNo.substring(0, 1).equals("G")
										&& roadNo.substring(0, 1).equals("G")) {
									loadIcon.setBackgroundResource(R.drawable.g42110);
								} else {
									loadIcon.setBackgroundResource(R.drawable.s42100);
								}
								SpannableString span = new SpannableString(roadNo);
								// 国道 X，W，N，E 、 S
								if (roadNo.trim().length() > 4
										&& roadNo.substring(0, 1).equals("G")) {
									span.setSpan(new RelativeSizeSpan((float) 0.7), 3,
											roadNo.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
									loadIcon.setText(span);
								} else if ((roadNo.contains("W"))
										|| (roadNo.substring(roadNo.length() - 1, roadNo.length())
												.equals("S") || roadNo.contains("N"))
										|| roadNo.contains("E")) {
									span.setSpan(new RelativeSizeSpan((float) 0.7),
											roadNo.length() - 1, roadNo.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
									loadIcon.setText(span);
								} else {
									loadIcon.setText(roadNo);
								}
								loadName.setText(bigRoadName);

							} else {
								loadName1.setText(bigRoadName);
							}
						}
					}
				}

			}

		}
		// Row 0 distance label.
		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100196);
		if (pCtrl != null) {
			HFLabelWidget pLabel = (HFLabelWidget) pCtrl;
			if (jvInfo.getNumber() < 1) {
				pLabel.setVisible(false);
			} else {
				int iDis = jvInfo.getPinInfo(0).getRemLength();
				String dis = NaviAppUtil.meterDisToString(iDis, true, true);
				pLabel.setVisible(true);
				pLabel.setText(dis);
			}
		}

		HMIModeUtils.setWidgetVisible(pobjMode, 100186, null, jvInfo.getNumber() >= 2);
		// Row 1 icon; losing row 1 clears a MIDDLE selection.
		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100189);
		if (pCtrl != null) {
			if (jvInfo.getNumber() < 2) {
				pCtrl.setVisible(false);
				if (curShowFarSA == FarSALbl.MIDDLE) {
					autoHideFarSA(false);
					curShowFarSA = FarSALbl.NONE;
				}
			} else {
				int lImgId = 0;
				pCtrl.setVisible(true);
				switch (jvInfo.getPinInfo(1).getHWGPType()) {
					case 1:
						lImgId = 11870;
						break;
					case 2:
						lImgId = 11880;
						break;
					case 3:
						lImgId = 11890;
						break;
					case 4:
						lImgId = 11900;
						break;
					default:
						break;
				}
				if (lImgId > 0) {
					HMIModeUtils.setWidgetDrawable(pCtrl, lImgId);
				}
			}
		}
		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100193);
		if (pCtrl != null) {
			if (jvInfo.getNumber() < 2) {
				pCtrl.setVisible(false);
			} else {
				pCtrl.setVisible(true);
				if (pCtrl instanceof HFLabelWidget) {
					setHighWayNameText(100193, jvInfo.getPinInfo(1));
				}
			}
		}

		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100194);
		if (pCtrl != null) {
			HFLabelWidget pLabel = (HFLabelWidget) pCtrl;
			if (jvInfo.getNumber() < 2) {
				pLabel.setVisible(false);
			} else {
				pLabel.setVisible(true);
				setHighWayDistanceText(100194, jvInfo.getPinInfo(1));
			}
		}
		// Row 2 sign background, then its icon, name and distance; losing row 2 clears a FAR
		// selection.
		HMIModeUtils.setWidgetVisible(pobjMode, 100185, null, jvInfo.getNumber() >= 3);

		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100188);
		if (pCtrl != null) {
			if (jvInfo.getNumber() < 3) {
				pCtrl.setVisible(false);
				if (curShowFarSA == FarSALbl.FAR) {
					autoHideFarSA(false);
					curShowFarSA = FarSALbl.NONE;
				}
			} else {
				int lImgId = 0;
				pCtrl.setVisible(true);
				switch (jvInfo.getPinInfo(2).getHWGPType()) {
					case 1:
						lImgId = 11830;
						break;
					case 2:
						lImgId = 11840;
						break;
					case 3:
						lImgId = 11850;
						break;
					case 4:
						lImgId = 11860;
						break;
					default:
						break;
				}
				if (lImgId > 0) {
					HMIModeUtils.setWidgetDrawable(pCtrl, lImgId);
				}
			}
		}

		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100191);
		if (pCtrl != null) {
			if (jvInfo.getNumber() < 3) {
				pCtrl.setVisible(false);
			} else {
				pCtrl.setVisible(true);
				if (pCtrl instanceof HFLabelWidget) {
					setHighWayNameText(100191, jvInfo.getPinInfo(2));
				}
			}
		}

		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100192);
		if (pCtrl != null) {
			HFLabelWidget pLabel = (HFLabelWidget) pCtrl;
			if (jvInfo.getNumber() < 3) {
				pLabel.setVisible(false);
			} else {
				pLabel.setVisible(true);
				setHighWayDistanceText(100192, jvInfo.getPinInfo(2));
			}
		}

	}

	/**
	 * 设置定时器自动隐藏服务区信息
	 */
	private void autoHideFarSA(boolean action) {
		// 自动清除定时器

		if (autoHideFarSATask != null) {
			// Any pending task and its timer are cancelled and dropped first, so at most one reset
			// is ever scheduled.
			autoHideFarSATask.cancel();
			autoHideFarSATimer.cancel();
			autoHideFarSATask = null;
			autoHideFarSATimer = null;
		}

		// 重新创建定时器
		if (action) {
			// A fresh Timer each time, since a cancelled Timer cannot schedule again; the reset
			// fires after 1000 * 10 ms.
			autoHideFarSATimer = new Timer();
			autoHideFarSATask = new AutoHideFarSATask();
			autoHideFarSATimer.schedule(autoHideFarSATask, 1000 * 10);
		}
	}

	/**
	 * Runs on the Timer's own thread and only clears curShowFarSA; the display follows on the next
	 * drawGuideInfo.
	 */
	class AutoHideFarSATask extends TimerTask {
		public void run() {
			curShowFarSA = FarSALbl.NONE;
		}
	}

	/**
	 * Codes 1 to 4 choose an image by speed-limit band of width 10 up to 170; codes 5 to 13 have
	 * fixed images; anything else returns 0.
	 */
	private int getCameraImageID(HPGDPinExInfo cameraInfo) {
		int lImageID = 0;

		switch (cameraInfo.getCode()) {
			case 1:
				// Example: code 1 and limit 65 fail every test until "< 70", giving 7290; a limit
				// of 170 or more leaves 0.
				if (cameraInfo.getSpeedLimit() < 10) {
					lImageID = 7230;

				} else if (cameraInfo.getSpeedLimit() < 20) {
					lImageID = 7240;

				} else if (cameraInfo.getSpeedLimit() < 30) {
					lImageID = 7250;

				} else if (cameraInfo.getSpeedLimit() < 40) {
					lImageID = 7260;

				} else if (cameraInfo.getSpeedLimit() < 50) {
					lImageID = 7270;

				} else if (cameraInfo.getSpeedLimit() < 60) {
					lImageID = 7280;

				} else if (cameraInfo.getSpeedLimit() < 70) {
					lImageID = 7290;

				} else if (cameraInfo.getSpeedLimit() < 80) {
					lImageID = 7300;

				} else if (cameraInfo.getSpeedLimit() < 90) {
					lImageID = 7310;

				} else if (cameraInfo.getSpeedLimit() < 100) {
					lImageID = 7320;

				} else if (cameraInfo.getSpeedLimit() < 110) {
					lImageID = 7330;

				} else if (cameraInfo.getSpeedLimit() < 120) {
					lImageID = 7340;

				} else if (cameraInfo.getSpeedLimit() < 130) {
					lImageID = 7350;

				} else if (cameraInfo.getSpeedLimit() < 140) {
					lImageID = 7360;

				} else if (cameraInfo.getSpeedLimit() < 150) {
					lImageID = 7370;

				} else if (cameraInfo.getSpeedLimit() < 160) {
					lImageID = 7380;

				} else if (cameraInfo.getSpeedLimit() < 170) {
					lImageID = 7390;

				}
				break;
			case 2:
				if (cameraInfo.getSpeedLimit() < 10) {
					lImageID = 7060;

				} else if (cameraInfo.getSpeedLimit() < 20) {
					lImageID = 7070;

				} else if (cameraInfo.getSpeedLimit() < 30) {
					lImageID = 7080;

				} else if (cameraInfo.getSpeedLimit() < 40) {
					lImageID = 7090;

				} else if (cameraInfo.getSpeedLimit() < 50) {
					lImageID = 7100;

				} else if (cameraInfo.getSpeedLimit() < 60) {
					lImageID = 7110;

				} else if (cameraInfo.getSpeedLimit() < 70) {
					lImageID = 7120;

				} else if (cameraInfo.getSpeedLimit() < 80) {
					lImageID = 7130;

				} else if (cameraInfo.getSpeedLimit() < 90) {
					lImageID = 7140;

				} else if (cameraInfo.getSpeedLimit() < 100) {
					lImageID = 7150;

				} else if (cameraInfo.getSpeedLimit() < 110) {
					lImageID = 7160;

				} else if (cameraInfo.getSpeedLimit() < 120) {
					lImageID = 7170;

				} else if (cameraInfo.getSpeedLimit() < 130) {
					lImageID = 7180;

				} else if (cameraInfo.getSpeedLimit() < 140) {
					lImageID = 7190;

				} else if (cameraInfo.getSpeedLimit() < 150) {
					lImageID = 7200;

				} else if (cameraInfo.getSpeedLimit() < 160) {
					lImageID = 7210;

				} else if (cameraInfo.getSpeedLimit() < 170) {
					lImageID = 7220;

				}
				break;
			case 3:
				if (cameraInfo.getSpeedLimit() < 10) {
					lImageID = 7400;

				} else if (cameraInfo.getSpeedLimit() < 20) {
					lImageID = 7410;

				} else if (cameraInfo.getSpeedLimit() < 30) {
					lImageID = 7420;

				} else if (cameraInfo.getSpeedLimit() < 40) {
					lImageID = 7430;

				} else if (cameraInfo.getSpeedLimit() < 50) {
					lImageID = 7440;

				} else if (cameraInfo.getSpeedLimit() < 60) {
					lImageID = 7450;

				} else if (cameraInfo.getSpeedLimit() < 70) {
					lImageID = 7460;

				} else if (cameraInfo.getSpeedLimit() < 80) {
					lImageID = 7470;

				} else if (cameraInfo.getSpeedLimit() < 90) {
					lImageID = 7480;

				} else if (cameraInfo.getSpeedLimit() < 100) {
					lImageID = 7490;

				} else if (cameraInfo.getSpeedLimit() < 110) {
					lImageID = 7500;

				} else if (cameraInfo.getSpeedLimit() < 120) {
					lImageID = 7510;

				} else if (cameraInfo.getSpeedLimit() < 130) {
					lImageID = 7520;

				} else if (cameraInfo.getSpeedLimit() < 140) {
					lImageID = 7530;

				} else if (cameraInfo.getSpeedLimit() < 150) {
					lImageID = 7540;

				} else if (cameraInfo.getSpeedLimit() < 160) {
					lImageID = 7550;

				} else if (cameraInfo.getSpeedLimit() < 170) {
					lImageID = 7560;

				}
				break;
			case 4:
				if (cameraInfo.getSpeedLimit() < 10) {
					lImageID = 7570;

				} else if (cameraInfo.getSpeedLimit() < 20) {
					lImageID = 7580;

				} else if (cameraInfo.getSpeedLimit() < 30) {
					lImageID = 7590;

				} else if (cameraInfo.getSpeedLimit() < 40) {
					lImageID = 7600;

				} else if (cameraInfo.getSpeedLimit() < 50) {
					lImageID = 7610;

				} else if (cameraInfo.getSpeedLimit() < 60) {
					lImageID = 7620;

				} else if (cameraInfo.getSpeedLimit() < 70) {
					lImageID = 7630;

				} else if (cameraInfo.getSpeedLimit() < 80) {
					lImageID = 7640;

				} else if (cameraInfo.getSpeedLimit() < 90) {
					lImageID = 7650;

				} else if (cameraInfo.getSpeedLimit() < 100) {
					lImageID = 7660;

				} else if (cameraInfo.getSpeedLimit() < 110) {
					lImageID = 7670;

				} else if (cameraInfo.getSpeedLimit() < 120) {
					lImageID = 7680;

				} else if (cameraInfo.getSpeedLimit() < 130) {
					lImageID = 7690;

				} else if (cameraInfo.getSpeedLimit() < 140) {
					lImageID = 7700;

				} else if (cameraInfo.getSpeedLimit() < 150) {
					lImageID = 7710;

				} else if (cameraInfo.getSpeedLimit() < 160) {
					lImageID = 7720;

				} else if (cameraInfo.getSpeedLimit() < 170) {
					lImageID = 7730;

				}
				break;
			// Fixed images for the remaining codes; code 5 reuses the first band image of code 2.
			case 5:
				lImageID = 7060;
				break;
			case 6:
				lImageID = 7760;
				break;
			case 7:
				lImageID = 7750;
				break;
			case 8:
				lImageID = 7770;
				break;
			case 9:
				lImageID = 7940;
				break;
			case 10:
				lImageID = 7740;
				break;
			case 11:
				lImageID = 7950;
				break;
			case 12:
				lImageID = 7960;
				break;
			case 13:
				lImageID = 7970;
				break;
			default:

				break;
		}
		return lImageID;
	}

	/**
	 * Maps safety codes 1001 to 1020 to fixed images; 1001 and 1002 share one, and unknown codes
	 * return 0.
	 */
	private int getSafetyImageID(HPGDPinExInfo camera) {
		int lImageID = 0;
		switch (camera.getCode()) {
			case 1001:
				lImageID = 7930;
				break;
			case 1002:
				lImageID = 7930;
				break;
			case 1003:
				lImageID = 7900;
				break;
			case 1004:
				lImageID = 7910;
				break;
			case 1005:
				lImageID = 7790;
				break;
			case 1006:
				lImageID = 7970;
				break;
			case 1007:
				lImageID = 7920;
				break;
			case 1008:
				lImageID = 7950;

				break;
			case 1009:
				lImageID = 7860;
				break;
			case 1010:
				lImageID = 7960;
				break;
			case 1011:
				lImageID = 7800;
				break;
			case 1012:
				lImageID = 7840;
				break;
			case 1013:
				lImageID = 7810;
				break;
			case 1014:
				lImageID = 7820;
				break;
			case 1015:
				lImageID = 7830;
				break;
			case 1016:
				lImageID = 7940;
				break;
			case 1017:
				lImageID = 7870;
				break;
			case 1018:
				lImageID = 7850;
				break;
			case 1019:
				lImageID = 7880;
				break;
			case 1020:
				lImageID = 8000;
				break;
			default:
				break;
		}
		return lImageID;
	}

}
