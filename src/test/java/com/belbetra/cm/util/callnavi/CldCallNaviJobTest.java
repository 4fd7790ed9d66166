package com.belbetra.cm.util.callnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.share.mode.CldModeF12;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldDalKAccount;

import hmi.packages.HPHistoryPositionAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J26: the service desk sends a destination to the account; the cloud sync brings it into the
 * engine's history store, the map shows it and the user starts navigating to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CldCallNaviJobTest {

    @Test
    public void destinationFromTheServiceDeskIsShownAndPlannedTo() throws InterruptedException {
        NaviDevice device = NaviDevice.startToMainMap();
        CldDalKAccount.getInstance().setKuid(1001);
        CldDalKAccount.getInstance().setSession("session-1");
        CldDalKAccount.getInstance().setLoginStatus(2);

        // What the cloud-destination download leaves in the engine: a one-key-call destination.
        HPHistoryPositionAPI history = CldNvBaseEnv.getHpSysEnv().getHistoryPositionAPI();
        HPHistoryPositionAPI.HPHistoryPositionItem airport = new HPHistoryPositionAPI.HPHistoryPositionItem();
        airport.uiName = "首都国际机场";
        airport.point.x = 419900000;
        airport.point.y = 144350000;
        airport.eType = 3;
        airport.eSourceType = 2;
        history.switchAdding(true);
        history.addItem(airport);
        // The engine stamps the item's modify time to the second, and only a time in the past
        // counts as a new destination.
        Thread.sleep(1000);
        device.idleFor(2000);
        // The engine reports the cloud-destination sync as finished.
        CldNvBaseEnv.getHpSysEnv().getOSEXAPI().sendMessage(1036, 4, 32);
        device.idleFor(1000);

        HFModeWidget shown = HFModesManager.getCurrentMode();
        assertTrue("current mode " + shown, shown instanceof CldModeF12);
        CldModeUtils.findWidgetByName(shown, "btnStart").getObject().performClick();
        device.idleFor(3000);

        assertTrue(CldRoute.isPlannedRoute());
        assertEquals("首都国际机场", CldRoute.getDestination().uiName);
        assertEquals(419900000L, CldRoute.getDestination().getPoint().x);
        CldDalKAccount.getInstance().clearLogin();
    }
}
