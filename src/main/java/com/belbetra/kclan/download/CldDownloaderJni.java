/*
 * Bridges Java and the native download library: most methods are native and are called one-to-one
 * by CldDownloader. It is a lazily created singleton, and initMethodAndField runs once, right
 * after the instance is built. OnDownloadTaskStatusChange is the Java-side entry that hands a
 * status and task info to the listener set through setListener. AttachDownloader keeps a reference
 * to the CldDownloader that created it.
 */
package com.belbetra.kclan.download;

import android.util.Log;

public class CldDownloaderJni {
    private static CldDownloaderJni mInstance = null;
    /**
     * Set by AttachDownloader from the CldDownloader constructor.
     */
    private CldDownloader mCldDownloader = null;
    private OnCldDownloadTaskStatusListener mTaskStatusListener = null;

    public static CldDownloaderJni getInstance() {
        if (mInstance == null) {
            syncInit();
        }

        return mInstance;
    }

    private static synchronized void syncInit() {
        // The second check under the class lock keeps initMethodAndField from running more than
        // once.
        if (mInstance == null) {
            mInstance = new CldDownloaderJni();
            // 初始化JNI
            mInstance.initMethodAndField();
        }
    }

    private CldDownloaderJni() {
    }

    /**
     * 下载状态更新时通知.
     *
     * @param status
     *            最新状态
     * @param taskInfo
     *            最新任务信息
     */
    public void OnDownloadTaskStatusChange(int status, CnvDownloadTaskInfo taskInfo) {
        // With no listener set, the status change is dropped and not logged, and taskInfo is read
        // only inside this branch.
        if (mTaskStatusListener != null) {
            Log.d(CldDownloader.TAG, "CldDownloaderJni::OnDownloadTaskStatusChange ------" + "taskInfo: mFileSize:" + taskInfo.mFileSize + " mDownSize:"
                    + taskInfo.mDownSize + " curStatus:" + status);

            mTaskStatusListener.OnTaskStatusChanged(status, taskInfo);
        }
    }

    /**
     * Jni初始化.
     */
    private native int initMethodAndField();

    /**
     * 根据下载URL及本地存储文件名添加下载任务
     *
     * @param stDownFileInfo
     *            文件下载信息
     */
    public native int add_file_to_download(CnvDownFileInfo stDownFileInfo);

    /**
     * 初始化下载功能.
     */
    public native int init_downloader();

    /**
     * 初始化下载功能.
     */
    public native int init_downloaderex(int keepChkFile);

    /**
     * 取消下载功能.
     */
    public native int uninit_downloader();

    /**
     * 创建BT下载任务.
     */
    public native int create_bt_task(String topPath, String saveDir);

    /**
     * 开始下载.
     */
    public native int start_download();

    /**
     * 停止下载.
     */
    public native int stop_download();

    /**
     * 取消下载.
     */
    public native int cancel_download();

    /**
     * 获得当前正在下载的任务信息.
     *
     * @param taskInfo
     *            任务信息
     */
    public native int getTaskInfo(CnvDownloadTaskInfo taskInfo);

    /**
     * 获取下载任务的实时下载速度.
     *
     * @param rateinfo
     *            速度信息
     */
    public native int getDownRate(CldRateInfo rateinfo);

    /**
     * 清空下载任务的实时下载速度.
     */
    public native int clearDownRate();

    /**
     * 设置下载功能的回调通知接口
     *
     * @param listener
     *            回调通知接口
     */
    public void setListener(OnCldDownloadTaskStatusListener listener) {
        // A plain replacement: a new listener replaces the previous one, and null stops
        // forwarding.
        mTaskStatusListener = listener;
    }

    /**
     * Attach Java-World CldDownloader instance.
     *
     * @param downloader
     *            CldDownloader instance
     */
    public void AttachDownloader(CldDownloader downloader) {
        // Overwrites any earlier downloader; in this code CldDownloader calls it once per
        // construction.
        mCldDownloader = downloader;
    }

    /**
     * 添加热点IP信息
     *
     * @param hostapd_ip_prefix
     *            热点IP前缀. 如热点IP是192.168.43.1, 则传入192.168.43
     * @param hostapd_interface
     *            热点网卡名. 如ap0
     */
    public native int addHostIPPeer(String hostapd_ip_prefix, String hostapd_interface);
}
