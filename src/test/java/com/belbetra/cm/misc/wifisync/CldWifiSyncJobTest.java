package com.belbetra.cm.misc.wifisync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.carmap.mode.CldModeD3;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.misc.wifisync.util.CldSocketServer;
import com.belbetra.cm.misc.wifisync.util.CldWifiProtocol;
import com.belbetra.cm.misc.wifisync.util.ParseObject;
import com.belbetra.cm.misc.wifisync.util.ProtocolHead;
import com.belbetra.cm.ui.upgrade.mode.CldModeI2;
import com.belbetra.cm.util.CldModeUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone waits for the car on its hotspot (I2 "connect"), a head unit played here over a
 * local socket connects and gets the phone's version status; the head-unit server answers the new
 * unit's update check and refuses its activation codes. The car map list then holds a paused
 * download of that unit's map data, and its header row's delete button works as first shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CldWifiSyncJobTest {

    @Test
    public void headUnitConnectsToThePhone() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        CldSocketServer.getInstanse().setTcpPort(port);

        HFModesManager.createMode(CldModeI2.class);
        device.idleFor(500);
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnData").getObject().performClick();
        device.idleFor(1500);

        Socket car = null;
        for (int i = 0; i < 50 && car == null; i++) {
            try {
                car = new Socket("localhost", port);
            } catch (IOException e) {
                device.idleFor(100);
            }
        }
        car.getOutputStream().write(CldWifiProtocol.packData(1,
                "Car,A2.1,M12345678901234,D001,LIC,SAFE,1,100,2000,BT,WIFI,CID,CAM,1"));
        // the phone answers with its version status: a head unit with partial upgrades (2), the
        // phone's map list version, no version range, no licences, the time
        ParseObject status = readFrame(car.getInputStream());
        assertEquals(2, status.code);
        String[] fields = ((String) status.obj).split(",");
        assertEquals(5, fields.length);
        assertEquals("2", fields[0]);
        device.idleFor(3000);
        // the head unit is kept for next time
        assertEquals("Car", CldPndUpgradeDataMgr.getConnectedPndDevice("D001").getDevName());
        // the head-unit server answers the new unit's update check: its current map data
        assertEquals("M123456-全国,", CldPndAppUpgradeUtil.getPndAppInfo("D001,A2.1").getMapTitle());
        // its activation codes are a licence check, which the server refuses: the phone says so
        // (with its network message) and stops waiting for the car
        assertEquals(NaviDevice.app().getString(R.string.common_network_abnormal),
                ShadowToast.getTextOfLatestToast());
        car.setSoTimeout(5000);
        assertEquals(-1, car.getInputStream().read());
        car.close();

        // the car map list (D3, as I8 opens it) with a paused download of the unit's map data
        CldPndCarMapDownloadMgr maps = CldPndCarMapDownloadMgr.getInstance();
        maps.mVersionRange = "M123456";
        CldCarMapBean paused = new CldCarMapBean();
        paused.setKey("M123456_110000");
        paused.setVersion("M123456");
        paused.setNo("110000");
        paused.setName("北京市");
        paused.setStatus(2);
        maps.addCarDownloadMap(paused);
        maps.clearTasksObject();
        Intent intent = new Intent(HFModesManager.getContext(), CldModeD3.class);
        intent.putExtra("return_mode_name", "I8");
        HFModesManager.createMode(intent);
        device.idleFor(1000);
        CldModeD3 d3 = (CldModeD3) HFModesManager.getCurrentMode();
        View layer = d3.findLayerByName("layList");
        ExpandableListView list = (ExpandableListView) layer.findViewById(R.id.listview);
        // the header row as the list first builds it: its delete button starts choosing
        View head = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        head.findViewById(R.id.delete).performClick();
        device.idleFor(500);
        assertTrue(d3.mBooleanChoose);
    }

    private static ParseObject readFrame(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[16];
        din.readFully(head);
        ProtocolHead ph = new ProtocolHead();
        ph.setData(head);
        byte[] frame = Arrays.copyOf(head, 16 + ph.getDataLen());
        din.readFully(frame, 16, ph.getDataLen());
        return CldWifiProtocol.parseData(frame);
    }
}
