/*
 * Declares a reply type whose payload is a list of strings, empty by default.
 */
package com.belbetra.ols.module.callnavi;

import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.util.ArrayList;
import java.util.List;

public class CldSapKCallNaviParse {
	public static class ProtKCallMobile extends CldKBaseParse.ProtBase {
		public List<String> data = new ArrayList<String>();
	}
}
