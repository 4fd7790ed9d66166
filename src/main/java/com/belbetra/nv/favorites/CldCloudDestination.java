/*
 * Keeps the engine's history-position store in step with the cloud. sync() schedules a repeating
 * CloudDestinationTask; when allowed and logged in, each run snapshots local type-3 items into
 * desitinationHistoryList and asks the engine to update. The engine later reports completion
 * through the registered listener. synchFinish then checks the download and upload status, and on
 * success synchFinishCompare collects recent type-3 items missing from the snapshot into
 * desitinationPromtyList, which leads to a call on the sync listener. The snapshot and the compare
 * both run under the lock on desitinationHistoryList, while other methods read, add, delete or
 * clear items directly in the same store.
 */
package com.belbetra.nv.favorites;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPSysEnv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 *云端目的地处理
 */
public class CldCloudDestination {
    /**
     * Created once by getInstance, together with the engine listener.
     */
    private static CldCloudDestination mCloudDestination;
    private static CldEngineMsgListener mEngineMsgListener;
    private CloudDestinationTask mCloudDestinationTask;
    /**
     * Handle of the scheduled repeating task. It is non-null only while a schedule exists, and
     * cancelTask cancels it and sets it back to null.
     */
    private ScheduledFuture<?> timer = null;
    /**
     * Snapshot of type-3 items taken just before each update request; synchFinishCompare treats
     * items absent from it as newly arrived.
     */
    private List<HPHistoryPositionItem> desitinationHistoryList = new ArrayList<HPHistoryPositionItem>();// 本地目的地数据
    private HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
    /**
     * True means no prompt is pending. synchFinishCompare sets it false when the prompt list is
     * non-empty; resetSynchFlag, or an empty prompt list at synchFinish, sets it back to true.
     */
    private boolean isNoticed = true;
    /**
     * It only gates the updateKCloud call in the task; the snapshot is still taken when it is
     * false.
     */
    private boolean isAllowSync = true;// 允许同步的标记 默认是true 
    /**
     * Holds at most 15 items (see synchFinishCompare) and is emptied only by resetSynchFlag;
     * getSatisPromtyList hands out this same list.
     */
    private List<HPHistoryPositionItem> desitinationPromtyList = new ArrayList<HPHistoryPositionItem>();// 同步后与之前本地数据不同的记录
    private OnDestinationSyncListener mOnDestinationSyncListener = null;

    /**
     * The first call also registers the engine listener, so completion messages can reach
     * synchFinish; later calls return the same object.
     */
    public static CldCloudDestination getInstance() {
        if (mCloudDestination == null) {
            mCloudDestination = new CldCloudDestination();
            mEngineMsgListener = new CldEngineMsgListener();
            CldEngine.getInstance().registEngineListener(
                    mEngineMsgListener);
        }
        return mCloudDestination;
    }
    
    public boolean isAutoSync(){
        // Persisted under the key "isSynchDesition" and false by default. In the task it lets a
        // sync run even when the server rate is below 10.
        return CldSetting.getBoolean("isSynchDesition", false);
    }
    public void setAutoSync(boolean autoSync){
        CldSetting.put("isSynchDesition", autoSync);
    }

    public void setOnDestinationSyncListener(OnDestinationSyncListener onDestinationSyncListener) {
        mOnDestinationSyncListener = onDestinationSyncListener;
    }

    public void setPromise(boolean isAllow) {
        isAllowSync = isAllow;
    }

    private static class CldEngineMsgListener implements ICldEngineMsgListener {

        @Override
        public void onMessageReceive(int moudleId, int messageID, int wparm) {
            // Only message 4 is handled, and within it only wparm 32 leads to synchFinish; any
            // other wparm is just logged.
            if (messageID != 4) {
                return;
            }
            CldLog.p("云目的地同步返回 ");
            if (32 == wparm) {
                CldCloudDestination.getInstance().synchFinish();
                return;
            }
        }

