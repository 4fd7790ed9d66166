package com.belbetra.hy.truck.limit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belbetra.nv.hy.base.RLimit;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.main.CldDisLimit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which marker a limit on the route gets, and how its description is split. */
@RunWith(RobolectricTestRunner.class)
public class CldLimitMarkerRulesTest {

    private static RLimit rule(int type, int valid, String title) {
        RLimit r = new RLimit();
        r.type = type;
        r.valid = valid;
        r.title = title;
        return r;
    }

    private static RouLimitObject limits(RLimit... rules) {
        RouLimitObject o = new RouLimitObject();
        for (RLimit r : rules) {
            o.lstRules.add(r);
        }
        return o;
    }

    @Test
    public void routeMarkerFollowsTheLimitsThatApply() {
        CldDisLimit.getIns().setNoImpactLimit(false);
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_ROUTE_WEIGHT,
                CldLimitUtils.getRouteLimitIcon(limits(rule(6, 1, "限重"))));
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_ROUTE_WIDTH,
                CldLimitUtils.getRouteLimitIcon(limits(rule(1, 1, "限高"))));
        // A time limit that does not hit this truck counts while such limits are shown ...
        RouLimitObject timeAndWeight = limits(rule(4, 0, "限时"), rule(6, 1, "限重"));
        assertEquals(0, CldLimitUtils.getRouteLimitIcon(timeAndWeight));
        // ... and not when they are hidden: the weight limit alone gives the marker.
        CldDisLimit.getIns().setNoImpactLimit(true);
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_ROUTE_WEIGHT, CldLimitUtils.getRouteLimitIcon(timeAndWeight));
        RouLimitObject weightAndTime = limits(rule(6, 1, "限重"), rule(4, 0, "限时"));
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_ROUTE_WEIGHT, CldLimitUtils.getRouteLimitIcon(weightAndTime));
        CldDisLimit.getIns().setNoImpactLimit(false);

        // Big and small markers of one limit, and the marker of several.
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_HIGHT_S, CldLimitUtils.getRouteLimitIcon(limits(rule(1, 1, "")), true));
        assertEquals(76173, CldLimitUtils.getRouteLimitIcon(limits(rule(1, 1, "")), false));
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_MUL_S, CldLimitUtils.getRouteLimitIcon(timeAndWeight, true));
    }

    @Test
    public void limitFlagsAndDescriptions() {
        // The first flag in the program's order decides: width (0x100) before height (0x80).
        assertEquals(2, CldLimitUtils.getLimitMainType(0x180));
        assertEquals(6, CldLimitUtils.getLimitMainType(0x02));
        assertEquals(-1, CldLimitUtils.getLimitMainType(0));
        assertEquals(CldLimitUtils.LimitIcon.LIMIT_ROUTE_TIME,
                CldLimitUtils.getRouteLimitIcon(CldLimitUtils.getLimitMainType(0x20)));

        assertArrayEquals(new String[] {"7:00-20:00", "限行"},
                CldLimitUtils.parseDesc(limits(rule(4, 1, "限行||7:00-20:00"))));
        RLimit textOnly = rule(4, 1, "");
        textOnly.text = "全天限行";
        assertArrayEquals(new String[] {"全天限行"}, CldLimitUtils.parseDesc(limits(textOnly)));
        assertEquals("全天限行", CldLimitUtils.getLimitDesc(limits(textOnly), 0));
        assertEquals("", CldLimitUtils.getLimitDesc(limits(textOnly), 1));
    }
}
