/*
 * States of simulated guidance: none, working or paused.
 */
package com.belbetra.nv.guide.simulate;

/**
 * 模拟导航状态
 */
public enum SimulateStatus {
    NONE,
    WORKING,
    PAUSE
}
