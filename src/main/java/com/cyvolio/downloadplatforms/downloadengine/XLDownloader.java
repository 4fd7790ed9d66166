/*
 * Puts a native download library behind the DownloadEngine interface: the static block loads the
 * library, setContext must run before initEngine, and each request method forwards to a private
 * native call. Queries are answered through callbacks into this object. getTaskInfoById,
 * getAllTaskInfos and parseBtSeedFile each open a fresh list under mLock and make the native call.
 * They collect whatever onSingleTaskInfoObtained or onSeedFileItemFound appended during that call,
 * then drop the list. State changes and messages go to the TaskStateListener and MessageSender
 * given to the constructor. saveTaskInfo stores byte counts per task through DownloadInfoDao.
 */
package com.cyvolio.downloadplatforms.downloadengine;

import android.content.Context;

import com.cyvolio.downloadplatforms.db.DownloadInfoDao;
import com.cyvolio.downloadplatforms.util.CommonUtils;
import com.cyvolio.downloadplatforms.entity.CreatedTaskId;
import com.cyvolio.downloadplatforms.entity.DownloadInfo;
import com.cyvolio.downloadplatforms.entity.DownloadParam;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;
import com.cyvolio.downloadplatforms.entity.TaskInfoResult;
import com.cyvolio.downloadplatforms.interfaces.DownloadEngine;
import com.cyvolio.downloadplatforms.interfaces.MessageSender;
import com.cyvolio.downloadplatforms.interfaces.TaskStateListener;

import java.util.ArrayList;
import java.util.List;

class XLDownloader implements DownloadEngine {

    private static final String TAG = CommonUtils.getTag(XLDownloader.class);
    /**
     * These three fields are static, so every instance shares them; setContext sets context and
     * dataDir, and initEngine sets appKey.
     */
    private static Context context = null;
    private static String dataDir = null;
    private static String appKey = null;
    /**
     * Set only when native init returns 0 and cleared only when unInit returns 0, so initEngine
     * and uninit alternate.
     */
    private boolean mIsInit = false;
    private TaskStateListener mNotifier;
    private MessageSender mMsgSender;

    /**
     * Holds the id last looked up by deleteDownloadTaskByUrl, which getTaskId reads back.
     */
    private int mTaskId;
    /**
     * Non-null only inside the synchronized block of getTaskInfoById or getAllTaskInfos; at other
     * times onSingleTaskInfoObtained returns 1 and records nothing.
     */
    private List<DownloadTaskInfo> mTaskInfoList = null;
    /**
     * Non-null only inside the synchronized block of parseBtSeedFile; onSeedFileItemFound appends
     * to it.
     */
    private List<TorrentSeedInfo> mSeedInfoList = null;
    /**
     * Guards the two collecting lists and mTaskId reads, so one query's callbacks cannot land in
     * another query's list.
     */
    private Object mLock = new Object();

    //默认值为-1
    public long mOriginResDlBytes;
    /**
     * saveTaskInfo reads both fields right after getAllTaskDownloadingInfo; in this class's Java
     * code only the constructor assigns them.
     */
    public long mDownloadedDlBytes;

    public int mTestId;

    static {
        // Runs when the class is first initialized, and every native method below needs the
        // library it loads.
        System.loadLibrary("xl_downloadplatform");
    }

    /**
     * Both collaborators may be null, because each use below checks for null first.
     */
    public XLDownloader(TaskStateListener notifier, MessageSender msgSender) {
        mOriginResDlBytes = -1;
        mDownloadedDlBytes = -1;
        mTestId = -1;

        mNotifier = notifier;
        mMsgSender = msgSender;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        XLDownloader.context = context;
        // Builds the private data path from the package name; a package com.example.app gives
        // /data/data/com.example.app/DownloadPlatform/.
        dataDir = "/data/data/" + context.getPackageName() + "/DownloadPlatform/";
    }

    // 将回调转交给native层的消息处理
    public static void runCallback(int callback, int userData) {
        String text = "func runCallback begins, callback:" + callback + ",usrData:" + userData;
        // Passes both ints unchanged to the static native handler; no instance or listener is
        // involved.
        sendMessageHandler(callback, userData);
    }

