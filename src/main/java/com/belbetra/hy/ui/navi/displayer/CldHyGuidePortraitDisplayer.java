/*
 * Portrait guide displayer that adds nothing of its own: its constructor passes the mode fragment
 * unchanged to the base portrait displayer.
 */
package com.belbetra.hy.ui.navi.displayer;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuidePortraitDisplayer;

public class CldHyGuidePortraitDisplayer extends CldGuidePortraitDisplayer {

	public CldHyGuidePortraitDisplayer(BaseHFModeFragment guideFragment) {
		super(guideFragment);
	}

}
