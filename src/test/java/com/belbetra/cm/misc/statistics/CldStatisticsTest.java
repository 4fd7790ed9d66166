package com.belbetra.cm.misc.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.kclan.statistics.CldStatistics;

import hmi.packages.HPGuidanceAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the statistics layer hands the native statistics module (kclan statistics JNI, here
 * recorded): search traffic in batches, event values, page ids and driving data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CldStatisticsTest.RecordingStatistics.class)
public class CldStatisticsTest {

    /** The native statistics module: records what it is given. */
    @Implements(CldStatistics.class)
    public static class RecordingStatistics {
        static final List<String> sCalls = new ArrayList<String>();

        @Implementation
        protected int UpdateFlow(int type, int flow) {
            sCalls.add("flow " + type + " " + flow);
            return 0;
        }

        @Implementation
        protected int Event(int id, int type, int value, int[] valueIds, int valueCount) {
            sCalls.add("event " + id + " " + (valueCount > 0 ? String.valueOf(valueIds[0]) : "-"));
            return 0;
        }

        @Implementation
        protected int Operate(int value) {
            sCalls.add("operate " + value);
            return 0;
        }

        @Implementation
        protected int Action(int type, long utc, int start, int pageId) {
            sCalls.add("action " + start + " " + pageId);
            return 0;
        }

        @Implementation
        protected int UpdateNaviData(int speed, byte overSpeed, int distance, int seconds) {
            sCalls.add("drive " + overSpeed + " " + distance + " " + seconds);
            return 0;
        }
    }

    @Before
    public void clear() {
        RecordingStatistics.sCalls.clear();
    }

    /** Search traffic goes out once it passes 5 KB and 60 s have passed since the last batch. */
    @Test
    public void searchTrafficIsSentInBatches() {
        CldNetworkFlow http = new CldNetworkFlow();
        CldNvStatistics.searchFlow.reset();
        http.onResponse(2048, 1024, 300, "http://h/kquery/search");
        http.onResponse(4096, 4096, 100, "http://h/kaccount/login");
        assertEquals(Arrays.asList("event 13 300"), RecordingStatistics.sCalls);
        RecordingStatistics.sCalls.clear();

        ShadowSystemClock.advanceBy(61, TimeUnit.SECONDS);
        http.onResponse(512, 512, 200, "http://h/kquery/suggest");
        assertFalse(RecordingStatistics.sCalls.contains("flow 4 4096"));
        http.onResponse(1024, 1024, 200, "http://h/kquery/rgeo");
        assertTrue(RecordingStatistics.sCalls.toString(), RecordingStatistics.sCalls.contains("flow 4 6144"));

        // The next batch starts empty and waits its 60 s again.
        RecordingStatistics.sCalls.clear();
        http.onResponse(3072, 3072, 200, "http://h/kquery/search");
        ShadowSystemClock.advanceBy(30, TimeUnit.SECONDS);
        http.onResponse(0, 1024, 200, "http://h/kquery/hot_query");
        assertEquals(Arrays.asList("event 13 200", "event 13 200"), RecordingStatistics.sCalls);
        ShadowSystemClock.advanceBy(31, TimeUnit.SECONDS);
        http.onResponse(0, 1, 200, "http://h/kquery/search");
        assertTrue(RecordingStatistics.sCalls.toString(), RecordingStatistics.sCalls.contains("flow 4 7169"));
    }

    /** A registered value name sends its id, a number itself, text no value; eNavi_Event operates. */
    @Test
    public void eventValues() {
        assertTrue(CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_MapValue"));
        assertTrue(CldNvStatistics.onEvent("eSearchClock_Event", "2345"));
        assertTrue(CldNvStatistics.onEvent("eGoHere_Event", "地图"));
        assertTrue(CldNvStatistics.onEvent("eNavi_Event", "eNavi_ZoomInValue"));
        assertFalse(CldNvStatistics.onEvent("eNoSuch_Event", "eGoHere_MapValue"));
        assertEquals(Arrays.asList("event 61 1101", "event 9 2345", "event 61 -", "operate 3405"),
                RecordingStatistics.sCalls);
    }

    /** Pages go out as the first letter's code * 10000 plus the number (0 counts -1). */
    @Test
    public void pageActions() {
        CldNvStatistics.sessionAction("R1");
        CldNvStatistics.sessionAction("A");
        CldNvStatistics.sessionAction("A0");
        CldNvStatistics.sessionAction("M12");
        CldNvStatistics.sessionAction("");
        assertEquals(Arrays.asList("action 1 820001", "action 0 650000", "action 0 649999", "action 0 770012"),
                RecordingStatistics.sCalls);
    }

    /** Driving data: at most one tick per 3 s, with the distance covered since the last tick. */
    @Test
    public void drivingTicks() {
        HPGuidanceAPI.HPGDInfo info = new HPGuidanceAPI.HPGDInfo();
        ShadowSystemClock.advanceBy(10, TimeUnit.SECONDS);
        info.lRemDistance = 5000;
        CldNvStatistics.mbOverSd = true;
        CldNvStatistics.updateNaviData(info);
        RecordingStatistics.sCalls.clear();

        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        info.lRemDistance = 4800;
        CldNvStatistics.updateNaviData(info);
        assertEquals(0, RecordingStatistics.sCalls.size());

        ShadowSystemClock.advanceBy(3, TimeUnit.SECONDS);
        info.lRemDistance = 4200;
        CldNvStatistics.mbOverSd = true;
        CldNvStatistics.updateNaviData(info);
        // A new route is longer: that tick covers nothing.
        ShadowSystemClock.advanceBy(4, TimeUnit.SECONDS);
        info.lRemDistance = 6200;
        CldNvStatistics.updateNaviData(info);
        assertEquals(Arrays.asList("drive 1 800 4", "drive 0 0 4"), RecordingStatistics.sCalls);
    }
}
