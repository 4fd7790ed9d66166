/*
 * Static helpers that a guide displayer calls to find the speed-limit layers once and then, on
 * each draw, decide whether the speed layer shows and where it sits. initlayers must run before
 * drawGuide, since updateLimitPos reads the static fields it fills. In landscape only visibility
 * and label text change. In portrait a top offset is built by stacking the heights of visible
 * layers. All state is static, so it is shared by every displayer and kept between calls.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.view.View;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPGuidanceAPI;

public class CldCmGuideCommon {

	private static HFLayerWidget						rangeSpeedLay;

	private static HFLayerWidget						laySpeed;
	private static HFLayerWidget						highwayServiceLay;
	private static HFLayerWidget						laneLay;
	private static HFWidgetBound						bLane;
	private static HFButtonWidget						btnSource;

	private static HFButtonWidget						btnContinue;

	/**
	 * Set on the first portrait initlayers call so limitPortraitInitTop keeps the highway-service
	 * layer's top from that call; later inits never recapture it.
	 */
	private static boolean								naviPortraitEnter		= false;
	private static int									limitPortraitInitTop	= 0;
	
	public static void updateGuideUI(CldGuideDisplayer displayer){
		
	}

	public static void initlayers(CldGuideDisplayer displayer) {
		BaseHFModeFragment pobjMode = displayer.pobjMode;
		rangeSpeedLay = CldModeUtils.findLayerById(pobjMode, 5008);
		highwayServiceLay = CldModeUtils.findLayerById(pobjMode, 5002);
		laneLay = CldModeUtils.findLayerById(pobjMode, 5004); // 车道线
		// The speed layer and both buttons are only looked up in mode A1; in other modes they keep
		// whatever an earlier call stored, or null if none.
		if (CldModeUtils.isCurrentMode("A1")) {
			laySpeed = CldModeUtils.findLayerById(pobjMode, 11028);
			btnContinue = (HFButtonWidget) CldModeUtils.findWidgetByName(pobjMode, "btnContinue");
			btnSource = (HFButtonWidget) CldModeUtils.findWidgetByName(pobjMode, "btnSource");
		}
		// Cached once here; updateLimitPos uses this snapshot rather than the lane layer's current
		// bound.
		bLane = laneLay.getBound();
		if (CldModeUtils.isPortraitScreen() && !naviPortraitEnter) {
			naviPortraitEnter = true;
			limitPortraitInitTop = highwayServiceLay.getBound().getTop();
		}
	}
	
	public static void initControls(CldGuideDisplayer displayer) {
		
	}

	public static void drawGuide(CldGuideDisplayer displayer) {
		HPGuidanceAPI.HPGDInfo gdInfo = displayer.gdInfo;
		updateLimitPos(gdInfo);
	}

	private static void updateLimitPos(HPGuidanceAPI.HPGDInfo gdInfo) {
		if (!CldModeUtils.isPortraitScreen()) {
			if (laySpeed != null) {
				// The checks run in order and the first match hides the speed layer: the CldGuide
				// and cursor checks, then a visible btnContinue, rangeSpeedLay or btnSource.
				boolean isShowLimit = true;
				// 路口放大图、过桥放大图或地图游标模式为1时隐藏限速
				if ((CldGuide.isDisplayJvPic()) || CldGuide.isPassBridgeJv() || CldMapApi.getMapCursorMode() == 1) {
					isShowLimit = false;
				}
				else if(btnContinue != null && btnContinue.getVisible()){
					isShowLimit = false;
				}else if(rangeSpeedLay != null && rangeSpeedLay.getVisible()){
					isShowLimit = false;
				}else if(btnSource != null && btnSource.getVisible()){
					isShowLimit = false;
				}

				if (isShowLimit) {
					HFLabelWidget lbLimitSpeed = (HFLabelWidget) CldModeUtils.findWidgetByName(laySpeed, "lblSpeed");
					if (lbLimitSpeed != null) {
						int speed = CldGuideDrawer.getSpeed();
						// A zero or negative speed shows "--" instead of a number.
						if (speed <= 0) {
							lbLimitSpeed.setText("--");
						} else {
							lbLimitSpeed.setText(speed + "");
						}
					}

					laySpeed.setVisibility(View.VISIBLE);
					CldLog.d("诱导面板显示", "CldGuide.isDisplayJvPic()laySpeed1");
				} else {
					laySpeed.setVisibility(View.GONE);
				}
			}
			return;
		} else {
			if (rangeSpeedLay != null && highwayServiceLay != null && laneLay != null) {
				// Example: with an initial top of 100, a visible highway layer 60 high and an
				// overlapping visible lane layer 40 high, limitTop becomes 200, and the speed
				// layer goes to 200 plus getScaleY(10).
				int limitTop = limitPortraitInitTop;
				if (highwayServiceLay.getVisible()) {
					limitTop += highwayServiceLay.getHeight();
				}
				HFWidgetBound laneBound = rangeSpeedLay.getBound();
				if (laneLay.getVisible()) {
					// Despite its name, laneBound is rangeSpeedLay's bound; the lane height is
					// added only when that layer's right edge passes the lane layer's left edge.
					if (laneBound.getLeft() + laneBound.getWidth() > bLane.getLeft()) {
						limitTop += bLane.getHeight();
					}
				}
				boolean isShowLimit = true;
				if (rangeSpeedLay.getVisible() || CldGuide.isDisplayJvPic() || CldGuide.isPassBridgeJv()
						|| CldMapApi.getMapCursorMode() == 1) {
					isShowLimit = false;
				}
				if (isShowLimit) {
					if (laySpeed != null) {
						// The speed layer is only moved if it is already visible; btnContinue or a
						// magnified picture can still hide it afterwards.
						if(laySpeed.getVisible()){
							limitTop += CldModeUtils.getScaleY(10);
							HFWidgetBound bound = laySpeed.getBound();
							bound.setTop(limitTop);
							laySpeed.setBound(bound);
						}
						if(btnContinue != null && btnContinue.getVisible()){
							isShowLimit = false;
						}else if(CldGuide.isDisplayJvPic()){
							isShowLimit = false;
						}
						
						if(isShowLimit){
							laySpeed.setVisibility(View.VISIBLE);
							CldLog.d("诱导面板显示", "CldGuide.isDisplayJvPic()laySpeed2");
						}else{
							laySpeed.setVisibility(View.GONE);
						}
					}
				} else {
					// When the limit is hidden, rangeSpeedLay itself is placed at the stacked top
					// plus the scaled gap, and the speed layer is hidden.
					laneBound.setTop(limitTop + CldModeUtils.getScaleY(10));
					rangeSpeedLay.setBound(laneBound);
					int height = rangeSpeedLay.getHeight();
					int top = CldModeUtils.getScaleY(10);
					limitTop += height;
					limitTop += top;
					if (laySpeed != null) {
						laySpeed.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
