/*
 * Forwards error logs of the online services to CldLog under the given tag.
 */
package com.belbetra.ols.tools.log;

import com.belbetra.log.CldLog;

public class CldOlsLog {

	public static void e(String tag, String text) {
		CldLog.e(tag, text);
	}
}
