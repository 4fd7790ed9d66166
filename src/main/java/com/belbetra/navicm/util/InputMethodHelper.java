package com.belbetra.navicm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodHelper {

	/**
	 * Show soft keyboard
	 * @param activity
	 * @param view
	 */
	public static void showSoftInput(Activity activity, View view) {
		InputMethodManager inputMethodManager= (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	/**
     * Force this view's screen to be hidden.
     * Flag 0 The soft input window is hidden, even if it was
                                * originally shown with SHOW_FORCED.
     */
    public static void hideSoftInput(Activity activity) {
    	// isSoftInputShow returns false for a null activity, so a null activity is a no-op here.
    	if (isSoftInputShow(activity)) {
    		InputMethodManager inputMethodManager= (InputMethodManager) activity
        			.getSystemService(Context.INPUT_METHOD_SERVICE);
        	View view = activity.getCurrentFocus();
        	// With no focused view there is no window token to hide from, so nothing happens.
        	if (view != null) {
        		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
        				0);
        	}
    	}
    }
    
    /**
     * Request to show/hide the soft keyboard.
     * @param activity
     */
    public static void toggleSoftInput(Activity activity) {
    	InputMethodManager inputMethodManager= (InputMethodManager) activity
    			.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Show flag 0 means a keyboard opened by this toggle is not forced.
    	inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * 
     * @param activity
     * @return true to show, false to hide
     */
    public static boolean isSoftInputShow(Activity activity) {
    	if (activity == null) {
    		return false;
    	}
    	
    	InputMethodManager imm = (InputMethodManager) activity
		.getSystemService(Context.INPUT_METHOD_SERVICE);
    	
    	// isActive() tells whether any view is active in the input method. It is taken here to
    	// mean the keyboard is shown.
    	return imm.isActive();
    }
	
}
