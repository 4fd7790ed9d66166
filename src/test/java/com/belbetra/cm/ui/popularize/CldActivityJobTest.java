package com.belbetra.cm.ui.popularize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.gson.Gson;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: an activity of the "More" page, as the activity server lists it (a literal reply from a
 * local stand-in server), is kept, marked on the More page until seen, and opens in the in-app
 * web page.
 */
@RunWith(RobolectricTestRunner.class)
public class CldActivityJobTest {

    @Test
    public void listedActivityIsMarkedOnMorePageAndOpensInWebPage() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        long now = CldKDeviceAPI.getSvrTime();
        final String reply = "{\"errcode\":0,\"data\":[{\"title\":\"Spring drive\",\"url\":\"http://localhost/act.html\","
                + "\"start\":" + (now - 3600) + ",\"end\":" + (now + 3 * 86400 + 60) + ",\"desc\":\"d\","
                + "\"enter\":[{\"page\":10002,\"title\":\"Win points\",\"icon\":\"\"}]},"
                + "{\"title\":\"Over\",\"url\":\"http://localhost/over.html\",\"start\":" + (now - 7200)
                + ",\"end\":" + (now - 60) + ",\"enter\":[{\"page\":10002,\"title\":\"Old\"}]}]}";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = (exchange.getRequestURI().getPath().endsWith("get_activity_list.php") ? reply
                        : "{\"errcode\":404}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            setLogoDomain("http://localhost:" + server.getAddress().getPort() + "/");
            final AtomicInteger result = new AtomicInteger(-100);
            CldKLogoAPI.getInstance().requestWebActivity(new ICldResultListener() {
                @Override
                public void onGetResult(int errCode) {
                    result.set(errCode);
                }
            });
            for (int i = 0; i < 50 && result.get() == -100; i++) {
                device.idleFor(100);
            }
            assertEquals(0, result.get());
        } finally {
            setLogoDomain("");
            server.stop(0);
        }
        // Only the running activity counts; the More page is marked until it is seen.
        assertEquals(1, CldKLogoAPI.getInstance().getWebActivities(CldKLogoAPI.CldActivityPage.MOREPAGE).size());
        assertTrue(CldPopularizeUtil.isShowMHot());

        click(device, R.id.img_userpic);
        assertEquals("M", HFModesManager.getCurrentMode().getName());
        assertEquals(View.VISIBLE, view(R.id.tv_action).getVisibility());
        click(device, R.id.tv_action);
        assertEquals("M1", HFModesManager.getCurrentMode().getName());
        assertFalse(CldPopularizeUtil.isShowMHot());

        // The list row shows the days left and opens the activity in the web page.
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListBox1");
        assertEquals(1, list.getAdapter().getGroupCount());
        list.getOnGroupClickListener().OnClick(list, null, 0);
        device.idleFor(2000);
        assertTrue("top " + device.top(), device.top() instanceof CldModeM12);
        WebView web = (WebView) device.top().findViewById(R.id.webView);
        assertEquals("http://localhost/act.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Spring drive", ((TextView) device.top().findViewById(R.id.action_tv_title)).getText().toString());
    }

    private static View view(int id) {
        return ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(id);
    }

    private static void click(NaviDevice device, int id) {
        device.idleFor(3000);
        view(id).performClick();
        device.idleFor(1500);
    }

    private static void setLogoDomain(String domain) {
        String config = "{\"errcode\":0,\"item\":[{\"classtype\":1,\"version\":1,\"configitem\":"
                + "{\"svr_klogo\":\"" + domain + "\"}}]}";
        CldDalKConfig.getInstance().loadConfig(new Gson().fromJson(config, ProtGetConfig.class));
    }
}
