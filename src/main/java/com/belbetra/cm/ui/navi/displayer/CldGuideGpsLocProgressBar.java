/*
 * Spins an image while GPS location is pending and reports the state to a HUD through CldHudUtil.
 * The constructor builds the widget drawable and an endless rotation. start shows the information
 * layer, swaps widget visibility and starts spinning; cancle stops it; restart clears and starts
 * again. isWorking gates the HUD messages, so -1 goes out only on the change to working and 1 only
 * on the change to stopped; because of this, sendLocStatus must run before isWorking is updated.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;

import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

public class CldGuideGpsLocProgressBar {
	public boolean isWorking() {
		return isWorking;
	}

	private boolean isWorking = false;
	/**
	 * 定位中旋转控件
	 */
	private HFImageWidget gpsLocBar;
	/**
	 * 定位中动画
	 */
	private RotateAnimation gpsLocAni;

	private BaseHFModeFragment pobjMode;

	private CldGuideDisplayer guideDisplayer;

	/**
	 * Clears any running animation first, so restarting does not leave a stale rotation, then
	 * starts again under the same HUD rule as start.
	 */
	public void restart() {
		if (this.gpsLocBar != null) {
			((ImageView)this.gpsLocBar.getObject()).clearAnimation();
			if (gpsLocAni != null) {
				sendLocStatus(false);
				isWorking = true;
				((ImageView)this.gpsLocBar.getObject()).startAnimation(gpsLocAni);
			}
		}
	}

	/**
	 * Hides widgets 11005 and 11008 and shows 11011 and 11012; CldGuideDisplayer.updateGuideUI
	 * later sets these back the other way.
	 */
	public void start() {
		CldModeUtils.setLayerVisible(pobjMode, 5000, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11005, false);
		CldModeUtils.setWidgetVisible(pobjMode, 11008, false);
		CldModeUtils.setWidgetVisible(pobjMode, 11011, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11012, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11012, true);
		if (gpsLocAni != null && this.gpsLocBar != null) {
			sendLocStatus(false);
			isWorking = true;
			((ImageView)this.gpsLocBar.getObject()).startAnimation(gpsLocAni);
		}
	}

	public void cancle() {
		if (gpsLocAni != null) {
			sendLocStatus(true);
			isWorking = false;
			((ImageView)this.gpsLocBar.getObject()).clearAnimation();
		}
	}

	/**
	 * 发送HUD定位状态 <br>
	 * 
	 * @param isCancel
	 *            true:取消定位状态
	 */
	private void sendLocStatus(boolean isCancel) {
		// Example: with isWorking already true, a start sends nothing and a cancel sends 1; with
		// isWorking false, a cancel sends nothing.
		if (isCancel) {
			if (isWorking) {
				CldHudUtil.sendGuideStatus(1);
			}
		} else {
			if (!isWorking) {
				CldHudUtil.sendGuideStatus(-1);
			}
		}
	}

	public CldGuideGpsLocProgressBar(CldGuideDisplayer displayer, HFImageWidget gpsLocBar) {
		this.gpsLocBar = gpsLocBar;
		this.guideDisplayer = displayer;
		this.pobjMode = guideDisplayer.pobjMode;
		
		if (gpsLocAni == null) {
			Drawable drawable = new HFDynamicDrawable(gpsLocBar, 9750, false, null);
			gpsLocBar.setImageDrawable(drawable);
			// One full turn from 0 to 359 degrees about the widget's own centre (0.5, 0.5) takes
			// 1200 ms. It repeats without end at a constant rate and keeps its final state when
			// stopped.
			gpsLocAni = new RotateAnimation(0f, 359f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			gpsLocAni.setDuration(1200L);
			gpsLocAni.setRepeatCount(Animation.INFINITE);
			gpsLocAni.setRepeatMode(Animation.RESTART);
			gpsLocAni.setFillAfter(true);
			gpsLocAni.setInterpolator(new LinearInterpolator());
		}
	}

}
