/*
 * Runs an offline crossroad keyword search on a search object that still holds a crossroad from an
 * earlier search. The test waits for the finish callback and checks that the crossroad count is
 * then zero.
 */
package com.belbetra.navicm.util.search.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldPoiSearchTest {

    /** An offline search without crossroad hits leaves none of the crossroads found before. */
    @Test
    public void searchWithoutCrossroadsDropsTheLastOnes() throws Exception {
        CldPoiSearch search = new CldPoiSearch();
        // The search finishes asynchronously, so the listener releases this latch and the test
        // waits up to ten seconds for it.
        final CountDownLatch done = new CountDownLatch(1);
        search.setonSearchedFinishedListener(new BasePoiSearch.onSearchedFinishedListener() {
            @Override
            public void onSearchedFinished(int searchType, int count, List<PoiEntity> poiEntities) {
                done.countDown();
            }
        });
        search.getCrossEntities().add(new PoiEntity()); // a crossroad of the search before
        search.switchCldPattern(1);
        search.setKeyWords("路口");
        search.startSearch();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // This is read only after the callback, so it reflects the finished search.
        assertEquals(0, search.getCrossNum());
    }
}
