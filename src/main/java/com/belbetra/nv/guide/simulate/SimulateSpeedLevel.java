/*
 * Speed levels for simulated guidance, from slow to fast.
 */
package com.belbetra.nv.guide.simulate;

/**
 * 模拟导航速度级别
 */
public enum SimulateSpeedLevel {
    SLOW,
    NORMAL,
    FAST
}
