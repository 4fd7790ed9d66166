/*
 * A RelativeLayout that, after its first changed layout, updates HFModesManager's screen size
 * whenever its current and previous sizes both exceed 80% of the screen in each dimension. The
 * stored size is its own width and its height plus the status bar height.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cnv.hf.widgets.HFModesManager;

public class RelativeLayoutForLogoActivity extends RelativeLayout{
	
	/**
	 * The first changed layout only clears this flag, so the initial layout never updates the
	 * screen size.
	 */
	private boolean isFirst = true;
	private int lastHeight = 0;
	private int lastWidth = 0;
	
	public RelativeLayoutForLogoActivity(Context context) {
		super(context);
	}
	
	public RelativeLayoutForLogoActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * lastWidth and lastHeight start at 0 and are filled from the current size, so the first check
	 * compares the size against itself.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed){
			if(!isFirst){
				int screenWidth = HFModesManager.getScreenWidth();
				int screenHeight = HFModesManager.getScreenHeight();
				if(screenWidth > 0 && screenHeight >0){
					if(lastHeight == 0){
						lastHeight = b - t;
					}
					if(lastWidth == 0){
						lastWidth = r - l;
					}
					// Example: on a 1080x1920 screen a 1080x1800 layout after a previous 1080x1800
					// passes (1080 > 864, 1800 > 1536) and sets 1080 by 1800 plus the status bar
					// height.
					if((r - l) > screenWidth * 0.8 
							&& (b - t) > screenHeight * 0.8
							&& lastHeight > screenHeight * 0.8
							&& lastWidth > screenWidth * 0.8){
						HFModesManager.setScreenPixels((r - l), (b - t) +  HFModesManager.getStatusBarHeight());
					}
					// Stored after the check, so the next layout is compared with this one.
					lastHeight = b - t;
					lastWidth = r - l;
				}
			}
			isFirst = false;
		}
	}
}
