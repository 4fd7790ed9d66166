/*
 * Stores navigation voice-tip and speed-warning preferences in CldSetting under fixed keys. The
 * voice-tip flag has an in-memory tri-state cache that is filled on the first read and updated on
 * every write, so the stored value is read at most once. The three speed getters read the setting
 * on every call and fall back to a default when nothing is stored.
 */
package com.belbetra.cm.util.more;

import com.belbetra.setting.CldSetting;

public class VoiceTipPreUtil {
    /** 语音提示状态缓存 0：未读取 1：开启 2：关闭 */
    static private int mIsVoiceTips = 0;
    
    /**限速模式类型*/  
    public static class HighWayTypeMode {
        public static final int LAST_SPEED=5;
        
        public static final int MOD_HIGHWAY = 3;
        public static final int MOD_MIDSPEED = 4;
        /**
         * getMidPreference defaults to 11 from this group and getNorPreference to 21 from the
         * next.
         */
        public static final int MIDLHIGH_SPEED = 11;
        public static final int MID_SPEED = 12;
        public static final int MIDMIN_SPEED = 13;
        
        public static final int NORMALHIGH_SPEED = 21;
        public static final int NORMALMID_SPEED = 22;
        public static final int NORMALMIN_SPEED = 23;
        
    }
    public static void setVoiceTip(boolean isOpen){
        String key = "isVoiceTips";
        CldSetting.put(key, isOpen);
        // Updating the cache together with the store keeps isVoiceTip current without a reread; a
        // value written to "isVoiceTips" by other code after the cache is filled is not seen.
        mIsVoiceTips = isOpen ? 1 : 2;
    }
    /**  语音提示是否开启 */
    public static boolean isVoiceTip(){
        if(0 == mIsVoiceTips){
            String key = "isVoiceTips";
            // With no stored value the default is true, so the cache becomes 1 and isVoiceTip
            // returns true.
            mIsVoiceTips = CldSetting.getBoolean(key, true) ? 1 : 2;
        }
        return 1 == mIsVoiceTips;
    }
     
    /**
     * 设置是否提醒状态
     */
    public static void setPreference(int status) {
        String key = "speed";
        CldSetting.put(key, status);
    }
    
    /**
     * 获取提醒状态
     */
    public static int getPreference() {
        String key = "speed";
        // The default 3 has the same value as HighWayTypeMode.MOD_HIGHWAY.
        return CldSetting.getInt(key,3);
    }
    
    public static void setMidPreference(int status){
        String key = "midspeed";
        CldSetting.put(key, status);
    }
    
    public static int getMidPreference(){
        String key = "midspeed";
        return CldSetting.getInt(key, HighWayTypeMode.MIDLHIGH_SPEED);
    }
    
    public static void setNorPreference(int status){
        String key = "norspeed";
        CldSetting.put(key, status);
    }
    
    public static int getNorPreference(){
        String key = "norspeed";
        return CldSetting.getInt(key, HighWayTypeMode.NORMALHIGH_SPEED);
    }
    
}
