package com.belbetra.cm.ui.route.mode;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Display;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.route.util.OrderStateLayout;
import com.belbetra.cm.ui.route.util.OrderStateView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plan a driving route on the route screen R1 and see it on the route overview A2; plan
 * options; a start at the destination; a via point in the route details.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeR1Test {

    private static String label(String name) {
        HFBaseWidget label = CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), name);
        return ((TextView) label.getObject()).getText().toString();
    }

    @Test
    public void planFromStartToDestinationThenPlanOptionsThenAStartAtTheDestination() {
        NaviDevice device = NaviDevice.startToMainMap();
        HPRPPosition start = getHPRPPosition(419066640, 143655120, "天安门");
        HPRPPosition dest = getHPRPPosition(419138640, 143691120, "王府井");
        // The points picked on the search screens come back to R1 through the route cache.
        CldRouteCacheUtil.saveRouteData(start, null, dest);
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);
        assertEquals("R1", HFModesManager.getCurrentMode().getName());

        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnRight").getObject().performClick();
        device.idleFor(3000);

        assertEquals("A2", HFModesManager.getCurrentMode().getName());
        assertTrue(CldRoute.isPlannedRoute());
        // the overview offers the direct route and two alternatives with their length and time
        assertEquals(3, CldRoute.getNumOfMulRoute());
        assertEquals("2公里", label("lblKM1"));
        assertEquals("2分钟", label("lblMinutes1"));
        assertEquals("2.2公里", label("lblKM2"));
        HPLongResult length = new HPLongResult();
        HPLongResult time = new HPLongResult();
        CldRoute.getMulRouteDisAndTime(1, length, time);
        int straight = HPMathAPI.distance(419066640, 143655120, 419138640, 143691120);
        assertEquals(straight, length.getData());
        // 50 km/h
        assertEquals(Math.round(straight * 3.6 / 50), time.getData());

        List<HPHistoryPositionItem> history = CldRouteHistoryDB.getDirveHistoryList(1, false);
        assertEquals("王府井", history.get(0).uiName);

        // Plan options follow "avoid traffic" and the plan kind; "my location" is no destination name.
        ArrayList<HPRPPosition> pass = new ArrayList<HPRPPosition>();
        pass.add(getHPRPPosition(419102640, 143673120, "我的位置"));
        CldRoutePreUtil.setAvoidBusy(true);
        CldDriveRouteUtil.calRoute(start, getHPRPPosition(419138640, 143691120, "我的位置"), pass);
        device.idleFor(3000);
        // alternatives that avoid traffic
        assertEquals(56, CldRoute.getPlanOption());
        assertEquals(3, CldRoute.getNumOfMulRoute());
        assertEquals("目的地", CldRoute.getDestination().uiName);
        assertEquals("地图上的点", CldRoute.getPass(0).uiName);

        // plan and navigate at once: one route
        CldRoutePreUtil.setAvoidBusy(false);
        CldDriveRouteUtil.calRoute(start, getHPRPPosition(419138640, 143691120, "王府井"), null, null,
                CldRoutePreUtil.getPreference(), 3, false, true);
        device.idleFor(3000);
        assertEquals(32, CldRoute.getPlanOption());
        assertEquals(0, CldRoute.getNumOfMulRoute());
        assertEquals("王府井", CldRoute.getDestination().uiName);

        // a start at the destination: the plan fails, saying why, and the route screen stays
        CldRouteCacheUtil.saveRouteData(getHPRPPosition(419066640, 143655120, "天安门"), null,
                getHPRPPosition(419066640, 143655120, "天安门"));
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnRight").getObject().performClick();
        device.idleFor(3000);
        assertEquals("出发地与目的地太近", ShadowToast.getTextOfLatestToast());
        assertFalse(CldRoute.isPlannedRoute());
        assertEquals("R1", HFModesManager.getCurrentMode().getName());

        // by way of a via point: the route details (R11) name it
        CldRouteCacheUtil.saveRouteData(start, getHPRPPosition(419102640, 143685120, "东单"), dest);
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnRight");
        device.idleFor(3000);
        device.tap(HFModesManager.getCurrentMode(), "btnDetails");
        device.idleFor(1000);
        assertEquals("R11", HFModesManager.getCurrentMode().getName());
        HFExpandableListWidget details = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListDetails");
        assertEquals("经过东单", ((HFLabelWidget) ((HFLayerWidget) details.getGroup(1)).findWidgetByName("lblAddress"))
                .getText().toString());

        // shared to WeChat (not installed here) from the share panel over R11, then back: R11's
        // rows are laid out again from its own layout, not the panel's
        device.tap(HFModesManager.getCurrentMode(), "btnShare");
        device.idleFor(2000);
        device.tap(HFModesManager.getCurrentMode(), "btnWeChat1");
        device.idleFor(2000);
        device.tap(HFModesManager.getCurrentMode(), "btnCancel1");
        device.idleFor(2000);
        assertEquals("R11", HFModesManager.getCurrentMode().getName());
        assertEquals("经过东单", ((HFLabelWidget) ((HFLayerWidget) details.getGroup(1)).findWidgetByName("lblAddress"))
                .getText().toString());

        // the route strip, taken off its window and given its points again, still lays them out
        OrderStateLayout strip = new OrderStateLayout(device.top());
        ViewGroup window = (ViewGroup) device.top().getWindow().getDecorView();
        window.addView(strip);
        window.removeView(strip);
        strip.setInfos(new ArrayList<CldHmiRDBean>());
        device.idleFor(100);
        assertEquals(1, strip.getChildCount());
        // taken off a parent laid out by optical bounds, it no longer keeps that parent's mode
        LinearLayout optical = new LinearLayout(device.top());
        optical.setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
        window.addView(optical);
        optical.addView(strip);
        assertEquals(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS, strip.getLayoutMode());
        optical.removeView(strip);
        window.removeView(optical);
        assertEquals(ViewGroup.LAYOUT_MODE_CLIP_BOUNDS, strip.getLayoutMode());

        // given an empty list and then a route before the looper turns, it lays out the route
        CldHmiRDBean from = new CldHmiRDBean();
        from.setStartedInfo("天安门");
        CldHmiRDBean to = new CldHmiRDBean();
        to.setItemContent("王府井");
        strip.setInfos(new ArrayList<CldHmiRDBean>());
        strip.setInfos(Arrays.asList(from, to));
        device.idleFor(100);
        assertTrue(((ViewGroup) strip.getChildAt(0)).getChildCount() > 0);

        // the strip view given a far route and then a near one measures as one given the near one
        Display display = device.top().getWindowManager().getDefaultDisplay();
        OrderStateView once = new OrderStateView(device.top());
        once.SetInfo(display, Arrays.asList(from, to));
        CldHmiRDBean far = new CldHmiRDBean();
        far.setItemContent("首都国际机场三号航站楼");
        OrderStateView twice = new OrderStateView(device.top());
        twice.SetInfo(display, Arrays.asList(from, far));
        twice.SetInfo(display, Arrays.asList(from, to));
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        once.measure(spec, spec);
        twice.measure(spec, spec);
        assertEquals(once.getMeasuredWidth(), twice.getMeasuredWidth());

        // on the screen, given a longer route: it is measured again and grows
        window.addView(once, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        device.idleFor(100);
        int shown = once.getWidth();
        once.SetInfo(display, Arrays.asList(from, far, to));
        device.idleFor(100);
        assertTrue(once.getWidth() > shown);
        window.removeView(once);
    }
}
