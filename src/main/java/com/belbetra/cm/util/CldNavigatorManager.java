/*
 * Caches the navigator angle-view setting in a static field, reading it from CldSetting on first
 * use with a default of 1, and writes every change back under the same key. The value -1 means not
 * yet loaded, so the setting is read only once unless the setter replaces it.
 */
package com.belbetra.cm.util;

import com.belbetra.setting.CldSetting;

public class CldNavigatorManager {

    private static int navigatorAngleView = -1;

    public static int getNavigatorAngleView() {
        if(-1==navigatorAngleView){
            navigatorAngleView = CldSetting.getInt("CldNavigatorManager_navigatorAngleView", 1);
        }
        return navigatorAngleView;
    }

    public static void resetNavigatorAngleView() {
    	setNavigatorAngleView(1);
    }
    
    public static void setNavigatorAngleView(int navigatorAngleView) {
        CldNavigatorManager.navigatorAngleView = navigatorAngleView;
        CldSetting.put("CldNavigatorManager_navigatorAngleView", navigatorAngleView);
    }
}
