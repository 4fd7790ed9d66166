package com.belbetra.cm.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.ui.more.mode.CldModeF10;
import com.belbetra.cm.ui.navi.mode.CldModeA1;
import com.belbetra.cm.ui.navi.mode.CldModeA2;
import com.belbetra.cm.ui.share.mode.CldModeB4_Share;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldIntentShareTest {

    @Test
    public void linksFromOtherAppsAndTheHomeShortcutAreFollowed() {
        // Another app asks to show a place: the program starts and shows it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=22.5431,114.0579(Civic Centre)"));
        link.setClass(NaviDevice.app(), NaviOneActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NaviDevice device = NaviDevice.startFrom(link);
        device.idleFor(2000);
        HFModeWidget mode = HFModesManager.getCurrentMode();
        assertTrue("current mode " + mode, mode instanceof CldModeB4_Share);
        assertEquals("Civic Centre", ((HFLabelWidget) CldModeUtils.findWidgetByName(mode, "lblTitle")).getText());
        assertNear(114.0579, 22.5431, CldMapApi.getMapCenter());

        // Another app asks for a route: the program shows its plan.
        open(device, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.share.example/?f=d&saddr=22.5431,114.0579&daddr=22.6100,114.1200&type=wgs84")));
        device.idleFor(12000);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeA2);
        assertTrue(CldRoute.isPlannedRoute());
        assertNear(114.0579, 22.5431, CldRoute.getStart().getPoint());
        assertNear(114.1200, 22.6100, CldRoute.getDestination().getPoint());

        // The user adds a "navigate home" shortcut for a place, as the favourites page does...
        Intent add = new Intent();
        add.putExtra("addType", "0");
        Bundle poi = new Bundle();
        poi.putString("poiName", "Home");
        poi.putInt("poiX", 410800000);
        poi.putInt("poiY", 81300000);
        add.putExtra("PoiInfo", poi);
        HFModesManager.addMode(add, CldModeF10.class);
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnConfirm");
        // The desktop pins it and answers; the page says so and is left.
        device.idleFor(3000);
        List<ShortcutInfo> pinned = NaviDevice.app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("已添加快捷方式到桌面", ShadowToast.getTextOfLatestToast());

        // ...goes to the desktop and taps it: navigation home starts.
        open(device, pinned.get(0).getIntent());
        device.idleFor(3000);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeA1);
        HPRPPosition home = CldRoute.getDestination();
        assertEquals("Home", home.uiName);
        assertEquals(410800000, home.getPoint().x);
        assertEquals(81300000, home.getPoint().y);
    }

    /** World coordinates are degrees times 3,600,000, shifted by less than 0.01 degree from GPS ones. */
    private static void assertNear(double lon, double lat, HPWPoint p) {
        assertEquals(lon, p.x / 3600000.0, 0.01);
        assertEquals(lat, p.y / 3600000.0, 0.01);
    }

    /** The program runs in the background; Android brings its task to the front for the intent. */
    private static void open(NaviDevice device, Intent intent) {
        device.home();
        device.start(intent.setClass(NaviDevice.app(), NaviOneActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
    }
}
