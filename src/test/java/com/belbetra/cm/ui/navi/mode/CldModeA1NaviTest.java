package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigate turn by turn. From the main map the user sends the car to a place ("go here"),
 * guidance opens on A1, and as the GPS fixes move the car its panels count down to arrival and
 * show its speed; a car off the route gets a route planned again from where it is.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeA1NaviTest {

    /** World units (1/3600000 degree). */
    static HPDefine.HPWPoint point(double lon, double lat) {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = Math.round(lon * 3600000);
        p.y = Math.round(lat * 3600000);
        return p;
    }

    /** The GPS receiver reports a fix, heading east at 50 km/h. */
    static void gpsFix(NaviDevice device, double lon, double lat) {
        device.gpsFix(lon, lat, 50 / 3.6f, 90);
    }

    static String text(HFModeWidget mode, int id) {
        return String.valueOf(((HFLabelWidget) CldModeUtils.findWidgetById(mode, id)).getText());
    }

    @Test
    public void goHereThenDriveShowsNextManeuverAndRemainingDistance() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        // The map asks for the location permissions 2 s after it opens. The device clock starts at
        // 0 here, and the locator takes no fix in the first 10 s of its clock (the window of a
        // custom position set at time 0), so let the device run that long first.
        device.idleFor(10000);
        // The phone is in use (its GPS on): the map asks nothing of it.
        assertNull(ShadowDialog.getLatestDialog());
        gpsFix(device, 116.39, 39.90);
        // The receiver gives WGS-84; the map's (GCJ-02) car lies a little way off.
        HPDefine.HPWPoint car = CldMapApi.getNMapCenter();
        assertEquals(point(116.39, 39.90).x, car.x, 0.01 * 3600000);

        // A tapped place 3412 m due east; "go here" on the main map (CldModeLibA) plans from the car.
        CldSearchSpec.CldPoiInfo poi = new CldSearchSpec.CldPoiInfo();
        poi.name = "终点";
        poi.address = "东城区";
        HPDefine.HPWPoint dest = new HPDefine.HPWPoint();
        dest.x = car.x + Math.round(0.04 * 3600000);
        dest.y = car.y;
        poi.location = new LatLng(dest.y, dest.x);
        CldAUtil.poiRoutePlan(poi, 2);
        device.idleFor(3000);
        HFModeWidget a1 = HFModesManager.getCurrentMode();
        assertEquals("A1", a1.getName());
        // nor does guidance: the media volume is up
        assertFalse(ShadowToast.showedToast("音量过小，请放大音量"));

        // 853 m further east: 2559 m (184 s at the route's 50 km/h) remain, the destination next.
        // The receiver reports each second; the locator counts the GPS lost after 3 s (real time)
        // without a fix, so a slow first draw may find it lost again. A1 shows guidance from the
        // draw after the one that finds it valid.
        for (int i = 0; i < 5 && !CldGuideRecord.getInStance().isLocFInish(); i++) {
            gpsFix(device, 116.40, 39.90);
        }
        gpsFix(device, 116.40, 39.90);
        assertEquals("剩 2.6 公里  3分钟", text(a1, 11017));
        assertEquals("2.5 公里后", text(a1, 11005));
        assertEquals("到达 终点", text(a1, 11008));

        // 1.7 km further the count is in metres.
        gpsFix(device, 116.42, 39.90);
        assertEquals("剩 854 米  1分钟", text(a1, 11017));
        assertEquals("854 米后", text(a1, 11005));
        // the speed of the fixes, which carry their satellites (50 km/h, which the program's
        // conversion through knots puts a hair below)
        assertEquals("49", ((HFLabelWidget) CldModeUtils.findWidgetByName(a1, "lblSpeed")).getText().toString());

        // 555 m north, off the route: the program plans again from the car, straight to the
        // destination 1 km away.
        gpsFix(device, 116.42, 39.905);
        assertEquals("剩 1.0 公里  1分钟", text(a1, 11017));
        assertEquals("1.0 公里后", text(a1, 11005));
        car = CldMapApi.getNMapCenter();
        assertEquals(car.x, CldRoute.getStart().getPoint().x);
        assertEquals(car.y, CldRoute.getStart().getPoint().y);
        // 19 m short of the destination the car has arrived: guidance ends and the main map comes
        // back.
        gpsFix(device, 116.4298, 39.90);
        device.idleFor(3000);
        assertEquals("A", HFModesManager.getCurrentMode().getName());
        assertFalse(CldGuide.isInNaviStatus());
    }
}
