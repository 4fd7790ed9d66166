/*
 * Saves a route between two world points in the route cache, then opens R1 and taps its right
 * button to reach the route overview A2, where the simulation button opens A5. The test then
 * checks that the simulated car moves along the line from start to destination and that the
 * remaining guidance distance falls. It also checks that pausing holds the car still and that the
 * speed button switches to fast. Each check relies on the device clock having been advanced with
 * idleFor beforehand, and at the end the main map A comes back.
 */
package com.belbetra.cm.ui.navi.mode;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeedLevel;
import com.belbetra.nv.guide.simulate.SimulateStatus;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Simulate navigation along a planned route from the route overview A2. */
@RunWith(RobolectricTestRunner.class)
public class CldModeA5Test {

    /**
     * Clicks the named widget's view in whichever mode is current at the moment of the call.
     */
    private static void click(String widget) {
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), widget).getObject().performClick();
    }

    @Test
    public void simulationDrivesTheCarAlongTheRouteToTheDestination() {
        NaviDevice device = NaviDevice.startToMainMap();
        // World units of 1/3600000 degree: x1 - x0 = 36000 is 0.01 degree east, and y1 - y0 =
        // 18000 is 0.005 degree north.
        long x0 = 419066640, y0 = 143655120, x1 = 419102640, y1 = 143673120;
        CldRouteCacheUtil.saveRouteData(getHPRPPosition(x0, y0, "天安门"), null,
                getHPRPPosition(x1, y1, "东单"));
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);
        click("btnRight");
        device.idleFor(3000);
        assertEquals("A2", HFModesManager.getCurrentMode().getName());

        click("btnSimulation");
        device.idleFor(3000);
        assertEquals("A5", HFModesManager.getCurrentMode().getName());
        assertEquals(SimulateStatus.WORKING, CldSimulate.getInstance().getSimulateStatus());
        int total = HPMathAPI.distance(x0, y0, x1, y1);
        int remaining = CldGuide.getGdInfo(false).lRemDistance;
        // Just after simulation starts, more than half the straight-line distance is still left.
        assertTrue(remaining > total / 2);

        device.idleFor(3000);
        HPWPoint car = CldMapApi.getNMapCenter();
        int driven = HPMathAPI.distance(x0, y0, car.x, car.y);
        assertTrue("driven " + driven, driven > 50 && driven < total);
        // on the straight route from the start to the destination
        assertEquals(total, driven + HPMathAPI.distance(car.x, car.y, x1, y1), 2);
        // The guidance count must have dropped below the value read right after the simulation
        // started.
        assertTrue(CldGuide.getGdInfo(false).lRemDistance < remaining);

        // the user pauses: the car stands; goes on, faster
        click("btnSuspended");
        assertEquals(SimulateStatus.PAUSE, CldSimulate.getInstance().getSimulateStatus());
        device.idleFor(1000);
        HPWPoint paused = CldMapApi.getNMapCenter();
        // The car read before the pause must not have moved after a second of pause.
        assertEquals(car.x, paused.x);
        assertEquals(car.y, paused.y);
        // A second click on the same button resumes, and the tap that follows raises the speed
        // level.
        click("btnSuspended");
        device.tap(HFModesManager.getCurrentMode(), "btnSee");
        assertEquals(SimulateSpeedLevel.FAST, CldSimulate.getInstance().getSpeedLevel());
        assertEquals("高速", ((TextView) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnSee")
                .getObject()).getText().toString());
        device.idleFor(500);
        assertEquals(SimulateStatus.WORKING, CldSimulate.getInstance().getSimulateStatus());
        // Half a second at fast speed takes the car further from the start than it was before the
        // pause.
        assertTrue(HPMathAPI.distance(x0, y0, CldMapApi.getNMapCenter().x, CldMapApi.getNMapCenter().y) > driven);

        // at the destination the simulation ends and the map comes back
        device.idleFor(5000);
        // Five more seconds bring the car to the destination, which puts the simulation status
        // back to NONE.
        assertEquals(SimulateStatus.NONE, CldSimulate.getInstance().getSimulateStatus());
        assertEquals("A", HFModesManager.getCurrentMode().getName());
    }
}
