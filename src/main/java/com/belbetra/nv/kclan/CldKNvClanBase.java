/*
 * Keeps one shared holder for an app-supplied callback and forwards traffic-event descriptions,
 * update-mode flags and the traffic icon limit to it. The callback is registered once through
 * init. Each query method calls it when present; otherwise it logs an error and returns a fixed
 * fallback value.
 */
package com.belbetra.nv.kclan;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;

/**
 * 车联网基础类，增加外部接口类
 *
 */
public class CldKNvClanBase {

    public interface ICldKNvClanBaseListener {
        public String getRcDescByEvent(CldEventInfo eventInfo, int subid);
        //是否正在更新路况
        boolean isKClanUpdateMode();
        //是否开启路段路况播报
        public boolean isKClanRouteUpdateMode();
        //获取最大路况icon个数
        public int getTMCIconNums();
    }
    /**
     * Created lazily by getInstance on the first call; every later caller gets this same instance.
     */
    private static CldKNvClanBase cldKNvClanBase;
    private ICldKNvClanBaseListener listener;
    
    private CldKNvClanBase(){}
    
    public static CldKNvClanBase getInstance() {
        if(cldKNvClanBase == null) {
            cldKNvClanBase = new CldKNvClanBase();
        }
        return cldKNvClanBase;
    }
    
    /** 模块初始化
     * @param listener
     *          监听类
     */
    public void init(ICldKNvClanBaseListener listener){
        // Only the first non-null listener is kept and later calls are ignored, while passing null
        // leaves the slot open for a later init.
        if(this.listener == null){
            this.listener = listener;
        }
    }
    
    /** 获取事件播报文字描述
     * @param eventInfo
     *          事件信息
     */
    public String getRcDescByEvent(CldEventInfo eventInfo, int distance){
        if(listener != null){
            // The int argument is passed through unchanged to the listener's second parameter.
            return listener.getRcDescByEvent(eventInfo, distance);
        } else {
            CldLog.e("Kclan","CldKNvBase listener has not set!");
        }
        // Without a listener the description falls back to the empty string.
        return "";
    }
    
    public void unInit(){
        
    }
    
    /**
     * 是否正在更新路况显示
     */
    public boolean isKClanUpdateMode() {
        if (listener != null) {
            return listener.isKClanUpdateMode();
        } else {
            CldLog.e("Kclan", "CldKNvBase listener has not set!");
        }
        // Without a listener, update mode is reported as on.
        return true;
    }
    public boolean isKClanRouteUpdateMode() {
        if (listener != null) {
            return listener.isKClanRouteUpdateMode();
        } else {
            CldLog.e("Kclan", "CldKNvBase listener has not set!");
        }
        return true;
    }
    
    /**
     * 获取最大路况icon个数
     */
    public int getTMCIconNums() {
        if (listener != null) {
            return listener.getTMCIconNums();
        } else {
            CldLog.e("Kclan", "CldKNvBase listener has not set!");
        }
        // Without a listener, the icon limit falls back to 2.
        return 2;
    }
}
