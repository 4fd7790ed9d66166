/*
 * Tests two rules behind one-key call destinations. First, the order reSortCallNaviMsg gives
 * synced history items. Second, how CldCloudDestination lists and deletes items it reads from the
 * engine's history store, which the second test fills directly.
 */
package com.belbetra.cm.util.callnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the one-key call destinations rest on. */
@RunWith(RobolectricTestRunner.class)
public class CldCallNaviRulesTest {

    /**
     * All items share one y, and the caller's x keeps each point distinct. Type and source type
     * are the fields the rules look at.
     */
    private static HPHistoryPositionItem place(String name, int type, int sourceType, long x) {
        HPHistoryPositionItem item = new HPHistoryPositionItem();
        item.uiName = name;
        item.eType = type;
        item.eSourceType = sourceType;
        item.point.x = x;
        item.point.y = 143600000;
        return item;
    }

    private static List<String> names(List<HPHistoryPositionItem> items) {
        List<String> names = new ArrayList<String>();
        for (HPHistoryPositionItem item : items) {
            names.add(item.uiName);
        }
        return names;
    }

    @Test
    public void destinationsFromTheServiceDeskComeFirstInArrivalOrder() {
        ArrayList<HPHistoryPositionItem> synced = new ArrayList<HPHistoryPositionItem>(Arrays.asList(
                place("A", 3, 1, 1), place("B", 3, 2, 2), place("C", 3, 0, 3), place("D", 3, 2, 4)));
        // Items with source type 2 (B, D) move to the front in their input order. The rest (A with
        // 1, C with 0) follow, also in input order.
        assertEquals(Arrays.asList("B", "D", "A", "C"), names(CldCallNaviUtil.reSortCallNaviMsg(synced)));
        // A null input gives an empty list, not null.
        assertTrue(CldCallNaviUtil.reSortCallNaviMsg(null).isEmpty());
    }

    @Test
    public void cloudDestinationsAreListedWithPlainNamesAndDeletedOneByOne() {
        HPHistoryPositionAPI history = CldNvBaseEnv.getHpSysEnv().getHistoryPositionAPI();
        history.switchAdding(true);
        // The stored name carries a bracketed coordinate suffix. The listing must strip it, since
        // only the plain "首都机场" is looked for.
        history.addItem(place("首都机场[=116.6||40.1]", 3, 2, 419900000));
        history.addItem(place("路过的加油站", 1, 0, 419800000));
        history.addItem(place("公司", 2, 0, 419700000));

        List<HPHistoryPositionItem> listed = CldCloudDestination.getInstance().getDesitinationHistoryList();
        assertTrue(names(listed).contains("首都机场"));
        assertTrue(names(listed).contains("公司"));
        // Items of types 2 and 3 are listed; the type 1 item is not.
        assertFalse(names(listed).contains("路过的加油站"));

        HPHistoryPositionItem company = null;
        for (HPHistoryPositionItem item : listed) {
            if ("公司".equals(item.uiName)) {
                company = item;
            }
        }
        // Deletes the very item the listing returned; 0 is the result this test expects on
        // success. The next listing must no longer hold it.
        assertEquals(0, CldCloudDestination.getInstance().deleteHistoryDesitinaiton(company));
        assertFalse(names(CldCloudDestination.getInstance().getDesitinationHistoryList()).contains("公司"));
    }
}
