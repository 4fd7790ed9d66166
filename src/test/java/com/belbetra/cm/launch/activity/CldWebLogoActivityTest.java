package com.belbetra.cm.launch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cld.navi.mainframe.R;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.webbrowser.CldJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start picture's page, opened with the intent the logo screen gives it on a tap of a picture
 * with a link (the stand-in server has no start picture).
 */
@RunWith(RobolectricTestRunner.class)
public class CldWebLogoActivityTest {

    /**
     * Its bridges reach the page's screen, on the pages of its own site only: a link to another
     * site shows that site without them.
     */
    @Test
    public void bridgesReachThePagesOfItsOwnSiteOnly() {
        NaviDevice device = NaviDevice.startToMainMap();
        device.top().startActivity(new Intent(device.top(), CldWebLogoActivity.class)
                .putExtra("Argument_url", "http://act.navi.example/logo.html"));
        device.idleFor(1000);
        assertTrue(device.top() instanceof CldWebLogoActivity);
        WebView wv = (WebView) device.top().findViewById(R.id.webView);
        ShadowWebView page = shadowOf(wv);
        ((CldJavaScriptInterface) page.getJavascriptInterface("cmwebbrowsetojs")).doWebMapAction("", 0);
        device.idleFor(500);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/");
        assertEquals("http://other.example/", page.getLastLoadedUrl());
        assertNull(page.getJavascriptInterface("cmwebbrowsetojs"));
        assertNull(page.getJavascriptInterface("cmactivityjs"));
        page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://act.navi.example/rules.html");
        assertNotNull(page.getJavascriptInterface("cmwebbrowsetojs"));
        assertNotNull(page.getJavascriptInterface("cmactivityjs"));
    }
}
