/*
 * Creates a base portrait or landscape guide displayer according to screen orientation. It
 * attaches a plugin listener that forwards the layer, control, UI and draw callbacks to
 * CldHyGuideCommon, then calls prepare. Clicks on widget 11069, the limit image set up by
 * CldHyGuideCommon.initControls, return false instead of reaching the base click handling.
 */
package com.belbetra.hy.ui.navi.displayer;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideDisplayPluginListener;
import com.belbetra.cm.ui.navi.displayer.CldGuideDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuideLandscapeDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuidePortraitDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.util.CldModeUtils;

public class CldHyGuidePresenter extends CldGuidePresenter{

	@Override
	public CldGuideDisplayer createGuideDisplayer(BaseHFModeFragment guideFragment) {
		CldGuideDisplayer guideDisplayer;
		if (CldModeUtils.isPortraitScreen()) {
			guideDisplayer = new CldGuidePortraitDisplayer(guideFragment);
		} else {
			guideDisplayer = new CldGuideLandscapeDisplayer(guideFragment);
		}
		
		// Stored in the inherited field before the listener is attached, so the base presenter
		// refers to this same displayer.
		cldGuideDisplayer = guideDisplayer;
		//插件式诱导界面处理
		cldGuideDisplayer.setGuideDisplayPluginListener(new CldGuideDisplayPluginListener() {
			
			@Override
			public void updateGuideUI(CldGuideDisplayer guideDisplayer) {
				CldHyGuideCommon.updateGuideUI(guideDisplayer);
			}
			
			@Override
			public void initlayers(CldGuideDisplayer guideDisplayer) {
				CldHyGuideCommon.initlayers(guideDisplayer);
			}
			
			@Override
			public void initControls(CldGuideDisplayer guideDisplayer) {
				CldHyGuideCommon.initControls(guideDisplayer);
			}
			
			@Override
			public void drawGuide(CldGuideDisplayer guideDisplayer, int position) {
				CldHyGuideCommon.drawGuide(guideDisplayer);
			}
		});
		// Called after the listener is attached, so the listener is in place before prepare runs.
		cldGuideDisplayer.prepare();
		return guideDisplayer;
	}
	
	@Override
	public boolean onGuideWidgetClick(HFBaseWidget widget) {
		// Only widget 11069 is handled here, returning false; every other widget goes to the base
		// presenter.
		if (widget.getId() != 11069) {
			return super.onGuideWidgetClick(widget);
		}
		return false;
	}
}
