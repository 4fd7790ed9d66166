package com.belbetra.cm.ui.edog.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPVoiceAPI;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * J10: driving on the main map without a route starts the e-dog by itself; it shows the speed,
 * the distance driven and the camera ahead (speeding in red), speaks the fatigue warning once
 * after the configured driving time, and a touch of the map ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CldEDogJobTest.Gps.class, CldEDogJobTest.CameraAhead.class, CldEDogJobTest.Speaker.class})
public class CldEDogJobTest {

    /** The device's GPS receiver: a valid fix at the given speed. */
    @Implements(HPLocAPI.class)
    public static class Gps {
        public static double speedKmh;

        @Implementation
        protected int getLastInfo(HPDefine.HPIntResult disturbed, HPDefine.HPIntResult valid,
                HPDefine.HPSysTime time, HPLocAPI.HPLocGpsSatellite satellite,
                HPLocAPI.HPLocGpsMsgParams gps, HPLocAPI.HPLocInsMsgParams ins) {
            valid.setData(speedKmh > 0 ? 1 : 0);
            if (gps != null) {
                gps.getLocator().GPSSpeed = (int) Math.round(speedKmh / 1.852 * 3600);
            }
            return 0;
        }
    }

    /** The engine's map data: a fixed speed camera (limit 50) ahead. */
    @Implements(HPGuidanceAPI.class)
    public static class CameraAhead {
        @Implementation
        protected int getPinExInfoCount() {
            return 1;
        }

        @Implementation
        protected int getPinExInfoByIndex(int index, HPGuidanceAPI.HPGDPinExInfo info) {
            info.eType = 1;
            return 0;
        }

        @Implementation
        protected int getPinExDetailByIndex(int index, HPGuidanceAPI.HPGDPinEXInfoDetail detail) {
            HPOSALDefine.NaviCamera camera = new HPOSALDefine.NaviCamera();
            camera.TypeCode = 2;
            camera.SpeedLimit = 50;
            detail.camera = camera;
            return 0;
        }
    }

    /** The speaker: what the program says. */
    @Implements(HPVoiceAPI.class)
    public static class Speaker {
        static final List<String> said = new ArrayList<>();

        @Implementation
        protected int play(HPVoiceAPI.HPVoiceId[] ids, int count, int level) {
            for (int i = 0; i < count; i++) {
                said.add(ids[i].getText());
            }
            return 0;
        }
    }

    @Test
    public void drivingStartsEDogThatWarnsAndEndsOnTouch() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        // The fatigue limit comes from the program's config file (seconds).
        FileOutputStream ini = new FileOutputStream(CldNvBaseEnv.getAppPath() + "/nvconfig.ini");
        ini.write("[config]\ntime=60\n".getBytes("UTF-8"));
        ini.close();

        // Driving: six location ticks in a row above 8 km/h, then 10 s, open the e-dog; a slow
        // tick starts the count again.
        drive(device, 60, 5);
        drive(device, 5, 1);
        drive(device, 60, 5);
        device.idleFor(11000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeA);
        drive(device, 60, 1);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeA);
        device.idleFor(11000);
        HFModeWidget edog = HFModesManager.getCurrentMode();
        assertTrue("current mode " + edog, edog instanceof CldModeA8);
        assertTrue(CldEDogUtil.isInEDog);

        device.idleFor(3000);
        HFModesManager.sendMessage(null, 1030, null, null);
        device.idleFor(1000);
        assertEquals("60", label(edog, 6).getText().toString());
        assertTrue(label(edog, 7).getText().toString().endsWith("米"));
        // The camera's icon shows, and 60 km/h over its limit of 50 is shown in red.
        assertTrue("camera icon", CldModeUtils.findWidgetById(edog, 3).getVisible());
        assertEquals(Color.parseColor("#ff5858"), ((TextView) label(edog, 6).getObject()).getCurrentTextColor());

        // Fatigue: spoken once after the configured driving time.
        device.idleFor(62000);
        HFModesManager.sendMessage(null, 1030, null, null);
        device.idleFor(5000);
        assertEquals(1, count(Speaker.said, "您已连续驾驶3个小时，请注意休息"));
        device.idleFor(5000);
        assertEquals(1, count(Speaker.said, "您已连续驾驶3个小时，请注意休息"));

        // A touch of the map ends the e-dog.
        HFModesManager.sendMessage(null, 2004, null, null);
        device.idleFor(3000);
        assertTrue("current mode " + HFModesManager.getCurrentMode(),
                HFModesManager.getCurrentMode() instanceof CldModeA);
        assertFalse(CldEDogUtil.isInEDog);
    }

    private static void drive(NaviDevice device, double kmh, int ticks) {
        Gps.speedKmh = kmh;
        for (int i = 0; i < ticks; i++) {
            HFModesManager.sendMessage(null, 1030, null, null);
            device.idleFor(1000);
        }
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
