/*
 * Keeps the in-memory and database records of download tasks in step with the files on disk, and
 * decides whether and how a task may start. loadTaskLists reads the stored tasks and checks them
 * against local files through updatePndTaskDownSize. It then fills the master list dlTasks and
 * sorts it into five status lists, which getTaskLists hands out. Start, stop and delete requests
 * go to CldPndDataDLService.instance and are skipped when that instance is null. Before a start,
 * the code checks for other running downloads and for the map-manager task numbered "-1", and
 * shows dialogs that either stop the other download first or send the user to a map download mode.
 * All state sits in static fields shared by every caller.
 */
package com.belbetra.cm.misc.wifisync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD2;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CldPndDataDLUtil {

    /**
     * Master list of known tasks. hasSameTaskNo, getPndDataDLTask and getPndDataDLStatus search it
     * by task number, and getTaskLists rebuilds it from the category lists below.
     */
    public static List<CldPndDataDLTask> dlTasks = new ArrayList<CldPndDataDLTask>();
    /**
     * Category lists derived from dlTasks by updateTaskList, one per status value: 4 goes here, 1
     * to waitingTasks, 2 to pauseTasks, 16 to completeTasks and 64 to hasnewTasks. They are
     * cleared and refilled on every call, so entries added to them directly do not survive.
     */
    public static List<CldPndDataDLTask> downloadingTasks = new ArrayList<CldPndDataDLTask>();
    public static List<CldPndDataDLTask> waitingTasks = new ArrayList<CldPndDataDLTask>();
    public static List<CldPndDataDLTask> pauseTasks = new ArrayList<CldPndDataDLTask>();
    public static List<CldPndDataDLTask> completeTasks = new ArrayList<CldPndDataDLTask>();
    public static List<CldPndDataDLTask> hasnewTasks = new ArrayList<CldPndDataDLTask>();

    public static boolean isPndDataDownloading = false;
    public static String mMapVersion = "";
    /**
     * Compared with a task number in startPndDataDL: when it is empty or equal, a task without a
     * matching map version starts without a prompt.
     */
    public static String mTaskVersion = "";

    /**
     * Fixed amounts used only for tasks flagged mapVerSame. They are added to the total size in
     * newPndDataDLTask and to the starting downloaded size in updatePndTaskDownSize; the 3D_A1
     * amount is added only when the file list lacks 3d_a1.ndz.
     */
    public static final long EXTRA_3DA1_DATA_SIZE = 1081574L;
    public static final long EXTRA_MAP_DATA_SIZE = 923421L;

    /**
     * 插入或修改
     * 
     * @param task
     * @return void
     */
    public static synchronized void savePndDataDLTask(CldPndDataDLTask task) {
        // Null tasks are ignored. The category lists are rebuilt from dlTasks before the database
        // write, so a status change shows up there only if this same task object is already in
        // dlTasks.
        if (task != null) {
            updateTaskList();
            CldDbUtils.save(task);
        }
    }

    /**
     * 删除热点升级下载任务
     * 
     * @param taskNo
     * @return void
     */
    public static void deletePndDataDLTask(String taskNo) {
        if (TextUtils.isEmpty(taskNo)) {
            return;
        }
        // hasSameTaskNo and getPndDataDLTask scan dlTasks with the same equals test, so task is
        // non-null inside this block. The service is told first, then the task leaves the list and
        // the database, and last its folder under the app path, named by the task number as given,
        // is removed.
        if (hasSameTaskNo(taskNo)) {
            CldPndDataDLTask task = getPndDataDLTask(taskNo);
            String taskPath = CldNaviCtx.getAppPath() + "/" + task.getTaskNo();
            if (CldPndDataDLService.instance != null) {
                CldPndDataDLService.instance.deletePndDataDLTask(task);
            }
            dlTasks.remove(task);
            CldDbUtils.delete(task);
            if (CldDirectory.isExist(taskPath)) {
                CldDirectory.removeDir(taskPath);
            }
        }
    }

    /**
     * 删除热点升级App下载任务
     * 
     * @param taskNo
     * @return void
     */
    public static void deletePndDataDLAPK(String taskNo) {
        if (TextUtils.isEmpty(taskNo)) {
            return;
        }
        // Same order of steps as deletePndDataDLTask, with a trace line written to
        // CldCarAPPDOWNLOAD.log after the list removal.
        if (hasSameTaskNo(taskNo)) {
            CldPndDataDLTask task = getPndDataDLTask(taskNo);
            if (CldPndDataDLService.instance != null) {
                CldPndDataDLService.instance.deletePndDataDLTask(task);
            }
            dlTasks.remove(task);
            CldPndAppUpgradeUtil.trace("CldCarAPPDOWNLOAD.log",
                    "dlTasks.remove(task);");
            CldDbUtils.delete(task);
            String taskPath = CldNaviCtx.getAppPath() + "/" + taskNo;
            if (CldDirectory.isExist(taskPath)) {
                CldDirectory.removeDir(taskPath);
            }
        }
    }

    /**
     * 加载数据库缓存的任务信息到List
     * 
     * @return void
     */
    public static synchronized void loadTaskLists() {
        // Order matters here. checkLocalPndData may drop tasks from allTasks and fix their status
        // before they replace dlTasks. updateCurTask then swaps the service's current task for the
        // reloaded object with the same number, and updateTaskList re-sorts. A null result from
        // the data manager leaves dlTasks as it was.
        List<CldPndDataDLTask> allTasks = CldPndUpgradeDataMgr.getAllDLTask();
        taskTrace(allTasks);
        checkLocalPndData(allTasks);
        if (null != allTasks && null != dlTasks) {
            dlTasks.clear();
            dlTasks.addAll(allTasks);
        }
        updateCurTask();
        updateTaskList();
    }

    /**
     * Writes one trace block per task; a null list writes nothing.
     */
    private static void taskTrace(List<CldPndDataDLTask> allTasks) {
        if (null == allTasks) {
            return;
        }
        for (CldPndDataDLTask task : allTasks) {
            CldPndUpgradeUtil
                    .trace("*********************热点升级下载任务*************************");
            CldPndUpgradeUtil.trace("任务版本:" + task.getTaskNo());
            CldPndUpgradeUtil.trace("任务已下载大小:" + task.getDownSize());
            CldPndUpgradeUtil.trace("任务状态:" + task.getStatus());
            CldPndUpgradeUtil.trace("任务进度:" + task.getProgress());
        }
    }

    private static void updateCurTask() {
        // Points the service's current task at the object with the same number in the reloaded
        // dlTasks, so both refer to one instance. If that number is no longer listed, the current
        // task becomes null.
        if (CldPndDataDLService.curDLTask != null) {
            CldPndDataDLService.curDLTask = getPndDataDLTask(CldPndDataDLService.curDLTask
                    .getTaskNo());
        }
    }

    /**
     * 检查本地文件状态是否和数据库中文件状态一致
     * 
     * @param allTasks
     * @return void
     */
    private static void checkLocalPndData(List<CldPndDataDLTask> allTasks) {
        if (allTasks != null) {
            Iterator<CldPndDataDLTask> iterator = allTasks.iterator();
            CldPndDataDLTask task = null;
            while (iterator.hasNext()) {
                task = iterator.next();
                // Tasks with an empty number are kept but neither checked nor saved.
                if (!TextUtils.isEmpty(task.getTaskNo())) {
                    // A task that reports downloaded data but whose folder is gone is deleted from
                    // the database and dropped from allTasks. The removal goes through the
                    // iterator, so the loop does not hit a ConcurrentModificationException.
                    if (task.getDownSize() > 0
                            && !CldDirectory.isExist(CldNaviCtx.getAppPath()
                                    + File.separator + task.getTaskNo())) {
                        CldDbUtils.delete(task);
                        iterator.remove();
                        continue;
                    }
                    // A result of -1 means every listed file was found, so the task is forced
                    // complete at full size. A result of 0 or more is the index of a missing file,
                    // and a task marked complete is put back to paused. A result of -2 leaves the
                    // status as it is. In every case the task is saved.
                    int result = updatePndTaskDownSize(task);
                    if (result == -1) {
                        task.setStatus(16);
                        task.setProgress("100.0");
                        task.setDownSize(task.getTotalSize());
                        CldPndUpgradeUtil.updatePndUpRecords(task);
                    }
                    if (result >= 0) {
                        restorePndDLTaskStatus(task);
                    }
                    savePndDataDLTask(task);
                }
            }
        }
    }

    private static void restorePndDLTaskStatus(CldPndDataDLTask task) {
        // Only a task at status 16 whose next file index differs from its file count is reverted
        // to status 2; updatePndTaskDownSize has just set that index to 0. Progress is recomputed
        // with one decimal: downSize 512 of totalSize 2048 gives "25.0".
        if (task != null && task.getStatus() == 16
                && task.getNextFileIdx() != task.getFilesNum()) {
            task.setStatus(2);
            double percent = task.getDownSize() * 100.0
                    / (double) task.getTotalSize();
            DecimalFormat df = new DecimalFormat("0.0");
            task.setProgress(df.format(percent));
            CldPndUpgradeUtil.updatePndUpRecords(task);
        }
    }

    /**
     * Free space at the download path is compared with size times 1024, so size 2048 needs at
     * least 2,097,152 free. A failed query leaves the free size at 0, which counts as no storage
     * and returns false.
     */
    public static boolean hasSize(Context context, long size) {
        boolean noSdcard = false;
        long lenSdcard = 0;
        try {
            lenSdcard = CldPhoneStorage.getInstance().getFreeSize(
                    CldNvBaseEnv.getAppDownloadFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        noSdcard = 0 == lenSdcard;
        if (!noSdcard && (lenSdcard >= size * 1024)) {
            return true;
        }
        return false;
    }

    /**
     * 是否包含下载任务
     * 
     * @param taskNo
     * @return
     * @return boolean
     */
    public static boolean hasSameTaskNo(String taskNo) {
        if (TextUtils.isEmpty(taskNo)) {
            return false;
        }
        for (CldPndDataDLTask task : dlTasks) {
            if (taskNo.equals(task.getTaskNo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新任务分类List
     * 
     * @return void
     */
    public static void updateTaskList() {
        if (null != downloadingTasks) {
            downloadingTasks.clear();
        }
        if (null != waitingTasks) {
            waitingTasks.clear();
        }
        if (null != pauseTasks) {
            pauseTasks.clear();
        }
        if (null != completeTasks) {
            completeTasks.clear();
        }
        if (null != hasnewTasks) {
            hasnewTasks.clear();
        }
        // A status other than 4, 2, 1, 16 or 64 puts the task in no category list.
        int status;
        if (null != dlTasks) {
            for (CldPndDataDLTask task : dlTasks) {
                status = task.getStatus();
                switch (status) {
                case 4:
                    downloadingTasks.add(task);
                    break;
                case 2:
                    pauseTasks.add(task);
                    break;
                case 1:
                    waitingTasks.add(task);
                    break;
                case 16:
                    completeTasks.add(task);
                    break;
                case 64:
                    hasnewTasks.add(task);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * 获取任务分类List
     * 
     * @return
     * @return Object[]
     */
    public static Object[] getTaskLists() {
        // Rebuilds dlTasks in category order: downloading, waiting, paused, complete, new. A task
        // whose status fits no category drops out of dlTasks here. If updateTaskList has not run
        // since statuses changed, tasks keep their old category.
        Object[] lists = new Object[6];
        if (null != dlTasks) {
            dlTasks.clear();
            dlTasks.addAll(downloadingTasks);
            dlTasks.addAll(waitingTasks);
            dlTasks.addAll(pauseTasks);
            dlTasks.addAll(completeTasks);
            dlTasks.addAll(hasnewTasks);
        }
        // The array holds the live list objects, not copies, at indexes 0 to 5: the master list,
        // then the five categories in the order above.
        lists[0] = dlTasks;
        lists[1] = downloadingTasks;
        lists[2] = waitingTasks;
        lists[3] = pauseTasks;
        lists[4] = completeTasks;
        lists[5] = hasnewTasks;
        return lists;
    }

    /**
     * A new task joins dlTasks and the database only when all its files are already on disk, and
     * then it is stored as complete; otherwise it stays outside dlTasks.
     */
    private static void updateNewTaskStatus(CldPndDataDLTask task) {
        if (task != null && !TextUtils.isEmpty(task.getTaskNo())) {
            int result = updatePndTaskDownSize(task);
            if (result == -1) {
                task.setStatus(16);
                task.setProgress("100.0");
                task.setDownSize(task.getTotalSize());
                CldPndUpgradeUtil.updatePndUpRecords(task);
                dlTasks.add(task);
                savePndDataDLTask(task);
            }
        }
    }

    /**
     * 新建下载任务
     * 
     * @param dataType
     * @param bean
     * @return
     * @return CldPndDataDLTask
     */
    public static CldPndDataDLTask newPndDataDLTask(int dataType,
            CldPndUpCommonBean.CldPndUpRecordBean bean) {
        // dataType 1 copies the app bean and 2 copies the map bean; any other value returns null.
        // Both start at status 64, with filesNum set to the count of comma-separated names, so
        // "a.ndz,b.ndz" gives 2.
        CldPndDataDLTask task = null;
        if (dataType == 1) {
            task = new CldPndDataDLTask();
            task.setDataType(1);
            task.setStatus(64);
            task.setUrl(bean.getAppBean().getUrl());
            task.setTaskNo(bean.getAppBean().getVerNo());
            task.setTitle(bean.getAppBean().getTitle());
            task.setFilesName(bean.getAppBean().getFilesName());
            if (!TextUtils.isEmpty(task.getFilesName())) {
                String[] files = task.getFilesName().split(",");
                if (files != null) {
                    task.setFilesNum(files.length);
                }
            }
            task.setTotalSize(bean.getAppBean().getSize());
        } else if (dataType == 2) {
            task = new CldPndDataDLTask();
            task.setDataType(2);
            task.setStatus(64);
            task.setUrl(bean.getMapBean().getUrl());
            task.setTaskNo(bean.getMapBean().getVerNo());
            task.setTitle(bean.getMapBean().getTitle());
            task.setFilesName(bean.getMapBean().getFilesName());
            if (!TextUtils.isEmpty(task.getFilesName())) {
                String[] files = task.getFilesName().split(",");
                if (files != null) {
                    task.setFilesNum(files.length);
                }
            }
            long totalSize = bean.getMapBean().getSize();
            // A map task whose number equals the shortened newest offline map version is flagged
            // mapVerSame and its total grows. For example, a bean size of 1,000,000 with no
            // 3d_a1.ndz in the list becomes 1,000,000 + 923,421 + 1,081,574 = 3,004,995.
            if (task.getTaskNo().equals(getOfflineMapNewestVer())) {
                task.setMapVerSame(true);
                totalSize += EXTRA_MAP_DATA_SIZE;
                if (!task.getFilesName().contains("3d_a1.ndz")) {
                    totalSize += EXTRA_3DA1_DATA_SIZE;
                }
            }
            task.setTotalSize(totalSize);
        }
        // Runs after the sizes are set, so a file set that is already fully on disk is detected
        // and stored as complete at once.
        updateNewTaskStatus(task);
        return task;
    }

    /**
     * 获取下载任务
     * 
     * @param taskNo
     * @return
     * @return CldPndDataDLTask
     */
    public static CldPndDataDLTask getPndDataDLTask(String taskNo) {
        if (null != dlTasks) {
            if (!TextUtils.isEmpty(taskNo)) {
                for (CldPndDataDLTask task : dlTasks) {
                    if (taskNo.equals(task.getTaskNo())) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获得下载任务状态
     * 
     * @param taskNo
     * @return
     * @return int
     */
    public static int getPndDataDLStatus(String taskNo) {
        // Returns -1 for an empty number or a number not in dlTasks; otherwise the status of the
        // first match.
        if (TextUtils.isEmpty(taskNo)) {
            return -1;
        }
        for (CldPndDataDLTask task : dlTasks) {
            if (taskNo.equals(task.getTaskNo())) {
                return task.getStatus();
            }
        }
        return -1;
    }

    /**
     * 停止正在下载的任务
     * 
     * @return void
     */
    public static void stopPndDataDL() {
        // Stops whatever the service is running, passing false; the overload that takes a task
        // stops only that task.
        if (CldPndDataDLService.instance != null) {
            CldPndDataDLService.instance.stopPndDataDLTask(false);
        }
    }

    /**
     * Newest version from the common API, shortened by getSimpleMapVer so it can be compared with
     * task numbers.
     */
    public static String getOfflineMapNewestVer() {
        return getSimpleMapVer(CldKCommonAPI.getInstance().getMapVerInfo()
                .getVer());
    }

    public static String getOfflineCameraNewestVer() {
        return CldKCommonAPI.getInstance().getMapVerInfo().getCameraMap();
    }

    public static String getLocalOfflineMapVer() {
        return getSimpleMapVer(CldMapLoader.getOfflineMapver());
    }

    /**
     * Keeps characters 0-2 and 7-10 of a version at least 11 characters long, so "ABCDEFGHIJK"
     * becomes "ABCHIJK". Shorter or empty input gives an empty string.
     */
    public static String getSimpleMapVer(String ver) {
        if (!TextUtils.isEmpty(ver) && ver.length() >= 11) {
            return ver.substring(0, 3) + ver.substring(7, 11);
        } else {
            return "";
        }
    }

    /**
     * 全国离线数据是否已下载完成
     * 
     * @return
     * @return boolean
     */
    public static boolean isNationMapDataDL() {
        // Loads the map-manager task numbered "-1" into a fresh info object and tests its Status
        // against 16, the value this class also sorts into completeTasks.
        CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
        CnvMapMgr.getInstance().getMapDLTaskByNo("-1", taskInfo);
        if (taskInfo.Status == 16) {
            return true;
        }
        return false;
    }

    public static long getNationMapDataSize() {
        CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
        CnvMapMgr.getInstance().getMapDLTaskByNo("-1", taskInfo);
        return taskInfo.Size;
    }

    /**
     * The path is the app path, then the task number upper-cased as a folder when it is non-empty,
     * then the file name. A file counts as present only if a sibling with ".chk" appended also
     * exists: task "v1" with "a.ndz" needs both V1/a.ndz and V1/a.ndz.chk.
     */
    public static boolean isPndDataFileExist(String taskNo, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        StringBuilder destPath = new StringBuilder(CldNaviCtx.getAppPath())
                .append("/");
        if (!TextUtils.isEmpty(taskNo)) {
            destPath.append(taskNo.toUpperCase()).append("/");
        }
        destPath.append(fileName);
        String sdestPath = destPath.toString();
        // append changes the builder in place, so the plain path has to be turned into a string
        // before ".chk" is added.
        String sdestChk = destPath.append(".chk").toString();
        return CldFile.isExist(sdestPath) && CldFile.isExist(sdestChk);
    }

    /**
     * Uses the same path rule as isPndDataFileExist but skips the .chk check.
     */
    public static long getPndDataFileSize(String taskNo, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0;
        }
        StringBuilder destPath = new StringBuilder(CldNaviCtx.getAppPath())
                .append("/");
        if (!TextUtils.isEmpty(taskNo)) {
            destPath.append(taskNo.toUpperCase()).append("/");
        }
        destPath.append(fileName);
        if (CldFile.isExist(destPath.toString())) {
            // Integer division by 1024, so a size of 1500 becomes 1 and anything under 1024
            // becomes 0.
            return CldFile.getSize(destPath.toString()) / 1024;
        }
        return 0;
    }

    /**
     * Recomputes downSize from the files on disk. Returns -2 for a null task, an empty file list,
     * or a "###" entry that does not split into exactly two parts. Returns -1 when every file was
     * found, and otherwise the index of the last file not found.
     */
    public static int updatePndTaskDownSize(CldPndDataDLTask task) {
        if (task == null) {
            return -2;
        }
        boolean isMapDataDLComplete = false;
        String[] files = null;
        if (!TextUtils.isEmpty(task.getFilesName())) {
            files = task.getFilesName().split(",");
        }
        if (files != null) {
            int lastFileIdx = 0;
            boolean allFileExist = true;
            isMapDataDLComplete = isNationMapDataDL();
            for (int i = 0; i < files.length; i++) {
                // On the first entry the running total is reset. It is seeded with the extra
                // amounts when the map-manager task is complete and the task is mapVerSame.
                // nextFileIdx is set to 0 whenever the list has entries.
                if (i == 0) {
                    task.setNextFileIdx(0);
                    // try update down size
                    long downSize = 0;
                    if (isMapDataDLComplete && task.isMapVerSame()) {
                        downSize += EXTRA_MAP_DATA_SIZE;
                        if (!task.getFilesName().contains("3d_a1.ndz")) {
                            downSize += EXTRA_3DA1_DATA_SIZE;
                        }
                    }
                    task.setDownSize(downSize);
                }
                String localFileName = "";
                // An entry "remote###local" takes its local file name from after the marker;
                // otherwise the last "/" segment is used, so "dir/sub/map.ndz" gives "map.ndz".
                if (files[i].contains("###")) {
                    String[] arrTmp = files[i].split("###");
                    if (arrTmp != null && arrTmp.length == 2) {
                        localFileName = arrTmp[1];
                    } else {
                        return -2;
                    }
                } else {
                    String[] arrTmp = files[i].split("/");
                    localFileName = arrTmp[arrTmp.length - 1];
                }

                long curDownSize = task.getDownSize();
                // Search order: first the task folder. Then, for a mapVerSame task whose number
                // equals the local offline map version, the app root when the map-manager task is
                // complete, or the DOWNLOAD folder when it is not; the folder name is upper-cased
                // by isPndDataFileExist.
                if (isPndDataFileExist(task.getTaskNo(), localFileName)) {
                    curDownSize += getPndDataFileSize(task.getTaskNo(),
                            localFileName);
                    task.setDownSize(curDownSize);
                } else if (isMapDataDLComplete && task.isMapVerSame()
                        && task.getTaskNo().equals(getLocalOfflineMapVer())
                        && isPndDataFileExist("", localFileName)) {
                    curDownSize += getPndDataFileSize("", localFileName);
                    task.setDownSize(curDownSize);
                } else if (!isMapDataDLComplete && task.isMapVerSame()
                        && task.getTaskNo().equals(getLocalOfflineMapVer())
                        && isPndDataFileExist("download", localFileName)) {
                    curDownSize += getPndDataFileSize("download", localFileName);
                    task.setDownSize(curDownSize);
                } else {
                    // Later misses overwrite earlier ones: with files a, b, c where a and c are
                    // missing, the method returns 2, not 0. The sizes of files that are present
                    // are still added.
                    lastFileIdx = i;
                    allFileExist = false;
                }
            }
            if (allFileExist) {
                return -1;
            } else {
                return lastFileIdx;
            }
        } else {
            return -2;
        }
    }

    /**
     * Works on the database copies, not on dlTasks: every stored task at status 4 or 1 is saved as
     * 2. The in-memory lists keep their old statuses until loadTaskLists reads the database again.
     */
    public static void stopLastRunningTask() {
        List tasks = CldDbUtils
                .getAll(CldPndDataDLTask.class);
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                CldPndDataDLTask task = (CldPndDataDLTask) tasks.get(i);
                if (task.getStatus() == 4
                        || task.getStatus() == 1) {
                    task.setStatus(2);
                    CldDbUtils.save(task);
                }
            }
        }
    }

    /**
     * 开始或重新下载任务
     * 
     * @param task
     * @return void
     */
    public static void startPndDataDL(final CldPndDataDLTask task) {
        if (task == null) {
            return;
        }
        // Nothing happens when the service is not running.
        if (CldPndDataDLService.instance != null) {
            // A mapVerSame task goes through choosePndDataDLMode. Otherwise, when
            // currentDownloadDataType is 0 or 2, the task starts at once if mTaskVersion is empty
            // or equals its number; if not, a prompt asks first. Any other type goes to
            // showOtherDLPrompt, which stops that kind of download before starting.
            if (task.isMapVerSame()) {
                choosePndDataDLMode(task);
            } else if (CldDownloadStatusUtil.currentDownloadDataType == 2
                    || CldDownloadStatusUtil.currentDownloadDataType == 0) {
                if (mTaskVersion.equals(task.getTaskNo())
                        || TextUtils.isEmpty(mTaskVersion)) {
                    CldPndDataDLService.instance.startPndDataDLTask(task);
                } else {
                    ((FragmentActivity) HFModesManager.getContext())
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is built inside runOnUiThread, which needs the
                                    // HFModesManager context to be a FragmentActivity for the cast
                                    // above.
                                    CldPromptDialog
                                            .createPromptDialog(
                                                    HFModesManager.getContext(),
                                                    "",
                                                    "发现导航中正在下载其他数据点击“继续下载”将暂停下载其他数据",
                                                    "继续下载", "以后再说",
                                                    new PromptDialogListener() {
                                                        @Override
                                                        public void onSure() {
                                                            // Here the stop and the start run on the UI thread,
                                                            // unlike in showOtherDLPrompt, which moves them to a
                                                            // background task.
                                                            CldPromptDialog
                                                                    .canclePromptDialog();
                                                            stopPndDataDL();
                                                            CldPndDataDLService.instance
                                                                    .startPndDataDLTask(task);
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    });
                                }
                            });
                }
            } else {
                showOtherDLPrompt(
                        CldDownloadStatusUtil.currentDownloadDataType, task);
            }
        }
    }

    /**
     * 下载暂停
     * 
     * @return void
     */
    public static void stopPndDataDL(CldPndDataDLTask task) {
        if (task == null) {
            return;
        }
        if (CldPndDataDLService.instance != null) {
            // Stops only the given task, unlike the no-argument overload.
            CldPndDataDLService.instance.stopPndDataDLTask(task);
        }
    }

    /**
     * 存储空间不足提示
     * 
     * @return void
     */
    public static void showNoEnoughSpacePrompt() {
        // A single-button dialog built from string resources; no listener is passed.
        CldPromptDialog.createPromptDialog(
                HFModesManager.getContext(),
                HFModesManager.getContext().getResources()
                        .getString(R.string.download_nofree_title),
                HFModesManager.getContext().getResources()
                        .getString(R.string.download_nofree_msg),
                HFModesManager.getContext().getResources()
                        .getString(R.string.sure), null, null);
    }

    /**
     * 提示是不是在WIFI下下载
     * 
     * @param task
     * @return void
     */
    public static void showIsNotWifiDownload(final CldPndDataDLTask task) {
        CldPromptDialog
                .createPromptDialog(
                        HFModesManager.getContext(),
                        -1,
                        R.string.pnd_download_not_wifi,
                        R.string.cancel,
                        R.string.download,
                        new PromptDialogListener() {
                            @Override
                            public void onSure() {
                                // Confirming repeats the checks of choosePndDataDLMode for a
                                // mapVerSame task. For any other task it checks for a running
                                // offline map download, then a HUD download, and prompts with type
                                // 4 or 1, or else starts directly. If the service has gone since
                                // the dialog opened, confirming does nothing.
                                if (CldPndDataDLService.instance != null) {
                                    if (task.isMapVerSame()) {
                                        choosePndDataDLMode(task);
                                    } else if (CldMapmgrUtil
                                            .isDownloadingMap()) {
                                        showOtherDLPrompt(4, task);
                                    } else if (CldJvDownloadUtil
                                            .isHudJvDownloading()) {
                                        showOtherDLPrompt(1, task);
                                    } else {
                                        CldPndDataDLService.instance
                                                .startPndDataDLTask(task);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
    }

    /**
     * 地图下载管理器下载，启动汽车地图下载管理器下载,车机热点升级下载 是否提示后下载
     * 
     * @return void
     */
    public static void showOtherDLPrompt(final int type,
            final CldPndDataDLTask task) {
        ((FragmentActivity) HFModesManager.getContext())
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CldPromptDialog
                                .createPromptDialog(
                                        HFModesManager.getContext(),
                                        "",
                                        "发现导航中正在下载其他数据点击“继续下载”将暂停下载其他数据",
                                        "继续下载", "以后再说",
                                        new PromptDialogListener() {
                                            @Override
                                            public void onSure() {
                                                CldPromptDialog
                                                        .canclePromptDialog();
                                                CldProgress
                                                        .showProgress("请稍候...");
                                                // On confirm the dialog closes and a progress
                                                // indicator shows while a background task stops the
                                                // other download, then starts this task and hides
                                                // the progress.
                                                CldTask.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Type 1 stops the HUD download, 2 this class's own
                                                        // service download, 3 the car map download, and 4
                                                        // the offline map download with timestamps printed
                                                        // around it. Any other value stops nothing but still
                                                        // starts the task.
                                                        if (type == 1) {
                                                            CldJvDownloadUtil
                                                                    .stopHudJvDownload();
                                                        } else if (type == 2) {
                                                            stopPndDataDL();
                                                        } else if (type == 3) {
                                                            CldPndCarMapDownloadMgr
                                                                    .getInstance()
                                                                    .stopCarMapDownload();
                                                        } else if (type == 4) {
                                                            long time1 = System
                                                                    .currentTimeMillis();
                                                            SimpleDateFormat format = new SimpleDateFormat(
                                                                    "hh:mm:ss:SSSS");
                                                            System.out
                                                                    .println("1time1:"
                                                                            + format.format(time1));
                                                            CldMapmgrUtil
                                                                    .stopOffMapDownLoad(false);
                                                            long time2 = System
                                                                    .currentTimeMillis();
                                                            SimpleDateFormat format1 = new SimpleDateFormat(
                                                                    "hh:mm:ss:SSSS");
                                                            System.out
                                                                    .println("1time2:"
                                                                            + format1
                                                                                    .format(time2));
                                                        }
                                                        // instance is used here without a null check, so the
                                                        // service must still exist when this background step
                                                        // runs.
                                                        CldPndDataDLService.instance
                                                                .startPndDataDLTask(task);
                                                        CldProgress
                                                                .cancelProgress();
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                    }
                });
    }

    /**
     * 升级时，已下载的文件是老版本的，是否删除
     * 
     * @param oldTaskVer
     * @param newTask
     * @return void
     */
    public static void showDeleteOldPndDataPrompt(final String oldTaskVer,
            final CldPndDataDLTask newTask) {
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "",
                "更新该数据,会删除旧版数据,确定更新吗?", "更新", "取消",
                new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        // The old task, its record and its folder are removed first, then the new
                        // task goes through the usual start checks in startPndDataDL.
                        deletePndDataDLTask(oldTaskVer);
                        startPndDataDL(newTask);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 提示是否删除任务
     * 
     * @return void
     */
    public static void showDeleteTaskPrompt(final String taskNo) {
        // An empty number shows no dialog. Confirming deletes the task, its record and its folder
        // through deletePndDataDLTask.
        if (TextUtils.isEmpty(taskNo)) {
            return;
        }
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                "是否删除下载任务和相关数据", true, "确定", "取消",
                new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        deletePndDataDLTask(taskNo);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 判断是否有离线地图数据(大版本数据)
     * 
     * @param task
     * @return void
     */
    public static void choosePndDataDLMode(final CldPndDataDLTask task) {
        if (task == null) {
            return;
        }
        // A task may start only after the map-manager task "-1" is complete; otherwise the user is
        // sent to gotoOfflineMapDLMode. A running offline map or HUD download is then handled
        // through showOtherDLPrompt. instance is used without a null check, and both callers in
        // this class check it first.
        if (isNationMapDataDL()) {
            if (CldMapmgrUtil.isDownloadingMap()) {
                showOtherDLPrompt(4, task);
            } else if (CldJvDownloadUtil.isHudJvDownloading()) {
                showOtherDLPrompt(1, task);
            } else {
                CldPndDataDLService.instance.startPndDataDLTask(task);
            }
        } else {
            gotoOfflineMapDLMode();
        }
    }

    public static void gotoOfflineMapDLMode() {
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                "手机离线与车机数据相同，请先下载手机全国数据", "确定", "取消",
                new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        // Confirming stops this class's download, then opens CldModeD1 when the
                        // "-1" map task is at status 4 or 2, the values this class files as
                        // downloading and paused, and CldModeD2 otherwise. Both modes are told to
                        // return to mode "M".
                        stopPndDataDL();
                        CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
                        CnvMapMgr.getInstance().getMapDLTaskByNo("-1", taskInfo);
                        if (taskInfo.Status == 4
                                || taskInfo.Status == 2) {
                            Intent intent = new Intent(
                                    HFModesManager.getContext(),
                                    CldModeD1.class);
                            intent.putExtra("return_mode_name", "M");
                            HFModesManager.createMode(intent);
                        } else {
                            Intent intent = new Intent(
                                    HFModesManager.getContext(),
                                    CldModeD2.class);
                            intent.putExtra("return_mode_name", "M");
                            HFModesManager.createMode(intent);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

}