    static private native void sendMessageHandler(int msgType, int callback);

    private native int unInit();

    /**
     * The native side receives this object as downCenter together with the static context and data
     * directory.
     */
    private native int init(Context appContext, XLDownloader downCenter, String dataDir, String uiVersion,
            int partnerId, String filterList);

    private native int createtaskByEttUrl(String strDownloadUrl, String strLocalPath, String strFileName,
            long originResDlBytes, int downloadType, String cookies, String refUrl);

    private native int createtaskByEttBT(String strLocalPath, String strFileName, String strBTFilePath,
            int[] choosedIndex);

    private native int getSeedFileInfo(String filePathName, int userData);

    private native int getTaskInfo(int taskId);

    private native int getAllTasks();

    private native int pausetask(int taskId);

    private native int resumetask(int taskId);

    private native int destroytask(int taskId, boolean bDelBfile);

    private native int getTaskIdByUrl(String strFileUrl, int type);

    private native int setNetType(int netType);

    private native int getAllTaskDownloadingInfo(int taskId);

    private native int setdownloadpath(String strPath);

    // 任务状态变化通知
    public int taskStateChangedNotify(int taskId, int state, int errorType) {
        String text = "func taskStateChangedNotify begins, taskId:" + taskId + ",taskState:" + state + ",error:"
                + errorType + ",mObjNotified:" + mNotifier;
        // With no listener the notification is dropped, and the method returns 0 either way.
        if (mNotifier != null) {
            mNotifier.onTaskStateChanged(taskId, state, errorType);
        }

        return 0;
    }

    public void sendMessage(int callback, int userData) {
        String text = "func sendMessage begins, callback:" + callback + ",usrData:" + userData + ",mMsgSender:"
                + mMsgSender;
        // With no sender the message is silently discarded.
        if (mMsgSender != null) {
            mMsgSender.sendMessage(callback, userData);
        }
    }

    //  处理 pause task
    @Override
    public final int pauseDownloadTask(int taskId, int userData) {
        String text = "func pauseDownloadTask begins,taskId:" + taskId + ",usrData:" + userData;
        // The native result code is returned unchanged to the caller.
        int ret = pausetask(taskId);
        return ret;
    }

    //  处理 resume task
    @Override
    public final int resumeDownloadTask(int taskId, int userData) {
        String text = "func resumeDownloadTask begins, taskId:" + taskId + ",usrData:" + userData;
        int ret = resumetask(taskId);
        return ret;
    }

    // 处理 delete task
    @Override
    public final int deleteDownloadTaskByUrl(int taskType, String url, boolean bDelBfile, int userData) {
        String text =
                "func deleteDownloadTaskByUrl begins,url:" + url + ",isDeleteFile:" + bDelBfile + ",usrData:" + userData;
        int ret;
        // A null or empty URL returns 3 before any native call is made.
        if (CommonUtils.isEmpty(url)) {
            return 3;
        }

        // 先得到taskId,再进行task delete的操作
        int taskId = getTaskIdByUrl(url, TaskTypeMapper.toEngineTaskType(taskType));
        // The id found by the lookup goes straight to destroytask, and destroytask's code becomes
        // the return value.
        ret = destroytask(taskId, bDelBfile);

        // Stored so that a later getTaskId can report which task this delete targeted.
        mTaskId = taskId;
        text = "func deleteDownloadTaskByUrl ends, rtn:" + ret + ",taskId:" + taskId;
        return ret;
    }

    @Override
    public final int deleteDownloadTask(int taskId, boolean bDelBfile, int userData) {

        String text = "func deleteDownloadTask begins,isDeleteFile:" + bDelBfile + ",usrData:" + userData;
        int ret;
        ret = destroytask(taskId, bDelBfile);
        text = "func deleteDownloadTask ends, rtn:" + ret;

        return ret;
    }

