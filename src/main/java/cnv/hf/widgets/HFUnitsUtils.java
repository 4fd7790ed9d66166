package cnv.hf.widgets;

import android.content.Context;

public class HFUnitsUtils {
	
	/**
	 * Without a context a density of 2.0 is assumed, so conversions still return values.
	 */
	public static float getDensity() {
		Context context = HFModesManager.getContext();
		if(context != null) return context.getResources().getDisplayMetrics().density;
		else return 2.0f;
	}
	
	public static float getScaledDensity() {
		Context context = HFModesManager.getContext();
		if(context != null) return context.getResources().getDisplayMetrics().scaledDensity;
		else return 2.0f;
	}
	/**
	 * This method converts device specific pixels to density independent pixels.
	 * @param px A value in px (pixels) unit. This value will be converted to dip.
	 * @return A rounded int value to represent dip equivalent to px value
	 */
	public static int px2dip(float px) {
		// Conversions round half up for positive values; negative values round toward zero. For
		// example, 45px at density 2 gives 22.5 + 0.5, which is 23.
		return (int)(px / getDensity() + 0.5f);
	}
	
	/**
	 * This method converts density independent pixels to device specific pixels.
	 * @param dip A value in dip unit. This value will be converted to pixels.
	 * @return A rounded int value to represent px equivalent to dip value
	 */
	public static int dip2px(float dip) {
		return (int)(dip * getDensity() + 0.5f);
	}
	
	public static int px2sp(float px) {
		return (int)(px / getScaledDensity() + 0.5f);
	}
	
	public static int sp2px(float sp) {
		return (int)(sp * getScaledDensity() + 0.5f);
	}
}
