package com.belbetra.cm.util.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.more.mode.CldModeC3;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.setting.CldSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The external Bluetooth GPS is switched on in C3, and the NMEA sentences the receiver sends
 * reach the engine's locator as the current fix; switched off, the receiver is let go.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueGpsJobTest {

    static String nmea(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
    }

    @Test
    public void receiverFixesReachTheLocator() {
        // the built-in location runs (the user let it)
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        device.idleFor(2500);
        HFModesManager.createMode(CldModeC3.class);
        device.idleFor(500);
        HFModeWidget c3 = HFModesManager.getCurrentMode();
        CldModeUtils.findWidgetByName(c3, "btnGoBuy1").getObject().performClick();
        device.idleFor(100);
        assertEquals(1, CldSetting.getInt("PioneerBlueGPSStauts", 0));
        assertEquals(NaviDevice.app().getString(R.string.more_hasopen),
                ((HFLabelWidget) CldModeUtils.findWidgetByName(c3, "lblState")).getText().toString());
        assertTrue(CldPioneerBlueGPS.getInstance().GetListenerInfo(), CldPioneerBlueGPS.getInstance()
                .GetListenerInfo().contains("location:1"));

        // what the receiver sends: satellites in view, then a valid fix at 12.5 knots
        BlueGpsLocationUtil.gpsListener.onReceiveLocationInfo(
                nmea("GPGSV,1,1,02,01,40,083,46,02,17,308,41") + nmea("GPGGA,081836,3954.0000,N,11623.4000,E,1,02,1.0,45.0,M,,M,,")
                        + nmea("GPRMC,081836,A,3954.0000,N,11623.4000,E,12.5,90.0,150320,,"));
        device.idleFor(100);
        // the engine's locator has it: 39°54' N, 116°23.4' E in 1/3600000 degree, 12.5 knots
        // (23.15 km/h), 2 satellites, valid
        CldLocator.GPSPosInfo fix = CldLocator.getGpsPosInfo();
        assertEquals(419004000, fix.x);
        assertEquals(143640000, fix.y);
        assertEquals(12.5 * 1.852, fix.gpsInfo.dSpeed, 0.001);
        assertEquals(2, fix.gpsInfo.iSatNum);

        // no receiver is connected: the link poll brings the built-in location back
        new BlueGpsLocationUtil.GetBlueGpsLinkTask().run();
        device.idleFor(100);
        assertEquals(1, BlueGpsLocationUtil.GetLocationWay());

        device.idleFor(1000);
        CldModeUtils.findWidgetByName(c3, "btnGoBuy1").getObject().performClick();
        device.idleFor(100);
        assertEquals(0, CldSetting.getInt("PioneerBlueGPSStauts", 0));
        assertTrue(CldPioneerBlueGPS.getInstance().GetListenerInfo().contains("location:0"));
    }
}
