package com.belbetra.navicm.base;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;

import com.belbetra.navicm.appframe.HMIModeUtils;

/**
 * Base of the navicm mode fragments: each mode can be handed to the dialogs as their listener, and
 * finds its widgets by name (null when the layout has none of that name).
 */
public abstract class BaseHFModeFragment extends HFModeFragment implements HMIModeUtils.OnAlertSelectId {

	/** Null for a mode that names no layout file of its own (a fragment inside a screen). */
	@Override
	protected String getModeName() {
		return null;
	}

	/** Modes that open dialogs override this; a choice in a dialog changes nothing here. */
	@Override
	public void onDialogItemClick(int actionId, int position) {
	}

	public HFLayerWidget getLayer(String name) {
		return findLayerByName(name);
	}

	public HFButtonWidget getButton(String name) {
		return (HFButtonWidget) findWidgetByName(name);
	}

	public HFImageWidget getImage(String name) {
		return (HFImageWidget) findWidgetByName(name);
	}

	public HFLabelWidget getLabel(String name) {
		return (HFLabelWidget) findWidgetByName(name);
	}
}
