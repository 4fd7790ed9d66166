package com.belbetra.cm.ui.port.mode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;

import hmi.mapctrls.HPMapAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shortcut menu's one-key call asks a logged-out user to log in; a map label tapped on the
 * shared place's screen becomes the place shown, with no address where none is found.
 */
@RunWith(RobolectricTestRunner.class)
public class CldPortModesTest {

    @Test
    public void keyCallAsksToLogInAndATappedLabelIsThePlace() {
        NaviDevice device = NaviDevice.startToMainMap();
        HFModesManager.addMode(CldModeF35.class);
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnKeyCall");
        device.idleFor(1000);
        assertEquals("L2", HFModesManager.getCurrentMode().getName());

        HFModesManager.returnToMode("A");
        Intent shared = new Intent(NaviDevice.app(), CldNaviCtx.getClass("B52_S"));
        shared.putExtra("x", 419031000);
        shared.putExtra("y", 143671320);
        shared.putExtra("name", "天安门");
        shared.putExtra("address", "北京市东城区");
        HFModesManager.createMode(shared);
        device.idleFor(1000);
        // a label far from every known place: the lookup finds no address for it, and the
        // shared place's address is not shown for it
        HPMapAPI.HPMdPoiLabel tapped = new HPMapAPI.HPMdPoiLabel();
        tapped.wstrName = "无名小店";
        tapped.point.x = 360000000;
        tapped.point.y = 36000000;
        HFModesManager.sendMessage(null, 2013, tapped, null);
        device.idleFor(3000);
        assertEquals("无名小店", label("lblName"));
        assertEquals("", label("lblDistance"));
    }

    private static String label(String name) {
        return ((TextView) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), name).getObject()).getText().toString();
    }
}
