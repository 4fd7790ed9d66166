/*
 * Domain configuration that starts with a default phone-number pattern.
 */
package com.belbetra.ols.env.config.bean;

/** 服务器域名配置 */
public class CldDomainConfig extends CldBaseConfig {

	public CldDomainConfig() {
		// 手机号码格式，服务器未下发时使用
		configitem.reg_express = "^1[0-9]{10}$";
	}
}
