/*
 * Gates a download engine behind a certificate check and then relays task commands and engine
 * callbacks. initDownloadService accepts a still-valid certificate stored through
 * CertificationPref, or else checks it over HTTP with CertificationChecker. On success it hands
 * this client to DownloadEngineHelper.createDownloader; onDownloaderCreate binds the connection,
 * task and running-task listeners and starts the engine, whose onDownloadInit callback finally
 * sets mServiceStatus. Task commands are refused until that status is INIT_SUCCESS and a
 * downloader exists. A per-task operation map marks pause, resume, delete and single-info requests
 * as in flight until their callbacks arrive, so repeated calls are dropped.
 */
package com.cyvolio.downloadplatforms;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.downloadplatforms.DownloadClientConstant.DownloadOperateEvent;
import com.cyvolio.downloadplatforms.DownloadClientConstant.DownloadServiceStatus;
import com.cyvolio.downloadplatforms.util.CommonUtils;
import com.cyvolio.downloadplatforms.util.ReportManager;
import com.cyvolio.downloadplatforms.util.ResultParser;
import com.cyvolio.downloadplatforms.db.DownloadInfoDao;
import com.cyvolio.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.cyvolio.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.cyvolio.downloadplatforms.callback.OnRunningTasksListener;
import com.cyvolio.downloadplatforms.downloadengine.TorrentSeedInfo;
import com.cyvolio.downloadplatforms.downloadengine.DownloadEngineHelper;
import com.cyvolio.downloadplatforms.entity.DownloadInfo;
import com.cyvolio.downloadplatforms.entity.DownloadParam;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;
import com.cyvolio.downloadplatforms.entity.AuthResult;
import com.cyvolio.downloadplatforms.entity.CertificationInfo;
import com.cyvolio.downloadplatforms.interfaces.IAsynDownloader;
import com.cyvolio.downloadplatforms.interfaces.IDownloadConnector;
import com.cyvolio.downloadplatforms.misc.DownloadConstant.ResultStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Created through the package-private constructor with a Context, which is kept for preferences,
 * the DAO, reporting and engine init.
 */
public final class XLDownloadClient implements DownloadClient {
   
    private static final String PREFERENCES_KEY_ISFIRSTINSTALL = "isFirstInstall";

    // 证书的有效期，5天
    private static final long CERTIFICATION_DEADLINE = 5 * 24 * 60 * 60 * 1000;

    /**
     * Kept so that onDownloaderCreate can bind it to a downloader created later; it may still be
     * null at that point.
     */
    OnRunningTasksListener mOnRunningTasksListener;

    private static final String TAG = CommonUtils.getTag(XLDownloadClient.class);

    private Context mContext;
    private IAsynDownloader mDownloader;

    /**
     * Moves through INITING, INIT_SUCCESS or INIT_FAIL, and through UNINITING, UINIT_SUCCESS or
     * UINIT_FAIL; every task command checks it first.
     */
    private DownloadServiceStatus mServiceStatus = DownloadServiceStatus.UNKONW;                    // 下载服务连接状态
    
    /**
     * Updated only by the verification path: SUCCESS or FAILED once a local or web check finishes,
     * and FAILED when initDownloadService gets a nonzero result.
     */
    private ResultStatus mVerificationState = ResultStatus.UNKNOW;
    
    /**
     * Holds the certificate id passed to initDownloadService, and is cleared when init fails or
     * uninit succeeds.
     */
    private String mCertificationId = null;                                         // 证书id

    /**
     * Keyed by task id, then by operation code (22001 to 22004, as createTaskOperateStatusMap
     * lists them), with the in-flight state of that operation for that task.
     */
    private Map<Integer, Map<Integer, DownloadOperateEvent>> mTaskOperateStatusMap = new HashMap<Integer, Map<Integer, DownloadOperateEvent>>(); // 任务操作状态

    /**
     * Held as one field, so a new call to setDownloadServiceConnListener replaces the earlier
     * listener.
     */
    private OnDownloadServiceConnListener mServiceConnListener = null;              // 下载服务连接回调监听接口

     /**
      * Held in a HashSet, so a listener is registered at most once and callbacks reach listeners
      * in no fixed order.
      */
     private Set<OnDownloadTaskStatusListener> mTaskStatusListeners = new HashSet<OnDownloadTaskStatusListener>();
    
