package com.belbetra.cm.ui.edog.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Driving on the main map without a route starts the e-dog by itself; it shows the speed,
 * the distance driven and the camera ahead (speeding in red) until the car has passed it, speaks
 * the fatigue warning once after the configured driving time, and a drag on the map ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CldEDogJobTest {
    /** About 60 km/h (the e-dog shows whole km/h, cut down). */
    private static final float SPEED = 16.8f;
    /** The fixed speed camera (limit 50) of the engine's data on 建国门内大街, watching eastbound. */
    private static final long CAMERA_X = 419160000;
    private static final long CAMERA_Y = 143667000;
    private static final String FATIGUE = "您已连续驾驶3个小时，请注意休息";

    private double mLon;
    private double mLat;

    @Test
    public void drivingPastACameraWarnsAndTheEDogEndsOnTouch() throws Exception {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        // The fatigue limit comes from the program's config file (seconds).
        FileOutputStream ini = new FileOutputStream(CldNvBaseEnv.getAppPath() + "/nvconfig.ini");
        ini.write("[config]\ntime=60\n".getBytes("UTF-8"));
        ini.close();
        // The locator takes no fix in the first 10 s of the device clock.
        device.idleFor(10000);

        // Eastbound on the camera's road, 1.2 km before it. The receiver gives WGS-84 and the map
        // is GCJ-02: the first fix shows how far apart they are here.
        mLon = (CAMERA_X - 1200 * unitsPerMetreX()) / 3600000.0;
        mLat = CAMERA_Y / 3600000.0;
        device.gpsFix(mLon, mLat, SPEED, 90);
        HPDefine.HPWPoint car = CldMapApi.getNMapCenter();
        mLon -= (car.x / 3600000.0 - mLon);
        mLat -= (car.y / 3600000.0 - mLat);

        // Driving opens the e-dog by itself (six fixes above 8 km/h, then 10 s).
        HFModeWidget edog = null;
        for (int i = 0; i < 12 && !(edog instanceof CldModeA8); i++) {
            drive(device);
            edog = HFModesManager.getCurrentMode();
        }
        assertTrue("current mode " + edog, edog instanceof CldModeA8);
        assertTrue(CldEDogUtil.isInEDog);
        assertEquals("60", label(edog, 6).getText().toString());
        assertTrue(label(edog, 7).getText().toString().endsWith("米"));
        assertFalse("camera still far", cameraShown(edog));

        // Within 500 m of the camera its icon shows, and 60 km/h over its limit of 50 is red.
        while (metresToCamera() > 480) {
            drive(device);
        }
        assertTrue("camera icon", cameraShown(edog));
        assertEquals(Color.parseColor("#ff5858"), ((TextView) label(edog, 6).getObject()).getCurrentTextColor());

        // Once the car has passed it, the camera is no longer shown.
        while (metresToCamera() > -60) {
            drive(device);
        }
        assertFalse("camera passed", cameraShown(edog));

        // Fatigue: spoken once after the configured driving time.
        device.idleFor(30000);
        drive(device);
        device.idleFor(5000);
        drive(device);
        assertEquals(1, count(spoken(), FATIGUE));

        // A drag on the map ends the e-dog.
        drag(device);
        device.idleFor(3000);
        assertTrue("current mode " + HFModesManager.getCurrentMode(),
                HFModesManager.getCurrentMode() instanceof CldModeA);
        assertFalse(CldEDogUtil.isInEDog);
    }

    /** A finger dragged 200 px across the middle of the map. */
    private static void drag(NaviDevice device) {
        View map = (View) ((HFMapActivity) device.top()).getMapWidget().getObject();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            device.idleFor(50);
            map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 50 * i, y, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 200, y, 0));
    }

    /** Two seconds on: the car is 33.6 m further east. */
    private void drive(NaviDevice device) {
        mLon += 2 * SPEED * unitsPerMetreX() / 3600000.0;
        device.gpsFix(mLon, mLat, SPEED, 90);
    }

    /** How far the car (on the map) is before the camera; negative once past it. */
    private static double metresToCamera() {
        return (CAMERA_X - CldMapApi.getNMapCenter().x) / unitsPerMetreX();
    }

    private static double unitsPerMetreX() {
        return 3600000.0 / (111320 * Math.cos(Math.toRadians(CAMERA_Y / 3600000.0)));
    }

    private static boolean cameraShown(HFModeWidget edog) {
        return CldModeUtils.findWidgetById(edog, 3).getVisible();
    }

    private static List<String> spoken() {
        return CldNvBaseEnv.getHpSysEnv().getVoiceAPI().getSpoken();
    }

    private static HFLabelWidget label(HFModeWidget mode, int id) {
        return (HFLabelWidget) CldModeUtils.findWidgetById(mode, id);
    }

    private static int count(List<String> list, String text) {
        int n = 0;
        for (String s : list) {
            if (text.equals(s)) {
                n++;
            }
        }
        return n;
    }
}
