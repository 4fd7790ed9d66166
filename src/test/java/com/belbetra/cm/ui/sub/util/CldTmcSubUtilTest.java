/*
 * Checks two CldTmcSubUtil helpers: the city area filter, which here drops each area of type 0 and
 * keeps those of types 1 and 2 in their input order, and the subscription time format when given a
 * negative time.
 */
package com.belbetra.cm.ui.sub.util;

import static org.junit.Assert.assertEquals;

import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The traffic picture areas a city offers for subscription. */
@RunWith(RobolectricTestRunner.class)
public class CldTmcSubUtilTest {

    private static CldSpicAreaBean area(int id, int type) {
        CldSpicAreaBean bean = new CldSpicAreaBean();
        bean.areaId = id;
        bean.areaType = type;
        return bean;
    }

    @Test
    public void districtsAreNotOfferedForSubscription() {
        List<CldSpicAreaBean> areas = new ArrayList<CldSpicAreaBean>();
        areas.add(area(1, 0));
        areas.add(area(2, 0));
        areas.add(area(3, 1));
        areas.add(area(4, 0));
        areas.add(area(5, 2));
        // Areas 1, 2 and 4 have type 0 and are dropped, which leaves area 3 then area 5, so the
        // result holds two items.
        List<CldSpicAreaBean> offered = CldTmcSubUtil.filterCityAreaBean(areas);
        assertEquals(2, offered.size());
        assertEquals(3, offered.get(0).areaId);
        assertEquals(5, offered.get(1).areaId);

        assertEquals("00:00", CldTmcSubUtil.formatSubTime(-1));
    }
}
