package com.belbetra.navicm.appframe;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.launch.NaviDevice;

import hmi.packages.HPDefine.HPWPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HMIModeUtilsTest {

    /** A place outside the K code area (here Tokyo) is still sent to the car, without a K code. */
    @Test
    public void placeWithoutAKCodeIsSentToTheCar() {
        NaviDevice.startToMainMap();
        HPWPoint tokyo = new HPWPoint();
        tokyo.x = 139L * 3600000 + 2520000;
        tokyo.y = 35L * 3600000 + 2400000;
        NaviAppCtx.getHPSysEnv().getMapView().setCenter(2, tokyo);

        HMIModeUtils.sendConnectedMessage(1, "东京塔", "东京都港区");
        assertEquals("no car linked", "发送失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /** A dollar sign or a backslash in the keyword is highlighted as the plain character. */
    @Test
    public void keywordWithDollarOrBackslashIsHighlighted() {
        assertEquals("a$b\\c", HMIModeUtils.highLightKeyWord("$\\", "a$b\\c").toString());
        assertEquals("a$b\\c", HMIModeUtils.highLightKeyWordColor("$\\", "a$b\\c").toString());
    }
}
