package com.belbetra.cm.launch;

import static org.junit.Assert.assertTrue;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldHYNaviApplication;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The truck product's start command (README): as NaviStartTest, with the truck product's
 * Application. Its first start asks for the truck on the truck parameter screen; skipped, the main
 * map follows in truck mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CldHYNaviApplication.class)
public class NaviTruckStartTest {
    @Test
    public void firstStartAsksTheTruckThenTheMainMap() {
        System.out.println("First start of the truck product:");
        NaviDevice device = NaviDevice.startToMainMap();
        assertTrue(CldModeUtils.isTruckCarMode());
        assertTrue("ends on " + device.top().getClass().getName(), device.top() instanceof CldModeY1_S);

        System.out.println("Skip the truck parameters:");
        device.idleFor(1000);
        device.top().findViewById(R.id.btn_jump).performClick();
        device.idleFor(3000);
        assertTrue("on " + device.top().getClass().getName(), device.top() instanceof CldModeMap);
        assertTrue("current mode " + HFModesManager.getCurrentMode(),
                HFModesManager.getCurrentMode() instanceof CldModeA);
    }
}
