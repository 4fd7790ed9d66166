/*
 * Stores and reads the auto-download setting under key "isAutoDownLoad", which defaults to true.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import com.belbetra.setting.CldSetting;

public class CldDownLoadUtil {

	public static void isAutoDL(boolean isAuto){
		CldSetting.put("isAutoDownLoad", isAuto);
	}
	
	public static boolean getAutoDl(){
		return CldSetting.getBoolean("isAutoDownLoad", true);
	}
	
}
