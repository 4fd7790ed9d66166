package com.belbetra.cm.ui.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import cld.navi.mainframe.R;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, opened on a page as the program opens one (a charging pile's website). */
@RunWith(RobolectricTestRunner.class)
public class CldWebBrowserTest {

    /** Its bridge serves the site it opened; a link to another site shows that site without it. */
    @Test
    public void bridgeServesItsOwnSiteOnly() {
        WebView wv = open();
        ShadowWebView page = shadowOf(wv);
        assertNotNull(page.getJavascriptInterface("cmwebbrowsetojs"));

        page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/");
        assertEquals("http://other.example/", page.getLastLoadedUrl());
        assertNull(page.getJavascriptInterface("cmwebbrowsetojs"));
        page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://h5.navi.example/list.html");
        assertNotNull(page.getJavascriptInterface("cmwebbrowsetojs"));
    }

    /**
     * A page that asks for the location gets it only once the user allows it. A refresh in
     * recommend mode shows no timeout error.
     */
    @Test
    public void pageGetsTheLocationOnlyIfTheUserAllows() {
        WebView wv = open();
        final List<Boolean> answers = new ArrayList<>();
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answers.add(allow);
                    }
                });
        assertTrue(answers.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));

        // In recommend mode no page load is followed, so a refresh brings no timeout error.
        Intent intent = new Intent(NaviDevice.app(), CldWebBrowser.class);
        intent.putExtra(CldWebBrowser.OPEN_URL, "http://h5.navi.example/charge.html");
        intent.putExtra(CldWebBrowser.WEB_RESULTCODE, CldWebBrowser.RESULT_CODE_RECOMMEND);
        CldWebBrowser browser = Robolectric.buildActivity(CldWebBrowser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        browser.findViewById(R.id.webbrowse_btn_update).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, browser.findViewById(R.id.webbrowse_layout_error).getVisibility());
    }

    private static WebView open() {
        NaviDevice device = NaviDevice.startToMainMap();
        CldModeUtils.enterWebBrowse(device.top(), "http://h5.navi.example/charge.html", "充电桩");
        device.idleFor(1000);
        assertTrue(device.top() instanceof CldWebBrowser);
        return (WebView) device.top().findViewById(R.id.wv);
    }
}
