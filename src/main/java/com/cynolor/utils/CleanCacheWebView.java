/*
 * Removes what web pages leave behind: clearCookie drops every cookie through the global
 * CookieManager, and deleteCacheFile deletes the webviewCache folder under the app cache dir plus
 * the two WebView databases.
 */
package com.cynolor.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;

/**
 * Clears what the web pages leave behind: cookies, and the WebView cache on exit.
 */
public class CleanCacheWebView {

	public static void clearCookie(WebView webView) {
		CookieManager.getInstance().removeAllCookies(null);
	}

	public static void deleteCacheFile(Context context) {
		deleteFile(new File(context.getCacheDir(), "webviewCache"));
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	/**
	 * Depth first, so each folder is already emptied when its own delete runs.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
