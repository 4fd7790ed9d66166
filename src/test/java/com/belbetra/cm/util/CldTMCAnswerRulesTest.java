package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.cm.launch.NaviDevice;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J24: how a spoken traffic question is cut to its place, and how the answer's pictures and texts pair. */
@RunWith(RobolectricTestRunner.class)
public class CldTMCAnswerRulesTest {

    @Test
    public void questionIsCutToThePlace() {
        assertEquals("北京路", CldTMCAnswerUtil.getTMCAnswerKeyWord("查一下北京路的路况"));
        assertEquals("深南大道", CldTMCAnswerUtil.getTMCAnswerKeyWord("看一下深南大道堵不堵"));
        assertEquals("机场路", CldTMCAnswerUtil.getTMCAnswerKeyWord("我想知道机场路塞不塞啊"));
        assertEquals("滨海大道", CldTMCAnswerUtil.getTMCAnswerKeyWord("滨海大道堵车吗"));
        assertEquals("", CldTMCAnswerUtil.getTMCAnswerKeyWord("路况"));
        assertNull("not a traffic question", CldTMCAnswerUtil.getTMCAnswerKeyWord("导航去北京路"));
    }

    /** An answer by location with that many descriptions and pictures. */
    private static byte[] answer(int texts, int pictures) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        CldTrafficJobTest.int32(body, 418000000);
        CldTrafficJobTest.int32(body, 145000000);
        CldTrafficJobTest.int32(body, 3000);
        CldTrafficJobTest.int32(body, 2000);
        CldTrafficJobTest.int32(body, texts);
        for (int i = 0; i < texts; i++) {
            CldTrafficJobTest.text(body, "路段" + i);
        }
        CldTrafficJobTest.int32(body, pictures);
        for (int i = 0; i < pictures; i++) {
            CldTrafficJobTest.int32(body, 2);
            body.write(i);
            body.write(i);
        }
        CldTrafficJobTest.int32(body, 0);
        return CldTrafficJobTest.umsa(0, body.toByteArray());
    }

    @Test
    public void picturesAndTextsPairOrTheAnswerIsDropped() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        byte[][] reply = new byte[1][];
        HttpServer server = CldTrafficJobTest.rtiServer(reply, new String[1]);
        try {
            reply[0] = answer(5, 5);
            CldTMCAnswerUtil.getTMCAnswerResult("科技路");
            device.idleFor(2000);
            assertEquals("at most three pairs", 3, CldTMCAnswerUtil.getTMCDescList().size());
            assertEquals(3, CldTMCAnswerUtil.getTMCPicList().size());
            assertEquals(0, CldTMCAnswerUtil.getX());

            reply[0] = answer(3, 1);
            CldTMCAnswerUtil.getTMCAnswerResult("科技路");
            device.idleFor(2000);
            assertEquals("one picture for all texts", 3, CldTMCAnswerUtil.getTMCDescList().size());
            assertEquals(1, CldTMCAnswerUtil.getTMCPicList().size());

            reply[0] = answer(1, 2);
            CldTMCAnswerUtil.getTMCAnswerResult("科技路");
            device.idleFor(2000);
            assertNull("more pictures than texts", CldTMCAnswerUtil.getTMCDescList());

            reply[0] = answer(3, 2);
            CldTMCAnswerUtil.getTMCAnswerResult("科技路");
            device.idleFor(2000);
            assertNull("pictures and texts do not pair", CldTMCAnswerUtil.getTMCDescList());
        } finally {
            server.stop(0);
        }
        CldTMCAnswerUtil.getTMCAnswerResult("科技路");
        device.idleFor(2000);
        assertNull("no server", CldTMCAnswerUtil.getTMCDescList());
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
