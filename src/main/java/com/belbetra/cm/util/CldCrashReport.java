/*
 * Exposes crash-reporting methods whose bodies are all empty, so calling them has no effect.
 */
package com.belbetra.cm.util;

import android.content.Context;

public class CldCrashReport {
	
	private final String APPID = "YOUR_APP_ID";

	public void init(Context context){
	}
	
	public void testNativeCrash() {
    }
	public void testJavaCrash(){
	}
	
	
}