    @Override
    public final int createDownloadTask(DownloadParam param, int userData, long originResDlBytes, CreatedTaskId createdTaskId) {

        String text = "func createDownloadTask begins,param:" + param + ",usrData:" + userData;
        // A null parameter returns 3, the same code used for other rejected input below.
        if (param == null) {
            return 3;
        }

        String containerPath = param.getFilePath();
        String filename = param.getFileName();
        String text2 =
                "func createDownloadTask,type:" + param.getTaskType() + ",url:" + param.getUrl() + ",fileName:"
                        + filename + ",filePath:" + containerPath;

        int ret;

        String cookie = param.getCookie();
        // A non-empty cookie becomes a header line; for example "a=1" turns into "Cookie:a=1\r\n".
        // A null or empty cookie is passed through as it is.
        if (cookie != null && !cookie.equals("")) {
            cookie = "Cookie:" + cookie + "\r\n";
        }
        // Types 0 and 2 both create by URL and differ only in the downloadType argument (0 or 4).
        // Type 1 creates from a seed file, and any other type returns 3.
        switch (param.getTaskType()) {
            case 0:    //ResourceTask
                ret = createtaskByEttUrl(param.getUrl(), containerPath, filename, 0L, 0, cookie,
                        param.getRefUrl());
                break;
            case 1:    //TorrentTask
                // A torrent task needs the chosen file indexes; without them the method returns 3
                // and makes no native call.
                if (param.getFileIndexTobeDownloaded() == null) {
                    return 3;
                }
                int[] indexArr = param.getFileIndexTobeDownloaded();
                if (indexArr != null) {
                    ret = createtaskByEttBT(containerPath, filename, param.getSeedFileFullPath(), indexArr);
                } else {
                    ret = 3;
                }
                break;
            case 2:        //HttpReflectorTask
                ret = createtaskByEttUrl(param.getUrl(), containerPath, filename, 0L, 4, cookie,
                        param.getRefUrl());
                break;
            default:
                ret = 3;
                break;
        }

        text2 = "func createDownloadTask ends, rtn:" + ret + ",taskId:" + mTaskId;
        return ret;
    }

    @Override
    public final int initEngine() {
        String text = "func init begins, mIsInit:" + mIsInit;
        // A second call returns 4 and does not re-run native init.
        if (mIsInit) {
            return 4;
        }

        int ret;
        appKey = "abcd";
        String uiVersion = "1.0";
        int partnerId = 0;
        String dirPath = dataDir;
        String filterList = "91rb.com,sj.91.com,kuaiapk.com,newapk.net,54maker.com";
        // Uses the static context and dataDir, so setContext must have been called first or both
        // arguments are null.
        ret = init(context, this, dirPath, uiVersion, partnerId, filterList);
        // The download directory is created and handed to the engine whatever init returned.
        CommonUtils.createDir("sdcard/PFDOWNLOAD/");
        setdownloadpath("sdcard/PFDOWNLOAD/");
        if (ret == 0) {
            mIsInit = true;
        }
        text =
                "func init ends, rtn:" + ret + ",uiVersion:" + uiVersion + ",partnerId:" + partnerId;
        return ret;
    }

    @Override
    public final int uninit() {
        String text = "";
        // Calling uninit before a successful init returns 5 without touching the native layer.
        if (!mIsInit) {
            return 5;
        }

        int ret = unInit();
        // The flag stays set when unInit fails, so the caller can retry uninit.
        if (ret == 0) {
            mIsInit = false;
        }
        text = "func uninit ends, rtn:" + ret;
        return ret;
    }

    public void onSeedFileItemFound(String fileName, String filePath, long fileSize, int fileIndex) {
        String text = "func onSeedFileItemFound begins,name:" + fileName + ",path:" + filePath + ",size:" + fileSize
                + ",index:" + fileIndex;
        TorrentSeedInfo seedInfo = new TorrentSeedInfo(fileName, filePath, fileSize, fileIndex);
        // Takes mLock, which is reentrant, so a callback made on the thread that holds it inside
        // parseBtSeedFile can enter.
        synchronized (mLock) {
            mSeedInfoList.add(seedInfo);
        }
    }

