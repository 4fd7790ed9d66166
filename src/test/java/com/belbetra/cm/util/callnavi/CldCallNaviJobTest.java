package com.belbetra.cm.util.callnavi;

import com.belbetra.mapmgr.ShadowCnvMapMgrJni;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.share.mode.CldModeF12;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldKAccountAPI;

import olsserver.KCloudModule;
import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J26: the service desk sends a destination to the account on the cloud server; the program's
 * cloud sync brings it into the engine's history store, the map shows it and the user starts
 * navigating to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCnvMapMgrJni.class)
public class CldCallNaviJobTest {

    @Test
    public void destinationFromTheServiceDeskIsShownAndPlannedTo() throws InterruptedException {
        NaviDevice device = NaviDevice.startToMainMap();
        // The service desk sets the user's account a destination on the cloud server; only a
        // modify time in the past counts as a new destination.
        OlsAccounts.Account user = OlsServer.get().accounts().add("13800138000", "abc123");
        KCloudModule cloud = OlsServer.get().module("kc");
        cloud.setDestination(user.kuid, "首都国际机场", 419900000, 144350000);
        Thread.sleep(1000);
        // Logged in, the program syncs its cloud destinations and the desk's one arrives.
        CldKAccountAPI.getInstance().login("13800138000", "abc123");
        device.idleFor(5000);

        HFModeWidget shown = HFModesManager.getCurrentMode();
        assertTrue("current mode " + shown, shown instanceof CldModeF12);
        CldModeUtils.findWidgetByName(shown, "btnStart").getObject().performClick();
        device.idleFor(3000);

        assertTrue(CldRoute.isPlannedRoute());
        assertEquals("首都国际机场", CldRoute.getDestination().uiName);
        assertEquals(419900000L, CldRoute.getDestination().getPoint().x);
    }
}
