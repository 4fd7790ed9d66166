/*
 * Adds a transparent restriction layer to the guidance screen, drawn by the inherited
 * drawListener. CldHyGuideDrawer draws the restriction info from the current navigation
 * information on every update. A failed enterprise-route application is reported with both a toast
 * and a voice prompt. Clicking widget 5 invalidates the restriction layer so it redraws.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA4;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.navi.displayer.CldHyGuideDrawer;

public class CldModeA4H extends CldModeBaseA4 {
	
	private HFLayerWidget layLimit;
	@Override
	protected boolean initControls() {
		CldModeUtils.initControl(11069, this, "imgLimit1", null);
		CldModeUtils.initControl(11070, this, "lblMeter", null);
		return super.initControls();
	}
	@Override
	protected boolean initLayers() {
		super.initLayers();
		CldModeUtils.initLayer(5011, this, "layLimit", false);
		
		 // Looks the layer up by the id it was created with. The null check skips the setup when
		 // the layout has no such layer.
		 layLimit = this.getLayer(5011);			
	        if(layLimit !=null){
	        	layLimit.setBackgroundColor(Color.TRANSPARENT);
	        	layLimit.setLayerDrawListener(drawListener);				
	        }
		return true;
	}
	@Override
	public boolean onHanderPrimaryMsg(Context context, Message msg) {
		switch (msg.what) {
		case 2387:
			Toast.makeText(getContext(), "应用企业路线失败", Toast.LENGTH_SHORT).show();
			CldModeUtils.PlayVoice("应用企业路线失败,已重新规划路线", -1);
			break;
		default:
			break;
		}
		return false;
	}
    @Override
    protected boolean onUpdate() {
		//绘制限行信息
    	CldHyGuideDrawer.drawLimit(this, guider.getNavigationInfomation());
    	return super.onUpdate();
    }
	@Override
	public boolean onClickPrimary(HFBaseWidget w) {
		switch (w.getId()){
		case 5:
			if (layLimit != null) {
				layLimit.invalidate();
			}
			break;
		}
		return false;
	}
}
