package com.belbetra.cm.ui.route.mode;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldWalkRDBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPMathAPI;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J6: from the route screen to a bus transfer plan (no bus server: the program says no line was
 * found) and then to a walk route, shown on A6 and kept in the walk history.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeR3Test {

    private static void click(String widget) {
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), widget).getObject().performClick();
    }

    @Test
    public void busWithoutServerThenWalkRouteIsPlannedAndKept() {
        NaviDevice device = NaviDevice.startToMainMap();
        long x0 = 419066640, y0 = 143655120, x1 = 419102640, y1 = 143673120;
        CldRouteCacheUtil.saveRouteData(getHPRPPosition(x0, y0, "天安门"), null,
                getHPRPPosition(x1, y1, "东单"));
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);

        click("btnBus");
        device.idleFor(500);
        assertEquals("R2", HFModesManager.getCurrentMode().getName());
        click("btnRight");
        device.idleFor(5000);
        assertEquals("R2", HFModesManager.getCurrentMode().getName());
        assertTrue(CldBusRouteUtil.getAllBusLine().isEmpty());
        assertEquals(NaviDevice.app().getString(R.string.routeplan_no_line), ShadowToast.getTextOfLatestToast());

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
        assertEquals(1, rows.size());

        List<CldWalkRouteUtil.WalkHistoryBean> history = CldRouteHistoryDB.getWalkHistoryList();
        assertEquals(1, history.size());
        assertEquals("天安门", history.get(0).getStartname());
        assertEquals("东单", history.get(0).getEndname());
    }
}
