package com.belbetra.navicm.util.browse;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * Clears what a web page left behind when a browser screen closes.
 */
public class CleanCacheWebView {

	/** Removes the cookies of every page and the page cache of the view. */
	public static void clearCookie(WebView webView) {
		CookieSyncManager.createInstance(webView.getContext());
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		webView.clearCache(true);
	}
}
