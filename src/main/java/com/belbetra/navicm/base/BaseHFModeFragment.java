package com.belbetra.navicm.base;

/**
 * Base of the navicm mode fragments: the main program's base fragment. These modes set up their
 * controls and layers in onInit, so the two set-up hooks do nothing here.
 */
public abstract class BaseHFModeFragment extends com.belbetra.cm.ui.base.BaseHFModeFragment {

	@Override
	protected boolean initControls() {
		return true;
	}

	@Override
	protected boolean initLayers() {
		return true;
	}
}
