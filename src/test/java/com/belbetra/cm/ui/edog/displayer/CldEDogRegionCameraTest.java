package com.belbetra.cm.ui.edog.displayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.edog.mode.CldModeA8;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.util.CldModeUtils;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A section (average speed) camera shows the average and the limit, and speeding is
 * judged on the average, not on the speed of the moment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CldEDogRegionCameraTest.SectionCamera.class)
public class CldEDogRegionCameraTest {

    /** The engine's map data: a section camera ahead, its state and packed average/limit. */
    @Implements(HPGuidanceAPI.class)
    public static class SectionCamera {
        static int status;
        static int packedSpeeds;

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
            camera.TypeCode = 4;
            detail.camera = camera;
            return 0;
        }

        @Implementation
        protected HPGuidanceAPI.HPGDInfo getInfo(boolean usePin) {
            HPGuidanceAPI.HPGDInfo info = new HPGuidanceAPI.HPGDInfo();
            info.pinEx.eType = 1;
            info.pinEx.lCode = 4;
            info.pinEx.eStatus = status;
            info.pinEx.lSpeedLimit = packedSpeeds;
            return info;
        }
    }

    @Test
    public void sectionCameraJudgesTheAverage() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        // The locator takes no fix in the first 10 s of the device clock; then the car runs at 60.
        device.idleFor(10000);
        device.gpsFix(116.40, 39.90, 16.8f, 90);
        CldEDogUtil.enterToEDog(1);
        device.idleFor(2000);
        HFModeWidget edog = HFModesManager.getCurrentMode();
        assertTrue("current mode " + edog, edog instanceof CldModeA8);

        // Inside the section: average 80 (high 16 bits), limit 100 (low 16 bits).
        show(device, 2, (80 << 16) | 100);
        assertEquals("80", label(edog, 26).getText().toString());
        assertEquals("100", label(edog, 27).getText().toString());
        assertFalse("no camera icon in a section", CldModeUtils.findWidgetById(edog, 3).getVisible());
        assertEquals(Color.parseColor("#00be3a"), speedColour(edog));

        // An average of 120 over the limit of 100 is speeding, though the car now runs at 60.
        show(device, 2, (120 << 16) | 100);
        assertEquals("120", label(edog, 26).getText().toString());
        assertEquals(Color.parseColor("#ff5858"), speedColour(edog));

        // Before the section starts (another state) nothing is flagged.
        show(device, 1, (120 << 16) | 100);
        assertEquals(Color.parseColor("#00be3a"), speedColour(edog));
        assertFalse(CldModeUtils.findWidgetById(edog, 3).getVisible());

        // No average from the map (high 16 bits 0): the car's GPS average of 60 is judged against 50.
        show(device, 2, 50);
        assertEquals("60", label(edog, 26).getText().toString());
        assertEquals(Color.parseColor("#ff5858"), speedColour(edog));
    }

    private static void show(NaviDevice device, int status, int packed) {
        SectionCamera.status = status;
        SectionCamera.packedSpeeds = packed;
        HFModesManager.sendMessage(null, 1030, null, null);
        device.idleFor(1500);
    }

    private static HFLabelWidget label(HFModeWidget mode, int id) {
        return (HFLabelWidget) CldModeUtils.findWidgetById(mode, id);
    }

    private static int speedColour(HFModeWidget mode) {
        return ((TextView) label(mode, 6).getObject()).getCurrentTextColor();
    }
}
