package com.belbetra.ols.env.config.bean;

/** 功能列表配置 */
public class CldFunctionsConfig extends CldBaseConfig {
}
