package com.belbetra.nv.hy.base;

/**
 * 限行点上的转向限制
 */
public class TurnObect {
}
