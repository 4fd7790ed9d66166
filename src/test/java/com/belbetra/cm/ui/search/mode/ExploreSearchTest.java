package com.belbetra.cm.ui.search.mode;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreSearchTest {
    private static void search(NaviDevice device, String key) {
        View root = ((HFModeFragment) HFModesManager.getCurrentMode()).getView();
        ((EditText) root.findViewById(R.id.tv_searchword)).setText(key);
        root.findViewById(R.id.tv_search).performClick();
        device.idleFor(2000);
        System.out.println("XX after " + key + " mode " + HFModesManager.getCurrentMode().getName());
    }

    @Test
    public void explore() throws Exception {
        File dir = new File(NaviDevice.app().getExternalFilesDir(null), "NaviOne.CM");
        dir.mkdirs();
        new File(dir, "data3.ndz").createNewFile();
        NaviDevice device = NaviDevice.startToMainMap();
        ConnectivityManager cm = (ConnectivityManager) NaviDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        System.out.println("XX net " + com.belbetra.device.CldPhoneNet.isNetConnected());
        CldAUtil.clickSearch();
        device.idleFor(1000);
        search(device, "加油站");
        for (CldSearchSpec.CldPoiInfo p : CldPoiSearch.getInstance().getSearchResult().pois) {
            System.out.println("XX poi " + p.name + " " + p.address + " " + p.distance);
        }
        System.out.println("XX hist " + CldPoiSearchUtil.getSearchHistoryLst().get(0).getPoiName());
        HFModesManager.returnToMode("S1");
        device.idleFor(500);
        System.out.println("XX mode " + HFModesManager.getCurrentMode().getName());
        search(device, "深圳站");
        View root = ((HFModeFragment) HFModesManager.getCurrentMode()).getView();
        ListView lv = (ListView) root.findViewById(R.id.lv_search_list);
        System.out.println("XX lv " + lv + " count " + (lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()));
        if (lv != null && lv.getAdapter() != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("XX row " + lv.getAdapter().getItem(i));
            lv.performItemClick(null, 1, 1);
            device.idleFor(1000);
            System.out.println("XX mode " + HFModesManager.getCurrentMode().getName());
            View r8 = ((HFModeFragment) HFModesManager.getCurrentMode()).getView();
            ExpandableListView el = (ExpandableListView) r8.findViewById(R.id.expand_list_search_offline);
            for (int g = 0; g < el.getExpandableListAdapter().getGroupCount(); g++) {
                System.out.println("XX group " + g + " " + el.getExpandableListAdapter().getGroup(g) + " " + el.getExpandableListAdapter().getChildrenCount(g));
            }
        }
    }
}
