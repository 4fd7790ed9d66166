package com.belbetra.cm.ui.search.mode;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.journey.CldJourneySearch;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A search along the planned route, and a nearby search from the main map's "nearby" page, by
 * keyword and by its categories.
 * Planning reads the map manager's list of offline maps, which the shadow says can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class CldNearSearchJobTest {

    private static View view(int id) {
        return ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(id);
    }

    @Test
    public void alongTheRoute() {
        NaviDevice device = NaviDevice.startToMainMap();
        // along the route from 国贸 past a filling station to 望京SOHO, as the route's
        // along-the-way search asks (CldNRPoiSearchUtil.doSearch: 80 m either side)
        ArrayList<HPRPPosition> pass = new ArrayList<HPRPPosition>();
        pass.add(getHPRPPosition(419375520, 143885160, "中国石化酒仙桥加油站"));
        CldDriveRouteUtil.calRoute(getHPRPPosition(419260680, 143671320, "国贸商城"),
                getHPRPPosition(419331960, 143987760, "望京SOHO停车场"), pass);
        device.idleFor(3000);
        assertTrue(CldRoute.isPlannedRoute());
        ConnectivityManager cm = (ConnectivityManager) NaviDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<CldPoiInfo> along = new ArrayList<CldPoiInfo>();
        CldJourneySearch journey = CldJourneySearch.newInstance();
        CldOnPoiSearchResultListener listener = new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
                along.addAll(result.pois);
            }
        };
        journey.setOnPoiSearchListner(listener);
        CldJourneySearchOption option = new CldJourneySearchOption();
        option.radius = 80;
        option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        option.setLatLngs(CldGuide.getRouteShapes(-1, 10000));
        option.keyword = "加油站";
        journey.searchJourney(option);
        device.idleFor(3000);
        assertEquals(1, along.size());
        assertEquals("中国石化酒仙桥加油站", along.get(0).name);

        // wider, one a page: with no network the first page came from the engine, so the next
        // page is read from the engine too
        along.clear();
        option.radius = 1000;
        option.offLineRouteLength = 20000;
        option.pageCapacity = 1;
        option.pageNum = 0;
        journey.searchJourney(option);
        device.idleFor(3000);
        assertEquals(1, along.size());
        journey.next(listener);
        device.idleFor(3000);
        assertEquals(2, along.size());
        assertEquals("中国石油望京加油站", along.get(1).name);
    }

    @Test
    public void nearbyByKeyword() throws Exception {
        // the offline map data of the engine is there
        File dir = new File(NaviDevice.app().getExternalFilesDir(null), "NaviOne.CM");
        dir.mkdirs();
        new File(dir, "data3.ndz").createNewFile();
        NaviDevice device = NaviDevice.startToMainMap();
        ConnectivityManager cm = (ConnectivityManager) NaviDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        // "nearby" on the main map: the categories of the place types, each with its kinds
        device.idleFor(3000);
        device.top().findViewById(R.id.layout_near).performClick();
        device.idleFor(1000);
        assertEquals("N11", HFModesManager.getCurrentMode().getName());
        ListView types = (ListView) view(R.id.list_type);
        List<String> categories = new ArrayList<String>();
        for (int i = 1; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            categories.add(((TextView) row.findViewById(R.id.tv_typetile)).getText().toString());
        }
        assertEquals(Arrays.asList("美食", "酒店", "出行", "购物", "娱乐", "旅游", "生活"), categories);

        // "gas station" in the grid of the travel category finds the stations
        View travel = types.getAdapter().getView(1 + categories.indexOf("出行"), null, types);
        GridView kinds = (GridView) travel.findViewById(R.id.gridview_hottype);
        int gas = -1;
        for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
            View cell = kinds.getAdapter().getView(i, null, kinds);
            if ("加油站".equals(((TextView) cell.findViewById(R.id.tv_type)).getText().toString())) {
                gas = i;
            }
        }
        kinds.performItemClick(kinds.getAdapter().getView(gas, null, kinds), gas, gas);
        device.idleFor(3000);
        assertEquals("B1", HFModesManager.getCurrentMode().getName());
        List<CldPoiInfo> pois = CldPoiNearSearch.getInstance().getSearchResult().pois;
        assertEquals(2, pois.size());
        assertEquals("中国石化酒仙桥加油站", pois.get(0).name);
        assertEquals("中国石油望京加油站", pois.get(1).name);

        // back on the "nearby" page, its search box: a keyword around the map centre
        HFModesManager.returnToMode("N11");
        device.idleFor(1000);
        view(R.id.tv_search).performClick();
        device.idleFor(1000);
        assertEquals("S1", HFModesManager.getCurrentMode().getName());
        ((EditText) view(R.id.tv_searchword)).setText("加油站");
        device.idleFor(3000);
        view(R.id.tv_search).performClick();
        device.idleFor(3000);

        assertEquals("B1", HFModesManager.getCurrentMode().getName());
        pois = CldPoiNearSearch.getInstance().getSearchResult().pois;
        assertEquals(2, pois.size());
        assertEquals("中国石化酒仙桥加油站", pois.get(0).name);
        assertEquals(768, pois.get(0).distance);
        assertEquals("中国石油望京加油站", pois.get(1).name);

        // back on S1 its nearby history lists 加油站; the user long-presses the list's footer row
        HFModesManager.returnToMode("S1");
        device.idleFor(1000);
        assertEquals("S1", HFModesManager.getCurrentMode().getName());
        ListView history = (ListView) view(R.id.listview_search_main);
        assertEquals(2, history.getAdapter().getCount());
        View entry = history.getAdapter().getView(0, null, history);
        assertEquals("加油站", ((TextView) entry.findViewById(R.id.tv_poiname)).getText().toString());
        View footer = history.getAdapter().getView(1, null, history);
        history.getOnItemLongClickListener().onItemLongClick(history, footer, 1, 1);
        device.idleFor(500);
        assertFalse("a delete prompt for the footer row", CldPromptDialog.isShow());
        assertEquals(2, history.getAdapter().getCount());
    }
}
