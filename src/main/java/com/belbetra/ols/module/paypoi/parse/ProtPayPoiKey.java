/*
 * Holds the key reply, whose data carries a single code string.
 */
package com.belbetra.ols.module.paypoi.parse;

import com.belbetra.olsbase.parse.ProtBase;

/** 付费标注密钥 reply */
public class ProtPayPoiKey extends ProtBase {
	public ProtData data;

	public static class ProtData {
		public String code;
	}
}
