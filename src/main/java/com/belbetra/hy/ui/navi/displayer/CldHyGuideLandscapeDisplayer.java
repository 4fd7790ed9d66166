/*
 * Landscape guide displayer that adds nothing of its own: its constructor passes the mode fragment
 * unchanged to the base landscape displayer.
 */
package com.belbetra.hy.ui.navi.displayer;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideLandscapeDisplayer;

public class CldHyGuideLandscapeDisplayer extends CldGuideLandscapeDisplayer {

	public CldHyGuideLandscapeDisplayer(BaseHFModeFragment guideFragment) {
		super(guideFragment);
	}
}
