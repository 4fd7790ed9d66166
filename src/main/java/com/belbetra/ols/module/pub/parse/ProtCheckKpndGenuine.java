package com.belbetra.ols.module.pub.parse;

import com.belbetra.olsbase.parse.ProtBase;

/** 验证正品 reply: errcode 1 is success, isvalid 1 genuine. */
public class ProtCheckKpndGenuine extends ProtBase {
	public int isvalid;
}
