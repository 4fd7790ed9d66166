/*
 * Implements every OnDownloadTaskStatusListener callback with an empty body, so a subclass
 * overrides only the callbacks it cares about and the rest are silently ignored. It holds no state
 * and does nothing with errorCode or statusCode.
 */
package com.cyvolio.downloadplatforms.callback;

import com.cyvolio.downloadplatforms.downloadengine.TorrentSeedInfo;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;

import java.util.List;

/**
 * 一个实现OnDownloadTaskStatusListener的基本类
 */
public class BasicDownloadTaskStatusListener implements OnDownloadTaskStatusListener {
    /**
     * The list of all tasks is ignored unless a subclass overrides this method.
     */
    @Override
    public void onAllTaskInfoObtained(int methodRequestId, int errorCode, int statusCode,
                                      List<DownloadTaskInfo> downloadTaskInfos) {
    }

    @Override
    public void onTaskResumed(int methodRequestId, int errorCode, int statusCode, int currentTaskId,
                              DownloadTaskInfo currentTaskInfo) {
    }

    @Override
    public void onSingleTaskInfoObtained(int methodRequestId, int errorCode, int statusCode,
                                         int currentTaskId, DownloadTaskInfo currentTaskInfo) {
    }

    /**
     * The parsed BT seed list is dropped by default.
     */
    @Override
    public void onBtSeedParseFinished(int methodRequestId, int errorCode, int statusCode,
                                      List<TorrentSeedInfo> seedList) {
    }

    @Override
    public void onTaskPaused(int methodRequestId, int errorCode, int statusCode, int currentTaskId,
                             DownloadTaskInfo currentTaskInfo) {
    }

    @Override
    public void onTaskCreated(int methodRequestId, int errorCode, int statusCode, int currentTaskId,
                              DownloadTaskInfo currentTaskInfo) {
    }

    /**
     * Status-change notifications carry no task id argument, only the task info, and are ignored
     * by default.
     */
    @Override
    public void onTaskStatusChangedNotify(int methodRequestId, int errorCode, int statusCode,
                                          DownloadTaskInfo currentTaskInfo) {
    }

    /**
     * Deletion reports only the deleted task's id, with no task info, and does nothing here.
     */
    @Override
    public void onTaskDeleted(int methodRequestId, int errorCode, int statusCode,
                              int deletedTaskId) {
    }
}