    public int onSingleTaskInfoObtained(int taskId, int taskType, int taskState, int errorType, int downDataBps,
            long downDataSize, long downDataTotalSize, long taskAddedTime, long taskCompleteTime, String taskName,
            String filePath, String url) {
        String text = "func onSingleTaskInfoObtained begins, taskId:" + taskId
                + ",taskSpeed:" + downDataBps
                + ",taskState:" + taskState
                + ",errorCode:" + errorType
                + ",fileName:" + taskName
                + ",filePath:" + filePath
                + ",downloadedSize:" + downDataSize
                + ",fileSize:" + downDataTotalSize
                + ",startTime:" + taskAddedTime
                + ",endTime:" + taskCompleteTime
                + ",fileUrl:" + url;
        // A null list means no query is collecting, so the callback reports 1 and discards the
        // data.
        if (mTaskInfoList == null) {
            return 1;
        }
        EngineTaskInfo taskInfo = new EngineTaskInfo();

        taskInfo.setTaskId(taskId);
        // The engine's type code is mapped back with TaskTypeMapper, the reverse of
        // toEngineTaskType used for deletes.
        taskInfo.setTaskType(TaskTypeMapper.fromEngineTaskType(taskType));
        taskInfo.setTaskState(taskState);
        taskInfo.setDownloadSpeed(downDataBps);
        taskInfo.setErrorCode(errorType);
        taskInfo.setFileName(taskName);
        taskInfo.setFilePath(filePath);
        taskInfo.setUrl(url);
        taskInfo.setDownloadedSize(downDataSize);
        taskInfo.setFileSize(downDataTotalSize);
        taskInfo.setStartTime(taskAddedTime);
        taskInfo.setEndTime(taskCompleteTime);
        synchronized (mLock) {
            mTaskInfoList.add(taskInfo);
        }
        return 0;
    }

    @Override
    public final void setNetworkType(int netType) {
        String text = "";
        setNetType(netType);
    }

    public final int getTaskId() {
        int ret = -1;
        synchronized (mLock) {
            ret = mTaskId;
        }
        return ret;
    }

    @Override
    public final TaskInfoResult getTaskInfoById(int taskId, int userData) {
        String text = "func getTaskInfoById begins,usrData:" + userData;
        TaskInfoResult infoResult = new TaskInfoResult();
        int ret;
        synchronized (mLock) {
            // The list is created before the native call so that the callbacks made during
            // getTaskInfo have somewhere to append.
            mTaskInfoList = new ArrayList<DownloadTaskInfo>();
            ret = getTaskInfo(taskId);
            text = "func getTaskInfoById, rtn:" + ret + " taskId:" + taskId;
            if (ret == 0) {
                // Only the first collected entry is kept, and only when the native call returned
                // 0.
                infoResult.setTaskInfo(mTaskInfoList.get(0));
            }
            // Clearing the list does not affect the entry already stored in infoResult.
            mTaskInfoList.clear();
            mTaskInfoList = null;
        }
        infoResult.setResultCode(ret);
        text = "func getTaskInfoById ends, rtnTaskInfo:" + infoResult.getData();
        return infoResult;
    }

    @Override
    public final TaskInfoResult getAllTaskInfos(int userData) {
        String text = "func getAllTaskInfos begins,usrData:" + userData;
        TaskInfoResult infoResult = new TaskInfoResult();
        int ret;
        synchronized (mLock) {
            mTaskInfoList = new ArrayList<DownloadTaskInfo>();
            ret = getAllTasks();
            text = "func getAllTaskInfos, rtn:" + ret;
            if (ret == 0) {
                // The list object itself goes into the result, not a copy.
                infoResult.setList(mTaskInfoList);
            }
            // Unlike getTaskInfoById, this only drops the field without clearing the list, so the
            // returned result keeps every entry.
            mTaskInfoList = null;
        }
        infoResult.setResultCode(ret);
        text = "func getAllTaskInfos ends, rtnTaskInfos:" + infoResult.getData();
        return infoResult;
    }

    @Override
    public final TaskInfoResult parseBtSeedFile(String filePathName, int userData) {
        String text = "func parseBtSeedFile begins, seedPath:" + filePathName + ",usrData:" + userData;
        TaskInfoResult infoResult = new TaskInfoResult();
        int ret;
        synchronized (mLock) {
            mSeedInfoList = new ArrayList<TorrentSeedInfo>();
            // The caller's userData is not forwarded; a fixed value is passed in its place.
            ret = getSeedFileInfo(filePathName, 5);
            if (ret == 0) {
                infoResult.setList(mSeedInfoList);
            }
            if (mSeedInfoList != null) {
                text = "func parseBtSeedFile, size:" + mSeedInfoList.size();
            }
            // After this, any further onSeedFileItemFound callback has no list to append to.
            mSeedInfoList = null;
        }
        infoResult.setResultCode(ret);
        text = "func parseBtSeedFile ends, rtn:" + ret;
        return infoResult;
    }

