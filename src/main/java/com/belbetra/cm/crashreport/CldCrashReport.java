/*
 * Initialises the Bugly crash reporter with a fixed app id, passing NaviAppUtil.isTestVerson() as
 * its third argument, and offers two methods that deliberately trigger a Java or a native crash.
 */
package com.belbetra.cm.crashreport;

import android.content.Context;

import com.belbetra.navicm.appframe.NaviAppUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class CldCrashReport {
	private final String APPID = "YOUR_BUGLY_APP_ID";

	public void init(Context context) {

		CrashReport.initCrashReport(context, APPID, NaviAppUtil.isTestVerson());
	}

	public void testJavaCrash() {
		CrashReport.testJavaCrash();
	}

	public void testNativeCrash() {
		CrashReport.testNativeCrash();
	}
}
