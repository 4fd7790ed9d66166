/*
 * Response holder for a short-link call, carrying the short and long URL strings next to the
 * ProtBase fields.
 */
package com.belbetra.ols.module.urltranser;

import com.belbetra.ols.tools.parse.CldKBaseParse;

public class CldSapKUrlTransParse {
	/**
	 * 短链返回值
	 */
	public static class ProtUrlTransfer extends CldKBaseParse.ProtBase {
		public String shorturl;
		public String longurl;
	}
}
