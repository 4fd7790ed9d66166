/*
 * Observer for guidance events relayed by CldGuidePoster: session start, interruption and cancel,
 * nearing and reaching pass points and the destination, overspeed, off-route replanning start,
 * failure and success, city change, HUD frames, traffic refresh and voice prompts.
 */
package com.belbetra.nv.guide.poster;

import android.os.Bundle;

import com.belbetra.nv.guide.CldHudInfo;

/**
 * 导航引导事件观察者，由CldGuidePoster转发
 */
public interface ICldGuideObserver {
    void onStart();

    void onInterrupt();

    void onCancle();

    void onArriveDestNear();

    void onArrivePass(Object param);

    void onArriveDest(Object param);

    void onOverSpeed(int speed);

    /** 偏航重新规划开始 */
    void onYaWingPlanStart();

    void onYaWingPlanFail(int errCode);

    void onYaWingPlanSuccess(Bundle bundle);

    /** 离开上一城市进入当前城市 */
    void onCityChange(String startCityName, String cityName);

    void onHudUpdate(CldHudInfo hudInfo);

    /** 路线路况刷新 */
    void onRouteTmcReNew();

    /** 播放引导语音 */
    void onGuideVoicePlay(String text, int type);
}