        @Override
        public boolean isNeedHandle(int msgId) {
            // Declares interest in message id 1036 only.
            if (1036 == msgId
                    ) {
                return true;
            } else {
                return false;
            }
        }

    }

    private void cancelTask() {
        if (timer != null) {
            // cancel(false) lets a run already in progress finish. Nulling the handle lets the
            // next sync schedule a fresh task.
            timer.cancel(false);
            timer = null;
        }

    }

    private void readHistoryDesitions() {
        if (CldNvBaseEnv.isEMode()) {
            CldLog.logToFile(getTestSyncFile(), "同步前读取数据");
        }
        // Shares its lock with synchFinish, so the snapshot cannot be replaced while
        // synchFinishCompare iterates over it.
        synchronized (desitinationHistoryList) {
            int count = sysEnv.getHistoryPositionAPI().getCount();
            // Items are read into a temporary list first, and the snapshot is cleared and refilled
            // in one step at the end.
            List<HPHistoryPositionAPI.HPHistoryPositionItem> listTmp = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
            for (int i = 0; i < count; i++) {
                HPHistoryPositionItem historyItem = new HPHistoryPositionItem();
                sysEnv.getHistoryPositionAPI().getItem(i, historyItem);
                // Only type 3 is kept, matching the type filter that synchFinishCompare applies
                // after the sync.
                if (historyItem.eType == 3) {// 云目的地
                    listTmp.add(historyItem);
                    if (CldNvBaseEnv.isEMode()) {
                        String temp = "同步前的数据 i=" + i + "---mName=" + historyItem.uiName;
                        CldLog.logToFile(getTestSyncFile(), temp);
                    }
                }
            }
            desitinationHistoryList.clear();
            desitinationHistoryList.addAll(listTmp);
        }

    }

    /**
     * Reads the store fresh rather than using the snapshot. It returns a new list of type-3 and
     * type-2 items with non-empty names, and those names have passed through formatName.
     */
    public ArrayList<HPHistoryPositionItem> getDesitinationHistoryList() {
        ArrayList<HPHistoryPositionItem> listTmp = new ArrayList<HPHistoryPositionItem>();
        // 历史目的地
        int count = sysEnv.getHistoryPositionAPI().getCount();
        for (int i = 0; i < count; i++) {
            HPHistoryPositionItem item = new HPHistoryPositionItem();
            sysEnv.getHistoryPositionAPI().getItem(i, item);
            int eType = item.eType;
            String mName = item.uiName;
             if ((eType == 3 || eType == 2)
                    && !TextUtils.isEmpty(mName)) {
                item.uiName = CldFavoriteUtil.formatName(item.uiName);
                listTmp.add(item);
            }
        }
        return listTmp;
    }

    private void synchFinish() {
        synchronized (desitinationHistoryList) {
            HPLongResult lpDownload = new HPDefine.HPLongResult();
            HPLongResult lpUpload = new HPDefine.HPLongResult();
            // Fills the two out-parameters with the download and upload status for channel 4.
            sysEnv.getCommonAPI().getKCloudUpdatingStatus(4,
                    lpDownload, lpUpload);
            CldLog.p("synchFinish  out_lpDownload.getData()= "
                    + lpDownload.getData() + "---out_lpUpload.getData()= "
                    + lpUpload.getData());
            if (CldNvBaseEnv.isEMode()) {
                String temp = "同步完成后获取到的云目的地个数  count = "
                        + sysEnv.getHistoryPositionAPI().getCount()
                        + "同步的状态值  ：out_lpDownload.getData()= "
                        + lpDownload.getData() + "---out_lpUpload.getData()= "
                        + lpUpload.getData();
                CldLog.logToFile(getTestSyncFile(), temp);
            }
            // With nothing pending, isNoticed returns to true, so a prompt this round needs
            // synchFinishCompare to add items.
            if (desitinationPromtyList.size() <= 0) {
                isNoticed = true;
            }

            // Both statuses zero counts as success. Otherwise the download status is checked for
            // 500 or 501 before the upload status. For example, download 0 with upload 501 calls
            // OnSessionInvalid(501). Any other non-zero status produces no callback.
            if (lpDownload.getData() == 0 && lpUpload.getData() == 0) {
                synchFinishCompare();
                if (isNeedsynchPrompty()) {
                    if (mOnDestinationSyncListener != null) {
                        mOnDestinationSyncListener.OnDestinationSync();
                    }
                }
            } else {
                if (lpDownload.getData() == 501 || lpDownload.getData() == 500) {
                    if (mOnDestinationSyncListener != null) {
                        mOnDestinationSyncListener.OnSessionInvalid(lpDownload.getData());
                    }
                } else if (lpUpload.getData() == 501
                        || lpUpload.getData() == 500) {
                    if (mOnDestinationSyncListener != null) {
                        mOnDestinationSyncListener.OnSessionInvalid(lpUpload.getData());
                    }
                }
            }
        }

    }

