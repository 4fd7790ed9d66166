/*
 * Stores which one-time guides have been shown in CldSetting under keys starting with
 * "settingGudie_", and caches values in static fields that read the stored value on first access.
 * setGuide and setHasShowNJTips write both the cache and storage, then saveHasGuideAll recomputes
 * an aggregate flag. While that aggregate is true, hasGuide reports every type as shown. The last
 * located city id and per-city avoid flags are stored here too.
 */
package com.belbetra.cm.util.guide;

import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;

/**
 * 存储新手引导显示情况
  */
public class GuideSharePreUtils {
    private static final String SHARE_SETTING_PERFIX = "settingGudie_";
    private static final String SHARE_SETTING_HAS_GUIDE = "settingGudie_HasGuide"; //是否已显示所有新手引导
    private static final String SHARE_SETTING_HAS_SHOW_NJ = "settingGudie_HasShowNanJing";//是否已显示南京图提示
    private static final String SHARE_SETTING_LAST_LOCATED_CITY_ID = "settingGudie_LastCityId"; //最后一次定位城市的id
    private static final String SHARE_SETTING_LAST_AVOID_CITY_ID = "settingGudie_AvoidCityId";
    private static Boolean hasShowNJTips = null;
    private static Integer locatedCityId = null;
    private static Boolean hasGuideAll = null;
    /**
     * Indexed by GuideType ordinal; null means the stored value has not been read into this slot.
     */
    private static Boolean[] hasShow = new Boolean[ GuideType.values().length ];
    
    public static Boolean hasGuideAll() {
        if(hasGuideAll == null)
            hasGuideAll = CldSetting.getBoolean(SHARE_SETTING_HAS_GUIDE, false);
        return hasGuideAll;
    }
    
    /**
     * ANDs every type's flag, using the cache or else the stored value, and stops at the first
     * false; with only A_VOICE shown, it stops at IMG_ROAD and stores false.
     */
    public static void saveHasGuideAll(){
        hasGuideAll = true;
        for (GuideType type : GuideType.values()) {
            Boolean hasShowed = hasShow[ type.ordinal() ];
            if(hasShowed == null)
                hasShowed = CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false);
            
            // The Nanjing-tips flag is not part of this aggregate.
            hasGuideAll = hasGuideAll && hasShowed;
            if(!hasGuideAll)
                break;
        }
        CldSetting.put(SHARE_SETTING_HAS_GUIDE, hasGuideAll.booleanValue());
    }
    
    public static Boolean hasShowNJTips() {
        if(hasShowNJTips == null)
            hasShowNJTips = CldSetting.getBoolean(SHARE_SETTING_HAS_SHOW_NJ, false);
        return hasShowNJTips;
    }
    
    public static void setHasShowNJTips(Boolean hasShowNJTips) {
        GuideSharePreUtils.hasShowNJTips = hasShowNJTips;
        CldSetting.put(SHARE_SETTING_HAS_SHOW_NJ, GuideSharePreUtils.hasShowNJTips.booleanValue());
        saveHasGuideAll();
    }
    
    public static Integer getLocatedCityId() {
        if(locatedCityId == null)
            locatedCityId = CldSetting.getInt(SHARE_SETTING_LAST_LOCATED_CITY_ID, 0);
        return locatedCityId;
    }
    
    public static void setLocatedCityId(Integer locatedCityId) {
        // An id equal to the cached or stored one causes no write.
        if( getLocatedCityId().equals(locatedCityId) )
            return;
        GuideSharePreUtils.locatedCityId = locatedCityId;
        CldSetting.put(SHARE_SETTING_LAST_LOCATED_CITY_ID, GuideSharePreUtils.locatedCityId.intValue());
    }
    public static void setAvoidCityidStatus(int cityId){
        // The key is the prefix followed by the decimal id, so city 1 and city 12 get separate
        // keys.
        String avoidId_key = SHARE_SETTING_LAST_AVOID_CITY_ID + cityId;
        CldLog.p("avoidcity---"+avoidId_key);
        CldSetting.put( avoidId_key, true );
    }
    public static boolean getAvoidCityidStatus(int cityId){
        String avoidId_key = SHARE_SETTING_LAST_AVOID_CITY_ID + cityId;
        CldLog.p("avoidcity---"+avoidId_key+"--status--"+CldSetting.getBoolean( avoidId_key, false ));
        return CldSetting.getBoolean( avoidId_key, false );
    }


    /**
     * Stored keys use the constant names, so renaming a constant loses its stored flag, and adding
     * constants resizes the hasShow array.
     */
    public enum GuideType {
        IMG_ROAD, GuidePage, KeyCall, POI_Guide, Orientation_Guide,Lanscape_Guide, A_VOICE, A_SEE_TMC,R1_Guide,
        CarService_Guide,M_EDOG,A1_Setting,A1_Guide2,G5_GUIDE,G16_GUIDE
    }
    
    public static boolean hasGuide(GuideType type) {
        // Once every guide is marked shown, per-type flags are no longer read.
        if( hasGuideAll())
            return true;
        Boolean has = hasShow[ type.ordinal() ];
        
        if( has == null )
            has = CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false);
        return has;
    }
    
    public static void setGuide(GuideType type, boolean b) {
        // Write-through: the cache and storage are updated together before the aggregate is
        // recomputed.
        hasShow[ type.ordinal() ] = b;
        CldSetting.put(SHARE_SETTING_PERFIX + type.toString(), b);
        saveHasGuideAll();
    }

    /**
     * Writes false to every type's stored flag and to the aggregate, so hasGuideAll stops
     * short-circuiting hasGuide.
     */
    public static void clearGuide() {
        for( GuideType type : GuideType.values() ){
            CldLog.i("Guide", "type = " + type.toString() + " , hasShow = " + hasShow[ type.ordinal() ] + " share = " +   CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false));
            if( hasShow[ type.ordinal() ] == null && CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false) )
                hasShow[ type.ordinal() ] = true;
            CldSetting.put(SHARE_SETTING_PERFIX + type.toString(), false);
        }
        hasGuideAll = false;
        CldSetting.put(SHARE_SETTING_HAS_GUIDE, hasGuideAll.booleanValue());
    }
}
