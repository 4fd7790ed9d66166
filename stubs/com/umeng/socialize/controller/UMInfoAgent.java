// Stands in for the UMeng social SDK's UMInfoAgent (com.umeng.socialize.controller): sign-in is not
// available, so no platform is ever authorized.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
