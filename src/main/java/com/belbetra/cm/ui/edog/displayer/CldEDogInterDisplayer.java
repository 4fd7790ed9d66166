/*
 * Binds the data layer to a hosting fragment and fixes the call order for subclasses that draw the
 * e-dog view. prepare runs the start-time, control, layer and post-init steps in sequence. Each
 * updateEDogUi stores the mode flags, refreshes all data, then calls the subclass hooks for
 * visibility, position, star label and data, in that order.
 */
package com.belbetra.cm.ui.edog.displayer;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEdogProgressBar;
import com.belbetra.cm.ui.edog.util.CldRoamLineDrawer;

/**
 * 不包含数据逻辑相关，只对外提供控制
 */
public abstract class CldEDogInterDisplayer extends CldEDogDataDisplayer implements
		CldEDogInterface {
	protected BaseHFModeFragment pobjMode = null;
	protected HFBaseWidget.HFOnWidgetClickInterface listener = null;
	protected boolean isImmerseMode = false;
	protected boolean isShowContinue = false;
	protected CldEdogProgressBar mProgressBar;
	protected CldRoamLineDrawer mCldRoamLineDrawer;
	
	/**
	 * Being private, it forces subclasses to supply a fragment.
	 */
	private CldEDogInterDisplayer() {
	}

	public CldEDogInterDisplayer(BaseHFModeFragment baseMode) {
		this.pobjMode = baseMode;
		listener = baseMode.getWidgetClickListener();
	}

	@Override
	public void prepare() {
		initStartTime();
		initControl();
		initLayer();
		initAfter();
	}

	@Override
	public void updateEDogUi(boolean immerseMode, boolean isShowContinue) {
		this.isImmerseMode = immerseMode;
		this.isShowContinue = isShowContinue;
		updateAllData();
		updateVisible();
		updatePosition();
		updateLblStar();
		updateData();
	}

	public void initStartTime() {
		// Only the first call sets it, so calling prepare again keeps the trip's start time.
		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		}
	}

	protected abstract void updateLblStar();

	protected abstract void updateData();

	protected abstract void updateVisible();

	public abstract void updatePosition();
}
