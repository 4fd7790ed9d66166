package com.belbetra.cm.util.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.frame.CldHYNaviApplication;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.delivery.CldDalKDelivery;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;
import com.belbetra.ols.module.delivery.bean.MtqDeliTask;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J12: dispatch (TMS) messages of the enterprise server reach the truck product: a new waybill is
 * kept for its company until the unread count is reported, a kick-out drops the company, and a
 * joined invitation is kept per user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CldHYNaviApplication.class)
public class CldDeliJobTest {

    static CldKMessage tms(long id, int messagetype, String content) {
        CldKMessage message = new CldKMessage();
        message.messageid = id;
        message.messagetype = messagetype;
        message.content = content;
        message.downloadtime = 1700000000L + id;
        return message;
    }

    @Test
    public void waybillIsKeptForItsCompanyAndKickOutDropsTheCompany() {
        NaviDevice device = NaviDevice.startToMainMap();
        // Logged in, in one fleet (what a login and get_my_groups keep).
        CldDalKAccount.getInstance().setKuid(1001);
        CldDalKAccount.getInstance().setSession("session-1");
        CldDalKAccount.getInstance().setLoginStatus(2);
        CldDeliGroup group = new CldDeliGroup();
        group.corpId = "C77";
        group.corpName = "顺达物流";
        group.groupId = "G1";
        group.groupName = "一车队";
        CldDalKDelivery.getInstance().setGroups(new ArrayList<CldDeliGroup>(Arrays.asList(group)));

        // A polled batch: a new waybill without the company id, and a dispatch.
        CldTmsMessageManager manager = CldTmsMessageManager.getInstance();
        manager.handleTmsMsg(Arrays.asList(
                tms(1, 99, "1001#T100#3#顺达物流#运单A#粤B12345"),
                tms(2, 99, "1006#K9#顺达物流#请到二号仓库领货#二号仓库#科技路8号")));
        device.idleFor(500);

        List<MtqDeliTask> tasks = CldDalKDelivery.getInstance().getNewTasks();
        assertEquals(1, tasks.size());
        assertEquals("T100", tasks.get(0).taskid);
        assertEquals("the company found by its name", "C77", tasks.get(0).corpid);
        assertEquals(0, tasks.get(0).readstatus);
        assertEquals(1, manager.getWayBillCount());
        assertEquals(2, manager.notificationCacheMessage().size());
        CldDeliTmsMessageUtil.CldTmsDispatchComd dispatch =
                (CldDeliTmsMessageUtil.CldTmsDispatchComd) manager.getDispatchMsg().get(0).data;
        assertEquals("二号仓库", dispatch.poiName);

        // Without the server the unread count is not reported: the waybill stays to report later.
        final int[] result = {-1};
        CldKDeliveryAPI.getInstance().requestTaskUnreadCount(new ICldResultListener() {
            @Override
            public void onGetResult(int errCode) {
                result[0] = errCode;
            }
        });
        device.idleFor(2000);
        assertNotEquals(-1, result[0]);
        assertNotEquals(0, result[0]);
        assertEquals(1, CldDalKDelivery.getInstance().getNewTasks().size());

        // The company removes the driver from its fleet.
        manager.handleTmsMsg(Arrays.asList(tms(3, 99, "1010#1700000500#C77#G1#顺达物流#一车队")));
        device.idleFor(500);
        assertEquals(1, manager.getLstOfUnjoinGroup().size());
        assertTrue(CldKDeliveryAPI.getInstance().getMyGroups().isEmpty());
        assertEquals("", CldKDeliveryAPI.getInstance().getCorpIdByName("顺达物流"));

        // An invitation (message 4) joined: the invitation screen reads it back, for this user only.
        CldDeliUtil.onJoinGroupSuccess(4);
        assertEquals(1, CldDeliUtil.getJoinStatusFromCach(4));
        CldDeliUtil.onUnJoinGroupSuccess(5);
        assertEquals(2, CldDeliUtil.getJoinStatusFromCach(5));
        CldDalKAccount.getInstance().setKuid(1002);
        assertEquals(0, CldDeliUtil.getJoinStatusFromCach(4));
    }
}
