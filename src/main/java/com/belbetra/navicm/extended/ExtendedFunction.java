/*
 * Singleton reporting extended-function state: a new-feature flag read from the "UpdateValue"
 * setting, and a bit mask telling which extended-function icons to show.
 */
package com.belbetra.navicm.extended;

import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

public class ExtendedFunction {
	
	private static ExtendedFunction extendedFunction = null;
	static int exitValue = 0;

	/*** 单例*/
	public static ExtendedFunction getInstance() {
		if (extendedFunction == null) {
			extendedFunction = new ExtendedFunction();
		}
		return extendedFunction;
	}
	
	
	//判断是否有新功能
	public boolean getHaveNewExtendedFunction(String versionNO){
		// True only for exactly "6.0" with UpdateValue 0, which is also the default when the
		// setting is unset; versionNO must not be null.
		if (versionNO.equals("6.0") && (GetUpdateValue() == 0)) {
			return true;
		}else {
			return false;
		}
	}

	/**  保存图片更新类型 */
	public void saveUpdateValue(int value) {
	    CldSetting.put("UpdateValue", value);
	}
	/**  获取图片更新类型 */
	public int GetUpdateValue() {
	return CldSetting.getInt("UpdateValue",0);
	}
	
	/**
	 * 
	 * 扩展功能小图标显示、隐藏
	 * 
	 */
	public int getExtendsIconDisplayFlag(){
		//0隐藏、1显示,0位为普通蓝牙图标, 1位为wifi热点图标
		int flag = 0;
		
		//0位为普通蓝牙图标 
		if(CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts() != 0){
			// Bit 0 is set for any nonzero GetioneerBlueGPSStauts result and bit 1 when WifiApOp
			// is enabled, so both together give 1 | 2 = 3.
			flag = flag | 1;
		}
		//1位为wifi热点图标 
		if(WifiApOp.isEnable()){
			flag = flag | 2;
		}
		return flag;
	}

}
