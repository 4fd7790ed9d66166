package com.belbetra.mapapi.search.app.api;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine.HPWPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the offline keyword and nearby searches: the city a search runs in, pages of
 * the engine's results, a K-code as keyword, and the nearby radius.
 */
@RunWith(RobolectricTestRunner.class)
public class CldOfflineSearchRulesTest {

    private NaviDevice mDevice;
    private final List<CldSearchResult> mResults = new ArrayList<CldSearchResult>();
    private final CldOnPoiSearchResultListener mListener = new CldOnPoiSearchResultListener() {
        @Override
        public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
            mResults.add(result);
        }
    };

    private CldSearchResult search(String keyword, String city, int page, int capacity) {
        CldPoiSearchOption option = new CldPoiSearchOption();
        option.keyword = keyword;
        option.city = city;
        option.pageNum = page;
        option.pageCapacity = capacity;
        mResults.clear();
        CldOfflinePoiSearch.getInstance().search(option, mListener, 0, "", false);
        mDevice.idleFor(1000);
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    private CldSearchResult nearby(String keyword, int radius, int page, int capacity) {
        CldPoiNearSearchOption option = new CldPoiNearSearchOption();
        option.keyword = keyword;
        option.location.longitude = 419260680;
        option.location.latitude = 143671320;
        option.radius = radius;
        option.pageNum = page;
        option.pageCapacity = capacity;
        mResults.clear();
        CldOfflinePoiNearSearch.getInstance().search(option, mListener);
        mDevice.idleFor(1000);
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    private static String names(CldSearchResult result) {
        StringBuilder s = new StringBuilder();
        for (CldPoiInfo p : result.pois) {
            s.append(s.length() > 0 ? "," : "").append(p.name);
        }
        return s.toString();
    }

    @Test
    public void cityPagesKCodeAndRadius() throws Exception {
        File dir = new File(NaviDevice.app().getExternalFilesDir(null), "NaviOne.CM");
        dir.mkdirs();
        new File(dir, "data3.ndz").createNewFile();
        mDevice = NaviDevice.startToMainMap();

        // a named city, one result a page: the pages follow the engine's order, past the end is empty
        CldSearchResult r = search("加油站", "北京", 0, 1);
        assertEquals("中国石化酒仙桥加油站", names(r));
        assertEquals(2, r.totalCount);
        assertEquals("中国石油望京加油站", names(search("加油站", "北京", 1, 1)));
        r = search("加油站", "北京", 2, 1);
        assertEquals("", names(r));
        assertEquals(2, r.totalCount);

        // the city by name, by id, or else the map's city
        assertEquals("深圳站", names(search("深圳站", "深圳", 0, 10)));
        assertEquals("深圳站", names(search("深圳站", "440300", 0, 10)));
        assertEquals("", names(search("深圳站", "", 0, 10)));

        // a K-code (spaces allowed) stands for its point: one result at that point, here with no
        // road or district, so the generic label
        r = search("5 ABCD EFGH", "", 0, 10);
        assertEquals(ProtSearch.SearchResultType.RESULT_RGEO, r.resultType);
        assertEquals(1, r.pois.size());
        CldPoiInfo at = r.pois.get(0);
        HPWPoint point = CldCoordUtil.kcodeToCLD("5ABCDEFGH");
        assertEquals(point.x, at.getX());
        assertEquals(point.y, at.getY());
        assertEquals("地图上的点", at.name);
        assertEquals("地图上的点", at.address);
        assertEquals(0, at.pcd.adcode);

        // nearby: -1 is 10 km, a radius keeps nearer ones only, pages without a new search
        r = nearby("加油站", -1, 0, 1);
        assertEquals("中国石化酒仙桥加油站", names(r));
        assertEquals(2, r.totalCount);
        assertEquals("中国石油望京加油站", names(nearby("加油站", -1, 1, 1)));
        assertEquals("", names(nearby("加油站", 1000, 0, 10)));
    }
}
