package com.belbetra.ols.module.pub.bean;

/** 车主邦加油站查询: result is the number of stations found. */
public class CldCZBGasBean {
	public int errcode = -1;
	public String errmsg = "";
	public int result;
}
