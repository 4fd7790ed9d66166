/*
 * Singleton wrapper that reads the activity list for a page from CldKLogoAPI and, through
 * CldWebActivityCacheUtil, splits it into activities already recorded as shown and ones not yet
 * shown. The "has" and "get" queries only read. The setShowWeb variants write shown records, after
 * which those activities drop out of getFilterActivity for that page. Callers therefore read the
 * filtered list before marking it, since marking first leaves nothing to show. Entry titles and
 * icons are looked up per page from each activity's entry list.
 */
package com.belbetra.cm.ui.popularize.util;

import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.logo.parse.ProtActivityList;

import java.util.List;

public class CldActivityApi {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static CldActivityApi ourInstance = new CldActivityApi();

    public static CldActivityApi getInstance() {
        return ourInstance;
    }

    private CldActivityApi() {
    }

    /**
     * 取得某页面内容的所有活动
     *
     * @param mPage 页面
     * @return 活动列表
     */
    public List<CldBllKLogo.CldWebActivity> getAllActivitys(CldKLogoAPI.CldActivityPage mPage) {
        return CldKLogoAPI.getInstance().getWebActivities(mPage);
    }


    /**
     * 有没有可以展示的活动
     */
    public boolean hasAllActivitys(CldKLogoAPI.CldActivityPage mPage) {
        // Counts every activity for the page, shown or not; a null or empty list gives false.
        List<CldBllKLogo.CldWebActivity> allActivity = CldKLogoAPI.getInstance().getWebActivities(mPage);
        if (allActivity != null && allActivity.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 有没有尚未展示过的活动
     *
     * @param mPage 页面
     * @return 是否存在
     */
    public boolean hasFilterActivity(CldKLogoAPI.CldActivityPage mPage) {
        List<CldBllKLogo.CldWebActivity> temp = getFilterActivity(mPage);
        if (temp != null && temp.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * MAIN_POPUP passes true, so an activity shown on an earlier day counts as unshown again.
     * Every other page passes false, so any stored record hides the activity for good. May return
     * null when the page has no activities.
     */
    public List<CldBllKLogo.CldWebActivity> getFilterActivity(CldKLogoAPI.CldActivityPage mPage) {
        if (mPage == CldKLogoAPI.CldActivityPage.MAIN_POPUP) {
            return CldWebActivityCacheUtil.getFilterListActivity(mPage, true);  //只按当天是否展示过过滤
        } else {
            return CldWebActivityCacheUtil.getFilterListActivity(mPage, false);
        }
    }

    /**
     * 设置优先显示的活动
     */
    public boolean setShowWebFirst(CldKLogoAPI.CldActivityPage mPage) {
        // Marks only the head of the filtered list, so the next call returns the following
        // activity; it returns true even when nothing was marked.
        List<CldBllKLogo.CldWebActivity> temp = getFilterActivity(mPage);
        if (temp != null && temp.size() > 0) {
            CldWebActivityCacheUtil.setHasShowWeb(mPage, temp.get(0).getId());//只取第一个优先的展示
        }
        return true;
    }

    public boolean setShowWeb(CldKLogoAPI.CldActivityPage mPage) {  //展示了的都设置成展示
        List<CldBllKLogo.CldWebActivity> temp = getFilterActivity(mPage);
        if (temp != null && temp.size() > 0) {
            for (CldBllKLogo.CldWebActivity web : temp) {
                CldWebActivityCacheUtil.setHasShowWeb(mPage, web.getId());
            }
        }
        return true;
    }

    public boolean setShowWeb(CldKLogoAPI.CldActivityPage mPage, String actId) {  //设置该活动已展示
        return CldWebActivityCacheUtil.setHasShowWeb(mPage, actId);
    }


    /**
     * 根据页面获得活动标题
     *
     * @param mPage 页面
     * @return 标题
     */

    public String getTitleByPage(CldBllKLogo.CldWebActivity webActivity, CldKLogoAPI.CldActivityPage mPage) {
        // Returns the title of the first entry whose page matches CldActivityPage.value(mPage); ""
        // when the activity is null, has no entries, or none match.
        String value = "";
        if (webActivity == null || webActivity.getLstOfEnter() == null
                || webActivity.getLstOfEnter().size() <= 0)
            return value;
        for (ProtActivityList.ProtData.ProtEnter enter : webActivity.getLstOfEnter()) {
            if (CldKLogoAPI.CldActivityPage.value(mPage) == enter.page) {
                value = enter.title;
                break;
            }
        }
        return value;
    }

    /**
     * 根据页面获得活动图标
     *
     * @param mPage 页面
     * @return 图标
     */

    public String getIconByPage(CldBllKLogo.CldWebActivity webActivity, CldKLogoAPI.CldActivityPage mPage) {
        String value = "";
        if (webActivity == null || webActivity.getLstOfEnter() == null
                || webActivity.getLstOfEnter().size() <= 0)
            return value;
        for (ProtActivityList.ProtData.ProtEnter enter : webActivity.getLstOfEnter()) {
            if (CldKLogoAPI.CldActivityPage.value(mPage) == enter.page) {
                value = enter.icon;
                break;
            }
        }
        return value;
    }

}
