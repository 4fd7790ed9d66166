package com.belbetra.cm.launch;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.ols.env.device.CldKDeviceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the program from the launcher and prints the screens it
 * passes. The later start comes from the launcher while the program runs in the background; a later
 * start in a new process can't be had here, since closing the map ends the process
 * (CldModeMap.onDestroy) and with it the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviStartTest {
    @Test
    public void firstAndLaterStartEndOnMainMap() {
        System.out.println("First start:");
        NaviDevice device = NaviDevice.startToMainMap();
        assertMainMap(device);
        assertTrue("device registered", CldKDeviceAPI.getDuid() != 0);

        System.out.println("Home, then a later start from the launcher:");
        device.home();
        // Android brings the program's task to the front.
        device.start(NaviDevice.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertMainMap(device);
    }

    private static void assertMainMap(NaviDevice device) {
        assertTrue("ends on " + device.top().getClass().getName(), device.top() instanceof CldModeMap);
        assertTrue("current mode " + HFModesManager.getCurrentMode(),
                HFModesManager.getCurrentMode() instanceof CldModeA);
    }
}
