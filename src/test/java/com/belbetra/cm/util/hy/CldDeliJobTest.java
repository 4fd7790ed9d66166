package com.belbetra.cm.util.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldHYNaviApplication;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.more.mode.CldModeM8_S;
import com.belbetra.hy.ui.more.mode.CldModeY30;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;

import java.util.List;

import olsserver.FleetModule;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * A driver logs in to the truck product; his company invites him into a fleet and gives him
 * a waybill; the enterprise messages list both, and the invitation joined puts the fleet among
 * his groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CldHYNaviApplication.class)
public class CldDeliJobTest {

    @Test
    public void invitationJoinedListsTheFleetAndTheWaybillIsListed() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        // the first start asks for the truck: skipped
        device.idleFor(1000);
        device.top().findViewById(R.id.btn_jump).performClick();
        device.idleFor(3000);

        // The truck product logs in with a code sent to the phone: from the map's user picture,
        // the More page's user row.
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        ((Fragment) current()).getView().findViewById(R.id.layout_user).performClick();
        device.idleFor(1000);
        click(device, "btnPhone");
        click(device, "btnAgreement");
        ((HFEditWidget) CldModeUtils.findWidgetByName(current(), "edtNumber")).setText("13800138000");
        click(device, "btnGain");
        device.idleFor(2000);
        String code = OlsServer.get().accounts().code("13800138000");
        ((HFEditWidget) CldModeUtils.findWidgetByName(current(), "edtValidation")).setText(code);
        click(device, "btnLogin");
        device.idleFor(3000);
        assertTrue(CldKAccountAPI.getInstance().isLogined());
        long kuid = CldKAccountAPI.getInstance().getKuid();
        assertTrue(CldKDeliveryAPI.getInstance().getMyGroups().isEmpty());

        // The company's side: its fleet invites the driver. The program's message poll (every
        // 30 s) brings the invitation as a notification, which opens its page.
        FleetModule fleet = OlsServer.get().module("khygroup");
        String corp = fleet.corp("顺达物流");
        fleet.invite(fleet.group(corp, "一车队"), kuid);
        Notification shown = notification(device);
        assertEquals("邀请加入车队：顺达物流", text(shown));
        shown.contentIntent.send();
        device.idleFor(100);
        assertTrue("current mode " + current(), current() instanceof CldModeY30);
        // The tap passes through the start, which shows a driver without a truck the truck page.
        device.idleFor(3000);
        while (device.top() instanceof CldModeY1_S) {
            device.top().findViewById(R.id.btn_jump).performClick();
            device.idleFor(3000);
        }

        // Then a waybill of 3 stops: its notification.
        String task = fleet.addWaybill(corp, kuid, "运单A", 3, "京A12345");
        assertEquals(task + " (共3个送货点)", text(notification(device)));

        // The message centre; its enterprise tab.
        HFModesManager.createMode(CldNaviCtx.getClass("M8_S"));
        device.idleFor(1000);
        assertTrue(current() instanceof CldModeM8_S);
        click(device, "btnPhone");
        device.idleFor(2000);
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(current(), "lstMyNews");
        // Newest first, by the server's whole seconds: the two may come in either order.
        assertEquals(2, list.getAdapter().getGroupCount());
        int invitation = row(list, "邀请加入车队：顺达物流");
        assertEquals(task + "(共3个送货点)", label(list, row(list, "运货单消息：顺达物流"), "lblContent"));

        // The invitation opened and joined: the fleet is among the driver's groups.
        ExpandableListView lv = (ExpandableListView) list.getObject();
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(invitation)), 0);
        device.idleFor(2000);
        assertTrue(current() instanceof CldModeY30);
        click(device, "btnCollection");
        device.idleFor(3000);
        assertEquals(NaviDevice.app().getString(R.string.msg_alreadyjoin),
                ((HFLabelWidget) CldModeUtils.findWidgetByName(current(), "lblCollection1")).getText().toString());
        List<CldDeliGroup> groups = CldKDeliveryAPI.getInstance().getMyGroups();
        assertEquals(1, groups.size());
        assertEquals("顺达物流", groups.get(0).corpName);
        assertEquals("一车队", groups.get(0).groupName);
    }

    /** The program's notification, once it shows. */
    private static Notification notification(NaviDevice device) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) NaviDevice.app()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 40 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(1000);
            device.idleFor(100);
        }
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static String text(Notification shown) {
        View content = shown.contentView.apply(NaviDevice.app(), null);
        return ((TextView) content.findViewById(R.id.msg_waybill)).getText().toString();
    }

    /** The row with that title. */
    private static int row(HFExpandableListWidget list, String title) {
        for (int i = 0; i < list.getAdapter().getGroupCount(); i++) {
            if (title.equals(label(list, i, "lblTitleNews"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String label(HFExpandableListWidget list, int group, String name) {
        if (list.getGroup(group) == null) {
            ExpandableListView lv = (ExpandableListView) list.getObject();
            lv.setSelection(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((HFLabelWidget) ((HFLayerWidget) list.getGroup(group)).findWidgetByName(name)).getText().toString();
    }

    private static HFModeWidget current() {
        return HFModesManager.getCurrentMode();
    }

    private static void click(NaviDevice device, String name) {
        CldModeUtils.findWidgetByName(current(), name).getObject().performClick();
        device.idleFor(600);
    }
}
