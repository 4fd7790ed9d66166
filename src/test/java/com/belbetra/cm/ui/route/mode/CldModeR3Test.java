package com.belbetra.cm.ui.route.mode;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.mode.CldModeS60;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldWalkRDBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * From the route screen to bus transfer plans of the online planner (walk to a stop, ride,
 * change where two lines meet, walk on), without metro or metro first as chosen on S62, then a walk
 * route, shown on A6 and kept in the walk history; and a bus line found by the main search, opened
 * on its page.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeR3Test {

    private static void click(String widget) {
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), widget).getObject().performClick();
    }

    private static View view(int id) {
        return ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(id);
    }

    /** The plans in S62's list (its last row turns the trip round). */
    private static List<TransferPlan> shownPlans() {
        ViewGroup layer = CldModeUtils.findLayerByName(HFModesManager.getCurrentMode(), "layList1");
        ListAdapter rows = ((ListView) layer.getChildAt(layer.getChildCount() - 1)).getAdapter();
        List<TransferPlan> plans = new ArrayList<TransferPlan>();
        for (int i = 0; i < rows.getCount() - 1; i++) {
            plans.add((TransferPlan) rows.getItem(i));
        }
        return plans;
    }

    @Test
    public void busPlansThenWalkRouteAndABusLine() {
        NaviDevice device = NaviDevice.startToMainMap();
        long x0 = 419031000, y0 = 143671320, x1 = 419238360, y1 = 143774280;
        CldRouteCacheUtil.saveRouteData(getHPRPPosition(x0, y0, "天安门"), null,
                getHPRPPosition(x1, y1, "三里屯太古里"));
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);

        click("btnBus");
        device.idleFor(500);
        assertEquals("R2", HFModesManager.getCurrentMode().getName());
        click("btnRight");
        device.idleFor(5000);
        assertEquals("S62", HFModesManager.getCurrentMode().getName());
        List<TransferPlan> plans = CldBusRouteUtil.getAllBusLine();
        assertTrue(plans.size() > 1);
        // the quickest: 308 m to 天安门东, the metro to 东单, the bus from there, 198 m on
        TransferPlan quickest = plans.get(0);
        assertEquals("时间短", quickest.label);
        assertEquals(2, quickest.ridePlan.size());
        assertEquals("地铁1号线", quickest.ridePlan.get(0).pathName);
        assertEquals("天安门东", quickest.ridePlan.get(0).passStations.get(0).name);
        assertEquals("东单", quickest.ridePlan.get(0).passStations.get(2).name);
        assertEquals("113路", quickest.ridePlan.get(1).pathName);
        assertEquals("东单", quickest.ridePlan.get(1).passStations.get(0).name);
        assertEquals("三里屯", quickest.ridePlan.get(1).passStations.get(3).name);
        assertEquals(3, quickest.walkPlan.size());
        assertEquals(308, quickest.walkPlan.get(0).distance);
        assertEquals(0, quickest.walkPlan.get(1).distance);
        assertEquals(198, quickest.walkPlan.get(2).distance);
        assertEquals("31分钟 6.4公里 步行506米", CldBusRouteUtil.getBusLineInfo(quickest));

        // "不坐地铁": the plans shown take no metro; "地铁优先": the first takes it
        device.tap(HFModesManager.getCurrentMode(), "btnAll1");
        device.tap(HFModesManager.getCurrentMode(), "btnChoose5");
        device.idleFor(5000);
        List<TransferPlan> shown = shownPlans();
        assertTrue(shown.size() > 0);
        for (TransferPlan plan : shown) {
            for (TransferSegment ride : plan.ridePlan) {
                assertEquals(ride.pathName, 1, ride.type);
            }
        }
        device.tap(HFModesManager.getCurrentMode(), "btnAll1");
        device.tap(HFModesManager.getCurrentMode(), "btnChoose6");
        device.idleFor(5000);
        TransferSegment first = shownPlans().get(0).ridePlan.get(0);
        assertEquals(first.pathName, 2, first.type);

        // back on the route screen, on foot
        HFModesManager.returnToMode("R2");
        device.idleFor(500);
        // R2's history now lists the trip just planned, under the two top rows
        HFExpandableListWidget busHistory = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListBus");
        assertEquals(4, busHistory.getAdapter().getGroupCount());
        assertEquals("天安门 - 三里屯太古里", ((HFLabelWidget) ((HFLayerWidget) busHistory.getGroup(2))
                .findWidgetByName("lblHistory")).getText().toString());
        click("btnWalk");
        device.idleFor(500);
        assertEquals("R3", HFModesManager.getCurrentMode().getName());
        click("btnRight");
        device.idleFor(3000);
        assertEquals("A6", HFModesManager.getCurrentMode().getName());
        assertTrue(CldRoute.isWalkPlan());
        HPLongResult length = new HPLongResult();
        HPLongResult time = new HPLongResult();
        CldRoute.getMulRouteDisAndTime(1, length, time);
        int straight = HPMathAPI.distance(x0, y0, x1, y1);
        assertEquals(straight, length.getData());
        // 1.2 m/s on foot
        assertEquals(Math.round(straight / 1.2), time.getData());
        List<CldWalkRDBean> rows = CldWalkRouteUtil.getWalkInfoList(NaviDevice.app(), true);
        assertEquals(2, rows.size());
        // R31's details: "从 天安门 出发", the whole way to the destination
        assertEquals("天安门", rows.get(0).getStartedInfo());
        assertEquals(CldDataFromat.meterDis2String(straight, 1), rows.get(0).getDistance());
        assertEquals("三里屯太古里", rows.get(1).getItemContent());

        List<CldWalkRouteUtil.WalkHistoryBean> history = CldRouteHistoryDB.getWalkHistoryList();
        assertEquals(1, history.size());
        assertEquals("天安门", history.get(0).getStartname());
        assertEquals("三里屯太古里", history.get(0).getEndname());

        // a bus line by its name, from the main search: its page lists its stops
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
        CldAUtil.clickSearch();
        device.idleFor(1000);
        ((EditText) view(R.id.tv_searchword)).setText("113路");
        device.idleFor(3000);
        view(R.id.tv_search).performClick();
        device.idleFor(3000);
        assertEquals("P3", HFModesManager.getCurrentMode().getName());
        CldSearchBusLineUtil line = CldSearchBusLineUtil.getInstance();
        assertEquals("113路", line.getName());
        assertEquals("东单-团结湖", line.getPlatForm());
        assertEquals(5, line.getPlatCount());
        assertEquals("三里屯", line.getmBusLineSpec().getBusStations().get(3).name);
        // its length once, in metres
        assertEquals("全程4941米票价2.0元", ((HFLabelWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "lblPrice")).getText().toString());

        // the same line on the transit line search: its progress closes with the answer, and the
        // one line found opens its page
        HFModesManager.createMode(CldModeS60.class);
        device.idleFor(1000);
        ((HFEditWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "edtSearch")).setText("113路");
        device.tap(HFModesManager.getCurrentMode(), "btnSearch");
        assertTrue(CldProgress.isShowProgress());
        device.idleFor(3000);
        assertFalse(CldProgress.isShowProgress());
        assertEquals("P3", HFModesManager.getCurrentMode().getName());
        // a line that no bus has: it says so
        HFModesManager.createMode(CldModeS60.class);
        device.idleFor(1000);
        ((HFEditWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "edtSearch")).setText("999路");
        device.tap(HFModesManager.getCurrentMode(), "btnSearch");
        device.idleFor(3000);
        assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
    }
}
