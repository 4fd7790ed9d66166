package com.belbetra.nv.kclan;

import static org.junit.Assert.assertEquals;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldRoadStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the traffic of the route is listed: joined segments, events by priority and by distance. */
@RunWith(RobolectricTestRunner.class)
public class CldKNvTmcRulesTest {

    private static CldRoadStatus segment(String road, long startX, long endX, int length) {
        CldRoadStatus status = new CldRoadStatus();
        status.RoadName = road;
        status.Start.setX(startX);
        status.End.setX(endX);
        status.Length = length;
        return status;
    }

    private static CldEventInfo event(int reason, int distance) {
        CldEventInfo event = new CldEventInfo();
        event.Reason = reason;
        event.Distance = distance;
        event.eventDesc.EventDesc = "事件" + reason;
        return event;
    }

    @Test
    public void routeTrafficIsJoinedAndOrdered() {
        CldKNvTmc tmc = CldKNvTmc.getInstance();
        // Three pieces of one jam on the same road, end to start, then another road.
        List<CldRoadStatus> rc = new ArrayList<CldRoadStatus>(Arrays.asList(segment("科技路", 0, 10, 100),
                segment("科技路", 10, 20, 200), segment("科技路", 20, 30, 300), segment("深南大道", 30, 40, 50)));
        rc = tmc.deleteHeavy(rc);
        assertEquals(2, rc.size());
        assertEquals(600, rc.get(0).Length);
        assertEquals("深南大道", rc.get(1).RoadName);
        // Not joined where the pieces do not meet.
        assertEquals(2, tmc.deleteHeavy(new ArrayList<CldRoadStatus>(Arrays.asList(segment("科技路", 0, 10, 100),
                segment("科技路", 15, 20, 200)))).size());

        // Construction (7) before congestion (3) before a slow road (2); unknown reasons last.
        List<CldEventInfo> events = tmc.sortEvent(new ArrayList<CldEventInfo>(Arrays.asList(event(2, 0),
                event(99, 0), event(3, 0), event(7, 0))));
        assertEquals(7, events.get(0).Reason);
        assertEquals(3, events.get(1).Reason);
        assertEquals(2, events.get(2).Reason);
        assertEquals(99, events.get(3).Reason);

        CldEventInfo[] byDistance = tmc.getDataShorting(new CldEventInfo[] {event(2, 900), event(3, 100), event(7, 500)});
        assertEquals(100, byDistance[0].Distance);
        assertEquals(900, byDistance[2].Distance);
        assertEquals("严重拥堵", tmc.getRcDescByStatus(5));
        assertEquals(8, tmc.getRcReasonByStatus(3));
    }
}
