package com.belbetra.nv.kclan;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine.HPWPoint;

import java.util.List;

import olsserver.OlsAccounts;
import olsserver.OlsServer;
import olsserver.PositionModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map's K-fellows are the other drivers whose phones last reported inside the map's
 * window; one elsewhere is not among them.
 */
@RunWith(RobolectricTestRunner.class)
public class CldKFellowRulesTest {

    @Test
    public void theMapShowsTheFellowsInsideItsWindow() {
        NaviDevice device = NaviDevice.startToMainMap();
        OlsServer server = OlsServer.get();
        OlsAccounts.Account near = server.accounts().add("13800138101", "abc123");
        OlsAccounts.Account far = server.accounts().add("13800138102", "abc123");
        PositionModule positions = server.module("pos");
        HPWPoint centre = CldMapApi.getMapCenter();
        positions.report(near.kuid, 8001, "小李", (int) centre.x + 300, (int) centre.y - 200, 42, 0);
        // one in Urumqi, far off the country map the program opens with
        positions.report(far.kuid, 8002, "小王", 87 * 3600000, 44 * 3600000, 80, 0);

        // The map asks for the fellows in its window, whose corners come from the engine's projection.
        CldKNvUser.getInstance().tryToGetViewKU();
        device.idleFor(2000);
        List<CldKFellow> fellows = CldKNvUser.getInstance().getViewKFellow();
        assertEquals(1, fellows.size());
        assertEquals(near.kuid, fellows.get(0).getKuid());
        assertEquals(centre.x + 300, fellows.get(0).getX());
        assertEquals(42, fellows.get(0).getSpeed());
    }
}
