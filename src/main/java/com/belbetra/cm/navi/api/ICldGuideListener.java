package com.belbetra.cm.navi.api;

import com.belbetra.cm.huddefine.HudGuideInfo;

/**
 * 导航引导状态的回调接口
 */
public interface ICldGuideListener {
    /**
     * 诱导启动通告
     */
    public void onStart();
    
    /**
     * 诱导结束附近通告
     */
    public void onArriveDestNear();
    
    /**
     * 诱导结束通告
     * @param dest 终点POI
     */
    public void onArriveDest(Object dest);
    
    /**
     * 通过途经点附近诱导结束通告
     * @param pass 经由点POI
     */
    public void onArrivePass(Object pass);
    
    /**
     * 诱导取消通告
     */
    public void onCancle();
    
    /**
     * HUD引导信息更新通告
     */
    public void onHudUpdate(HudGuideInfo hudInfo);
    
    /**
     * 亚新算路开始通告
     */
    public void onYaWingPlanStart();
    
    /**
     * 亚新算路失败通告
     * 
     * @param errCode
     *            错误码
     */
    public void onYaWingPlanFail(int errCode);

    /**
     * 亚新算路成功通告
     */
    public void onYaWingPlanSuccess();
}
