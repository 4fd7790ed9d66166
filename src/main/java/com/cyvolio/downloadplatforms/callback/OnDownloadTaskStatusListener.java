package com.cyvolio.downloadplatforms.callback;

import com.cyvolio.downloadplatforms.downloadengine.TorrentSeedInfo;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;

import java.util.List;

/**
 * 下载任务的状态监听
 */
public interface OnDownloadTaskStatusListener {
    /**
     * 获取全部任务信息的回调接口
     *
     * @param methodRequestId  请求Id
     * @param errorCode        错误码
     * @param statusCode       状态码
     * @param downloadTaskInfo 任务信息列表
     */
    void onAllTaskInfoObtained(int methodRequestId, int errorCode, int statusCode,
                               List<DownloadTaskInfo> downloadTaskInfo);

    /**
     * 获取单个任务时的回调函数
     *
     * @param methodRequestId  请求Id
     * @param errorCode        错误码
     * @param statusCode       状态码
     * @param currentTaskId    当前taskId
     * @param downloadTaskInfo 任务信息
     */
    void onSingleTaskInfoObtained(int methodRequestId, int errorCode,
                                  int statusCode, int currentTaskId,
                                  DownloadTaskInfo downloadTaskInfo);

    /**
     * Bt种子文件解析完成
     */
    void onBtSeedParseFinished(int methodRequestId, int errorCode, int statusCode,
                               List<TorrentSeedInfo> seedList);

    /**
     * 暂停任务回调
     */
    void onTaskPaused(int methodRequestId, int errorCode, int statusCode, int currentTaskId,
                      DownloadTaskInfo currentTaskInfo);

    /**
     * 开始任务回调
     */
    void onTaskResumed(int methodRequestId, int errorCode, int statusCode, int currentTaskId,
                       DownloadTaskInfo currentTaskInfo);

    /**
     * 创建任务回调
     */
    void onTaskCreated(int methodRequestId, int errorCode, int statusCode, int currentTaskId,
                       DownloadTaskInfo currentTaskInfo);

    /**
     * 任务状态变化的通知
     *
     * @param currentTaskInfo 最新的任务信息
     */
    void onTaskStatusChangedNotify(int methodRequestId, int errorCode, int statusCode,
                                   DownloadTaskInfo currentTaskInfo);

    /**
     * 删除任务回调
     */
    void onTaskDeleted(int methodRequestId, int errorCode, int statusCode,
                       int deletedTaskId);
}
