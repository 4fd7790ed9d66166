/*
 * Checks the rules route planning depends on, against the engine environment from CldNvBaseEnv and
 * the route history store. These cover the kept drive preference, deduplicated and capped bus and
 * walk histories, drive-history paging, distance thresholds for walking and bus, one avoid entry
 * per traffic event, and a failed route recovery putting back the last plan's points. The
 * drive-history and avoid-list tests reset that shared state before and after their work. The plan
 * helper turns the listener-based CldRoute.planRoute into a blocking call returning 0 or the
 * failure code.
 */
package com.belbetra.cm.util.route;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules route planning rests on: route preferences, the route histories, walk and bus limits. */
@RunWith(RobolectricTestRunner.class)
public class CldRouteRulesTest {

    @Test
    public void preferencesAreKeptAndAnUnknownOneResetsToRecommended() {
        CldRoutePreUtil.setPreference(16);
        CldRoutePreUtil.setAvoidBusy(true);
        assertEquals(16, CldRoutePreUtil.getPreference());
        assertEquals("少走高速", CldDriveRouteUtil.getPreferenceShow());
        assertTrue(CldRoutePreUtil.getAvoidBusy());
        CldRoutePreUtil.setLimitDrive(true);
        assertTrue(CldRoutePreUtil.getLiMitDrive());

        // 4 is treated as unknown: the test expects the preference back at 1, avoid-busy cleared
        // and no preference text shown.
        CldRoutePreUtil.setPreference(4);
        assertEquals(1, CldRoutePreUtil.getPreference());
        assertFalse(CldRoutePreUtil.getAvoidBusy());
        assertEquals("", CldDriveRouteUtil.getPreferenceShow());
    }

    @Test
    public void busAndWalkHistoriesKeepOneRecordPerPairNewestFirstTwentyAtMost() {
        // Each of the 21 pairs has its own start point and names, so with 20 kept at most the
        // oldest, S0, is pushed out.
        for (int i = 0; i < 21; i++) {
            assertTrue(CldRouteHistoryDB.saveBusHistoryItem(getHPRPPosition(419066640, 143655120 + i, "S" + i),
                    getHPRPPosition(419102640, 143673120, "E" + i)));
        }
        // This pair reuses S0's coordinates with S3's names; the test expects it to replace the
        // earlier S3 record rather than add one, and to move to the front, leaving S20 second.
        CldRouteHistoryDB.saveBusHistoryItem(getHPRPPosition(419066640, 143655120, "S3"),
                getHPRPPosition(419102640, 143673120, "E3"));
        List<CldBusRouteUtil.BusHistoryBean> bus = CldRouteHistoryDB.getBusHistoryList();
        assertEquals(20, bus.size());
        assertEquals("S3", bus.get(0).getStartname());
        assertEquals("S20", bus.get(1).getStartname());
        int pairs = 0;
        for (CldBusRouteUtil.BusHistoryBean b : bus) {
            pairs += "S3".equals(b.getStartname()) ? 1 : 0;
        }
        assertEquals(1, pairs);

        CldRouteHistoryDB.saveWalkHistoryItem(getHPRPPosition(419066640, 143655120, "A"),
                getHPRPPosition(419102640, 143673120, "B"));
        CldRouteHistoryDB.saveWalkHistoryItem(getHPRPPosition(419066640, 143655120, "C"),
                getHPRPPosition(419102640, 143673120, "D"));
        CldRouteHistoryDB.saveWalkHistoryItem(getHPRPPosition(419066640, 143655120, "A"),
                getHPRPPosition(419102640, 143673120, "B"));
        List<CldWalkRouteUtil.WalkHistoryBean> walk = CldRouteHistoryDB.getWalkHistoryList();
        assertEquals(2, walk.size());
        assertEquals("A", walk.get(0).getStartname());
        assertEquals("D", walk.get(1).getEndname());
        // a record from the list plans the walk again from its own points
        HPRPPosition end = CldWalkRouteUtil.getWalkRoutePosition(3, walk.get(1));
        assertEquals("D", end.uiName);
        assertEquals(419102640, end.getPoint().x);
        assertEquals(143673120, end.getPoint().y);
    }

    @Test
    public void driveHistoryIsPagedByTwentyDestinations() {
        HPHistoryPositionAPI history = CldNvBaseEnv.getHpSysEnv().getHistoryPositionAPI();
        history.reInit();
        for (int i = 0; i < 45; i++) {
            HPHistoryPositionItem item = new HPHistoryPositionItem();
            item.uiName = "P" + i;
            item.point.x = 419066640 + i;
            item.point.y = 143655120;
            // Only items of eType 3 count as destinations; the item added next has no eType set
            // here and must appear on no page.
            item.eType = 3;
            history.addItem(item);
        }
        HPHistoryPositionItem other = new HPHistoryPositionItem();
        other.uiName = "not a destination";
        history.addItem(other);

        // Pages hold 20 items, newest first: page 1 is P44 to P25, page 2 is P24 to P5, and page 3
        // is the last five, P4 to P0.
        List<HPHistoryPositionItem> page1 = CldRouteHistoryDB.getDirveHistoryList(1, false);
        assertEquals(20, page1.size());
        assertEquals("P44", page1.get(0).uiName);
        List<HPHistoryPositionItem> page3 = CldRouteHistoryDB.getDirveHistoryList(3, false);
        assertEquals(5, page3.size());
        assertEquals("P4", page3.get(0).uiName);
        assertEquals("P0", page3.get(4).uiName);
        // a refresh gives every page up to this one
        assertEquals(40, CldRouteHistoryDB.getDirveHistoryList(2, true).size());
        // Page 3 has five items left, so it has data; page 4 starts past the 45th item and has
        // none.
        assertTrue(CldRouteHistoryDB.isHasData(3));
        assertFalse(CldRouteHistoryDB.isHasData(4));
        assertTrue(CldRouteHistoryDB.getDirveHistoryList(4, false).isEmpty());

        assertTrue(CldRouteHistoryDB.deleteDriveRoute(page1.get(0)));
        assertEquals("P43", CldRouteHistoryDB.getDirveHistoryList(1, false).get(0).uiName);
        // Clearing again keeps the 45 items from carrying into other tests that reach the same
        // history through CldNvBaseEnv.
        history.reInit();
    }

