package com.belbetra.ols.env.config.bean;

/** 第三方开关配置 */
public class CldThirdOpenConfig extends CldBaseConfig {
}
