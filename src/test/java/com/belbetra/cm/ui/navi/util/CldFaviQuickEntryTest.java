package com.belbetra.cm.ui.navi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With home set and the car located away from it, the main map's "go home" entry shows the
 * online planner's distance and time there.
 */
@RunWith(RobolectricTestRunner.class)
public class CldFaviQuickEntryTest {

    @Test
    public void homeEntryShowsDistanceAndTimeFromThePlanner() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        // the user's days and hours for the entry: all of them
        CldSetting.put("common_home_push_set_day", "1,1,1,1,1,1,1");
        CldSetting.put("common_home_push_set_time", "00:00-23:59");
        // home: 北京站, picked in the point selector
        CldComAddressUtil.clickComAdress(0, new CldComAddressUtil.ClickComAdressListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        });
        device.idleFor(500);
        PoiSelectedBean station = new PoiSelectedBean();
        station.setPoiName("北京站");
        station.setDistrictName("北京市东城区");
        station.setPoiX(419137200);
        station.setPoiY(143650440);
        CldPoiSearchUtil.selectedPoi(station);
        HFModesManager.returnToMode("A");
        // the locator takes no fix in the first 10 s of its clock; then the car is near 望京
        device.idleFor(10000);
        LocationManager lm = (LocationManager) NaviDevice.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.48);
            fix.setLatitude(39.994);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            device.idleFor(2000);
        }
        Marker entry = null;
        for (Overlay overlay : CldCustomMarkManager.getInstatnce().getDrawList()) {
            if (overlay instanceof Marker) {
                entry = (Marker) overlay;
            }
        }
        assertNotNull(entry);
        // small after the map was left for the selector; a tap on it opens it (the tap handed to
        // the entry as the map's hit test does)
        entry.getOnClickListener().onClick(entry, 0);
        device.idleFor(500);

        HPDefine.HPWPoint car = CldModeUtils.getCarPosition().getPoint();
        int metres = HPMathAPI.distance(car.x, car.y, 419137200, 143650440);
        assertTrue(metres > 10000);
        View view = entry.getLayout();
        // the distance from the car, at 50 km/h
        assertEquals("回家约 " + CldDataFromat.formatTime_1((int) Math.round(metres / (50 / 3.6))),
                ((TextView) view.findViewById(R.id.limit_name)).getText().toString());
        assertEquals("全程" + CldDataFromat.formateDis(metres),
                ((TextView) view.findViewById(R.id.limit_adress)).getText().toString());
    }
}
