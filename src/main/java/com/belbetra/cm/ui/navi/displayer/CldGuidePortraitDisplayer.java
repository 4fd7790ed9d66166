/*
 * Portrait guide panel: prepare builds a GPS-locating progress bar on "imgDirection" and a lane
 * drawer, and in mode "A1" starts the animation until GPS is valid or location was already
 * recorded as finished. It registers portrait controls, some only when the project type is 1. On
 * each guide update it sets layers 5001 and 5000 and widget 11030, and it forwards JV lane top
 * changes to the lane drawer.
 */
package com.belbetra.cm.ui.navi.displayer;

import cnv.hf.widgets.HFImageWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;

public class CldGuidePortraitDisplayer extends CldGuideDisplayer {
	
	public CldGuidePortraitDisplayer(BaseHFModeFragment obj) {
		super(obj);
	}
	
	@Override
	public void prepare() {
		super.prepare();
		HFImageWidget imgGpsHeader = pobjMode.getImage("imgDirection");
		gpsLocProgressBar = new CldGuideGpsLocProgressBar(this,imgGpsHeader);
		
		HFImageWidget imgLaneInformation = pobjMode.getImage("imgLane_Information");
		HFImageWidget imgJVLane = pobjMode.getImage("imgJVLane");
		laneDrawer = new CldGuideLineDrawer(this,imgLaneInformation,imgJVLane);

		// Unlike landscape, widget 11000 is not hidden before the animation starts.
		if("A1".equals(pobjMode.getName())){
			// A1未定位时加载GPS动画
			if(CldLocator.isGpsValid()||CldGuideRecord.getInStance().isLocFInish()){
				CldGuideRecord.getInStance().setLocFInish(true);
			}else{
				gpsLocProgressBar.start();
			}
		}
	}

	@Override
	public void resetPosition() {
		if (laneDrawer != null) {
			HFImageWidget imgLaneInformation = pobjMode.getImage("imgLane_Information");
			HFImageWidget imgJVLane = pobjMode.getImage("imgJVLane");
			laneDrawer.resetPosition(imgLaneInformation, imgJVLane);
		}
	}
	
	@Override
	protected boolean initControls() {
		CldModeUtils.initControl(11015, pobjMode, "btnDirection", null);
		// The close control 11030 exists only for project type 1; updateGuideUI applies the same
		// check and shows it only during a pass-bridge JV.
		if(CldNvBaseEnv.getProjectType() == 1){
			CldModeUtils.initControl(11030, pobjMode, "btnClose1", null, false, true);
		}
		CldModeUtils.initControl(11055, pobjMode, "lblHighSpeed1", null);
		CldModeUtils.initControl(11057, pobjMode, "lblHighSpeed2", null);
		return super.initControls();
	}
	
	@Override
	protected boolean initlayers() {
		return super.initlayers();
	}
	
	@Override
	protected void updateGuideUI() {
		super.updateGuideUI();

		// Layer 5001 shows for every guide type except NORMAL, whereas landscape shows it only for
		// HALF_JVPIC.
		CldModeUtils.setLayerVisible(pobjMode, 5001, CldGuideUtils.getGuideType(gdInfo) != CldGuideUtils.GuideSHOW.NORMAL);
		if(CldNvBaseEnv.getProjectType() == 1){
			CldModeUtils.setWidgetVisible(pobjMode, 11030, CldGuide.isPassBridgeJv());
		}
		// Layer 5000 stays visible unless the JV picture is displayed with a JV eType other than
		// 0.
		CldModeUtils.setLayerVisible(pobjMode, 5000, !CldGuide.isDisplayJvPic() || gdInfo.getJv().eType == 0);
		
	}

	@Override
	public void resetJVLineTop(int topHeight) {
		// laneDrawer is null before prepare; the drawer itself ignores heights of zero or less.
		if (laneDrawer != null) {
			laneDrawer.resetJVLineTop(topHeight);
		}
	}
}
