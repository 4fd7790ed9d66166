package com.belbetra.kclan.download;

/**
 * 下载任务状态回调
 */
public interface OnCldDownloadTaskStatusListener {

    /**
     * 获得任务信息(CldDownloader.getTaskInfo的结果)
     */
    public void OnTaskInfoObtained(CnvDownloadTaskInfo info);

    /**
     * 任务状态变化,状态见CldDownloader.TASK_STATUS_*
     */
    public void OnTaskStatusChanged(int status, CnvDownloadTaskInfo info);
}
