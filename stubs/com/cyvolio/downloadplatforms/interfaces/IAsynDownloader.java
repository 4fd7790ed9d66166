/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own interface of the downloader over the XL engine, as XLDownloadClient calls it. The
 * engine is not here (see DownloadEngineHelper), so nothing implements it.
 */
package com.cyvolio.downloadplatforms.interfaces;

import android.content.Context;

import com.cyvolio.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.cyvolio.downloadplatforms.callback.OnRunningTasksListener;
import com.cyvolio.downloadplatforms.entity.DownloadParam;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;

public interface IAsynDownloader {
    void setConnListener(IDownloadConnector listener);

    void setDownloadListener(OnDownloadTaskStatusListener listener);

    void setOnRunningTaskListener(OnRunningTasksListener listener);

    void init(Context context);

    int uninit();

    void setNetType(int netType);

    int createTask(DownloadParam param, int usrData, long flags, String cookie);

    int deleteTask(int taskId, boolean isDeleteFile, int usrData);

    int pauseTask(int taskId, int usrData);

    int resumeTask(int taskId, int usrData);

    int getAllTaskInfos(int usrData);

    int getTaskInfoById(int taskId, int usrData);

    DownloadTaskInfo synGetTaskInfoById(int taskId, int usrData);

    int parseBtSeedFile(String seedPath, int usrData);
}
