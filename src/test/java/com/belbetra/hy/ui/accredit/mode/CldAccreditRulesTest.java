/*
 * Checks CldAccreditQueryCarUtil helpers behind the authorization screens: the remaining-time text
 * of a grant whose end is set relative to the server clock, ordering a grant list, stripping
 * characters from input, and classifying a single character.
 */
package com.belbetra.hy.ui.accredit.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the vehicle-monitoring authorization screens show of a grant. */
@RunWith(RobolectricTestRunner.class)
public class CldAccreditRulesTest {

    /**
     * The end time is server time plus the offset, so a negative offset means a grant that has
     * already ended.
     */
    private static String left(long seconds) {
        return CldAccreditQueryCarUtil.setAccreditInfoUtil(CldKDeviceAPI.getSvrTime() + seconds);
    }

    @Test
    public void remainingTimeOfAGrantIsBucketed() {
        // Under an hour shows minutes and under a day hours, with the remainder dropped: 50 min 30
        // s shows 50 minutes, 3 h 20 min 30 s shows 3 hours.
        assertEquals("50分钟", left(50 * 60 + 30));
        assertEquals("3小时", left(3 * 3600 + 20 * 60 + 30));
        // From a day up only the number is returned: one day two hours gives 2, five days 6,
        // thirty days 10.
        assertEquals("2", left(86400 + 2 * 3600));
        assertEquals("6", left(5 * 86400));
        assertEquals("10", left(30 * 86400));
        // Any end in the past, hours or days ago, shows 0.
        assertEquals("expired", "0", left(-(2 * 3600 + 30 * 60)));
        assertEquals("expired", "0", left(-3 * 86400));
    }

    private static CldMonitorAuth auth(String mobile, long authTime) {
        CldMonitorAuth auth = new CldMonitorAuth();
        auth.mobile = mobile;
        auth.authTime = authTime;
        return auth;
    }

    @Test
    public void grantsListNewestFirstAndInputIsCleaned() {
        List<CldMonitorAuth> list = new ArrayList<CldMonitorAuth>();
        list.add(auth("13800000001", 1700000100));
        list.add(auth("13800000003", 1700000300));
        list.add(auth("13800000002", 1700000200));
        // reverse sorts by authTime, newest first, rather than just flipping the order: times 100,
        // 300, 200 come out as 300 first and 100 last.
        CldAccreditQueryCarUtil.reverse(list);
        assertEquals("13800000003", list.get(0).mobile);
        assertEquals("13800000001", list.get(2).mobile);

        // Slash, colon, asterisk, question mark, double quote and newline are removed; letters and
        // Chinese characters stay.
        assertEquals("车队张三", CldAccreditQueryCarUtil.stringFilter("车队/张三:*?\"\n"));
        assertEquals("number", CldAccreditQueryCarUtil.detectionCharacterUtils("7"));
        assertEquals("letter", CldAccreditQueryCarUtil.detectionCharacterUtils("a"));
        assertEquals("chinese", CldAccreditQueryCarUtil.detectionCharacterUtils("张"));
        // A character that is no digit, letter or Chinese character is classed as yes.
        assertEquals("yes", CldAccreditQueryCarUtil.detectionCharacterUtils("#"));
    }
}
