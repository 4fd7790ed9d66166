/*
 * Tests two rules in CldTMCAnswerUtil. Cutting a spoken traffic question down to its road name
 * needs only the static call. Pairing an answer's texts and pictures needs a device started to the
 * main map, because the answer arrives through the running program and fills the util's static
 * lists.
 */
package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belbetra.cm.launch.NaviDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** How a spoken traffic question is cut to its place, and how the answer's pictures and texts pair. */
@RunWith(RobolectricTestRunner.class)
public class CldTMCAnswerRulesTest {

    @Test
    public void questionIsCutToThePlace() {
        assertEquals("北京路", CldTMCAnswerUtil.getTMCAnswerKeyWord("查一下北京路的路况"));
        assertEquals("深南大道", CldTMCAnswerUtil.getTMCAnswerKeyWord("看一下深南大道堵不堵"));
        assertEquals("机场路", CldTMCAnswerUtil.getTMCAnswerKeyWord("我想知道机场路塞不塞啊"));
        assertEquals("滨海大道", CldTMCAnswerUtil.getTMCAnswerKeyWord("滨海大道堵车吗"));
        // A bare "路况" is still a traffic question but leaves no place, so the result is an empty
        // string, not null.
        assertEquals("", CldTMCAnswerUtil.getTMCAnswerKeyWord("路况"));
        // Null is kept for sentences with no traffic wording at all, such as a navigation command
        // naming the same road.
        assertNull("not a traffic question", CldTMCAnswerUtil.getTMCAnswerKeyWord("导航去北京路"));
    }

    /**
     * The traffic server answers a road with a text for each of its sections and a picture from
     * each of its cameras (rti_data.csv).
     */
    @Test
    public void picturesAndTextsPairOrTheAnswerIsDropped() {
        NaviDevice device = NaviDevice.startToMainMap();
        ask(device, "深南大道");
        assertEquals("five sections and cameras: at most three pairs", 3, CldTMCAnswerUtil.getTMCDescList().size());
        assertEquals(3, CldTMCAnswerUtil.getTMCPicList().size());
        assertEquals(0, CldTMCAnswerUtil.getX());

        ask(device, "滨海大道");
        // The lists need not match in length: here three texts share one picture.
        assertEquals("one picture for all texts", 3, CldTMCAnswerUtil.getTMCDescList().size());
        assertEquals(1, CldTMCAnswerUtil.getTMCPicList().size());

        ConnectivityManager net = (ConnectivityManager) NaviDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request is not answered. The desc list is left null and the
        // network toast is shown instead.
        shadowOf(net).setActiveNetworkInfo(null);
        ask(device, "科技路");
        assertNull("offline", CldTMCAnswerUtil.getTMCDescList());
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    private static void ask(NaviDevice device, String road) {
        // Only starts the request. The lists are filled later, so the device idles 2 s to let
        // those callbacks run before the caller asserts.
        CldTMCAnswerUtil.getTMCAnswerResult(road);
        device.idleFor(2000);
    }
}
