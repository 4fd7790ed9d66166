/*
 * Static pass-throughs to android.util.Log at verbose, info and error levels, with one error form
 * that also logs an exception.
 */
package com.cynolor.xldl;

import android.util.Log;

public class CustomLog {
	
	public static void v(String Tag, String logMe) {
		Log.v(Tag, logMe);
	}
	
	public static void i(String Tag, String logMe) {
		Log.i(Tag, logMe);
	}
	
	public static void e(String Tag, String logMe) {
		Log.e(Tag, logMe);
	}
	
	public static void e(String Tag, String logMe, Exception ex) {
		Log.e(Tag, logMe, ex);
	}

}