    // 下载服务连接监听
    private final IDownloadConnector mOnDownloadInitListener = new IDownloadConnector() {

        // 初始化回调
        public final void onDownloadInit(int state, int errorcode) {
    // instanceof is false for null, so this also skips the call when no listener is set; the
    // listener runs before mServiceStatus changes below, so task commands made inside it still see
    // INITING and return 5.
    if (mServiceConnListener instanceof OnDownloadServiceConnListener) {
        mServiceConnListener.onDownloadServiceInit(state, errorcode);
    }

    // A nonzero state leaves INIT_FAIL, which initDownloadService does not block, so init may be
    // tried again; failed verification also ends here with state -1.
    if (state != 0) {
        mCertificationId = null;
        mServiceStatus = DownloadServiceStatus.INIT_FAIL;
    } else {
        mServiceStatus = DownloadServiceStatus.INIT_SUCCESS;
        // The init report is sent only when a certificate has been stored, i.e. after a successful
        // web check on this or an earlier run.
        CertificationInfo cerInfo = mDownloadPref.getCertificationInfo();
        if (cerInfo != null) {
            ReportManager.getInstance(mContext).reportInit(cerInfo.getCertificationId(),
                    cerInfo.getPackageName(), cerInfo.getAppName(),
                    cerInfo.getVersion());
        }
    }

        }

        // 反初始化回调
        public final void onDownloadUninit(int state, int errorcode) {
    // As with init, the listener is told before the status field changes.
    if (mServiceConnListener instanceof OnDownloadServiceConnListener) {
        mServiceConnListener.onDownloadServiceUninit(state, errorcode);
    }

    // Only a successful uninit clears the certificate id; UINIT_SUCCESS is not in
    // initDownloadService's blocked set, so init may run again afterwards.
    if (state == 0) {
        mCertificationId = null;
        mServiceStatus = DownloadServiceStatus.UINIT_SUCCESS;
    } else {
        mServiceStatus = DownloadServiceStatus.UINIT_FAIL;
    }

        }
    };
    
 // 任务状态监听
    private final OnDownloadTaskStatusListener mOnDownloadTaskStatusListener = 
            new OnDownloadTaskStatusListener() {

                // 新建任务回调
                public final void onTaskCreated(int taskid, int usrdata,
                        int state, int errorcode, DownloadTaskInfo taskInfo) {
                    // Each registered listener gets its own DownloadTaskInfo, built from the
                    // engine's taskInfo.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
                        listener.onTaskCreated(taskid, usrdata, state, errorcode,
                                new DownloadTaskInfo(taskInfo));
                    }
                    // Only a successful create gets a fresh operation map with all four codes set
                    // to UNKNOW and a task-created report; a failed create leaves no entry.
                    if (state == 0) {
                        Map<Integer, DownloadOperateEvent> operateMap =
                                createTaskOperateStatusMap();
                        mTaskOperateStatusMap.put(taskid, operateMap);
                        CertificationInfo cerInfo = mDownloadPref.getCertificationInfo();
                        if (cerInfo != null && taskInfo != null) {
                            ReportManager.getInstance(mContext).reportTaskCreated(cerInfo.getCertificationId(),
                                    cerInfo.getAppName(), taskInfo.getUrl());
                        }
                    }
                }

