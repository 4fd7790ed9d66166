/*
 * Checks three rule helpers on their own. The first is how many days an activity has left,
 * measured against the server clock. The second is the per-page database record of activities
 * already shown. The third maps weather codes to icon and picture ids. The shown-records test
 * keeps its rows in one database across its steps, so its asserts depend on the order of those
 * steps.
 */
package com.belbetra.cm.ui.popularize.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI.CldActivityPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Days left of an activity, the "already shown" records, and the weather icon codes. */
@RunWith(RobolectricTestRunner.class)
public class CldPopularizeRulesTest {

    @Test
    public void daysLeftCountTheDayRunningAndMarkNotStartedOrOver() {
        // Activity times are set as offsets in seconds from the server time, with 86400 being one
        // day.
        long now = CldKDeviceAPI.getSvrTime();
        // An activity that has not started yet gives -1, and one that has already ended gives 0.
        assertEquals(-1, CldPopularizeUtil.getLastDays(activity(now + 600, now + 86400)));
        assertEquals(0, CldPopularizeUtil.getLastDays(activity(now - 86400, now - 600)));
        // Ending 36 hours from now counts as 2 days, so a part-day left is counted as a whole day,
        // as is the 600 seconds left in the next case.
        assertEquals(2, CldPopularizeUtil.getLastDays(activity(now - 600, now + 36 * 3600)));
        assertEquals(1, CldPopularizeUtil.getLastDays(activity(now - 600, now + 600)));
    }

    /** An activity shown on a page stays hidden there; the main popup shows it again another day. */
    @Test
    public void shownActivitiesAreKeptPerPageAndDay() {
        // The record made for the More page is expected under the key 10002, so this string must
        // match how setHasShowWeb stores that page.
        String more = "" + 10002;
        assertFalse(CldWebActivityCacheUtil.hasShowWeb(more, "act1", false));
        assertTrue(CldWebActivityCacheUtil.setHasShowWeb(CldActivityPage.MOREPAGE, "act1"));
        assertTrue(CldWebActivityCacheUtil.hasShowWeb(more, "act1", false));
        // Shown today, the entry counts as shown whether the flag is false or true.
        assertTrue(CldWebActivityCacheUtil.hasShowWeb(more, "act1", true));
        assertFalse(CldWebActivityCacheUtil.hasShowWeb("10001", "act1", false));
        assertFalse(CldWebActivityCacheUtil.hasShowWeb(more, "act2", false));
        // An empty activity id already counts as shown, without any record for it.
        assertTrue(CldWebActivityCacheUtil.hasShowWeb(more, "", false));

        // Shown two days ago on the popup: hidden for good, but due again today.
        CldWebActivityCacheUtil.WebActivityDB old = new CldWebActivityCacheUtil.WebActivityDB();
        old.setActId("act3");
        old.setPage("10004");
        // Backdated two days in milliseconds and saved straight to the database as an earlier show
        // on the popup.
        old.setShow_time(System.currentTimeMillis() - 2 * 86400000L);
        CldDbUtils.save(old);
        assertTrue(CldWebActivityCacheUtil.hasShowWeb("10004", "act3", false));
        // With the flag true, only a record from today counts, so a show two days ago leaves it
        // due again.
        assertFalse(CldWebActivityCacheUtil.hasShowWeb("10004", "act3", true));
        // Showing it again keeps one record, of today.
        CldWebActivityCacheUtil.setHasShowWeb(CldActivityPage.MAIN_POPUP, "act3");
        assertTrue(CldWebActivityCacheUtil.hasShowWeb("10004", "act3", true));
        // Counting rows by activity id proves that showing it again updated the old record rather
        // than adding a second one.
        int records = 0;
        for (CldWebActivityCacheUtil.WebActivityDB db : CldWebActivityCacheUtil.getShowedWeb()) {
            if ("act3".equals(db.getActId())) {
                records++;
            }
        }
        assertEquals(1, records);
    }

    @Test
    public void weatherCodesGiveTheirIcons() {
        // Each code maps to an icon id. An unknown code gets the same id as code 0, while an empty
        // code gives 0.
        assertEquals(56623, CldMoreUtil.getWeatherStatusIconId("0"));
        assertEquals(56606, CldMoreUtil.getWeatherStatusIconId("7"));
        assertEquals(56619, CldMoreUtil.getWeatherStatusIconId("20"));
        assertEquals(56609, CldMoreUtil.getWeatherStatusIconId("23"));
        assertEquals(56615, CldMoreUtil.getWeatherStatusIconId("27"));
        assertEquals(56621, CldMoreUtil.getWeatherStatusIconId("30"));
        assertEquals(56623, CldMoreUtil.getWeatherStatusIconId("n/a"));
        assertEquals(0, CldMoreUtil.getWeatherStatusIconId(""));
        // The picture lookup returns drawable resource ids, with 0 for an empty code.
        assertEquals(R.drawable.qign, CldMoreUtil.getWeatherPicId("0"));
        assertEquals(R.drawable.xiaoyu, CldMoreUtil.getWeatherPicId("7"));
        assertEquals(0, CldMoreUtil.getWeatherPicId(""));
    }

    /**
     * Builds an activity with only its start and end times set, the two fields the days-left cases
     * vary.
     */
    private static CldBllKLogo.CldWebActivity activity(long start, long end) {
        CldBllKLogo.CldWebActivity act = new CldBllKLogo.CldWebActivity();
        act.setStarttime(start);
        act.setEndtime(end);
        return act;
    }
}
