/*
 * Drives the web page screen through Robolectric from an intent that carries the URL, title and
 * result code, then plays the WebView's client callbacks by hand. One test answers a geolocation
 * prompt and checks the page's callback receives the user's choice. The other feeds a failed load,
 * a tap-to-reload and a clean load, checks whether the error view or the page is shown, then
 * reopens the screen in recommend mode and checks that a refresh raises no timeout error.
 */
package com.belbetra.navicm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cld.navi.mainframe.R;

import com.belbetra.cm.launch.NaviDevice;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The web page screen: a page that asks for the device's position gets it only when the user
 * allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void pageGetsThePositionOnlyWhenTheUserAllowsIt() {
        Intent intent = new Intent(NaviDevice.app(), WebActivity.class);
        intent.putExtra(WebActivity.OPEN_URL, "http://www.navi-portal.example/");
        intent.putExtra(WebActivity.WEB_TITLE, "网页浏览");
        intent.putExtra(WebActivity.WEB_RESULTCODE, WebActivity.RESULT_CODE_OTHER);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView wv = (WebView) activity.findViewById(R.id.wv);

        // Stays null until the page's callback fires, so null means the prompt is still waiting
        // for the user.
        final AtomicReference<Boolean> allowed = new AtomicReference<Boolean>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed.set(allow);
            }
        };
        // The chrome client the screen set on the WebView is taken from its shadow and asked for
        // the position on behalf of another origin.
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example", callback);
        // Posted work such as showing the dialog runs first, so the assertion below shows that no
        // answer was given without the user.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(allowed.get());

        // The user refuses.
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The answer may be delivered through the main looper, so the looper is drained before the
        // answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, allowed.get());
    }

    /**
     * A page that fails to load shows the error view; a reload that succeeds shows the page. A
     * refresh in recommend mode shows no timeout error.
     */
    @Test
    public void failedLoadShowsTheErrorAndASuccessfulReloadThePage() {
        NaviDevice.startToMainMap();
        String url = "http://www.navi-portal.example/";
        Intent intent = new Intent(NaviDevice.app(), WebActivity.class);
        intent.putExtra(WebActivity.OPEN_URL, url);
        intent.putExtra(WebActivity.WEB_TITLE, "网页浏览");
        intent.putExtra(WebActivity.WEB_RESULTCODE, WebActivity.RESULT_CODE_OTHER);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView wv = (WebView) activity.findViewById(R.id.wv);
        View error = activity.findViewById(R.id.webbrowse_layout_error);
        WebViewClient client = shadowOf(wv).getWebViewClient();

        // Start, error, finish is the order a WebView reports a failed load; the error view must
        // be visible once the finish arrives after an error.
        client.onPageStarted(wv, url, null);
        client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(wv, url);
        assertEquals(View.VISIBLE, error.getVisibility());

        // The user taps the error view to reload, and the page loads.
        error.performClick();
        // The reload reports no error, so finishing it must hide the error view and show the
        // WebView again.
        client.onPageStarted(wv, url, null);
        client.onPageFinished(wv, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, wv.getVisibility());

        // In recommend mode no page load is followed, so a refresh brings no timeout error.
        intent.putExtra(WebActivity.WEB_RESULTCODE, WebActivity.RESULT_CODE_RECOMMEND);
        // The same intent now carries the recommend result code in place of the other one, and a
        // fresh activity is built from it.
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.webbrowse_btn_update).performClick();
        // Twenty-one seconds of delayed work run after the refresh, and the error view must still
        // be hidden afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, activity.findViewById(R.id.webbrowse_layout_error).getVisibility());
    }
}
