package com.cyvolio.downloadplatforms.callback;

import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;

import java.util.List;

/**
 * 代表正在下载的任务列表的回调
 */
public interface OnRunningTasksListener {
    /**
     * 正在下载的任务
     * @param downloadTasks 当前正在实际下载的任务列表
     */
    void onRunningTasks(List<DownloadTaskInfo> downloadTasks);
}
