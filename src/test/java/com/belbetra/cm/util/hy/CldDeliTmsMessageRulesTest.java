/*
 * Checks how CldDeliTmsMessageUtil.parseTmsMessage reads a '#'-separated message. The first field
 * is a number that picks the command type, and the later fields fill that command's members by
 * position. The first test casts the parsed data to the class each type code yields and checks the
 * fallbacks for absent or non-numeric fields; the second expects null for malformed messages.
 */
package com.belbetra.cm.util.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil.CldTmsCommonComd;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil.CldTmsDispatchComd;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil.CldTmsJoinGroupComd;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil.CldTmsKickOutComd;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil.CldTmsNewTaskComd;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil.CldTmsTaskCancelComd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The '#'-separated dispatch (TMS) messages of the enterprise server. */
@RunWith(RobolectricTestRunner.class)
public class CldDeliTmsMessageRulesTest {

    /**
     * Dereferences the parse result directly, so a message that fails to parse throws
     * NullPointerException here; use it only for messages meant to parse.
     */
    private static Object data(String content) {
        return CldDeliTmsMessageUtil.parseTmsMessage(content).data;
    }

    @Test
    public void eachTypeIsReadByItsLayout() {
        // An empty last field is still a field.
        CldTmsCommonComd common = (CldTmsCommonComd) data("1004#顺达物流#");
        assertEquals("顺达物流", common.corpName);
        assertEquals("", common.content);

        CldTmsNewTaskComd task = (CldTmsNewTaskComd) data("1001#T1#4#顺达物流#运单#粤B12345#C9");
        assertEquals(4, task.storeCount);
        assertEquals("粤B12345", task.vehicle);
        assertEquals("C9", task.corpId);
        // A non-numeric store count gives -1, and a six-field message leaves corpId empty; five
        // fields are too few, as the second test shows.
        task = (CldTmsNewTaskComd) data("1001#T1#四#顺达物流#运单#粤B12345");
        assertEquals(-1, task.storeCount);
        assertEquals("", task.corpId);

        // The place of a dispatch is read only as a pair.
        CldTmsDispatchComd dispatch = (CldTmsDispatchComd) data("1006#K1#顺达物流#领货#二号仓库");
        assertEquals("", dispatch.poiName);
        dispatch = (CldTmsDispatchComd) data("1006#K1#顺达物流#领货#二号仓库#科技路8号");
        assertEquals("科技路8号", dispatch.poiAddress);

        // Type 1008 has seven fields after the type: an id, a valid-until UTC read as a long, corp
        // id, group id, corp name, group name and a lock id.
        CldTmsJoinGroupComd join = (CldTmsJoinGroupComd) data("1008#INV7#1700000000#C1#G2#顺达物流#一车队#3");
        assertEquals(1700000000L, join.validUtc);
        assertEquals("C1", join.corpId);
        assertEquals("G2", join.groupId);
        assertEquals("一车队", join.groupName);
        assertEquals(3, join.lockId);
        // A non-numeric lock id gives 0, unlike the -1 that the store count and cancel time fall
        // back to.
        assertEquals(0, ((CldTmsJoinGroupComd) data("1008#INV7#1700000000#C1#G2#顺达物流#一车队#x")).lockId);

        CldTmsKickOutComd kick = (CldTmsKickOutComd) data("1010#1700000500#C1#G2#顺达物流#一车队");
        assertEquals(1700000500L, kick.kickOutUtc);
        assertEquals("C1", kick.corpId);
        assertEquals("G2", kick.groupId);

        // A non-numeric cancel time gives -1, and with only four fields after the type the corp id
        // stays empty.
        CldTmsTaskCancelComd cancel = (CldTmsTaskCancelComd) data("1012#T1#soon#顺达物流#运单");
        assertEquals(-1, cancel.cancelUtc);
        assertEquals("", cancel.corpId);
    }

    @Test
    public void malformedMessagesAreNotRead() {
        assertNull("too few fields", CldDeliTmsMessageUtil.parseTmsMessage("1001#T1#4#顺达物流#运单"));
        assertNull("too few fields", CldDeliTmsMessageUtil.parseTmsMessage("1010#1700000500#C1#G2#顺达物流"));
        assertNull("unknown type", CldDeliTmsMessageUtil.parseTmsMessage("2000#a#b#c"));
        assertNull("type not a number", CldDeliTmsMessageUtil.parseTmsMessage("abc#a#b#c"));
        assertNull("no fields", CldDeliTmsMessageUtil.parseTmsMessage("1004"));
        assertNull(CldDeliTmsMessageUtil.parseTmsMessage(""));
    }
}
