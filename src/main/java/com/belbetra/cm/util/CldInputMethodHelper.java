/*
 * Shows, hides and toggles the soft keyboard through InputMethodManager, either for a given
 * activity or for the current context taken from HFModesManager. hideSoftInput(Activity) first
 * calls isSoftInputShow, which reports InputMethodManager.isActive, and then hides the keyboard
 * from the focused view's window. The EditText overloads return early on null arguments.
 */
package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cnv.hf.widgets.HFModesManager;

public class CldInputMethodHelper{

	
	public static void showSoftInput(Activity activity, View editView) { 

		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		manager.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
	}
	
	public static void showSoftInput(Activity activity, EditText editView) {
		if(null==activity || null==editView){
			return;
		}
		InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
        // 强制弹出,startInputView ; 自动弹出,onStartInputView ;
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public static void hideSoftInput(Activity activity) {
		if(isSoftInputShow(activity)){
			InputMethodManager manager = (InputMethodManager) activity
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view there is no window token, so nothing is hidden.
			View v = activity.getCurrentFocus();
			if (v != null) {
				// Flags 0 hides even a keyboard shown with SHOW_FORCED.
				manager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
		}
	}

	public static void hideSoftInput() {
		Context context  = HFModesManager.getCurrentContext();
		if(null != context){
			// The cast is unchecked, so the current context must be an Activity.
			hideSoftInput((Activity)context);
		}
		
	}
	
	public static void hideSoftInput(Activity activity, EditText editView) {

		if(activity==null || editView==null){
			return ;
		}
		
		// Clears focus on the field before hiding, so the field does not keep focus afterward.
		editView.clearFocus();
		
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(editView.getWindowToken(), 0);  
	}

	public static void toggleSoftInput(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS lets the toggle hide the keyboard unless it was shown with SHOW_FORCED.
		manager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static boolean isSoftInputShow(Activity activity){
		if(null==activity){
			return false;
		}
		InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		 return  manager.isActive();
	}

}
