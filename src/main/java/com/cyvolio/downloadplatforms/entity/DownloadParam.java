/*
 * A mutable bag of parameters for starting one download task. taskType picks which fields matter:
 * url for an ordinary address, and seedFileFullPath with fileIndexTobeDownloaded for a BT torrent.
 * fileName and filePath name the target file. The cookie and refUrl fields are never set by a
 * constructor and are filled only through their setters.
 */
package com.cyvolio.downloadplatforms.entity;

/**
 * 下载参数
 */
public class DownloadParam {
	/**
	 * Holds one of the DownloadConstant.DownloadType codes (0 URL, 1 BT, 2 EMULE); nothing in this
	 * class checks that range.
	 */
	private int taskType; // 任务类型，详见DownloadType
	private String fileName = null; // 下载文件名(不为空)
	private String filePath = null; // 下载文件路径(不为空)
	private String url = null; // 一般地址(非BT与EMULE)
	/** 以下是BT任务参数 */
	private String seedFileFullPath = null; // 种子文件全路径
	/**
	 * The array is stored and returned as the same reference, so later changes the caller makes to
	 * it show up in this object.
	 */
	private int[] fileIndexTobeDownloaded = null; // 待下载的文件索引
	/**
	 * Neither constructor sets cookie or refUrl, so they stay null unless their setters are
	 * called.
	 */
	private String cookie;//Http固定资源Cookie
	private String refUrl;//Http固定资源Referer
	

	public DownloadParam() {

	}

	/**
	 * @param taskType
	 *            任务类型
	 * @param fileName
	 *            任务文件名
	 * @param filePath
	 *            任务文件路径
	 * @param url
	 */
	public DownloadParam(int taskType, String fileName, String filePath, String url) {
		// The four-argument form leaves seedFileFullPath and fileIndexTobeDownloaded null, which
		// suits a non-BT task.
		this.taskType = taskType;
		this.fileName = fileName;
		this.filePath = filePath;
		this.url = url;
	}

	public DownloadParam(int taskType, String fileName, String filePath, String url, String seedFileFullPath,
			int[] fileIndexTobeDownloaded) {
		this.taskType = taskType;
		this.fileName = fileName;
		this.filePath = filePath;
		this.url = url;
		this.seedFileFullPath = seedFileFullPath;
		this.fileIndexTobeDownloaded = fileIndexTobeDownloaded;
	}

	public String getCookie() {
		return cookie;
	}

	public int[] getFileIndexTobeDownloaded() {
		return fileIndexTobeDownloaded;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public String getSeedFileFullPath() {
		return seedFileFullPath;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getUrl() {
		return url;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setFileIndexTobeDownloaded(int[] fileIndexTobeDownloaded) {
		this.fileIndexTobeDownloaded = fileIndexTobeDownloaded;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public void setSeedFileFullPath(String seedFileFullPath) {
		this.seedFileFullPath = seedFileFullPath;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
