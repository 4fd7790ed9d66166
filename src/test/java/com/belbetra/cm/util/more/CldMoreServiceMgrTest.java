/*
 * Starts the program on the main map with location granted, injects a GPS fix, opens the no-stop
 * service through CldMoreServiceMgr.clickNoStop and reads the URL that the current mode's WebView
 * last loaded. That URL's lon and lat query parameters must match the car's position, converted
 * from engine coordinates to GCJ, within 0.0001 degree.
 */
package com.belbetra.cm.util.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.webkit.WebView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The no-stop service page opens at the car, as the map shows it. */
@RunWith(RobolectricTestRunner.class)
public class CldMoreServiceMgrTest {

    @Test
    public void noStopServiceGetsTheCarsPlace() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        device.idleFor(10000);
        device.gpsFix(116.39, 39.90, 0, 0);
        // Checking the fix before the click separates a fix the locator did not take from a page
        // that got the wrong place.
        assertTrue(CldLocator.isGpsValid());
        CldMoreServiceMgr.clickNoStop();
        device.idleFor(1000);
        WebView wv = (WebView) ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(R.id.wv);
        Uri page = Uri.parse(shadowOf(wv).getLastLoadedUrl());
        // The expected place comes from the program's own location and conversion, not from the
        // raw 116.39, 39.90 fix.
        LatLng car = CldCoordUtil.cldToGCJ(CldModeUtils.getLocPosition().getPoint());
        assertEquals(car.longitude, Double.parseDouble(page.getQueryParameter("lon")), 0.0001);
        assertEquals(car.latitude, Double.parseDouble(page.getQueryParameter("lat")), 0.0001);
    }
}
