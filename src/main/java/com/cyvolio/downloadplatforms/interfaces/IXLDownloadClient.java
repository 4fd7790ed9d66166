package com.cyvolio.downloadplatforms.interfaces;

import com.cyvolio.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.cyvolio.downloadplatforms.callback.OnRunningTasksListener;
import com.cyvolio.downloadplatforms.entity.DownloadInfo;
import com.cyvolio.downloadplatforms.entity.DownloadParam;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;

/**
 * Most operations return an int. Queries report either through that int or through a returned
 * object.
 */
public interface IXLDownloadClient {
	/**
	 * 添加一个下载任务
	 * 
	 * @param dParam
	 *            下载参数
	 * @param result
	 */
	int createDownloadTask(DownloadParam dParam, int result);

	/**
	 * 删除一个下载任务
	 * 
	 * @param taskId
	 *            任务id
	 * @param taskType
	 *            任务类型
	 * @param flag
	 *            是否删除源文件
	 */
	int deleteDownloadTask(int taskId, int taskType, boolean flag);

	/**
	 * 获取所有任务信息
	 */
	int getAllTaskInfos(int param);

	/**
	 * Returns a DownloadInfo, which is a different type from the DownloadTaskInfo that
	 * synGetTaskInfoById returns.
	 */
	DownloadInfo getDownloadInfoById(int taskId);

	/**
	 * 通过id获取任务信息
	 * 
	 * @param taskId
	 * @param callback
	 */
	int getTaskInfoById(int taskId, int callback);

	/**
	 * 解析bt种子文件
	 * 
	 * @param fileType
	 * @param torrentFilePath
	 *            种子文件路径
	 */
	int parseBtSeedFile(int fileType, String torrentFilePath);

	/**
	 * 暂停下载 
	 * @param taskId 下载任务id 
	 * @param taskType 任务类型 
	 */
	int pauseDownloadTask(int taskId, int taskType);

	/**
	 * Drops every status listener in one call. removeDownloadTaskStausListener removes one
	 * listener and returns a boolean.
	 */
	void removeAllDownloadTaskStatusListener();
	
	/**
	 * 取消监听
	 * 
	 * @param listener
	 */
	boolean removeDownloadTaskStausListener(OnDownloadTaskStatusListener listener);

	/**
	 * 继续下载任务
	 * 
	 * @param taskId
	 *            下载id
	 * @param taskType
	 *            任务类型
	 */
	int resumeDownloadTask(int taskId, int taskType);

	/**
	 * 注册下载状态监听
	 * 
	 * @param listener
	 */
	void setDownloadTaskStausListener(OnDownloadTaskStatusListener listener);

	/**
	 * 注册下载对象状态值实时监听
	 * 
	 * @param listener
	 */
	void setOnRunningTaskListener(OnRunningTasksListener listener);

	/**
	 * Unlike getTaskInfoById, which returns an int, this returns the task info object directly.
	 */
	DownloadTaskInfo synGetTaskInfoById(int taskId, int flag);
	
}
