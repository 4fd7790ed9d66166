/*
 * Absolute layout that reports full-screen size changes to a listener. On each changed layout it
 * compares the new size and the last recorded size with the screen size from HFModesManager. It
 * calls the listener only when both exceed 80% of the screen in each direction. The first changed
 * layout only arms the check, and the branches below adjust when the recorded size refreshes by
 * platform version and device maker.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;

import java.util.Vector;

public class HFCustomAbsoluteLayout extends AbsoluteLayout{

	private int lastHeight = 0;
	private int lastWidth = 0;
	private boolean isFirst = true;
	private HFICustomAbsoluteListener listener;

	public HFCustomAbsoluteLayout(Context context) {
		super(context);
	}

	public HFCustomAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutListener(HFICustomAbsoluteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			int screen_w = HFModesManager.getScreenWidth();
			int screen_h = HFModesManager.getScreenHeight();

			// For one maker from Android N, a first layout taller than the screen is not skipped.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && screen_w > 0 && screen_h > 0 && b-t > screen_h) {
				isFirst = false;
			}

			if (!isFirst && screen_w > 0 && screen_h > 0) {
				if (lastHeight == 0) {
					lastHeight = b - t;
				}
				if (lastWidth == 0) {
					lastWidth = r - l;
				}
				// For one maker from Android N, landscape forces the recorded size to the screen
				// size. Below Android O, processing stops while the map mode's fragment stack
				// holds more than one fragment.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
					if (screen_w > screen_h) {
						//横屏
						lastHeight = screen_h;
						lastWidth = screen_w;
					}

					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O
							&& HFModesManager.getMapMode() != null){
						Vector<HFModeFragment> fragmentStacks = HFModesManager.getMapMode().getFragmentStacks();
						if(fragmentStacks != null && fragmentStacks.size() > 1){
							return;
						}
					}
				}


				// Example: a 1080x1920 screen gives limits of 864 and 1536. A new and recorded
				// size of 1000x1700 both pass, so the listener fires and that size becomes the
				// recorded one.
				if (r - l > 0.8 * screen_w && b - t > 0.8 * screen_h && lastHeight > 0.8 * screen_h && lastWidth > 0.8 * screen_w) {
					if (listener != null) {
						Log.i("framwork", "onLayoutChanged--1--");
						listener.onLayoutChanged(l, t, r, b);
						lastHeight = b - t;
						lastWidth = r - l;
					}
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
					HFModesManager.shouldResetScreenOnFrameCreate = true;
					lastHeight = b - t;
					lastWidth = r - l;
				}
				// From Android N the recorded size follows every changed layout, except for one
				// maker up to Android O.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (!Build.MANUFACTURER.equalsIgnoreCase("OPPO") || Build.VERSION.SDK_INT > Build.VERSION_CODES.O)){
					lastHeight = b - t;
					lastWidth = r - l;
				}
			}
			isFirst = false;

		}

	}

	public interface HFICustomAbsoluteListener {

		public void onLayoutChanged(int left, int top, int right, int bottom);

	}


}
