// Stands in for the Bugly crash-reporting SDK (com.tencent.bugly.crashreport.CrashReport): crash
// reporting is not available, so nothing is collected or sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}

	public static void testJavaCrash() {
	}

	public static void testNativeCrash() {
	}
}
