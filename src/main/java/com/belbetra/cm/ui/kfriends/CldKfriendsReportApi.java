/*
 * Records finished K-friend tasks by code and sends them to the K-friend server. An in-memory list
 * mirrors a database table; reportTask updates or adds one row per code and marks it pending
 * (isReport 0). uploadTasks sends all pending codes in one request when the account is logged in
 * and marks them 1 on success. kFriendLogin triggers the same upload after the service login.
 * Drive distance and the current city are sent directly without being stored. clearData empties
 * the list, the table and the remembered city.
 */
package com.belbetra.cm.ui.kfriends;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.CldBllKFriendNavi;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports finished K-friend tasks (task codes) for points. Every report is kept in the database
 * with its time and whether the server took it; reports not yet taken are sent again on the next
 * report or login.
 */
public class CldKfriendsReportApi {

    private static CldKfriendsReportApi mInstance;

    /**
     * The in-memory copy of the table, guarded by this object's lock. Because reportTask reuses an
     * entry with the same code, repeated reports of one code keep to one entry.
     */
    private final List<KReportTaskDB> mReportList = new ArrayList<KReportTaskDB>();
    /**
     * The city last sent by updateCityInfo. 0 means none has been sent yet.
     */
    private int mLastCityId = 0;

    public static synchronized CldKfriendsReportApi getInstance() {
        if (mInstance == null) {
            mInstance = new CldKfriendsReportApi();
        }
        return mInstance;
    }

    /** One reported task. */
    public static class KReportTaskDB {
        @Column(column = "id")
        @Id
        private int id;
        @Column(column = "kTaskCode")
        private String kTaskCode;
        /**
         * 0 means the task still has to be sent, and 1 means the server accepted it.
         */
        @Column(column = "isReport")
        private int isReport;
        /** Report time in milliseconds, as text. */
        @Column(column = "reportTime")
        private String reportTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getkTaskCode() {
            return kTaskCode;
        }

        public void setkTaskCode(String kTaskCode) {
            this.kTaskCode = kTaskCode;
        }

        public int getIsReport() {
            return isReport;
        }

        public void setIsReport(int isReport) {
            this.isReport = isReport;
        }

        public String getReportTime() {
            return reportTime;
        }

        public void setReportTime(String reportTime) {
            this.reportTime = reportTime;
        }
    }

    /** Loads the stored reports. */
    public synchronized void readFormDb() {
        // Clearing first makes a reload replace the list instead of appending duplicates.
        mReportList.clear();
        List<KReportTaskDB> list = CldDbUtils.getAll(KReportTaskDB.class);
        if (list != null) {
            mReportList.addAll(list);
        }
    }

    public synchronized List<KReportTaskDB> getReportDbList(boolean isReload) {
        if (isReload) {
            readFormDb();
        }
        // A new list is returned so callers can iterate it while reports change mReportList,
        // although the entries themselves are shared.
        return new ArrayList<KReportTaskDB>(mReportList);
    }

    /** Records the task as done now and sends every report the server has not taken yet. */
    public void reportTask(int taskCode) {
        // The lookup and the write happen under the lock, and the upload happens after the lock is
        // released.
        synchronized (this) {
            String code = String.valueOf(taskCode);
            KReportTaskDB task = null;
            for (KReportTaskDB item : mReportList) {
                if (code.equals(item.getkTaskCode())) {
                    task = item;
                    break;
                }
            }
            if (task == null) {
                task = new KReportTaskDB();
                task.setkTaskCode(code);
                mReportList.add(task);
            }
            // An entry the server already took becomes pending again. Example: code 1003 accepted
            // yesterday (isReport 1) goes back to 0 with a new time today and is sent once more.
            task.setIsReport(0);
            task.setReportTime(String.valueOf(System.currentTimeMillis()));
            // The entry is saved even when logged out, so it can be sent after a later login.
            saveTask(task);
        }
        uploadTasks();
    }

    private void saveTask(KReportTaskDB task) {
        try {
            CldDbUtils.getDbInstance().saveOrUpdate(task);
        } catch (DbException e) {
            // A failed save is only logged. The in-memory entry stays pending and can still be
            // sent in this session.
            CldLog.e("kfriend", "save report failed: " + e.getMessage());
        }
    }

