/*
 * Spins a GPS-locating image without end to show a wait state, and tracks in isWorking whether the
 * spin is running. The constructor sets the drawable and builds the animation. start, restart and
 * cancle attach the animation to, or clear it from, the widget's ImageView.
 */
package com.belbetra.cm.ui.edog.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;

public class CldEdogProgressBar {
	private HFImageWidget gpsLocBar;
	private boolean isWorking = false;
	/**************************** GPS定位等待对话框**********************************/
	private RotateAnimation	gpsLocAni;
	
	public CldEdogProgressBar(HFImageWidget gpsLocBar){
		this.gpsLocBar = gpsLocBar;
		// Always null in a new instance, so the drawable and animation are built once per object.
		if (gpsLocAni == null) {
			gpsLocBar.setImageDrawable(new HFDynamicDrawable(gpsLocBar, 9750, false, null));
			// One turn from 0 to 359 degrees about the image centre every 1200 ms, linear and
			// repeating forever.
			gpsLocAni = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			gpsLocAni.setDuration(1200);
			gpsLocAni.setRepeatCount(Animation.INFINITE);
			gpsLocAni.setRepeatMode(Animation.RESTART);
			gpsLocAni.setFillAfter(true);
			gpsLocAni.setInterpolator(new LinearInterpolator());
			
		}
	}
	
	public boolean isWorking(){
		return isWorking;
	}
	
	public void restart(){
		if (gpsLocBar != null){
			((ImageView) gpsLocBar.getObject()).clearAnimation();
			if(gpsLocAni != null){
				isWorking = true;
				((ImageView) gpsLocBar.getObject()).startAnimation(gpsLocAni);
			}
		}
	}
	public void start() {
		if(gpsLocAni != null && gpsLocBar != null){
			isWorking = true;
			((ImageView) gpsLocBar.getObject()).startAnimation(gpsLocAni);
		}
	}
	
	public void cancle(){
		if(gpsLocAni != null){
			isWorking = false;
			((ImageView) gpsLocBar.getObject()).clearAnimation();
		}
	}

}
