package com.belbetra.cm.launch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shared set-up of the web views on the logo and promotion pages.
 */
public class CldWebViewUtil {

    public static void initWebViewSetting(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Pictures load after the page; onPageFinished turns them on.
        settings.setLoadsImagesAutomatically(false);
    }

    /**
     * Opens links of other apps (phone, mail, app schemes) with the app that handles them. Returns
     * false for web and navione links, which the page handles itself.
     */
    public static boolean dealNoramlUrlLoading(WebView view, String url, Activity activity) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("navione:")) {
            return false;
        }
        Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app for the link: it is dropped.
        }
        return true;
    }
}
