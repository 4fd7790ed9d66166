package com.belbetra.cm.util.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19: a pushed system message is kept and shown in the message centre; a session kick-out logs out. */
@RunWith(RobolectricTestRunner.class)
public class CldMessageJobTest {

    @Test
    public void pushedMessageIsListedAndInvalidSessionLogsOut() {
        NaviDevice device = NaviDevice.startToMainMap();

        // The push receiver hands each arrived message over like this.
        int unread = CldKMessageUtil.getInstance().getNewMessageCount();
        CldKMessageEnity message = new CldKMessageEnity();
        message.setMessageId("90001");
        message.setTitle("系统消息");
        message.setDescription("离线地图有新版本");
        message.setDownloadtime(System.currentTimeMillis() / 1000);
        message.setReadmark(0);
        CldKMessageUtil.getInstance().dealMessageArrived(device.top(), message);
        assertEquals(unread + 1, CldKMessageUtil.getInstance().getNewMessageCount());

        HFModesManager.createMode(CldModeM8.class);
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM8);
        CldKMessageEnity shown = null;
        for (CldKMessageEnity listed : CldKMessageUtil.getInstance().getMessageHistory()) {
            if ("90001".equals(listed.getMessageId())) {
                shown = listed;
            }
        }
        assertEquals("离线地图有新版本", shown.getDescription());
        assertFalse(CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "lblNoNews").getVisible());
        HFModesManager.returnToMode("A");
        device.idleFor(500);

        // Logged in (what a login keeps), then the message service finds the session taken over.
        CldDalKAccount.getInstance().setKuid(1001);
        CldDalKAccount.getInstance().setSession("session-b");
        CldDalKAccount.getInstance().setLoginStatus(2);
        NaviDevice.app().sendBroadcast(invalidSession("session-a"));
        device.idleFor(500);
        assertTrue("a broadcast about an older session is ignored", CldKAccountAPI.getInstance().isLogined());

        NaviDevice.app().sendBroadcast(invalidSession("session-b"));
        device.idleFor(500);
        assertFalse(CldKAccountAPI.getInstance().isLogined());
        assertEquals(0, CldKAccountAPI.getInstance().getKuid());
        assertEquals("您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** As CldPushService.checkSession sends it. */
    private static Intent invalidSession(String session) {
        Intent intent = new Intent(CldKMessageUtil.SESSIONRECEIVER);
        intent.setPackage(NaviDevice.app().getPackageName());
        intent.putExtra("errCode", 501);
        intent.putExtra("session", session);
        return intent;
    }
}