    private void uploadTasks() {
        // While logged out, pending entries stay at 0 until kFriendLogin or the next reportTask.
        if (!CldKAccountAPI.getInstance().isLogined()) {
            return;
        }
        // The snapshot taken under the lock fixes which entries the callback will mark, namely
        // exactly those whose codes went into this request.
        final List<KReportTaskDB> pending = new ArrayList<KReportTaskDB>();
        final List<String> codes = new ArrayList<String>();
        synchronized (this) {
            for (KReportTaskDB item : mReportList) {
                if (item.getIsReport() == 0) {
                    pending.add(item);
                    codes.add(item.getkTaskCode());
                }
            }
        }
        if (codes.isEmpty()) {
            return;
        }
        // All pending codes go in one request. A non-zero errCode leaves every entry at 0, so each
        // is retried on the next upload.
        CldBllKFriendNavi.getInstance().updateKFriendIntegral(codes, new CldKFriendAPI.IKFupdateTaskListListener() {
            @Override
            public void onGetResult(CldErrCode code) {
                CldLog.d("kfriend", "report " + codes + " result " + code.errCode);
                if (code.errCode != 0) {
                    return;
                }
                // The callback takes the same lock as reportTask because it changes the same
                // entries.
                synchronized (CldKfriendsReportApi.this) {
                    for (KReportTaskDB item : pending) {
                        item.setIsReport(1);
                        saveTask(item);
                    }
                }
            }
        });
    }

    /** Signs in to the K-friend service after the account login, then sends pending reports. */
    public void kFriendLogin() {
        CldBllKFriendNavi.getInstance().kFriendLogin(new CldKFriendAPI.IKFriendLoginListener() {
            @Override
            public void onLoginResult(CldErrCode code) {
                if (code.errCode == 0) {
                    // Pending reports are sent only after the K-friend login succeeds.
                    uploadTasks();
                }
            }
        });
    }

    /** Reports the distance of a drive, in metres. */
    public void reportNaviTask(int distance) {
        // A distance of zero or less, or a logged-out account, is dropped and not stored for
        // later.
        if (distance <= 0 || !CldKAccountAPI.getInstance().isLogined()) {
            return;
        }
        CldBllKFriendNavi.getInstance().kFriendUpdateNaviTask(distance, new CldKFriendAPI.IKFriendUpdateNaviListener() {
            @Override
            public void onUpdateResult(CldErrCode code) {
                // The result is only logged, and nothing is retried.
                CldLog.d("kfriend", "navi task result " + code.errCode);
            }
        });
    }

    /** Tells the service the city the user is located in, once per city. */
    public void updateCityInfo() {
        if (!CldKAccountAPI.getInstance().isLogined()) {
            return;
        }
        HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
        int districtId = CldLocator.getLocationDistrictID();
        // Without the system environment or a positive district id the city cannot be derived, so
        // nothing is sent.
        if (env == null || districtId <= 0) {
            return;
        }
        int cityId = (int) CldSearchUtils.getCityId(env, districtId);
        int provinceId = (int) CldSearchUtils.getProvinceId(env, districtId);
        // Example: two calls in the same city send once, and moving to another city sends again.
        // clearData resets the value to 0, so the next logged-in call sends even an unchanged
        // city.
        if (cityId <= 0 || cityId == mLastCityId) {
            return;
        }
        mLastCityId = cityId;
        // Names are looked up for both the province and the city, and the null listener means the
        // result is not observed.
        CldBllKFriendNavi.getInstance().updateKGoCity(provinceId, cityId,
                CldSearchUtils.getDistrictName(env, provinceId), CldSearchUtils.getDistrictName(env, cityId), null);
    }

    /** Forgets the reports of the user who logs out. */
    public synchronized void clearData() {
        mReportList.clear();
        mLastCityId = 0;
        // The table is wiped as well, so reports from the previous account are not sent after the
        // next login.
        CldDbUtils.deleteAll(KReportTaskDB.class);
    }
}
