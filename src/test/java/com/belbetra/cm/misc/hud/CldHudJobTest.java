package com.belbetra.cm.misc.hud;

import static com.belbetra.cm.util.route.CldRouteUtil.getHPRPPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.hud.protocol.HUDProtocolData;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.misc.bt.CldBTManager;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.ucenter.CldAccountJobTest;
import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The HUD page opens from the More page; with Bluetooth switched on there, it lists the HUD the
 * phone finds, the user connects it, and during a simulation the HUD gets the program's guidance
 * frames; Bluetooth switched off there while the HUD is connected ends the link.
 */
@RunWith(RobolectricTestRunner.class)
public class CldHudJobTest {
    /** The HUD's GATT service, the characteristic it notifies on and the one it is written to. */
    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    /** What the program wrote to the HUD, in order. */
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();

    /** The guidance frames the program broadcast for the Bluetooth service to push to the HUD. */
    private static List<byte[]> guideFrames() {
        List<byte[]> frames = new ArrayList<byte[]>();
        for (Intent intent : shadowOf(NaviDevice.app()).getBroadcastIntents()) {
            if ("cld.hud.updateAction".equals(intent.getAction())) {
                frames.add(intent.getByteArrayExtra("cld.hud.naviguide"));
            }
        }
        return frames;
    }

    /** A guidance frame that reached the HUD whole, or null. */
    private byte[] frameAtTheHud() {
        String received;
        synchronized (mReceived) {
            received = new String(mReceived.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        for (byte[] frame : guideFrames()) {
            if (frame != null && received.contains(new String(frame, StandardCharsets.ISO_8859_1))) {
                return frame;
            }
        }
        return null;
    }

    /**
     * A Bluetooth LE HUD in range: when the phone connects, its link comes up a moment later and
     * offers the HUD's service, whose write characteristic keeps what it is written.
     */
    private BluetoothDevice hud(String address, String name) {
        BluetoothDevice hud = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(hud).setName(name);
        shadowOf(hud).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt gatt) {
                BluetoothGattService service = new BluetoothGattService(SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notify);
                service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                    @Override
                    public boolean setValue(byte[] value) {
                        synchronized (mReceived) {
                            mReceived.write(value, 0, value.length);
                        }
                        return super.setValue(value);
                    }
                });
                shadowOf(gatt).addDiscoverableService(service);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        gatt.connect();
                    }
                });
            }
        });
        return hud;
    }

    @Test
    public void guidanceReachesTheHud() {
        NaviDevice device = NaviDevice.startToMainMap();
        BluetoothDevice hud = hud("00:11:22:33:44:55", "KLDC001_A1");
        openTheHudPage(device);
        // Bluetooth switched on: the program starts its Bluetooth service, which keeps the phone
        // awake for the HUD link and scans.
        device.tap(HFModesManager.getCurrentMode(), "btnConfirm");
        device.idleFor(1000);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The scan finds the HUD, which C6 lists; the user taps its row to connect it.
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "lstList");
        for (int i = 0; i < 100 && list.getAdapter().getGroupCount() < 6; i++) {
            for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter())
                    .getLeScanCallbacks()) {
                scan.onLeScan(hud, -60, new byte[0]);
            }
            device.idleFor(500);
        }
        HFLayerWidget row = CldAccountJobTest.row(list, 4);
        assertEquals("KLDC001_A1", ((HFLabelWidget) row.findWidgetByName("lblModels")).getText().toString());
        ExpandableListView rows = (ExpandableListView) list.getObject();
        int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4));
        rows.performItemClick(row, flat, rows.getItemIdAtPosition(flat));
        for (int i = 0; i < 20 && !CldBTManager.getInstance().isConnected(); i++) {
            device.idleFor(500);
        }
        device.idleFor(2000);
        assertEquals("已连接", ((HFLabelWidget) CldAccountJobTest.row(list, 1).findWidgetByName("lblConnected")).getText().toString());
        BluetoothGatt link = shadowOf(hud).getBluetoothGatts().get(0);
        assertTrue(shadowOf(link).isConnected());

        // a simulated drive: its guidance reaches the HUD
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
        CldRouteCacheUtil.saveRouteData(getHPRPPosition(419066640, 143655120, "start"), null,
                getHPRPPosition(419138640, 143691120, "end"));
        HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnRight");
        device.idleFor(3000);
        device.tap(HFModesManager.getCurrentMode(), "btnSimulation");
        byte[] frame = null;
        for (int i = 0; i < 20 && (frame = frameAtTheHud()) == null; i++) {
            device.idleFor(500);
        }
        assertNotNull("no guidance frame at the HUD", frame);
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
        // part of the 2036 m way to the destination
        assertTrue(guide.getRemDistance() > 0 && guide.getRemDistance() <= 2036);

        // Bluetooth switched off on C6 while the HUD is connected: the link ends, the program runs on
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
        openTheHudPage(device);
        device.tap(HFModesManager.getCurrentMode(), "btnConfirm");
        device.idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        for (int i = 0; i < 20 && !shadowOf(link).isClosed(); i++) {
            device.idleFor(500);
        }
        device.idleFor(5000);
        assertTrue(shadowOf(link).isClosed());
        assertFalse(CldBTManager.getInstance().isConnected());
        // (a crash would have the program's crash handler say so, and end it)
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("程序出错啦"));
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeC6);
    }

    /**
     * The HUD page C6 from the More page's full function list ("更多", then 蓝牙互联); it binds the
     * HUD data download service.
     */
    private static void openTheHudPage(NaviDevice device) {
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        clickFunction(device, R.id.gridview, "更多");
        clickFunction(device, R.id.f29_gridview, "蓝牙互联");
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeC6);
        assertNotNull(CldModeC6.jvDownloadService);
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