                // 删除任务回调
                public final void onTaskDeleted(int taskid, int usrdata, int state, int errorcode) {

        // Deletion listeners get no task info, only ids and status codes.
        for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
            listener.onTaskDeleted(taskid, usrdata, state, errorcode);
        }
        // A successful delete drops the task's map completely. A failed one marks 22003 as
        // OPERATE_DONE, so deleteDownloadTask can send the request again.
        if (state == 0) {
            mTaskOperateStatusMap.remove(taskid);
        }else{
            // The map may be missing if the task was never created through this client, for
            // example after a restart, so it is built on demand as in the command methods.
            Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap.get(taskid);
            if (operateMap == null) {
                operateMap = createTaskOperateStatusMap();
                mTaskOperateStatusMap.put(taskid, operateMap);
            }
            operateMap.put(22003, DownloadOperateEvent.OPERATE_DONE);
        }
                }

                // 暂停任务回调
                public final void onTaskPaused(int taskid, int usrdata, int state, int errorcode,
                        DownloadTaskInfo taskInfo) {
                    // Unlike delete, pause marks 22001 as done whatever state says, so a failed
                    // pause can also be retried.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
                        listener.onTaskPaused(taskid, usrdata, state, errorcode,
                                new DownloadTaskInfo(taskInfo));
                    }
                    // Same get-or-create step as the other callbacks, so a pause for a task with
                    // no map still leaves a consistent entry.
                    Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap
                            .get(taskid);
                    if (operateMap == null) {
                        operateMap = createTaskOperateStatusMap();
                        mTaskOperateStatusMap.put(taskid, operateMap);
                    }
                    operateMap.put(22001,
                            DownloadOperateEvent.OPERATE_DONE);
                }

                // 恢复任务回调
                public final void onTaskResumed(int taskid, int usrdata, int state, int errorcode,
                        DownloadTaskInfo taskInfo) {
                    // Resume follows the same pattern as pause: notify, then clear the in-flight
                    // flag for code 22002 regardless of state.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
                        listener.onTaskResumed(taskid, usrdata, state, errorcode,
                                new DownloadTaskInfo(taskInfo));
                    }
                    Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap
                            .get(taskid);
                    if (operateMap == null) {
                        operateMap = createTaskOperateStatusMap();
                        mTaskOperateStatusMap.put(taskid, operateMap);
                    }
                    operateMap.put(22002,
                            DownloadOperateEvent.OPERATE_DONE);
                }

                // 获取所有任务回调
                public final void onAllTaskInfoObtained(int usrdata, int state, int errorcode,
                        List<DownloadTaskInfo> taskInfos) {
                    // A new ArrayList is built per listener, so removing or adding items in one
                    // listener's list does not touch another's or the engine's; a null list stays
                    // null.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {

                        List<DownloadTaskInfo> sendList = null;
                        if (taskInfos != null) {
                            sendList = new ArrayList<DownloadTaskInfo>();
                            sendList.addAll(taskInfos);
                        }

                        listener.onAllTaskInfoObtained(usrdata, state, errorcode, sendList);
                    }
                }

                // 获取单个任务回调
                public final void onSingleTaskInfoObtained(int taskid, int usrdata, int state,
                        int errorcode, DownloadTaskInfo taskInfo) {
                    // The 22004 flag is cleared here, which is what allows getTaskInfoById to
                    // issue the next query for this task.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
                        listener.onSingleTaskInfoObtained(taskid, usrdata, state, errorcode,
                                new DownloadTaskInfo(taskInfo));
                    }
                    Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap
                            .get(taskid);
                    if (operateMap == null) {
                        operateMap = createTaskOperateStatusMap();
                        mTaskOperateStatusMap.put(taskid, operateMap);
                    }
                    operateMap.put(22004,
                            DownloadOperateEvent.OPERATE_DONE);
                }

                // bt种子解析完成回调
                public final void onBtSeedParseFinished(int usrdata, int state, int errorcode,
                        List<TorrentSeedInfo> seedInfoList) {
                    // Seed lists are copied per listener in the same way as task lists; no
                    // operation flag is involved because parseBtSeedFile does not set one.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
                        List<TorrentSeedInfo> sendList = null;
                        if (seedInfoList != null) {
                            sendList = new ArrayList<TorrentSeedInfo>();
                            sendList.addAll(seedInfoList);
                        }
                        listener.onBtSeedParseFinished(usrdata, state, errorcode, sendList);
                    }
                }

                // 任务状态变更通知回调
                public final void onTaskStatusChangedNotify(int taskId, int code, int curTaskStatus,
                        DownloadTaskInfo taskInfo) {
                    // Status-change notifications only fan out; they do not touch the operation
                    // map.
                    for (OnDownloadTaskStatusListener listener : mTaskStatusListeners) {
                        listener.onTaskStatusChangedNotify(taskId, code, curTaskStatus,
                                new DownloadTaskInfo(taskInfo));
                    }
                }
            };
   /**
    * Stores and returns the CertificationInfo that the verification and reporting code reads.
    */
   private CertificationPref mDownloadPref;    

    XLDownloadClient(Context context) {
        mContext = context;
        mDownloadPref = new CertificationPref(mContext);
    }

    // 操作类型: 22001 暂停, 22002 恢复, 22003 删除, 22004 获取单个任务信息
    private Map<Integer, DownloadOperateEvent> createTaskOperateStatusMap() {
        // Every code starts at UNKNOW, which differs from OPERATING, so the first command of each
        // kind for a task is always sent.
        Map<Integer, DownloadOperateEvent> operateMap = new HashMap<Integer, DownloadOperateEvent>();
        operateMap.put(22001, DownloadOperateEvent.UNKNOW);
        operateMap.put(22002, DownloadOperateEvent.UNKNOW);
        operateMap.put(22003, DownloadOperateEvent.UNKNOW);
        operateMap.put(22004,
                DownloadOperateEvent.UNKNOW);
        return operateMap;
    }
    
    /**
     * Returns null if any of the three inputs is empty; otherwise it appends the certificate id,
     * package name, a URL-encoded app name, a fixed os value, the encoded OS version and the SDK
     * version as query parameters.
     */
    private String generateCheckCertificationIdUrl(String certificationId, String packageName, String appName) {
        if (CommonUtils.isEmpty(certificationId) || CommonUtils.isEmpty(packageName)
                || CommonUtils.isEmpty(appName)) {
            return null;
        }
        String url = "http://verify.example/allowcode";
        StringBuilder urlBuf = new StringBuilder(url);
        urlBuf.append("?license_code=").append(certificationId);
        urlBuf.append("&app_id=").append(packageName);
        // The single-argument URLEncoder.encode uses the platform default charset; the certificate
        // id and package name are appended without encoding.
        urlBuf.append("&app_name=").append(java.net.URLEncoder.encode(appName));
        urlBuf.append("&os=android");
        urlBuf.append("&os_version=").append(
                java.net.URLEncoder.encode(CommonUtils.getOsVersion()));
        urlBuf.append("&version=").append(CommonUtils.getSdkVersion());
        return urlBuf.toString();
    }

    /**
     * Returns true on the first call in an install and false after that, because the first call
     * writes false under the key; if the preferences object is null it returns true and writes
     * nothing.
     */
    private boolean isFirstInstall() {
        boolean isFirstInstall = true;
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences("xl_pro",
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            isFirstInstall = sharedPreferences.getBoolean(
                    PREFERENCES_KEY_ISFIRSTINSTALL, true);
            if (isFirstInstall) { // 安装
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(PREFERENCES_KEY_ISFIRSTINSTALL, false);
                // commit writes synchronously, so a call right after this one already reads false.
                editor.commit();
            }
        }
        return isFirstInstall;
    }

    /**
     * The single place where verification ends: success goes on to create the downloader, and
     * failure is reported through the same onDownloadInit path the engine uses, with state -1 and
     * the given error code.
     */
    private void onDownloadServiceVerificationDone(boolean isVerificationSuccess, int errCode) {
        if (isVerificationSuccess) {
            mVerificationState = ResultStatus.SUCCESS;
            DownloadEngineHelper.createDownloader(this); // 验证成功后创建Downloader对象
        } else {
            mVerificationState = ResultStatus.FAILED;
            // This sets mServiceStatus to INIT_FAIL and clears mCertificationId inside the
            // connector.
            mOnDownloadInitListener.onDownloadInit(-1, errCode);
        }
    }

    /**
     * Returns 3 if any argument is empty and 0 otherwise; the real outcome reaches
     * onDownloadServiceVerificationDone later, at once for a valid stored certificate or after the
     * web check.
     */
    private int verificationDownloadService(final String certificationId, final String packageName,
            final String appName) {
        int result = 0;
        boolean needCheckFromWeb = false;
        boolean verificationSuccess = false;
        if (!CommonUtils.isEmpty(certificationId) && !CommonUtils.isEmpty(packageName)
                && !CommonUtils.isEmpty(appName)) {
            // A stored certificate is reused only if both the package name and the certificate id
            // match; a missing or mismatched one goes to the web.
            CertificationInfo cerInfo = mDownloadPref.getCertificationInfo();
            if (cerInfo == null) {
                needCheckFromWeb = true;
                verificationSuccess = true;
            } else if (packageName.equals(cerInfo.getPackageName())
                    && certificationId.equals(cerInfo.getCertificationId())) {
                long oldTime = cerInfo.getVerifyTime();
                // The deadline is 5 days, i.e. 432,000,000 ms; a certificate verified 6 days ago
                // (518,400,000 ms) fails this test and is checked again over the web.
                if (System.currentTimeMillis() - oldTime > CERTIFICATION_DEADLINE) {
                    needCheckFromWeb = true;
                } else {
                    String oldVersion = cerInfo.getVersion();
                    // A still-valid certificate stored with another version string is rewritten to
                    // "1.0" without a new check.
                    if (oldVersion == null || !oldVersion.equals("1.0")) {
                        mDownloadPref.updateVersion("1.0");
                    }
                    needCheckFromWeb = false;
                }
                verificationSuccess = true;
            } else {
                needCheckFromWeb = true;
                verificationSuccess = true;
            }
            // verificationSuccess is set to true in every branch above, so the only choice here is
            // local success or a web check.
            if (verificationSuccess) {
                if (!needCheckFromWeb) {
                    onDownloadServiceVerificationDone(true, 0);
                } else { // 证书过期，需要重新验证
                    // The checker gets the URL from generateCheckCertificationIdUrl and calls back
                    // with the raw response text, which is then parsed here.
                    CertificationChecker certificationChecker = new CertificationChecker();
                    certificationChecker.setCallback(new CertificationChecker.CheckCallback() {

                        @Override
                        public void onResult(String resultStr) {
                            boolean isAvailable = false;
                            boolean isSuccess = false;
                            int errCode = 1;
                            // An empty response or one that ResultParser cannot parse keeps
                            // isSuccess false and errCode 1.
                            if (!CommonUtils.isEmpty(resultStr)) {
                                AuthResult authResult = ResultParser.parse(resultStr);
                                if (authResult != null) {
                                    isAvailable = authResult.isAvailable();
                                    long permissions = authResult.getPermissions();
                                    // An available result replaces the stored certificate, stamped
                                    // with the current time, which restarts the 5-day window used
                                    // on the next init.
                                    if (isAvailable) {
                                        isSuccess = true;
                                        errCode = 0;
                                        CertificationInfo cerInfo = new CertificationInfo();
                                        cerInfo.setCertificationId(certificationId);
                                        cerInfo.setPackageName(packageName);
                                        cerInfo.setAppName(appName);
                                        cerInfo.setVersion("1.0");
                                        cerInfo.setPermissions(permissions);
                                        long curTime = System.currentTimeMillis();
                                        cerInfo.setVerifyTime(curTime);
                                        mDownloadPref.saveCertificationInfo(cerInfo);
                                        errCode = 0;
                                    } else {
                                        // For a refusal, bit 1 of the permissions gives errCode 2;
                                        // otherwise errCode is 1. With permissions 3 both bits are
                                        // set and errCode is 2, since bit 1 is tested first.
                                        boolean isResourceLimit = (permissions
                                                & 1L) == 1L;
                                        boolean isNetLimit = (permissions
                                                & 2L) == 2L;
                                        if (isResourceLimit) {
                                            errCode = 2;
                                        } else if (isNetLimit) {
                                            errCode = 1;
                                        } else {
                                            errCode = 1;
                                        }
                                    }
                                }
                            }
                            // Runs for every response, good or bad, so each web check ends in
                            // either downloader creation or INIT_FAIL.
                            onDownloadServiceVerificationDone(isSuccess, errCode);
                        }
                    });
                    String url = generateCheckCertificationIdUrl(certificationId, packageName,
                            appName);
                    certificationChecker.execute(url);
                }
            }
            return result;
        } else {
            return 3;
        }
    }

    // 新建任务
    public final int createDownloadTask(DownloadParam param, int usrData) {
        // Returns 5 while the service is not initialized or no downloader is bound, 3 for a null
        // param, otherwise the downloader's own result; the task id comes later through
        // onTaskCreated.
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS || mDownloader == null) {
            result = 5;
        } else {
            if (param == null) {
                result = 3;
            } else {
                result = mDownloader.createTask(param, usrData, 0L, null);
            }
        }
        return result;
    }

    // 删除任务
    public final int deleteDownloadTask(int taskid, int usrData, boolean isDeleteFile) {
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS || mDownloader == null) {
            result = 5;
        } else {
            // Get-or-create keeps the map in step for tasks this client did not create.
            Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap.get(taskid);
            if (operateMap == null) {
                operateMap = createTaskOperateStatusMap();
                mTaskOperateStatusMap.put(taskid, operateMap);
            }
            // While a delete for this task is in flight the call returns -1 and sends nothing;
            // onTaskDeleted clears the flag.
            if (operateMap.get(22003) != DownloadOperateEvent.OPERATING) {
                operateMap.put(22003,
                        DownloadOperateEvent.OPERATING);
                result = mDownloader.deleteTask(taskid, isDeleteFile, usrData);
            }
        }
        return result;
    }

    // 获取所有任务信息
    public final int getAllTaskInfos(int usrData) {
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS || mDownloader == null) {
            result = 5;
        } else {
            result = mDownloader.getAllTaskInfos(usrData);
        }
        return result;
    }

    /**
     * 通过下载id获取下载信息
     */
    public final DownloadInfo getDownloadInfoById(int id) {
        // Reads the local database directly and so does not need the service to be initialized;
        // with several rows for the id the first is returned, and null when there are none.
        List<DownloadInfo> infos = DownloadInfoDao.getInstance(mContext).queryByTaskId(id);
        return (infos != null && infos.size() > 0) ? infos.get(0) : null;
    }

    /**
     * Shows the last verification outcome, not the engine's init state; a SUCCESS here can still
     * come with a failed engine init.
     */
    public final ResultStatus getDownloadServiceVerificationState() {
        return mVerificationState;
    }

    // 获取单个任务信息
    public final int getTaskInfoById(int taskid, int usrData) {
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS || mDownloader == null) {
            result = 5;
        } else {
            Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap.get(taskid);
            if (operateMap == null) {
                operateMap = createTaskOperateStatusMap();
                mTaskOperateStatusMap.put(taskid, operateMap);
            }
            // Duplicate single-info queries for the same task return -1 until
            // onSingleTaskInfoObtained marks 22004 done.
            if (operateMap.get(22004) != DownloadOperateEvent.OPERATING) {
                operateMap.put(22004,
                        DownloadOperateEvent.OPERATING);
                result = mDownloader.getTaskInfoById(taskid, usrData);
            }
        }
        return result;
    }

    // 初始化下载引擎
    public final int initDownloadService(String certificationId, String packageName,
            String appName) {
        // Returns 3 for an empty argument; 4, 24 or 25 when already initialized, initializing or
        // uninitializing; otherwise verificationDownloadService's immediate result.
        int result;

        if (CommonUtils.isEmpty(certificationId) || CommonUtils.isEmpty(packageName)
                || CommonUtils.isEmpty(appName)) {
            result = 3;
        } else if (mServiceStatus == DownloadServiceStatus.INIT_SUCCESS
                || mServiceStatus == DownloadServiceStatus.INITING
                || mServiceStatus == DownloadServiceStatus.UNINITING) {
            result = -1;
            if (mServiceStatus == DownloadServiceStatus.INIT_SUCCESS) {
                result = 4;
            } else if (mServiceStatus == DownloadServiceStatus.INITING) {
                result = 24;
            } else if (mServiceStatus == DownloadServiceStatus.UNINITING) {
                result = 25;
            }
        } else {
            // The status is set to INITING before verification starts, so a second call made while
            // the check runs returns 24 rather than starting another check.
            mServiceStatus = DownloadServiceStatus.INITING;
            mCertificationId = certificationId;
            result = verificationDownloadService(certificationId, packageName, appName);
            // A nonzero result rolls the state back here and tells the connection listener
            // directly with state -1 and that result.
            if (result != 0) { // 初始化错误
                mCertificationId = null;
                mVerificationState = ResultStatus.FAILED; // 验证失败

                // 服务初始化失败
                mServiceStatus = DownloadServiceStatus.INIT_FAIL;
                mServiceConnListener.onDownloadServiceInit(-1, result);
            }
        }
        return result;
    }

    // 下载器创建后绑定监听并初始化
    public final void onDownloaderCreate(IAsynDownloader downloader) {
        // instanceof also rejects null, so a null downloader leaves the client unchanged;
        // listeners are bound before init so that the init callback can reach
        // mOnDownloadInitListener.
        if (downloader instanceof IAsynDownloader) {
            mDownloader = downloader;
            mDownloader.setConnListener(mOnDownloadInitListener);
            mDownloader.setDownloadListener(mOnDownloadTaskStatusListener);
            mDownloader.setOnRunningTaskListener(mOnRunningTasksListener);
            mDownloader.init(mContext);
        }
    }

    // 解析BT种子文件
    public final int parseBtSeedFile(int usrData, String seedPath) {
        int result = -1;
        // Only the service status is checked here, not mDownloader; an empty seed path returns 3.
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS) {
            result = 5;
        } else if (CommonUtils.isEmpty(seedPath)) {
            result = 3;
        } else {
            result = mDownloader.parseBtSeedFile(seedPath, usrData);
        }
        return result;
    }

    // 暂停任务
    public final int pauseDownloadTask(int taskid, int usrData) {
        // Returns 5 when not ready, -1 while a pause for this task is already in flight, otherwise
        // the downloader's result.
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS || mDownloader == null) {
            result = 5;
        } else {
            Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap.get(taskid);
            if (operateMap == null) {
                operateMap = createTaskOperateStatusMap();
                mTaskOperateStatusMap.put(taskid, operateMap);
            }
            // The flag is set before the call and stays OPERATING until onTaskPaused runs,
            // whatever pauseTask returns.
            if (operateMap.get(22001) != DownloadOperateEvent.OPERATING) {
                operateMap.put(22001,
                        DownloadOperateEvent.OPERATING);
                result = mDownloader.pauseTask(taskid, usrData);
            }
        }
        return result;
    }

    // 删除所有下载任务监听
    public final void removeAllDownloadTaskStatusListener() {
        // Removes every task listener, so the engine callbacks after this reach no listener but
        // still update the operation map.
        if (mTaskStatusListeners != null) {
            mTaskStatusListeners.clear();
        }
    }

    // 空实现
    public final void removeDownloadServiceConnListener() {
    }

    // 删除指定的任务监听
    public final boolean removeDownloadTaskStausListener(OnDownloadTaskStatusListener downloadListener) {
        boolean result = false;

        // Returns false for a listener that was never added; the contains check does not change
        // the result, since remove also returns false in that case.
        if (mTaskStatusListeners.contains(downloadListener))
            result = mTaskStatusListeners.remove(downloadListener);

        return result;
    }

    // 恢复任务
    public final int resumeDownloadTask(int taskid, int usrData) {
        // Same pattern as pause, using code 22002; onTaskResumed clears it.
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS || mDownloader == null) {
            result = 5;
        } else {
            Map<Integer, DownloadOperateEvent> operateMap = mTaskOperateStatusMap.get(taskid);
            if (operateMap == null) {
                operateMap = createTaskOperateStatusMap();
                mTaskOperateStatusMap.put(taskid, operateMap);
            }
            if (operateMap.get(22002) != DownloadOperateEvent.OPERATING) {
                operateMap.put(22002,
                        DownloadOperateEvent.OPERATING);
                result = mDownloader.resumeTask(taskid, usrData);
            }
        }
        return result;
    }

    // 设置下载服务连接监听
    public final void setDownloadServiceConnListener(OnDownloadServiceConnListener serviceListener) {
        // A null argument is ignored and keeps the current listener.
        if (serviceListener instanceof OnDownloadServiceConnListener) {
            mServiceConnListener = serviceListener;
        }
    }

    // 设置下载任务状态监听
    public final void setDownloadTaskStausListener(OnDownloadTaskStatusListener downloadListener) {
        // A null argument is ignored; adding the same listener twice has no effect because of the
        // set.
        if (downloadListener instanceof OnDownloadTaskStatusListener) {
            mTaskStatusListeners.add(downloadListener);
        }
    }

    @Override
    public final void setEtmNetType(int nNetType) {
        // Without a downloader the value is dropped, not kept for later.
        if (mDownloader != null) {
            mDownloader.setNetType(nNetType);
        }
    }

    /**
     * Stored first, so a downloader created later gets it in onDownloaderCreate; an existing
     * downloader is updated at once.
     */
    public final void setOnRunningTaskListener(OnRunningTasksListener listener) {
        mOnRunningTasksListener = listener;
        if (mDownloader != null) {
            mDownloader.setOnRunningTaskListener(mOnRunningTasksListener);
        }
    }

    /**
     * Returns null when not initialized or when the downloader has no info; it does not use or
     * change the operation map.
     */
    public final DownloadTaskInfo synGetTaskInfoById(int taskid, int usrdata) {
        DownloadTaskInfo info = null;
        if (mServiceStatus == DownloadServiceStatus.INIT_SUCCESS && mDownloader != null) {
            info = mDownloader.synGetTaskInfoById(taskid, usrdata);
        }
        return info;
    }

    // 反初始化下载引擎
    public final int uninitDownloadService() {
        // Returns 5 unless the status is INIT_SUCCESS. Otherwise the status becomes UNINITING
        // before the call, which blocks init until onDownloadUninit reports the outcome.
        int result = -1;
        if (mServiceStatus != DownloadServiceStatus.INIT_SUCCESS) {
            result = 5;
        } else {

            mServiceStatus = DownloadServiceStatus.UNINITING;
            result = mDownloader.uninit();
        }
        return result;
    }

}
