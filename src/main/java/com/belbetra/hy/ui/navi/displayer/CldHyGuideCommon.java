/*
 * Keeps static references to guidance layers that are looked up by numeric id in a displayer's
 * mode, and stacks them vertically on each draw. initlayers must run before drawGuide, because
 * updateLimitPos returns early while any of the four required layers is null. initlayers also
 * saves the limit layer's first top for each orientation, and that value is the base for all later
 * stacking. drawGuide lets CldHyGuideDrawer fill the limit layer, then updateLimitPos adds the
 * heights of visible layers to that base and places the range-speed, speed and limit layers.
 * updateGuideUI does nothing.
 */
package com.belbetra.hy.ui.navi.displayer;

import android.view.View;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPGuidanceAPI;

public class CldHyGuideCommon {
	private static HFLayerWidget limitLay;
	private static HFLayerWidget rangeSpeedLay;
	private static HFLayerWidget laySpeed;
	private static HFLayerWidget highwayServiceLay;
	private static HFLayerWidget laneLay;
	/**
	 * Lane bound captured once per initlayers call; updateLimitPos reads its left edge and height,
	 * not the lane layer's live bound.
	 */
	private static HFWidgetBound bLane;
	/**
	 * Base tops for the limit stack, one per orientation, taken from the limit layer's layout
	 * position before any restacking moves it.
	 */
	private static int limitPortraitInitTop;
	private static int limitLandscapeInitTop;
	/**
	 * Static flags that allow each base top to be captured only on the first initlayers call in
	 * that orientation, so later calls don't capture a top that updateLimitPos has already
	 * shifted.
	 */
	private static boolean naviPortraitEnter;
	private static boolean naviLanscapeEnter;
	
	public static void initlayers(CldGuideDisplayer guideDisplayer){
		BaseHFModeFragment pobjMode = guideDisplayer.pobjMode;
		// Layer 5011 is initialised before the lookups so findLayerById can return it.
		CldModeUtils.initLayer(5011, pobjMode, "layLimit", false);
		limitLay = CldModeUtils.findLayerById(pobjMode, 5011);
		rangeSpeedLay = CldModeUtils.findLayerById(pobjMode, 5008);
		highwayServiceLay = CldModeUtils.findLayerById(pobjMode, 5002);
		laneLay = CldModeUtils.findLayerById(pobjMode, 5004);
		bLane = laneLay.getBound();
		// The speed layer is looked up only in modes A1 and A1_h; in other modes laySpeed keeps
		// whatever value it already had.
		if(CldModeUtils.isCurrentMode("A1")||CldModeUtils.isCurrentMode("A1_h")){
			laySpeed = CldModeUtils.findLayerById(pobjMode, 11028);
		}
		if(CldModeUtils.isPortraitScreen()){
			if (!naviPortraitEnter) {
				naviPortraitEnter = true;
				limitPortraitInitTop = limitLay.getBound().getTop();
			}
		} else{
			if (!naviLanscapeEnter) {
				naviLanscapeEnter = true;
				limitLandscapeInitTop = limitLay.getBound().getTop();
			}
		}
	}
	
	public static void initControls(CldGuideDisplayer guideDisplayer){
		BaseHFModeFragment pobjMode = guideDisplayer.pobjMode;
		CldModeUtils.initControl(11069, pobjMode, "imgLimit1",
				guideDisplayer.listener);
		CldModeUtils.initControl(11070, pobjMode, "lblMeter", null);
	}
	
	public static void updateGuideUI(CldGuideDisplayer guideDisplayer){
		
		
	}
	
	public static void drawGuide(CldGuideDisplayer guideDisplayer){
		CldHyGuideDrawer.drawLimit(guideDisplayer.pobjMode, guideDisplayer.gdInfo);
		updateLimitPos(guideDisplayer.gdInfo);
	}
	
