// Stands in for the Baidu map SDK 3.x initializer (com.baidu.mapapi.SDKInitializer). The search
// stand-in needs no set-up, so this does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
