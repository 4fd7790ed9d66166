/*
 * Response holder for a key check, with the returned code string nested under data.
 */
package com.belbetra.ols.module.stat;

import com.belbetra.ols.tools.parse.CldKBaseParse;

/**
 * 统计类接口
 */
public class CldSapKStatParse {
	/**
	 * Key校验
	 */
	public static class ProtStatKey extends CldKBaseParse.ProtBase {
		public ProtData data;

		public static class ProtData {
			public String code;
		}
	}
}
