package com.belbetra.cm.ui.edog.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.setting.CldNvSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The e-dog's own voice switches and the distance it shows. */
@RunWith(RobolectricTestRunner.class)
public class CldEDogRulesTest {

    @Test
    public void edogSwitchesApplyOnlyWhileTheEDogRuns() {
        CldNvSetting.initParams();
        assertTrue(CldNvSetting.isCameraVoiceSwitch());
        assertTrue(CldEDogSetting.isPlayCamera());
        assertTrue(CldEDogSetting.isPlaySafe());

        // The e-dog's camera warning is turned off and kept ...
        CldEDogSetting.setPlayCamera(false);
        assertFalse(CldEDogSetting.isPlayCamera());
        // ... the e-dog applies it to the guidance voice while it runs ...
        CldEDogSetting.setEdogSetting();
        assertFalse(CldNvSetting.isCameraVoiceSwitch());
        assertTrue(CldNvSetting.isSafeVoiceSwitch());
        // ... and navigation gets its own setting back when the e-dog ends.
        CldEDogSetting.recoveryNaviSetting();
        assertTrue(CldNvSetting.isCameraVoiceSwitch());
        assertFalse(CldEDogSetting.isPlayCamera());
    }

    @Test
    public void distanceDriven() {
        CldEdogSpeedApi speed = CldEdogSpeedApi.getInstance();
        speed.mGoDis = 0;
        assertEquals("--", speed.getDis());
        speed.mGoDis = 999.7;
        assertEquals("999米", speed.getDis());
        speed.mGoDis = 1450;
        assertEquals("1.5公里", speed.getDis());
        speed.stop();
        assertEquals("--", speed.getDis());
    }
}
