package com.belbetra.nv.hy.base;

/**
 * 区域(面)限行规则
 */
public class RLimitExt extends RLimit {
}
