package com.belbetra.ols.env.config.bean;

/** K云同步配置 */
public class CldKCloudConfig extends CldBaseConfig {
}
