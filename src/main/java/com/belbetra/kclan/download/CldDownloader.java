/*
 * Wraps the native downloader in a single Java object: every call is forwarded to CldDownloaderJni
 * and returns its result code. When the instance is first created, it attaches itself to the JNI
 * bridge and initializes the native side with the current keep-.chk flag. So setKeepChkFile has to
 * run before the first getInstance for the flag to take effect. Tasks are added with createTask
 * and then run with start; the listener is kept here for getTaskInfo and also handed to the
 * bridge, which forwards status changes to it.
 */
package com.belbetra.kclan.download;

import android.util.Log;

public class CldDownloader {
    public static final String TAG = "CldDownloader";
    private static CldDownloader mInstance = null;
    /**
     * Read only by syncInit when the singleton is built; changing it afterwards does not reach the
     * native side.
     */
    private static int mKeepChkFile; // 0:下载完成后删除.chk文件， 1: 下载完成后保留.chk文件
    private OnCldDownloadTaskStatusListener mTaskStatusListener = null;

    /**
     * 任务状态：等待
     */
    public static final int TASK_STATUS_WAITING = 0;
    /**
     * 任务状态：运行中
     */
    public static final int TASK_STATUS_RUNNING = 1;
    /**
     * 任务状态：暂停
     */
    public static final int TASK_STATUS_PAUSED = 2;
    /**
     * 任务状态：成功
     */
    public static final int TASK_STATUS_SUCCESS = 3;
    /**
     * 任务状态：失败
     */
    public static final int TASK_STATUS_FAILED = 4;
    /**
     * 任务状态：任务从列表中被删除
     */
    public static final int TASK_STATUS_DELETED = 5;
    /**
     * 任务状态：正在定位服务器
     */
    public static final int TASK_STATUS_DIRECTION = 6;

    public static CldDownloader getInstance() {
        // The unsynchronized check skips the lock once the instance exists; syncInit checks again
        // under the class lock, so only one instance is constructed.
        if (mInstance == null) {
            syncInit();
        }

        return mInstance;
    }

    private CldDownloader() {
        // Attaching happens before native init, so the bridge already holds this downloader when
        // the native side starts.
        CldDownloaderJni.getInstance().AttachDownloader(this);
        CldDownloaderJni.getInstance().init_downloader();

        Log.d(TAG, "init_downloader() ------ ");
    }

    private CldDownloader(int keepChkFile) {
        CldDownloaderJni.getInstance().AttachDownloader(this);
        CldDownloaderJni.getInstance().init_downloaderex(keepChkFile);

        Log.d(TAG, "init_downloaderex() ------ ");
    }

    private static synchronized void syncInit() {
        if (mInstance == null) {
            // Singleton creation always goes through the constructor that takes mKeepChkFile.
            mInstance = new CldDownloader(mKeepChkFile);
        }
    }

    /**
     * 根据下载URL及本地存储文件名添加下载任务
     *
     * @param stDownFileInfo
     *            文件下载信息
     * @return 底层接口返回值
     */
    public int createTask(CnvDownFileInfo stDownFileInfo) {
        return CldDownloaderJni.getInstance().add_file_to_download(
                stDownFileInfo);
    }

    /**
     * 开始下载（需要先添加下载任务）.
     *
     * @return 底层接口返回值
     */
    public int start() {
        return CldDownloaderJni.getInstance().start_download();
    }

    /**
     * 暂停下载.
     *
     * @return 底层接口返回值
     */
    public int stop() {
        return CldDownloaderJni.getInstance().stop_download();
    }

    /**
     * 删除下载任务.
     *
     * @return 底层接口返回值
     */
    public int cancel() {
        return CldDownloaderJni.getInstance().cancel_download();
    }

    /**
     * 获得当前正在下载的任务信息.
     */
    public int getTaskInfo() {
        CnvDownloadTaskInfo taskInfo = new CnvDownloadTaskInfo();
        // The native call fills taskInfo in place; the listener hears about it only when the call
        // returns 0 and a listener is set.
        int ir = CldDownloaderJni.getInstance().getTaskInfo(taskInfo);
        if (ir == 0 && mTaskStatusListener != null) {
            mTaskStatusListener.OnTaskInfoObtained(taskInfo);
        }

        // Returns 0 whatever the native result was; callers get the data only through
        // OnTaskInfoObtained.
        return 0;
    }

    /**
     * 获取下载任务的实时下载速度
     *
     * @param rateinfo
     */
    public int getDownRate(CldRateInfo rateinfo) {
        return CldDownloaderJni.getInstance().getDownRate(rateinfo);
    }

    /**
     * 清空下载任务的实时下载速度
     */
    public int clearDownRate() {
        return CldDownloaderJni.getInstance().clearDownRate();
    }

    /**
     * 设置下载监听接口.
     *
     * @param listener
     *            下载监听接口
     */
    public int setDownloadTaskStatusListener(OnCldDownloadTaskStatusListener listener) {
        // Passing null clears the listener both here and in the bridge.
        mTaskStatusListener = listener;
        // 传给Jni，以便通知
        CldDownloaderJni.getInstance().setListener(listener);
        return 0;
    }

    /**
     * 返回是否保留.chk文件标志
     *
     * @return 该标志值: 0:下载完成后删除.chk文件， 1: 下载完成后保留.chk文件
     */
    public static int getKeepChkFile() {
        return mKeepChkFile;
    }

    /**
     * 设置是否保留.chk文件标志
     *
     * @param keepChkFile
     *            标志值: 0:下载完成后删除.chk文件， 1: 下载完成后保留.chk文件
     */
    public static void setKeepChkFile(int keepChkFile) {
        // Affects only a downloader that has not been created yet.
        mKeepChkFile = keepChkFile;
    }

    /**
     * 为P2P添加识别热点IP.
     *
     * @param hostapdIpPrefix
     *            热点IP前缀. 如热点IP是192.168.43.1, 则传入192.168.43
     * @param hostapdInterface
     *            热点网卡名. 如ap0
     * @return 底层接口返回值
     */
    public int addHostIPPeer(String hostapdIpPrefix, String hostapdInterface) {
        return CldDownloaderJni.getInstance().addHostIPPeer(hostapdIpPrefix, hostapdInterface);
    }
}
