/*
 * Landscape guide panel: it builds a GPS-locating progress bar on "imgDirection1" and a lane
 * drawer over the lane and JV lane images, registers extra landscape controls, and attaches an
 * inflated full-guide-line view to layer 5007. On each guide update it runs the base logic, then
 * shows or hides layers depending on whether the guide type is a full or half JV picture and
 * whether CldGuide reports a pass-bridge JV or JV picture display. drawGuide renders eType 3 or
 * pass-bridge guidance itself and hands every other case to the base class.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.view.LayoutInflater;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldAvoidUtils;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;

public class CldGuideLandscapeDisplayer extends CldGuideDisplayer {
	/**
	 * Inflated once in the constructor, attached to layer 5007 in initlayers and dropped in
	 * destroy.
	 */
	private View fullJvFillLine;
	
	public CldGuideLandscapeDisplayer(BaseHFModeFragment obj) {
		super(obj);
		if (fullJvFillLine == null) {
			// Inflating with a null parent leaves the view detached, so initlayers can add it to
			// layer 5007 without it already having a parent.
			fullJvFillLine = LayoutInflater.from(obj.getContext()).inflate(R.layout.full_guide_line, null);
		}
	}
	
	@Override
	public void prepare() {
		super.prepare();
		HFImageWidget imgGpsHeader = pobjMode.getImage("imgDirection1");
		gpsLocProgressBar = new CldGuideGpsLocProgressBar(this,imgGpsHeader);

		// The lane drawer records these images' bounds when it is built, so their layout must be
		// final here; resetPosition re-reads them later.
		HFImageWidget imgLaneInformation = pobjMode.getImage("imgLane_Information");
		HFImageWidget imgJVLane = pobjMode.getImage("imgJVLane");
		laneDrawer = new CldGuideLineDrawer(this,imgLaneInformation,imgJVLane);
		// Only the mode named "A1" runs the locating check: a valid GPS fix or an earlier recorded
		// finish marks location finished; otherwise widget 11000 is hidden and the animation
		// starts, until updateGuideUI shows 11000 again.
		if("A1".equals(pobjMode.getName())){
			if(CldGuideRecord.getInStance().isLocFInish()||CldLocator.isGpsValid()){
				CldGuideRecord.getInStance().setLocFInish(true);
			}else{
				CldModeUtils.setWidgetVisible(pobjMode, 11000, false);
				// A1未定位时加载GPS动画
				gpsLocProgressBar.start();
			}
		}
	}
	
	@Override
	public void resetPosition() {
		// laneDrawer exists only after prepare, so calls made before then do nothing.
		if (laneDrawer != null) {
			HFImageWidget imgLaneInformation = pobjMode.getImage("imgLane_Information");
			HFImageWidget imgJVLane = pobjMode.getImage("imgJVLane");
			laneDrawer.resetPosition(imgLaneInformation, imgJVLane);
		}
	}
	
	@Override
	protected boolean initControls() {
		// Only 11047 and 11052 get the click listener; both ids are in
		// CldGuidePresenter.onGuideWidgetClick, which toggles the JV picture display.
		CldModeUtils.initControl(11002, pobjMode, "imgDirection1", null);
		CldModeUtils.initControl(11047, pobjMode, "imgBGHalfJv1", listener);
		CldModeUtils.initControl(11048, pobjMode, "pgbJVProgress1", null);
		CldModeUtils.initControl(11049, pobjMode, "lblJVName1", null);
		CldModeUtils.initControl(11050, pobjMode, "lbljvdis1", null);
		CldModeUtils.initControl(11051,pobjMode, "imgNextIntersection1", null);
		CldModeUtils.initControl(11052, pobjMode, "btnBGNJvRdInfo_1",listener);
		return super.initControls();
	}
	@Override
	protected boolean initlayers() {
		CldModeUtils.initLayer(5007, pobjMode, "layTopPrintJV1",false);
		// After destroy the field is null, so a later layer init attaches nothing.
		if (fullJvFillLine != null) {
			CldModeUtils.findLayerById(pobjMode, 5007).addView(fullJvFillLine);
		}
		return super.initlayers();
	}
	
	@Override
	protected void destroy() {
		super.destroy();
		fullJvFillLine = null;
	}
	
	@Override
	protected void updateGuideUI() {
		super.updateGuideUI();
		
		// A full JV picture or a pass-bridge JV hides layers 5008 and 11027 and shows 5007; when
		// both are false, 5007 is hidden again.
		boolean isFullBridge = CldGuideUtils.getGuideType(gdInfo) == CldGuideUtils.GuideSHOW.FULL_JVPIC;
		if (isFullBridge || CldGuide.isPassBridgeJv()) {
			CldModeUtils.setLayerVisible(pobjMode, 5008, false);
			CldModeUtils.setLayerVisible(pobjMode, 11027, false);
		}
		CldModeUtils.setLayerVisible(pobjMode, 5007,isFullBridge || CldGuide.isPassBridgeJv());
		
		if(!CldModeUtils.isPortraitScreen()&& (isFullBridge || CldGuideUtils.getGuideType(gdInfo) ==  CldGuideUtils.GuideSHOW.HALF_JVPIC || CldGuide.isDisplayJvPic())){//横屏显示放大图时隐藏避让视图
			CldAvoidUtils.trace("showAvoidView not");
			CldModeUtils.setLayerVisible(pobjMode, 5009, false);
			CldModeUtils.setWidgetVisible(pobjMode, 11064, false);
		}
		// The JV progress widget 11048 stays hidden for as long as a pass-bridge JV is active.
		CldModeUtils.setWidgetVisible(pobjMode, 11048, !CldGuide.isPassBridgeJv());
		
		CldModeUtils.setLayerVisible(pobjMode, 5001, CldGuideUtils.getGuideType(gdInfo) == CldGuideUtils.GuideSHOW.HALF_JVPIC);
		
		// Example: a half JV picture with the picture displayed and eType 3 gives true && true &&
		// (false || false), so layer 5000 is hidden.
		CldModeUtils.setLayerVisible(pobjMode, 5000, !isFullBridge&&(!CldGuide.isPassBridgeJv())&& (!CldGuide.isDisplayJvPic() || gdInfo.getJv().eType == 0));

		if(gdInfo.getJv().eType == 3){//显示放大图，则不显示车道线
			CldModeUtils.setLayerVisible(pobjMode, 5004, false);
			CldModeUtils.setLayerVisible(pobjMode, 5006, false);
		}
		
		// Every update ends with widget 11000 shown and 11002 hidden, undoing the hiding done in
		// prepare.
		CldModeUtils.setWidgetVisible(pobjMode, 11000, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11002, false);
	}
	
	@Override
	protected boolean drawGuide() {
		// For eType 3 or a pass-bridge JV, both full-JV and normal guide info are drawn, the
		// plugin listener gets mode 2, and the result is always true.
		if(gdInfo.getJv().eType == 3 || CldGuide.isPassBridgeJv()) {
			updateGuideUI();
			drawFullJVGuideInfo(pobjMode, gdInfo);
			drawNormalGuideInfo(pobjMode, gdInfo);
			if (guideDisplayPluginListener != null) {
				guideDisplayPluginListener.drawGuide(this, 2);
			}
			return true;
		} else {
			return super.drawGuide();
		}
	}
	
	@Override
	public void resetJVLineTop(int topHeight) {
	}
}
