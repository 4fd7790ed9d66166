/*
 * RelativeLayout that, after setCheckLayout(true), watches changed layouts and notifies a listener
 * when the view is near full screen both before and after a change. The first changed layout only
 * clears isFirst; later ones compare the current and previous sizes with 80% of the screen size
 * from HFModesManager.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cnv.hf.widgets.HFModesManager;

public class CustomRelativeLayout extends RelativeLayout {
	
	private boolean check;
	private boolean isFirst = true;
	private CustomRelativeLayoutListener listener;
	private int lastHeight = 0;
	private int lastWidth = 0;
	
	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCheckLayout(boolean check){
		this.check = check;
	}
	
	public void setLayoutListener(CustomRelativeLayoutListener l) {
		listener = l;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(!check){
			return;
		}
		
		if (changed) {
			if (!isFirst) {
				int width = HFModesManager.getScreenWidth();
				int height = HFModesManager.getScreenHeight();
				// Until the screen size is known nothing is stored, but isFirst still clears
				// below.
				if(width > 0 && height > 0) {
					if (lastHeight == 0) {
						lastHeight = bottom - top;
					}
					if (lastWidth == 0) {
						lastWidth = right - left;
					}
					
					int currWidth = right - left;
					// On a 1280 by 720 screen, going from 1280x700 to 1200x720 fires, since 1200 >
					// 1024 and 720 > 576 and the previous 1280 and 700 also pass; a smaller size
					// skips the listener, but it is still stored.
					if (currWidth > width * 0.8 && (bottom - top) > height * 0.8 && lastHeight > height * 0.8 && lastWidth > width * 0.8) {
						if (listener != null) {
							listener.onLayoutChanged(left, top, right, bottom);
						}
					}
					
					lastHeight = bottom - top;
					lastWidth = currWidth;
				}
			}
			isFirst = false;
		}
	}
	
	public interface CustomRelativeLayoutListener {
		void onLayoutChanged(int l, int t, int r, int b);
	}
	
}