    @Override
    //保存文件真实大小
    public final void saveTaskInfo(DownloadTaskInfo info) {
        int taskId = -1;
        if (info != null) {
            taskId = info.getTaskId();
        }

        // A null info stores nothing.
        if (info == null) {
            return;
        }

        // State 3 takes the downloaded size from info itself; every other state asks the native
        // layer for fresh counts.
        if (info.getTaskState() == 3) {

            if (info != null) {
                taskId = info.getTaskId();
                DownloadInfo downloadTaskInfo = new DownloadInfo();
                downloadTaskInfo.mTaskId = taskId;
                downloadTaskInfo.mDownloadedDlBytes = info.getDownloadedSize();

                List<DownloadInfo> localDb = DownloadInfoDao.getInstance(context).queryByTaskId(taskId);
                // With no stored row for the task, a new row is inserted with only the task id and
                // downloaded size set.
                if (localDb.size() == 0) {
                    DownloadInfoDao.getInstance(context).insert(downloadTaskInfo);
                } else {

                    DownloadInfo localDownInfo = localDb.get(0);
                    // Scales the stored ratio of origin bytes to downloaded bytes onto the new
                    // downloaded size. For example, stored 200/100 with 150 now downloaded gives
                    // 150 × 2.0 = 300. A stored downloaded count of 0 makes the division infinite
                    // or NaN, which the long cast turns into Long.MAX_VALUE or 0.
                    downloadTaskInfo.mOriginResDlBytes = (long) (downloadTaskInfo.mDownloadedDlBytes * ((double) localDownInfo.mOriginResDlBytes / (double) localDownInfo.mDownloadedDlBytes));

                    DownloadInfoDao.getInstance(context).update(downloadTaskInfo);
                    String text = "XLDownloader success task mDownloadTaskInfo.mOriginResDlBytes:" + downloadTaskInfo.mOriginResDlBytes;
                    text = "XLDownloader success task mDownloadTaskInfo.mDownloadedDlBytes:" + downloadTaskInfo.mDownloadedDlBytes;

                }
            }
        } else {
            // The native call is made only for its side effect on the two public byte-count fields
            // read below.
            getAllTaskDownloadingInfo(taskId);
            String text = "XLDownloader query originResDlBytes:" + mOriginResDlBytes;
            text = "XLDownloader query mDownloadedDlBytes:" + mDownloadedDlBytes;

            DownloadInfo mDownloadTaskInfo = new DownloadInfo();
            mDownloadTaskInfo.mTaskId = taskId;
            List<DownloadInfo> localDb = null;

            //首先判断本地缓存是否有任务
            localDb = DownloadInfoDao.getInstance(context).queryByTaskId(taskId);

            if (localDb.size() == 0) {
                // A first sighting inserts a row that carries only the task id; the byte counts
                // are not copied in.
                DownloadInfoDao.getInstance(context).insert(mDownloadTaskInfo);
            } else {
                //两个值都为0时不更新
                if (mOriginResDlBytes != 0 || mDownloadedDlBytes != 0) {
                    //如果本地有任务，更新本地的信息
                    mDownloadTaskInfo.mOriginResDlBytes = mOriginResDlBytes;
                    // The starting value of -1 is nonzero, so fields never filled in by the native
                    // layer still pass the check above and get written.
                    mDownloadTaskInfo.mDownloadedDlBytes = mDownloadedDlBytes;
                    DownloadInfoDao.getInstance(context).update(mDownloadTaskInfo);
                    text = "XLDownloader mDownloadTaskInfo.mOriginResDlBytes:" + mDownloadTaskInfo.mOriginResDlBytes;
                    text = "XLDownloader mDownloadTaskInfo.mDownloadedDlBytes:" + mDownloadTaskInfo.mDownloadedDlBytes;
                }
            }
        }
    }
}