    /**
     * True only when items are pending, isNoticed is false and the user is logged in.
     */
    private synchronized boolean isNeedsynchPrompty() {
        CldLog.p("synchPrompty isPrompty =" + isNoticed
                + "--desitinationPromtyList.size()="
                + desitinationPromtyList.size());
        if (!isNoticed && desitinationPromtyList.size() > 0
                && CldKDecoupAPI.getInstance() != null
                && CldKDecoupAPI.getInstance().isLogined()) {
            return true;
        }
        return false;
    }

    /**
     * 重置同步标志
     */
    public void resetSynchFlag() {
        // Restores the defaults and drops pending prompts, so the next compare starts from an
        // empty list.
        isNoticed = true;
        isAllowSync = true;
        desitinationPromtyList.clear();
    }

    /**
     * true：关闭同步
     * <p>false：不关闭
     */
    private boolean isCloseSynch() {
        // A rate below 10 means closed, the same threshold sync uses to skip scheduling.
        int rate = CldKConfigAPI.getInstance().getSvrRate(2);
        if (rate < 10) {
            return true;
        }
        return false;
    }

    public void sync() {
        // Cancelling first means sync replaces any earlier schedule instead of adding a second
        // one.
        cancelTask();
        mCloudDestinationTask = new CloudDestinationTask();
        int rate = CldKConfigAPI.getInstance().getSvrRate(2);
        // If the rate is below 10, nothing is scheduled and timer stays null. Otherwise, for
        // example, a rate of 30 passes 30*1000 = 30000 as the period with zero initial delay.
        if (rate < 10) {
            return;
        }
        try {
            timer = CldTask.schedule( mCloudDestinationTask, 0, rate*1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cancelTask();
        }
    }
    
    /**
     * 将本地目的地同步到云
     */
    public void sendToCloud() {
        // When connected, sync runs whether or not the user is logged in. Offline, it runs only
        // when CldRoute.isOnlineRoute() is false.
        if (CldNaviUtil.isNetConnected()) {
            if ((CldKDecoupAPI.getInstance() != null && CldKDecoupAPI
                    .getInstance().isLogined())) {
                getInstance().sync();
            } else {
                getInstance().sync();
            }
        } else if (!CldRoute.isOnlineRoute()) {
            getInstance().sync();
        }

    }

    /**
     * 任务回调内部类
     *
     */
    class CloudDestinationTask extends TimerTask {
        @Override
        public void run() {
            // The task exits when the server rate is closed, unless the user's auto-sync setting
            // is on; it then also requires a login.
            if (isCloseSynch() && !isAutoSync()) {
                return;
            }
            if (CldKDecoupAPI.getInstance() == null
                    || !CldKDecoupAPI.getInstance().isLogined()) {
                return;
            }
            HPDefine.HPLongResult lpDownload = new HPDefine.HPLongResult();
            HPDefine.HPLongResult lpUpload = new HPDefine.HPLongResult();
            sysEnv.getCommonAPI().getKCloudUpdatingStatus(4, lpDownload, lpUpload);
            // The snapshot must be taken before the update request so that synchFinishCompare can
            // tell which items arrived with it.
            readHistoryDesitions();
            if (CldNvBaseEnv.isEMode()) {
                String temp = "同步前获取到的云目的地个数  count = "
                        + sysEnv.getHistoryPositionAPI().getCount()
                        + "同步的状态值  ：out_lpDownload.getData()= "
                        + lpDownload.getData() + "---out_lpUpload.getData()= "
                        + lpUpload.getData();
                CldLog.logToFile(getTestSyncFile(), temp);
            }
            // A download status of 41 or 60, or a download status of 0 with an upload status of 41
            // or 77, skips this run's request. For example, 0 and 77 returns here after the
            // snapshot has already been refreshed.
            if (lpDownload.getData() == 41
                    || lpDownload.getData() == 60
                    || ((lpDownload.getData() == 0) && (lpUpload.getData() == 41 || lpUpload
                            .getData() == 77))) {
                return;
            }
            if (isAllowSync) {
                int ret = sysEnv.getCommonAPI().updateKCloud(4);
                CldLog.p("云目的地定时器  ret=" + ret);
            }
        }
    }
    /**
     * 删除一条历史目的地
     * @param setDelete 要删除的目的地
     */
    public int deleteHistoryDesitinaiton(HPHistoryPositionItem setDelete) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPHistoryPositionAPI histAPI = sysEnv.getHistoryPositionAPI();
        int count = histAPI.getCount();
        HPWPoint setDeletePoint = setDelete.getPoint();
        String modifyDateStr = setDelete.sLocalModifyDateTime;
        String setDeleteName = setDelete.uiName;
        int ret = -1;
        for (int i = 0; i < count; i++) {
            HPHistoryPositionItem stHPHistItem = new HPHistoryPositionItem();

            histAPI.getItem(i, stHPHistItem);
            int type = stHPHistItem.eType;
            String timeStr = stHPHistItem.sLocalModifyDateTime;
            String name = stHPHistItem.uiName;
            HPWPoint setPoint = stHPHistItem.getPoint();
            // Entries with an empty name on either side, or a target without a modify time, are
            // never matched.
            if (TextUtils.isEmpty(setDeleteName) || TextUtils.isEmpty(name)
                    || TextUtils.isEmpty(modifyDateStr)) {
                continue;
            }
            if (setDeleteName.equals(name) && setPoint.x == setDeletePoint.x
                    && setPoint.y == setDeletePoint.y
                    && modifyDateStr.equals(timeStr)) {
                histAPI.delete(i);
                histAPI.save();
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Returns the live pending list rather than a copy.
     */
    public List<HPHistoryPositionItem> getSatisPromtyList(){
        return desitinationPromtyList;
    }
    /**
     * 清楚历史目的地
     * <p>删除所有历史目的地数据
     */
    public void clearHistorys() {
        HPHistoryPositionAPI historyAPI = sysEnv.getHistoryPositionAPI();
        int count = historyAPI.getCount();
        // Deletes position 0 once for each item counted before the loop, then saves once at the
        // end.
        for (int i = 0; i < count; i++) {
            historyAPI.delete(0);
        }
        historyAPI.save();
    }
    /**
     * 重新初始化历史目的地并重新读取
     */
    public void recoverInitial(){
        // Re-snapshots after the reload so the compare baseline matches the reinitialised store.
        sysEnv.getHistoryPositionAPI().reInit();
        readHistoryDesitions();
    }
    

    /**
     * Returns true when the string parses as yyyyMMddHHmmss and lies between 0 (exclusive) and
     * getCloudDestDuration() seconds in the past. For example, a time 20 s ago with a duration of
     * 60 gives times = 20, so the result is true. Future times, empty strings and non-numeric
     * strings give false.
     */
    private boolean isNeed(String modifyDateStr) {
        boolean result = false;
        Date modifyMonths;
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();
        long times = -1;
        long millionSeconds = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentStr = formatter.format(currentDate);
        String timeStr = formatter.format(currentDate);
        if (!TextUtils.isEmpty(modifyDateStr) && SearchUtils.isNumeric(modifyDateStr)) {
            try {
                modifyMonths = formatter.parse(modifyDateStr);
                millionSeconds = modifyMonths.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            // A parsed time of zero or earlier leaves times at -1, so the result stays false.
            if (millionSeconds > 0) {
                times = (currentTime - millionSeconds) / 1000;
            }

            if (times > 0
                    && times <= CldFavorSetting.getCloudDestDuration()) {
                result = true;
            }
            if (CldNvBaseEnv.isEMode()) {
                String temp = "isNeed millionSeconds=" + millionSeconds
                        + "---timeStr=" + modifyDateStr + "--currentTime="
                        + currentTime + "--remain=" + times + "--currentStr="
                        + currentStr
                        + "--CldFavorSetting.getCloudDestDuration()"
                        + CldFavorSetting.getCloudDestDuration();
                CldLog.logToFile(getTestSyncFile(), temp);
            }
        }
        return result;
    }
    
    /**
     * 发送给车目的地
     * @param point 目的地经纬度位置
     * @param uiName 目的地名称：地址or展现名称
     */
    public void sendToCar(HPDefine.HPWPoint point, String uiName){
        // Adds a type-3 item with source type 4 and saves it. sync() then restarts the schedule,
        // which runs a task at once if the rate allows.
        HPHistoryPositionAPI histAPI = sysEnv.getHistoryPositionAPI();
        HPHistoryPositionItem historyItem = new HPHistoryPositionItem();
        historyItem.uiName = uiName;
        historyItem.setPoint(point);
        historyItem.eSourceType = 4;
        historyItem.eType = 3;
        histAPI.addItem(historyItem);
        histAPI.save();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.format(new Date(System.currentTimeMillis()));
        this.sync();
    }  
    
    public void changeHistoryPosition(boolean value){
        sysEnv.getHistoryPositionAPI().setSameItemTopmost(value);        
    } 
    

    /**
     * 同步完成后，将符合条件且同步前本地不存在的云目的地加入提示列表
     */
    private void synchFinishCompare() {
        int count = sysEnv.getHistoryPositionAPI().getCount();
        if (CldNvBaseEnv.isEMode()) {
            String temp = "同步成功后获取到的云目的地个数  count = " + count;
            CldLog.logToFile(getTestSyncFile(), temp);
        }
        boolean findFlag = false;
        for (int i = 0; i < count; i++) {
            HPHistoryPositionItem historyItem = new HPHistoryPositionItem();
            sysEnv.getHistoryPositionAPI().getItem(i, historyItem);
            String modifyDateStr = historyItem.sLocalModifyDateTime;
            String mName = historyItem.uiName;
            HPWPoint point = historyItem.getPoint();
            long ulKey = historyItem.ulKey;
            int type = historyItem.eType;
            // Only the first item is logged, outside E mode.
            if (i == 0) {
                CldLog.d("CLDLOG","synchFinishCompare mName:"+mName+";type:"+type+";modifyDateStr:"+modifyDateStr);
            }
            if (CldNvBaseEnv.isEMode()) {
                String temp = "同步后的数据 i=" + i + "---mName=" + mName
                        + "--type=" + type + "--modifyDateStr=" + modifyDateStr
                        + "--isNeed(modifyDateStr)" + isNeed(modifyDateStr)
                        + "---modifyDateStr=" + modifyDateStr
                        + "--desitinationHistoryList.size()="
                        + desitinationHistoryList.size();
                CldLog.logToFile(getTestSyncFile(), temp);
            }

            // Candidates are type-3 items with a name, a modify time that is neither empty nor the
            // text "null", and a recent timestamp according to isNeed.
            if (!TextUtils.isEmpty(modifyDateStr)
                    && !modifyDateStr.equals("null")
                    && !TextUtils.isEmpty(mName)
                    && type == 3
                    && isNeed(modifyDateStr)) {
                findFlag = false;
                for (int j = 0; j < desitinationHistoryList.size(); j++) {
                    HPHistoryPositionItem tempHist = desitinationHistoryList
                            .get(j);
                    long historyKey = tempHist.ulKey;
                    HPWPoint pointTemp = tempHist.getPoint();
                    String timeStr = tempHist.sLocalModifyDateTime;
                    if (CldNvBaseEnv.isEMode()) {
                        boolean FLAG2 = modifyDateStr.equals(timeStr)
                                && point.x == pointTemp.x
                                && point.y == pointTemp.y;
                        boolean FLAG1 = (historyKey == ulKey)
                                && modifyDateStr.equals(timeStr);
                        String temp = "第i=" + i + "条数据比较的数据 j=" + j + "---name="
                                + tempHist.uiName + "--historyKey="
                                + historyKey + "--x=" + pointTemp.x + "--Y="
                                + pointTemp.y + "--FLAG1" + FLAG1 + "--FLAG2"
                                + FLAG2;
                        CldLog.logToFile(getTestSyncFile(), temp);
                    }

                    // For example, a snapshot item with key 0 and the same time, x and y counts as
                    // found, so the candidate is not prompted. A snapshot item with key 7 matches
                    // only a candidate with key 7 and the same time.
                    if (historyKey == 0 ? modifyDateStr.equals(timeStr)// 无ulKey，通过修改时间及位置比较
                            && point.x == pointTemp.x
                            && point.y == pointTemp.y : (historyKey == ulKey)// 有ulKey，通过ulKey和修改时间比较
                            && modifyDateStr.equals(timeStr)) {
                        findFlag = true;
                        break;
                    } else {
                        findFlag = false;
                    }
                }
                // 同步符合条件的数据与本地数据不同，就存放到一个集合中，以便做提示
                if (!findFlag) {
                    // Once 15 items are pending, further candidates are dropped. Below that limit,
                    // a candidate with the same name and coordinates as a pending item is skipped.
                    if (desitinationPromtyList.size() < 15) {
                        findFlag = false;
                        for (int k = 0; k < desitinationPromtyList.size(); k++) {
                            HPHistoryPositionItem itemTemp = desitinationPromtyList
                                    .get(k);
                            if (!TextUtils.isEmpty(itemTemp.uiName)
                                    && itemTemp.uiName.equals(mName)
                                    && point.x == itemTemp.getPoint().x
                                    && point.y == itemTemp.getPoint().y) {
                                findFlag = true;
                                break;
                            } else {
                                findFlag = false;
                            }
                        }
                        if (!findFlag) {
                            // The name is stripped before the item is stored, so the listener sees
                            // formatted names; the item is a fresh copy read from the store.
                            historyItem.uiName = CldFavoriteUtil
                                    .formatName(historyItem.uiName);
                            desitinationPromtyList.add(historyItem);
                        }

                    }
                }
            }
        }

        // isNoticed becomes false whenever the list is non-empty after the compare, including when
        // the items were left from earlier rounds.
        if (desitinationPromtyList.size() > 0) {
            try {
                if (CldNvBaseEnv.isEMode()) {
                    String temp = "下载到" + desitinationPromtyList.size() + "条目的地";
                    CldLog.logToFile(getTestSyncFile(),
                            temp);

                    for (int i = 0; i < desitinationPromtyList.size(); i++) {
                        String modifyDate = desitinationPromtyList.get(i).sLocalModifyDateTime;
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        Date date;
                        long millionTimes = 0;
                        try {
                            date = formatter.parse(modifyDate);
                            millionTimes = date.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String temp1 = "第" + i + "条目的地 为 "
                                + desitinationPromtyList.get(i).uiName
                                + "---times=" + millionTimes;
                        CldLog.logToFile(getTestSyncFile(), temp1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isNoticed = false;
        }
    }
    /**
     * Builds the E-mode log file path as the app log directory plus "/dessync.text".
     */
    private String getTestSyncFile() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(CldNvBaseEnv.getAppLogFilePath());
        sBuilder.append("/");
        sBuilder.append("dessync.text");
        return sBuilder.toString();
    }
}
