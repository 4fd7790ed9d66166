package com.belbetra.nv.hy.company;

import com.belbetra.nv.guide.guider.CldRealityGuider;

/**
 * 运单路线的实际导航引导器
 */
public class CldERRealityGuider extends CldRealityGuider {
}
