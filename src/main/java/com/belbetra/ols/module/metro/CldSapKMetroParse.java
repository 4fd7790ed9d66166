/*
 * Declares one server reply carrying a base url, a list of file names and an array of CRC32
 * values.
 */
package com.belbetra.ols.module.metro;

import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.util.List;

public class CldSapKMetroParse {
	public static class ProtSubUrl extends CldKBaseParse.ProtBase {
		
		public String url;
		
		public List<String> filename;
		
		public long[] crc32;
	}
}
