package com.belbetra.ols.env.config.bean;

/** 蓝牙参数配置 */
public class CldBlueToothConfig extends CldBaseConfig {
}
