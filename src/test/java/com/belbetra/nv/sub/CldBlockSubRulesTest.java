/*
 * Fills the engine's subscribe store directly, then reads and changes it only through
 * CldBlockSubApi: listing comes newest first, an entry with city 0 is dropped, a match needs both
 * area id and city, and a save past twenty entries is refused.
 */
package com.belbetra.nv.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPSubscribeAPI;
import hmi.packages.HPSubscribeAPI.HPSSBItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store of traffic subscriptions behind the subscription screens. */
@RunWith(RobolectricTestRunner.class)
public class CldBlockSubRulesTest {

    /**
     * Builds a type-1 item; the tests vary only the area id, the city id and the name.
     */
    private static HPSSBItem item(int id, int cityId, String name) {
        HPSSBItem item = new HPSSBItem();
        item.lID = id;
        item.iType = 1;
        item.lCityID = cityId;
        item.uiName = name;
        return item;
    }

    @Test
    public void subscriptionsAreListedMatchedByAreaAndCityAndCappedAtTwenty() {
        CldBlockSubApi api = CldBlockSubApi.getInstance();
        HPSubscribeAPI store = CldNvBaseEnv.getHpSysEnv().getSubscribeAPI();
        store.add(item(1, 4403, "科技园"));
        store.add(item(2, 0, "无城市"));
        store.add(item(3, 4403, "南山"));

        // Latest first; an entry without a city is dropped from the store.
        List<HPSSBItem> listed = api.getBlockSubList();
        assertEquals(2, listed.size());
        assertEquals("南山", listed.get(0).uiName);
        assertEquals("科技园", listed.get(1).uiName);
        assertEquals(2, api.getBlockCount());

        assertFalse("same area id in another city", api.hasItem(item(3, 4404, "南山")));
        // The item given here has an empty name and is still found, so the name takes no part in
        // the match.
        assertTrue(api.deleteItem(item(1, 4403, "")));
        assertEquals(1, api.getBlockCount());
        assertEquals("南山", api.getItemByIndex(0).uiName);

        // One entry is left, so these nineteen saves bring the count to exactly twenty; the next
        // save is then refused and the count stays at 20.
        for (int i = 0; i < 19; i++) {
            assertTrue(api.saveItem(item(100 + i, 4403, "区域" + i)));
        }
        assertTrue(api.isAddMax());
        assertFalse(api.saveItem(item(200, 4403, "第21个")));
        assertEquals(20, api.getBlockCount());
    }
}
