/*
 * Picks a portrait or landscape displayer by screen orientation and attaches a plugin listener
 * that forwards each callback to the static CldCmGuideCommon helpers. It then prepares the
 * displayer and returns it.
 */
package com.belbetra.cm.ui.navi.displayer;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

public class CldCmGuidePresenter extends CldGuidePresenter {
	
	@Override
	public CldGuideDisplayer createGuideDisplayer(BaseHFModeFragment mode) {
		cldGuideDisplayer = CldModeUtils.isPortraitScreen() ? new CldGuidePortraitDisplayer(mode)
				: new CldGuideLandscapeDisplayer(mode);
		//添加相关接入工程实现——例如limit的显示等
		cldGuideDisplayer.setGuideDisplayPluginListener(new CldGuideDisplayPluginListener() {
			
			@Override
			public void updateGuideUI(CldGuideDisplayer displayer) {
				CldCmGuideCommon.updateGuideUI(displayer);
			}
			
			@Override
			public void initlayers(CldGuideDisplayer displayer) {
				CldCmGuideCommon.initlayers(displayer);
			}
			
			@Override
			public void initControls(CldGuideDisplayer displayer) {
				CldCmGuideCommon.initControls(displayer);
			}
			
			@Override
			public void drawGuide(CldGuideDisplayer displayer, int drawType) {
				CldCmGuideCommon.drawGuide(displayer);
			}
		}); 
		// The listener is attached before prepare(), so any callbacks that prepare triggers
		// already reach CldCmGuideCommon.
		cldGuideDisplayer.prepare();
		return cldGuideDisplayer;
	}
	
}