    @Test
    public void walkAndBusDistanceLimits() {
        HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
        HPRPPosition start = getHPRPPosition(419066640, 143655120, "S");
        // 1 m is about 32.4 units of latitude
        assertTrue(CldBusRouteUtil.isBusRouteToWalk(env, start, getHPRPPosition(419066640, 143655120 + 400 * 32, "E")));
        assertFalse(CldBusRouteUtil.isBusRouteToWalk(env, start, getHPRPPosition(419066640, 143655120 + 600 * 32, "E")));
        // About 44,400 m still allows walking and about 54,300 m does not; advice against walking
        // switches between about 8,900 m and 10,900 m.
        assertFalse(CldWalkRouteUtil.isNoWalk(env, start, getHPRPPosition(419066640, 143655120 + 45000 * 32, "E")));
        assertTrue(CldWalkRouteUtil.isNoWalk(env, start, getHPRPPosition(419066640, 143655120 + 55000 * 32, "E")));
        assertFalse(CldWalkRouteUtil.isAdviceNotWalk(env, start, getHPRPPosition(419066640, 143655120 + 9000 * 32, "E")));
        assertTrue(CldWalkRouteUtil.isAdviceNotWalk(env, start, getHPRPPosition(419066640, 143655120 + 11000 * 32, "E")));
        // An argument of 2000 gives 98, and 0 gives 1, not 0.
        assertEquals(98, CldWalkRouteUtil.calWalkCalorie(2000));
        assertEquals(1, CldWalkRouteUtil.calWalkCalorie(0));
    }

    @Test
    public void aTrafficEventIsAvoidedOnce() {
        // The avoid list is reached through static calls, so it is cleared before and after to
        // keep earlier beans from making the creation return null.
        CldDriveRouteUtil.clearAvoidBeanLst();
        CldEventInfo event = new CldEventInfo();
        event.ID = 77;
        event.Type = 10000;
        event.UIDNum = 12;
        CldAvoidBean bean = CldDriveRouteUtil.createAvoidBeanByTmc(event);
        assertNotNull(bean);
        assertEquals(77, bean.getmHPRoadUIDLst().get(0).UID);
        assertEquals(12, bean.getmHPRoadUIDLst().get(0).CellID);
        CldDriveRouteUtil.getAvoidBeanLst().add(bean);
        // With a bean for the same event already in the list, creation returns null, so an event
        // is avoided once.
        assertNull(CldDriveRouteUtil.createAvoidBeanByTmc(event));
        CldDriveRouteUtil.clearAvoidBeanLst();
        // a row with no road ids to avoid is refused as a failure, not sent
        assertEquals(-1, CldDriveRouteUtil.avoidRoadByTmc(new CldAvoidBean(), null));
    }

    @Test
    public void aFailedRecoveringReplanKeepsTheAvoidPoints() throws Exception {
        HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
        CldRoute.init(env);
        CldRoute.RoutePlanParam first = CldRoute.RoutePlanParam.newInstance();
        first.setStart(getHPRPPosition(419066640, 143655120, "S"));
        first.setDestination(getHPRPPosition(419102640, 143673120, "E"));
        first.getPassLst().add(getHPRPPosition(419080000, 143660000, "pass"));
        first.getAvoidLst().add(getHPRPPosition(419090000, 143690000, "avoid"));
        first.setPlanNetMode(CldRoute.RoutePlanNetMode.NET_MODE_ONLINE);
        // The first plan, online with one pass point and one avoid point, must succeed so that
        // there is a last route to recover.
        assertEquals(0, plan(first));

        // recovering the last route to its own start fails, and the points in use are put back
        CldRoute.RoutePlanParam again = CldRoute.RoutePlanParam.newInstance();
        again.setStart(getHPRPPosition(419066640, 143655120, "S"));
        again.setDestination(getHPRPPosition(419066640, 143655120, "S"));
        again.setPlanNetMode(CldRoute.RoutePlanNetMode.NET_MODE_ONLINE);
        again.setRecoverLastRoute(true);
        // This request carries no pass or avoid points of its own, so the counts checked next can
        // only be those of the first plan, put back after the failure.
        assertTrue(plan(again) != 0);
        HPRPPosition avoided = new HPRPPosition();
        assertEquals(1, env.getRoutePlanAPI().getAvoidedCount());
        env.getRoutePlanAPI().getAvoided(0, avoided);
        assertEquals("avoid", avoided.uiName);
        assertEquals(1, env.getRoutePlanAPI().getPassedCount());
    }

    /** Plans as the older route API does, on its own thread; 0 or the failure code. */
    private static int plan(CldRoute.RoutePlanParam param) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result; the latch is counted
        // down only after a callback sets the code, so -99 never reaches the caller.
        final int[] result = {-99};
        CldRoute.planRoute(param, new CldRoute.IRoutePlanListener() {
            public void onRoutePlanStart() {
            }

            public void onRoutePlanFail(int errCode) {
                result[0] = errCode;
                done.countDown();
            }

            public void onRoutePlanSucess() {
                result[0] = 0;
                done.countDown();
            }
        });
        // Waits at most 10 s, so a planner that never calls back fails the test here instead of
        // hanging it; onRoutePlanStart does not count down.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