	/**
	 * Computes a running top, starting from the saved base top for the current orientation, and
	 * writes it into the range-speed, speed and limit bounds in that order.
	 */
	private static void updateLimitPos(HPGuidanceAPI.HPGDInfo gdInfo) {
		if(limitLay == null || rangeSpeedLay == null ||
				highwayServiceLay == null || laneLay == null){
			return;
		}
		if ("A1".equals(HFModesManager.getCurrentMode().getName()) || "A1_h".equals(HFModesManager.getCurrentMode().getName())) {
			if(laySpeed == null){
				return;
			}
			// While a junction picture is shown, while passing a bridge junction, or while map
			// cursor mode is 1, the speed layer is hidden; in portrait the limit layer is hidden
			// as well.
			if(CldGuide.isDisplayJvPic() 
					|| CldGuide.isPassBridgeJv()
					|| CldMapApi.getMapCursorMode() == 1){
				laySpeed.setVisibility(View.GONE);
				if(CldModeUtils.isPortraitScreen()){
					limitLay.setVisibility(View.GONE);
				}
			}else{
				// A visible range-speed layer takes priority, so the speed layer is hidden instead
				// of being shown beside it.
				if (rangeSpeedLay != null
						&& rangeSpeedLay.getVisible()) {
					laySpeed.setVisibility(View.GONE);
				} else {
					HFLabelWidget lbSpeed = (HFLabelWidget) CldModeUtils.findWidgetByName(laySpeed, "lblSpeed");
					if (lbSpeed != null) {
						int speed = CldGuideDrawer.getSpeed();
						// A speed of zero or less shows "--" instead of a number.
						if (speed <= 0) {
							lbSpeed.setText("--");
						} else {
							lbSpeed.setText(speed+"");
						}
					}
					laySpeed.setVisibility(View.VISIBLE);
						CldLog.d("诱导面板显示","CldGuide.isDisplayJvPic()"+"laySpeed1");
				}
			}
		}
		// Example: base 100, visible highway-service layer of height 60 gives 160; if the lane
		// layer is visible and the limit layer's right edge (left + width) passes the lane's left
		// edge, adding a lane height of 80 gives 240.
		int initLayTop = CldModeUtils.isPortraitScreen() ? limitPortraitInitTop : limitLandscapeInitTop;	
		HFWidgetBound bLimit = limitLay.getBound();
		HFWidgetBound bRangeSpeed = rangeSpeedLay
				.getBound();
		if (highwayServiceLay.getVisible()) {
			initLayTop = initLayTop + highwayServiceLay.getHeight();
		}
		if (laneLay.getVisible()) {
			if ((bLimit.getLeft() + bLimit.getWidth()) > bLane.getLeft()) {
				initLayTop = initLayTop + bLane.getHeight();
			}
		}
		// The range-speed layer always sits at the offset top, directly below the highway-service
		// and lane space.
		bRangeSpeed.setTop(initLayTop);
		rangeSpeedLay.setBound(bRangeSpeed);
		// Outside emulation, when the range-speed or speed layer is visible and the limit layer is
		// visible too, the limit layer moves below the range-speed height plus a scaled 20 gap,
		// e.g. 240 + 100 + getScaleY(20).
		if(!CldGuide.isInNaviEmuStatus()){
			if (rangeSpeedLay.getVisible()
					|| (null != laySpeed && laySpeed.getVisible())) {
				if (limitLay.getVisible()) {
					if ("A1".equals(HFModesManager.getCurrentMode().getName()) || "A1_h".equals(HFModesManager.getCurrentMode().getName())) {
						HFWidgetBound bSpeed = laySpeed.getBound();
						bSpeed.setTop(initLayTop);
						laySpeed.setBound(bSpeed);
					}
					initLayTop = initLayTop + bRangeSpeed.getHeight()
							+ CldModeUtils.getScaleY(20);

				} else {
					if ("A1".equals(HFModesManager.getCurrentMode().getName()) || "A1_h".equals(HFModesManager.getCurrentMode().getName())) {
						HFWidgetBound bSpeed = laySpeed.getBound();
						bSpeed.setTop(initLayTop);
						laySpeed.setBound(bSpeed);
						initLayTop = initLayTop + CldModeUtils.getScaleY(20);
					}
				}
			}else{
				if ("A1".equals(HFModesManager.getCurrentMode().getName()) || "A1_h".equals(HFModesManager.getCurrentMode().getName())) {
					HFWidgetBound bSpeed = laySpeed.getBound();
					bSpeed.setTop(initLayTop);
					laySpeed.setBound(bSpeed);
					initLayTop = initLayTop + CldModeUtils.getScaleY(20);
				}
			}
		}else{
			// In emulation, the range-speed height is added only when both range-speed and limit
			// layers are visible; otherwise the A1 modes place the speed layer and add only the
			// gap.
			if(rangeSpeedLay.getVisible() && limitLay.getVisible()){
				initLayTop = initLayTop + bRangeSpeed.getHeight()
						+ CldModeUtils.getScaleY(20);
			}else if ("A1".equals(HFModesManager.getCurrentMode().getName()) || "A1_h".equals(HFModesManager.getCurrentMode().getName())) {
				HFWidgetBound bSpeed = laySpeed.getBound();
				bSpeed.setTop(initLayTop);
				laySpeed.setBound(bSpeed);
				initLayTop = initLayTop + CldModeUtils.getScaleY(20);
			}
		}
		// The limit layer ends at the final running top, below whatever was stacked above it.
		bLimit.setTop(initLayTop);
		limitLay.setBound(bLimit);
	}
}
