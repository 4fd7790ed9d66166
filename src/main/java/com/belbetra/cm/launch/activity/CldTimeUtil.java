/*
 * Logs milliseconds elapsed between successive logTime calls under the "clp" tag; the first call
 * logs the absolute timestamp instead.
 */
package com.belbetra.cm.launch.activity;

import com.belbetra.log.CldLog;

public class CldTimeUtil {
	public static long mTime = -1;
	public static void logTime(String logInfo){
		
		if(mTime == -1){
			mTime = System.currentTimeMillis();
			CldLog.i("clp","time:"+logInfo+"="+mTime );
		}else{
			CldLog.i("clp","time:"+logInfo+"="+(System.currentTimeMillis()-mTime));
			mTime = System.currentTimeMillis();
		}
	}
}
