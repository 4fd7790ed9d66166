/*
 * Adds search history entries after a started main map and reads them back as a comma-joined
 * name/district string. The checks are that a repeated name, even with spaces around it, moves to
 * the top and is not kept twice, and that a POI is kept once per name and district. With false the
 * list holds only the newest 20 of the 24 entries.
 */
package com.belbetra.cm.ui.search.util;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.launch.NaviDevice;

import hmi.packages.HPDefine.HPWPoint;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyword and POI search history: newest first, one entry a name (and district), the last 20 shown. */
@RunWith(RobolectricTestRunner.class)
public class CldSearchHistoryRulesTest {

    private NaviDevice mDevice;

    /**
     * The last argument is true only when a district is given, as for POI entries; keyword entries
     * pass null district and id.
     */
    private void add(String name, String district, String id) {
        // entries are ordered by their save time
        mDevice.idleFor(100);
        HPWPoint point = new HPWPoint();
        point.x = 419137200;
        point.y = 143650440;
        CldPoiSearchUtil.addSearchHistory(name, district, id, point, null, district != null);
    }

    private static String names(List<SearchHistoryBean> list) {
        StringBuilder s = new StringBuilder();
        for (SearchHistoryBean b : list) {
            // "/district" is added only when the district is non-empty, so the string reads like
            // 北京站/东城,加油站.
            s.append(s.length() > 0 ? "," : "").append(b.getPoiName())
                    .append(b.getDistrictName() == null || b.getDistrictName().isEmpty() ? "" : "/" + b.getDistrictName());
        }
        return s.toString();
    }

    @Test
    public void repeatsMoveUpAndTheListIsCut() {
        mDevice = NaviDevice.startToMainMap();
        add("加油站", null, null);
        add("深圳站", null, null);
        add(" 加油站 ", null, null);
        assertEquals("加油站,深圳站", names(CldPoiSearchUtil.getSearchHistoryLst()));

        // a POI: by name and district; an id that is no number is kept as 0
        add("北京站", "东城", "1902");
        add("北京站", "丰台", "x1");
        add("北京站", "东城", "1902");
        List<SearchHistoryBean> list = CldPoiSearchUtil.getSearchHistoryLst();
        assertEquals("北京站/东城,北京站/丰台,加油站,深圳站", names(list));
        // Index 1 is the 丰台 entry, whose id "x1" is not a number.
        assertEquals("0", list.get(1).getPoiId());
        assertEquals(419137200, list.get(0).getPoiX());

        for (int i = 0; i < 20; i++) {
            add("关键字" + i, null, null);
        }
        // That is 4 earlier entries plus 20 keywords, 24 in all; only the newest 20 come back,
        // with 关键字19 first.
        assertEquals(20, CldPoiSearchUtil.getSearchHistoryLst(false).size());
        assertEquals("关键字19", CldPoiSearchUtil.getSearchHistoryLst(false).get(0).getPoiName());
        assertEquals(24, CldPoiSearchUtil.getSearchHistoryLst(true).size());
        assertEquals(24, CldPoiSearchUtil.getSearchHistoryNum());
    }
}
