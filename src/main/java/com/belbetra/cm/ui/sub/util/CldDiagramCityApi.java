/*
 * Singleton that picks which city id to request and keeps a database history of used cities.
 * History rows are RtiCityHistory records read and written through CldDbUtils. addToCityHistory
 * removes earlier rows for the same id and saves a new row stamped with the current time.
 * getFirstDiff sorts the rows newest first and skips a given id. The city is chosen from the
 * current located city first, then the newest history city, then a fallback. unInit deletes every
 * history row.
 */
package com.belbetra.cm.ui.sub.util;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldDiagramCityApi {
    private static CldDiagramCityApi mCityApi = new CldDiagramCityApi();

    /**
     * Fallback used by getRequestCityId(). getDefaultCity writes the same number literally rather
     * than reading this field.
     */
    private final int DEFAULT_CITY_ID = 10000;

    public static CldDiagramCityApi getInstance() {
        return mCityApi;
    }

    private CldDiagramCityApi() {
    }

    /**
     * Example: if the current city id is 0 and the newest history row holds 20000, the result is
     * 20000. getFirstDiff(-1) skips no stored row, because addToCityHistory only stores positive
     * ids. With no usable row, the result is DEFAULT_CITY_ID.
     */
    public int getRequestCityId() {
        int cityId = CldModeUtils.getCurCityId();
        if (cityId > 0) {
            return cityId;
        } else {
            RtiCityHistory rtiCityHistory = getInstance()
                    .getFirstDiff(-1);
            if (rtiCityHistory != null && rtiCityHistory.getDistId() > 0) {
                return rtiCityHistory.getDistId();
            }
        }
        return DEFAULT_CITY_ID;
    }

    /**
     * Same chain as the no-argument version, but it falls back to the caller's id.
     */
    public int getRequestCityId(int defaultCityId) {
        int cityId = CldModeUtils.getCurCityId();
        if (cityId > 0) {
            return cityId;
        } else {
            RtiCityHistory rtiCityHistory = getInstance()
                    .getFirstDiff(-1);
            if (rtiCityHistory != null && rtiCityHistory.getDistId() > 0) {
                return rtiCityHistory.getDistId();
            }
        }
        return defaultCityId;
    }

    // 存储历史记录
    public boolean addToCityHistory(int cityId) {
        // Rejecting non-positive ids keeps every history row written here positive.
        if (cityId <= 0) {
            return false;
        }
        List<RtiCityHistory> hisList = CldDbUtils
                .getAll(RtiCityHistory.class);
        if (hisList != null) {
            for (int i = 0; i < hisList.size(); i++) {
                RtiCityHistory spicHistory = hisList.get(i);
                if (spicHistory == null) {
                    continue;
                }
                // Deleting every match leaves at most one row per id once the new row is saved.
                // That new row carries the current time, so it sorts first.
                if (cityId == spicHistory.getDistId()) {
                    // 相同的先删除
                    CldDbUtils.delete(spicHistory);
                }
            }
        }
        RtiCityHistory rtiCityHistory = new RtiCityHistory();
        rtiCityHistory.setDistId(cityId);
        rtiCityHistory.setDistName(CldModeUtils.getCityNameById(cityId));
        rtiCityHistory.setReTime(System.currentTimeMillis());
        CldDbUtils.save(rtiCityHistory);
        return true;

    }

    // 由初始化图块返回的城市列表处理获得要请求的城市,paramList:返回的城市列表
    public int getRequstCityInfo(List<CldSpicDistBean> paramList) {
        int cityId = -1;
        if (null == paramList || 0 == paramList.size()) {
            CldLog.i("clp", "paramList ==null");
            cityId = getDefaultCity().getDistId();
            return cityId;
        }

        // 1 当前定位城市
        cityId = CldModeUtils.getCurCityId();
        if (isContaintCity(paramList, cityId)) {
            CldLog.i("clp", "cur loc cityid=" + cityId);
            return cityId;
        }
        // 2 历史城市
        RtiCityHistory rtiCityHistory = getFirstDiff(cityId);
        if (rtiCityHistory != null
                && isContaintCity(paramList, rtiCityHistory.getDistId())) {
            CldLog.i("clp", "his cityid=" + cityId);
            return rtiCityHistory.getDistId();
        }
        // 3 默认一个
        CldLog.i("clp", "defalut cityid=" + cityId);
        cityId = getDefaultCity().getDistId();

        return cityId;
    }

    /**
     * Compares the distId of every element against cityId and keeps scanning after a match. A null
     * or empty list gives false.
     */
    public boolean isContaintCity(List<CldSpicDistBean> paramList, int cityId) {
        if (null == paramList || 0 == paramList.size()) {
            return false;
        }
        boolean ishas = false;
        for (int i = 0; i < paramList.size(); i++) {
            if (paramList.get(i).distId == cityId) {
                ishas = true;
            }
        }
        return ishas;
    }

    /**
     * Builds a new, unsaved row each time, with id 10000 and a fixed name. It is never written to
     * the database.
     */
    private RtiCityHistory getDefaultCity() {
        RtiCityHistory rtiCityHistory = new RtiCityHistory();
        rtiCityHistory.setDistId(10000);
        rtiCityHistory.setDistName("北京市");
        return rtiCityHistory;
    }

    // 获取本地第一个不同的城市(默认时间最新的)
    public RtiCityHistory getFirstDiff(int oldCityId) {

        List<RtiCityHistory> hisList = CldDbUtils
                .getAll(RtiCityHistory.class);
        if (hisList == null || 0 == hisList.size()) {
            return null;
        } else {
            if (hisList != null) {
                Collections.sort(hisList, new RtiHisComparator());
            } else {
                return null;
            }

            for (int i = 0; i < hisList.size(); i++) {
                RtiCityHistory cityHistoryBean = hisList.get(i);
                if (cityHistoryBean.getDistId() != oldCityId) {
                    return cityHistoryBean;
                }
            }

            return null;
        }
    }

    public void unInit() {
        CldDbUtils.deleteAll(RtiCityHistory.class);
    }

    /**
     * Orders rows by descending reTime. It never returns 0: equal times return 1 whichever way
     * round they are compared.
     */
    public class RtiHisComparator implements Comparator<RtiCityHistory> {

        @Override
        public int compare(RtiCityHistory object1, RtiCityHistory object2) {
            if (object1.reTime > object2.reTime) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    public static class RtiCityHistory {
        @Id
        @Column(column = "id")
        private int id;

        @Column(column = "distName")
        private String distName;

        @Column(column = "spicId")
        private int spicId;

        @Column(column = "distId")
        private int distId;

        @Column(column = "reTime")
        private long reTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDistName() {
            return distName;
        }

        public void setDistName(String distName) {
            this.distName = distName;
        }

        public int getSpicId() {
            return spicId;
        }

        public void setSpicId(int spicId) {
            this.spicId = spicId;
        }

        public int getDistId() {
            return distId;
        }

        public void setDistId(int distId) {
            this.distId = distId;
        }

        public long getReTime() {
            return reTime;
        }

        public void setReTime(long reTime) {
            this.reTime = reTime;
        }

    }
}
