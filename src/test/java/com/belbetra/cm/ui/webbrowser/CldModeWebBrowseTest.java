package com.belbetra.cm.ui.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web mode, opened from the map on a page as the More page's services open one. */
@RunWith(RobolectricTestRunner.class)
public class CldModeWebBrowseTest {

    /** Its bridge serves the site it opened; a link to another site shows that site without it. */
    @Test
    public void bridgeServesItsOwnSiteOnly() {
        NaviDevice device = NaviDevice.startToMainMap();
        CldModeUtils.enterCldModeWebBrowse(device.top(), "http://h5.navi.example/shop.html", "商城");
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeWebBrowse);
        WebView wv = (WebView) ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(R.id.wv);
        ShadowWebView page = shadowOf(wv);
        assertNotNull(page.getJavascriptInterface("cmwebbrowsetojs"));

        page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/");
        assertEquals("http://other.example/", page.getLastLoadedUrl());
        assertNull(page.getJavascriptInterface("cmwebbrowsetojs"));
        page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://h5.navi.example/list.html");
        assertNotNull(page.getJavascriptInterface("cmwebbrowsetojs"));
    }
}
