// Stands in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): analytics are not
// available, so every call does nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {
	public static void init(Context context, String appId, String channel) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, Object> attributes) {
	}
}
