/*
 * Checks the message stores directly, without screens. The first test feeds two pushed messages
 * through CldKMessageUtil's arrival path, marks both read and expects the unread count back at its
 * start. The second fills CldSysMsgHitroyDB with device messages under user 0 and one message
 * under user 9. It then checks paging by time, unread counts, read marking and per-user deletion.
 * pushed and system build the messages; ids flattens results into their ids for comparison.
 */
package com.belbetra.cm.util.ucenter;

import static org.junit.Assert.assertEquals;

import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message stores behind the message centre. */
@RunWith(RobolectricTestRunner.class)
public class CldMessageRulesTest {

    private static CldKMessageEnity pushed(String id, long time) {
        CldKMessageEnity message = new CldKMessageEnity();
        message.setMessageId(id);
        message.setTitle("系统消息");
        message.setDescription("消息" + id);
        message.setDownloadtime(time);
        message.setReadmark(0);
        return message;
    }

    @Test
    public void messagesReadAfterArrivingInTheBackgroundStayRead() {
        // With the program in the background each arrived message is stored and also cached.
        CldKMessageUtil util = CldKMessageUtil.getInstance();
        // The starting count is taken first, so the test holds whatever was unread before.
        int unread = util.getNewMessageCount();
        util.dealMessageArrived(RuntimeEnvironment.getApplication(), pushed("501", 1000));
        util.dealMessageArrived(RuntimeEnvironment.getApplication(), pushed("502", 2000));
        // Marks both stored messages read by id; the count must then drop back to the starting
        // value.
        CldKMiMessageAPI.getInstance().updateMessageStatus("501");
        CldKMiMessageAPI.getInstance().updateMessageStatus("502");
        // Reading the cache back must not store the cached (unread) copies again.
        assertEquals(unread, util.getNewMessageCount());
    }

    private static CldSysMessage system(long id, long time) {
        CldSysMessage message = new CldSysMessage();
        message.setMessageId(id);
        message.setMsgType(1);
        message.setTitle("系统消息" + id);
        message.setDownloadTime(time);
        return message;
    }

    private static List<Long> ids(List<CldSysMessage> messages) {
        List<Long> ids = new ArrayList<Long>();
        for (CldSysMessage message : messages) {
            ids.add(message.getMessageId());
        }
        return ids;
    }

    @Test
    public void systemMessageHistoryPagesByTimeAndKeepsReadMessages() {
        // User 0 holds the device's messages at times 1000, 2000 and 3000; user 9 gets message 7
        // at 2500.
        CldSysMsgHitroyDB.saveMsgHitory(Arrays.asList(system(1, 1000), system(2, 2000), system(3, 3000)), 0);
        CldSysMsgHitroyDB.saveMsgHitory(Arrays.asList(system(7, 2500)), 9);

        // Device history is newest first by download time, and user 9's message is not in it.
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(CldSysMsgHitroyDB.getDeviceMsgHistory(10)));
        // Paging from message 2 at time 2000: false gives older ones (only 1), true newer ones
        // (only 3). Message 7 at 2500 belongs to user 9, so neither page holds it.
        assertEquals(Arrays.asList(1L), ids(CldSysMsgHitroyDB.getDeviceMsgHistoryDownOrUp(2, 2000, 10, false)));
        assertEquals(Arrays.asList(3L), ids(CldSysMsgHitroyDB.getDeviceMsgHistoryDownOrUp(2, 2000, 10, true)));
        assertEquals(Arrays.asList(7L), ids(CldSysMsgHitroyDB.getUserMsgHitory(9, 10)));
        // All three device messages start unread.
        assertEquals(3, CldSysMsgHitroyDB.getUnReadMsgCount(0));

        // Opening a message marks it read: it stays in the list, and is queued to report.
        CldSysMsgHitroyDB.updateMsgReadStatus(Arrays.asList(system(2, 2000)), false);
        List<CldSysMessage> device = CldSysMsgHitroyDB.getDeviceMsgHistory(10);
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(device));
        // Index 1 of the newest-first list is message 2; a read message carries mark 3.
        assertEquals(3, device.get(1).getReadMark());
        assertEquals(2, CldSysMsgHitroyDB.getUnReadMsgCount(0));
        // The read message is queued for reporting until collected from getReadMsg.
        assertEquals(Arrays.asList(2L), ids(CldSysMsgHitroyDB.getReadMsg()));

        // Logging a user out drops only that user's messages.
        CldSysMsgHitroyDB.deleteMsgHitroy(9);
        assertEquals(0, CldSysMsgHitroyDB.getUserMsgHitory(9, 10).size());
        // The three device messages under user 0 are untouched.
        assertEquals(3, CldSysMsgHitroyDB.getDeviceMsgHistory(10).size());
    }
}
