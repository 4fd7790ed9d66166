package com.belbetra.nv.hy.company;

import com.belbetra.nv.guide.guider.CldSimulatelGuider;

/**
 * 运单路线的模拟导航引导器
 */
public class CldERSimulatelGuider extends CldSimulatelGuider {
}
