/*
 * Persists which web activities have been shown on which page, and filters server activity lists
 * against those records. Each WebActivityDB row holds an activity id, the page as the string form
 * of CldActivityPage.value, and the show time in milliseconds. setHasShowWeb replaces any earlier
 * row for the same id and page. hasShowWeb reads the rows back either as shown ever or as shown
 * today.
 */
package com.belbetra.cm.ui.popularize.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import java.util.ArrayList;
import java.util.List;

public class CldWebActivityCacheUtil {

    /**
     * Returns a new list of the page's activities not yet shown; when the server list is null or
     * empty, that same null or empty list is returned.
     */
    static List<CldBllKLogo.CldWebActivity> getFilterListActivity(CldKLogoAPI.CldActivityPage mPage, boolean isCheckToday) {
        List<CldBllKLogo.CldWebActivity> mList = CldKLogoAPI.getInstance().getWebActivities(mPage);
        if (mList != null && mList.size() > 0) {
            List<CldBllKLogo.CldWebActivity> mNewList = new ArrayList<CldBllKLogo.CldWebActivity>();
            for (CldBllKLogo.CldWebActivity web : mList) {
                // The page value is turned into a string the same way setHasShowWeb stores it, so
                // the string comparison in hasShowWeb matches.
                if (!hasShowWeb("" + CldKLogoAPI.CldActivityPage.value(mPage), web.getId(), isCheckToday)) {
                    mNewList.add(web);
                    CldLog.i("clp", "webactivity " + CldKLogoAPI.CldActivityPage.value(mPage) + ";id=" + web.getId() + "false");
                } else {
                    CldLog.i("clp", "webactivity " + CldKLogoAPI.CldActivityPage.value(mPage) + ";id=" + web.getId() + "true");
                }
            }
            CldLog.i("clp", "webactivity mNewList=" + mNewList.size() + ";web type =" + CldKLogoAPI.CldActivityPage.value(mPage));
            return mNewList;
        } else {
            CldLog.i("clp", "webactivity  mList=0;webid=" + CldKLogoAPI.CldActivityPage.value(mPage));
        }
        return mList;
    }

    static boolean hasShowWeb(String page, String id, boolean isCheckToday) {
        // An empty page or id counts as already shown, so such an activity is filtered out.
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(id)) {
            return true;
        }
        // Reads the whole table on every call, which is once per activity in
        // getFilterListActivity.
        List<WebActivityDB> mList = getShowedWeb();
        if (mList == null || mList.size() == 0) {
            return false;
        }
        for (WebActivityDB webDb : mList) {
            if (webDb == null || !id.equals(webDb.getActId()) || !page.equals(webDb.getPage())) {
                continue;
            }
            // Decided by the first row matching both id and page, and setHasShowWeb leaves one
            // such row per pair. With isCheckToday, a row from yesterday gives false, so the
            // activity is offered again.
            if (!isCheckToday) {
                return true;
            } else {
                return DateUtils.isToday(webDb.getShow_time());
            }
        }
        return false;
    }

    static boolean setHasShowWeb(CldKLogoAPI.CldActivityPage page, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        List<WebActivityDB> mList = getShowedWeb();
        if (mList != null && mList.size() > 0) {
            // Deletes every existing row for this id and page, walking backwards, before saving
            // one fresh row stamped with the current time.
            for (int i = mList.size() - 1; i >= 0; i--) {
                WebActivityDB webDb = mList.get(i);
                if (webDb != null && id.equals(webDb.getActId()) && (CldKLogoAPI.CldActivityPage.value(page) + "").equals(webDb.getPage())) {
                    CldDbUtils.delete(webDb);
                }
            }
        }

        WebActivityDB act = new WebActivityDB();
        act.setActId(id);
        act.setPage(CldKLogoAPI.CldActivityPage.value(page) + "");
        act.setShow_time(System.currentTimeMillis());
        CldDbUtils.save(act);
        return true;
    }

    static List<WebActivityDB> getShowedWeb() {
        return CldDbUtils.getAll(WebActivityDB.class);
    }


    public static class WebActivityDB {

        @Id
        @Column(column = "id")
        private int id;

        @Column(column = "actId")
        private String actId;

        @Column(column = "page")
        private String page;

        @Column(column = "show_time")
        private long show_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getActId() {
            return actId;
        }

        public void setActId(String actId) {
            this.actId = actId;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public long getShow_time() {
            return show_time;
        }

        public void setShow_time(long show_time) {
            this.show_time = show_time;
        }
    }
}
