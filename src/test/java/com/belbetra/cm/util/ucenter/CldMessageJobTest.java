package com.belbetra.cm.util.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.more.mode.CldModeM;
import com.belbetra.cm.ui.travel.mode.CldModeG11;
import com.belbetra.cm.ui.ucenter.mode.CldModeM84;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8_T;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldKAccountAPI;

import olsserver.MessageModule;
import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message sent to the logged-in user shows in the message centre once, unread, and reads
 * as read once opened; a system message reaches the phone through the push service's timer as a
 * notification that opens the message centre; once the account logs in on another phone, the
 * push service finds the session taken over and logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class CldMessageJobTest {

    @Test
    public void aSentMessageIsListedAndReadAndATakenOverSessionLogsOut() throws Exception {
        // The phone has started: the boot broadcast starts the program's push service.
        NaviDevice.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        NaviDevice device = NaviDevice.startToMainMap();
        OlsServer server = OlsServer.get();
        OlsAccounts.Account me = server.accounts().add("13800138055", "abc123");
        CldKAccountAPI.getInstance().login(me.mobile, "abc123");
        device.idleFor(3000);
        assertTrue(CldKAccountAPI.getInstance().isLogined());
        MessageModule messages = server.module("msg");
        messages.send(me.kuid, "活动通知", "周末自驾活动报名开始了");

        // The message icon (More page, map) opens the message centre.
        CldKMessageUtil.getInstance().checkTravelMsg();
        device.idleFor(2000);
        HFModeWidget centre = HFModesManager.getCurrentMode();
        assertTrue("current mode " + centre, centre instanceof CldModeM8_T);
        HFLayerWidget row = row(centre, 0);
        assertEquals("活动通知", text(row, "lblTitleNews"));
        assertEquals("周末自驾活动报名开始了", text(row, "lblContent"));
        assertTrue("unread", CldModeUtils.findWidgetByName(row, "imgUpdate").getVisible());

        // Opened: its page shows it; back in the list it reads as read, and still does when the
        // message centre is opened again.
        click(centre, 0);
        device.idleFor(1000);
        HFModeWidget page = HFModesManager.getCurrentMode();
        assertTrue("current mode " + page, page instanceof CldModeM84);
        assertEquals("活动通知", ((HFLabelWidget) CldModeUtils.findWidgetByName(page, "lblTitle")).getText().toString());
        device.tap(page, "btnLeft");
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM8_T);
        assertFalse("read", CldModeUtils.findWidgetByName(row(centre, 0), "imgUpdate").getVisible());
        HFModesManager.returnToMode("A");
        device.idleFor(500);
        CldKMessageUtil.getInstance().checkTravelMsg();
        device.idleFor(2000);
        centre = HFModesManager.getCurrentMode();
        assertEquals(1, count(centre));
        assertEquals("周末自驾活动报名开始了", text(row(centre, 0), "lblContent"));
        assertFalse("read", CldModeUtils.findWidgetByName(row(centre, 0), "imgUpdate").getVisible());

        // A friend invites the user to his team: the invitation is listed under "my messages",
        // unread, and reads as read once opened, also when the list is fetched again.
        messages.sendTravel(me.kuid, "1001|600123|" + me.kuid + "|周末自驾|老王邀请您加入车队【周末自驾】", "老王");
        device.tap(centre, "btnAccount");
        device.idleFor(2000);
        assertEquals("车队邀请", text(row(centre, 0), "lblTitleNews"));
        assertTrue("unread", CldModeUtils.findWidgetByName(row(centre, 0), "imgUpdate").getVisible());
        click(centre, 0);
        device.idleFor(1000);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeG11);
        HFModesManager.returnMode();
        device.idleFor(1000);
        assertFalse("read", CldModeUtils.findWidgetByName(row(centre, 0), "imgUpdate").getVisible());
        device.tap(centre, "btnPhone");
        device.idleFor(1000);
        device.tap(centre, "btnAccount");
        device.idleFor(2000);
        assertEquals("车队邀请", text(row(centre, 0), "lblTitleNews"));
        assertFalse("read", CldModeUtils.findWidgetByName(row(centre, 0), "imgUpdate").getVisible());
        HFModesManager.returnToMode("A");
        device.idleFor(500);

        // A system message for every phone: the push service, which the boot broadcast started,
        // polls on its timer (every 30 s) and brings it as a notification.
        messages.send(0, "系统消息", "离线地图有新版本");
        NotificationManager notifications = (NotificationManager) NaviDevice.app()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 40 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            sleep(device);
        }
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("离线地图有新版本", shadowOf(shown).getContentText().toString());

        // Tapped on the More page, it opens the message centre, which lists it beside the user's
        // message.
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM);
        shown.contentIntent.send();
        device.idleFor(3000);
        centre = HFModesManager.getCurrentMode();
        assertTrue("current mode " + centre, centre instanceof CldModeM8_T);
        assertEquals(2, count(centre));
        assertEquals("离线地图有新版本", text(row(centre, 0), "lblContent"));

        // The account logs in on another phone: the next poll finds the session taken over.
        server.accounts().login(me, 7002);
        for (int i = 0; i < 40 && CldKAccountAPI.getInstance().isLogined(); i++) {
            sleep(device);
        }
        assertFalse(CldKAccountAPI.getInstance().isLogined());
        assertEquals(0, CldKAccountAPI.getInstance().getKuid());
    }

    /** A second of real time, by which the push service's timer goes. */
    private static void sleep(NaviDevice device) throws InterruptedException {
        Thread.sleep(1000);
        device.idleFor(100);
    }

    private static HFLayerWidget row(HFModeWidget mode, int group) {
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mode, "lstMyNews");
        shadowOf(Looper.getMainLooper()).idle();
        return (HFLayerWidget) list.getGroup(group);
    }

    private static int count(HFModeWidget mode) {
        return ((HFExpandableListWidget) CldModeUtils.findWidgetByName(mode, "lstMyNews")).getAdapter().getGroupCount();
    }

    private static void click(HFModeWidget mode, int group) {
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mode, "lstMyNews");
        ExpandableListView lv = (ExpandableListView) list.getObject();
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        lv.performItemClick(list.getGroup(group), flat, lv.getItemIdAtPosition(flat));
    }

    private static String text(HFLayerWidget row, String name) {
        return ((HFLabelWidget) CldModeUtils.findWidgetByName(row, name)).getText().toString();
    }
}
