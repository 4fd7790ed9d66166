package com.belbetra.nv.guide.simulate;

/**
 * 模拟导航监听
 */
public interface SimulateListener {
    /** 模拟导航继续，需要刷新引导 */
    void onNeedRenewGuide();
}
