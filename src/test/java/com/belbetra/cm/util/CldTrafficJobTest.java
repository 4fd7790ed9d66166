package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.mode.CldModeF32;
import com.belbetra.cm.ui.speach.mode.CldModeC4;
import com.belbetra.cm.ui.sub.presenter.CldSubPresenter;
import com.belbetra.cm.ui.tmcanswer.mode.CldModeT42;
import com.belbetra.gson.Gson;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J24: a spoken traffic question is answered from the traffic server's reply (a literal reply from
 * a local stand-in) and shown on the traffic answer screen; an area's traffic is subscribed and
 * unsubscribed; a road event is not reported without a GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class CldTrafficJobTest {

    /** A binary (umsa) reply: 64-byte header with the status, 16-byte data header, 12-byte business header, body. */
    static byte[] umsa(int status, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[92];
        head[10] = (byte) status;
        head[84] = (byte) body.length;
        head[85] = (byte) (body.length >> 8);
        out.write(head, 0, head.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    static void int32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    static void text(ByteArrayOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        int32(out, b.length);
        out.write(b);
    }

    /**
     * Serves the RTI server's api with the reply in reply[0] and points the program's domain config
     * at it; asked[0] is the last request (path and query).
     */
    static HttpServer rtiServer(final byte[][] reply, final String[] asked) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked[0] = URLDecoder.decode(exchange.getRequestURI().getRawPath() + "?"
                        + exchange.getRequestURI().getRawQuery(), "UTF-8");
                exchange.sendResponseHeaders(200, reply[0].length);
                OutputStream body = exchange.getResponseBody();
                body.write(reply[0]);
                body.close();
            }
        });
        server.start();
        String config = "{\"errcode\":0,\"item\":[{\"classtype\":1,\"version\":1,\"configitem\":"
                + "{\"svr_rti1\":\"http://localhost:" + server.getAddress().getPort() + "/\"}}]}";
        CldDalKConfig.getInstance().loadConfig(new Gson().fromJson(config, ProtGetConfig.class));
        return server;
    }

    @Test
    public void trafficQuestionIsAnsweredOnItsScreen() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();

        // The answer by location: position, half extents, one description, no picture, one segment.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int32(body, 418000000);
        int32(body, 145000000);
        int32(body, 3000);
        int32(body, 2000);
        int32(body, 1);
        text(body, "科技路：车多缓行，约1.2公里");
        int32(body, 0);
        int32(body, 1);
        int32(body, 2);
        int32(body, 417990000);
        int32(body, 144990000);
        int32(body, 418010000);
        int32(body, 145010000);
        String[] asked = new String[1];
        HttpServer server = rtiServer(new byte[][] {umsa(0, body.toByteArray())}, asked);
        try {
            // The voice screen hands a recognised question over like this.
            HFModesManager.createMode(CldModeC4.class);
            device.idleFor(500);
            String key = CldTMCAnswerUtil.getTMCAnswerKeyWord("查一下科技路的路况");
            assertEquals("科技路", key);
            CldTMCAnswerUtil.getTMCAnswerResult(key);
            device.idleFor(3000);

            assertTrue(asked[0], asked[0].startsWith("/get_rti_by_name.ums?"));
            assertTrue(asked[0], asked[0].contains("name=科技路") && asked[0].contains("type=2"));
            assertEquals("科技路：车多缓行，约1.2公里", CldTMCAnswerUtil.getTMCDescList().get(0));
            assertEquals(418000000, CldTMCAnswerUtil.getX());
            assertEquals(3000, CldTMCAnswerUtil.getMidXLen());
            assertEquals(2, CldTMCAnswerUtil.getSegment().get(0).shapeCoords.size());
            assertTrue("current mode " + HFModesManager.getCurrentMode(),
                    HFModesManager.getCurrentMode() instanceof CldModeT42);
            assertEquals("the map shows the place", 418000000, CldMapApi.getMapCenter().x, 1);
        } finally {
            server.stop(0);
        }
        HFModesManager.returnToMode("A");
        device.idleFor(500);

        // Subscribing to an area's traffic, then cancelling it.
        CldSpicAreaBean area = new CldSpicAreaBean();
        area.areaId = 31;
        area.areaType = 1;
        area.cityId = 4403;
        area.distId = 440305;
        area.distName = "科技园";
        CldSubPresenter presenter = new CldSubPresenter();
        assertTrue(presenter.addOrDel(area));
        device.idleFor(100);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CldBlockSubApi.getInstance().getBlockSubList().size());
        assertEquals("科技园", CldBlockSubApi.getInstance().getBlockSubList().get(0).uiName);
        assertTrue(presenter.addOrDel(area));
        device.idleFor(100);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CldBlockSubApi.getInstance().getBlockCount());

        // Reporting a traffic jam without a GPS fix.
        HFModesManager.createMode(CldModeF32.class);
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnCongestion");
        device.idleFor(500);
        assertEquals("GPS信号正常时才能报料!", ShadowToast.getTextOfLatestToast());
        assertFalse(HFModesManager.getCurrentMode() instanceof CldModeF32);
    }
}
