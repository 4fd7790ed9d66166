package com.belbetra.ols.env.config.bean;

/** 位置上报频率配置 */
public class CldPosUpConfig extends CldBaseConfig {
}
