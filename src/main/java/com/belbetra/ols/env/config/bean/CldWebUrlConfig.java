package com.belbetra.ols.env.config.bean;

/** 网页地址配置 */
public class CldWebUrlConfig extends CldBaseConfig {
}
