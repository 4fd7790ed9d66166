package com.belbetra.ols.module.pub.bean;

/** 导航外设验证正品参数: sn, ver and ano are required. */
public class CldKpndCheckGenuineParm {
	public String sn;
	public String ver;
	public String ano;
	public String safecode;
}
