package com.belbetra.cm.misc.hud;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.hud.protocol.HUDProtocolData;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.utils.CldSerializer;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * J15: the HUD page opens from the More page; a Bluetooth HUD connects, guidance runs, and the program hands the Bluetooth service the
 * guidance frame for the HUD; the HUD's connection reply is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CldHudJobTest {

    /** The last frame the program broadcast for the Bluetooth service to push to the HUD. */
    private static byte[] lastGuideFrame() {
        byte[] frame = null;
        for (Intent intent : shadowOf(NaviDevice.app()).getBroadcastIntents()) {
            if ("cld.hud.updateAction".equals(intent.getAction())) {
                frame = intent.getByteArrayExtra("cld.hud.naviguide");
            }
        }
        return frame;
    }

    @Test
    public void guidanceReachesTheHud() {
        NaviDevice device = NaviDevice.startToMainMap();
        openTheHudPage(device);
        // the Bluetooth service reports the HUD connected
        Intent connected = new Intent("cld.bluetooth.connectAction");
        connected.putExtra("type", 1004);
        connected.putExtra("BT_Device", new CldBluetoothDevice("00:11:22:33:44:55", "KLDC001_A1",
                CldBluetoothDevice.DEVICE_TYPE_BLE));
        NaviDevice.app().sendBroadcast(connected);
        device.idleFor(100);

        HPRoutePlanAPI.HPRPPosition start = getHPRPPosition(419066640, 143655120, "start");
        HPRoutePlanAPI.HPRPPosition end = getHPRPPosition(419138640, 143691120, "end");
        CldMapApi.setNMapCenter(start.getPoint());
        CldDriveRouteUtil.calRoute(start, end, null);
        device.idleFor(3000);
        CldGuide.onHudUpdate(CldGuide.getGdInfo(false));
        device.idleFor(100);

        byte[] frame = lastGuideFrame();
        assertNotNull("no guidance frame for the HUD", frame);
        HUDProtocolData.ProtocolHead head = new HUDProtocolData.ProtocolHead();
        head.setData(frame);
        assertEquals("KBT", head.getDataFlag());
        assertEquals(frame.length, head.getDataLen());
        HUDProtocolData.DataPakHead pak = new HUDProtocolData.DataPakHead();
        pak.setData(frame);
        assertEquals(11, pak.getDataType());
        assertEquals(1, CldSerializer.bytesToInt(frame, 24) & 1);
        HUDProtocolData.KNaviGuide guide = new HUDProtocolData.KNaviGuide();
        guide.setData(frame, 28);
        HPDefine.HPLongResult dis = new HPDefine.HPLongResult();
        HPDefine.HPLongResult time = new HPDefine.HPLongResult();
        CldGuide.getRemainDistanceAndTime(-1, dis, time);
        System.out.println("guide " + guide.getDistance() + " " + guide.getRemDistance() + " " + guide.getRemTime()
                + " [" + guide.getRoadName() + "] route " + dis.getData() + " " + time.getData());
        assertEquals(dis.getData(), guide.getRemDistance());
    }

    /**
     * The HUD page C6 from the More page's full function list ("更多", then 蓝牙互联); it binds the
     * HUD data download service, and its switch starts the Bluetooth service.
     */
    private static void openTheHudPage(NaviDevice device) {
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        clickFunction(device, R.id.gridview, "更多");
        clickFunction(device, R.id.f29_gridview, "蓝牙互联");
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeC6);
        assertNotNull(CldModeC6.jvDownloadService);
        // Bluetooth switched on: the program starts its Bluetooth service, which keeps the phone
        // awake for the HUD link.
        device.tap(HFModesManager.getCurrentMode(), "btnConfirm");
        device.idleFor(1000);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
    }

    /** A tap on the function of that name in the More page's grid of that id. */
    public static void clickFunction(NaviDevice device, int gridId, String name) {
        GridView grid = (GridView) ((Fragment) HFModesManager.getCurrentMode()).getView().findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.f29_item_tv)).getText().toString())) {
                grid.performItemClick(item, i, i);
                device.idleFor(1000);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }
}
