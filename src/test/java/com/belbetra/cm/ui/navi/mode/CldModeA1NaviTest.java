package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J8: navigate turn by turn. From the main map the user sends the car to a place ("go here"),
 * guidance opens on A1, and as the car moves its panels follow.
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

    /** The GPS receiver reports a fix; the engine puts the car there (its main map centre). */
    static void gpsFix(NaviDevice device, double lon, double lat) {
        LocationManager lm = (LocationManager) NaviDevice.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // the location service passes on one fix per requested interval, by this clock
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        CldMapApi.setNMapCenter(point(lon, lat));
        device.idleFor(1000);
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
        gpsFix(device, 116.39, 39.90);

        // A tapped place 3412 m due east; "go here" on the main map (CldModeLibA) plans from the car.
        CldSearchSpec.CldPoiInfo poi = new CldSearchSpec.CldPoiInfo();
        poi.name = "终点";
        poi.address = "东城区";
        HPDefine.HPWPoint dest = point(116.43, 39.90);
        poi.location = new LatLng(dest.y, dest.x);
        CldAUtil.poiRoutePlan(poi, 2);
        device.idleFor(3000);
        HFModeWidget a1 = HFModesManager.getCurrentMode();
        assertEquals("A1", a1.getName());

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
    }
}
