/*
 * A progress snapshot of one download task, carrying its type, id, state, sizes, speed, error code
 * and target file. The copy constructor duplicates another snapshot field by field. getLeftTime
 * derives the remaining time from the sizes and the speed.
 */
package com.cyvolio.downloadplatforms.entity;

public class DownloadTaskInfo {
	private int taskType; // 任务类型，详见DownloadType
	private int taskId; // 任务id
	/**
	 * Holds a DownloadConstant.DownloadTaskStatus code; errorCode likewise holds a
	 * DownloadConstant.DownloadError code.
	 */
	private int taskState; // 任务状态，详见DownloadTaskStatus
	private long fileSize; // 文件总大小
	private long downloadedSize; // 已下载文件大小
	/**
	 * Used as the divisor in getLeftTime, so its unit, bytes per some time unit, sets the unit of
	 * the remaining time.
	 */
	private int downloadSpeed; // 下载速度
	private String url = null; // 下载地址
	private int errorCode; // 下载出错码，详见DownloadError
	private String fileName = null; // 下载后文件名
	private String filePath = null; // 下载文件路径

	public DownloadTaskInfo() {

	}
	public DownloadTaskInfo(DownloadTaskInfo info) {
		// The instanceof test is false only for null, so a null argument gives an object with all
		// zeros and nulls instead of throwing NullPointerException.
		if(info instanceof DownloadTaskInfo) {
		    // All ten fields are copied here; a field added to the class must also be copied here,
		    // or copies will lose it.
		    setDownloadedSize(info.getDownloadedSize());
		    setDownloadSpeed(info.getDownloadSpeed());
		    setErrorCode(info.getErrorCode());
		    setFileName(info.getFileName());
		    setFilePath(info.getFilePath());
		    setFileSize(info.getFileSize());
		    setTaskId(info.getTaskId());
		    setTaskState(info.getTaskState());
		    setTaskType(info.getTaskType());
		    setUrl(info.getUrl());
		}
    }
	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 计算剩余时间
	 * 
	 * @return 剩余时间，下载速度为0时返回-1
	 */
	public long getLeftTime() {
		// Stays -1 when the speed is 0, so callers get a marker value rather than a division by
		// zero.
		long leftTime = -1;
		if (downloadSpeed != 0) {
			// Integer division truncates: fileSize 1000, downloadedSize 400 and speed 200 give 3,
			// while a speed of 250 gives 600 / 250 = 2.
			leftTime = (fileSize - downloadedSize) / downloadSpeed;
		}
		return leftTime;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getTaskState() {
		return taskState;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getUrl() {
		return url;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
