package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;

import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search a POI by keyword from the main map, online through the search service (the places
 * of the city around the map centre, nearest first), and offline (no network, offline map data
 * present): the result list, the search history, and a keyword that only another city has (the
 * district picker, then the POI's detail page).
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreSearchTest {

    private static View view(int id) {
        return ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(id);
    }

    private static void search(NaviDevice device, String key) {
        ((EditText) view(R.id.tv_searchword)).setText(key);
        device.idleFor(3000);
        view(R.id.tv_search).performClick();
        device.idleFor(2000);
    }

    @Test
    public void keywordSearchOnlineListsTheCitysPlacesFromTheService() {
        NaviDevice device = NaviDevice.startToMainMap();
        CldAUtil.clickSearch();
        device.idleFor(1000);
        search(device, "加油站");
        assertEquals("B1", HFModesManager.getCurrentMode().getName());
        List<CldPoiInfo> pois = CldPoiSearch.getInstance().getSearchResult().pois;
        // the map centre is in Beijing: Shenzhen's station is not among them
        assertEquals(2, pois.size());
        assertEquals("中国石化酒仙桥加油站", pois.get(0).name);
        assertEquals("北京市朝阳区酒仙桥路", pois.get(0).address);
        assertEquals("中国石油望京加油站", pois.get(1).name);
        assertTrue(pois.get(0).distance < pois.get(1).distance);

        HFModesManager.returnToMode("S1");
        device.idleFor(500);
        search(device, "大学");
        assertEquals("B1", HFModesManager.getCurrentMode().getName());
        pois = CldPoiSearch.getInstance().getSearchResult().pois;
        assertEquals(2, pois.size());
        assertEquals("清华大学", pois.get(0).name);
        assertEquals("北京大学", pois.get(1).name);
        assertEquals(418717080L, Math.round(pois.get(1).location.longitude));
    }

    @Test
    public void keywordSearchOfflineListsMatchesNearestFirstAndKeepsHistory() throws Exception {
        // the offline map data of the engine is there
        File dir = new File(NaviDevice.app().getExternalFilesDir(null), "NaviOne.CM");
        dir.mkdirs();
        new File(dir, "data3.ndz").createNewFile();
        NaviDevice device = NaviDevice.startToMainMap();
        ConnectivityManager cm = (ConnectivityManager) NaviDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        CldAUtil.clickSearch();
        device.idleFor(1000);
        assertEquals("S1", HFModesManager.getCurrentMode().getName());
        search(device, "加油站");

        assertEquals("B1", HFModesManager.getCurrentMode().getName());
        List<CldPoiInfo> pois = CldPoiSearch.getInstance().getSearchResult().pois;
        assertEquals(2, pois.size());
        assertEquals("中国石化酒仙桥加油站", pois.get(0).name);
        assertEquals("中国石油望京加油站", pois.get(1).name);
        assertTrue(pois.get(0).distance < pois.get(1).distance);
        assertEquals("加油站", CldPoiSearchUtil.getSearchHistoryLst().get(0).getPoiName());

        // a keyword only another city has: no result here, the district picker offers the cities
        HFModesManager.returnToMode("S1");
        device.idleFor(500);
        search(device, "深圳站");
        assertEquals("S11", HFModesManager.getCurrentMode().getName());
        ((ListView) view(R.id.lv_search_list)).performItemClick(null, 1, 1);
        device.idleFor(1000);
        assertEquals("S8", HFModesManager.getCurrentMode().getName());
        ExpandableListView districts = (ExpandableListView) view(R.id.expand_list_search_offline);
        districts.expandGroup(2);
        HPPSDistrictInfo city = (HPPSDistrictInfo) districts.getExpandableListAdapter().getChild(2, 0);
        assertEquals("深圳市", city.Name);
        districts.performItemClick(null, districts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        device.idleFor(3000);
        // the one result found there opens on its detail page
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeP1);
        pois = CldPoiSearch.getInstance().getSearchResult().pois;
        assertEquals(1, pois.size());
        assertEquals("深圳站", pois.get(0).name);
        assertEquals("深圳市罗湖区", pois.get(0).address);

        // the destination search (S2) finds no such place around the map either; a city picked
        // for it is searched in
        HFModesManager.createMode(CldModeS2.class);
        device.idleFor(1000);
        HFModeWidget s2 = HFModesManager.getCurrentMode();
        ((HFEditWidget) CldModeUtils.findWidgetByName(s2, "edtSearch")).setText("外滩");
        device.tap(s2, "btnSearch");
        device.idleFor(2000);
        assertEquals("S11", HFModesManager.getCurrentMode().getName());
        HPPSDistrictInfo huangpu = new HPPSDistrictInfo();
        huangpu.ID = 310101;
        huangpu.Name = "黄浦区";
        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(huangpu);
        device.idleFor(3000);
        pois = CldPoiSearch.getInstance().getSearchResult().pois;
        assertEquals(1, pois.size());
        assertEquals("外滩", pois.get(0).name);
    }
}
