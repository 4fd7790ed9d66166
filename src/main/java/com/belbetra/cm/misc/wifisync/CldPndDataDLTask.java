/*
 * Persistent record of one download task, mapped column by column to a database table keyed by
 * taskNo. The download service reads its file list and layout fields to build each file's URL and
 * save path, and writes back status, progress and sizes after each callback. Its status constants
 * are distinct single-bit values.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class CldPndDataDLTask {
	/**
	 * Primary key; the service matches tasks by this value and uses its upper-case form as the
	 * task's folder name under the app path.
	 */
	@Column(column = "taskNo")
	@Id
	private String taskNo;

	@Column(column = "isMapSame")
	private boolean isMapSame;

	@Column(column = "title")
	private String title;

	@Column(column = "url")
	private String url;

	/**
	 * Comma-separated entries; depending on filesNum and dataType, each entry is a URL, a
	 * "url###name" pair or a relative file name.
	 */
	@Column(column = "filesName")
	private String filesName;

	/**
	 * A negative value makes the service treat entry 0 as named by the task URL and every later
	 * entry as a URL of its own.
	 */
	@Column(column = "filesNum")
	private int filesNum;

	/**
	 * The service gives only value 2 special handling, joining the entry onto the task URL and
	 * keeping just its last path segment as the file name.
	 */
	@Column(column = "dataType")
	private int dataType;

	@Column(column = "nextFileIdx")
	private int nextFileIdx;

	@Column(column = "status")
	private int status;

	/**
	 * One-decimal text such as "50.0"; kept at 99.9 or below until completion sets "100.0".
	 */
	@Column(column = "progress")
	private String progress;

	/**
	 * Must share a unit with downSize, since progress is downSize plus the current bytes divided
	 * by 1024, times 100, over this value.
	 */
	@Column(column = "totalSize")
	private long totalSize;

	@Column(column = "downSize")
	private long downSize;

	public static final int PND_DLTASK_STATUS_WAIT = 1;
	public static final int PND_DLTASK_STATUS_PAUSE = 2;
	public static final int PND_DLTASK_STATUS_DOWNLOADING = 4;
	public static final int PND_DLTASK_STATUS_COMPLETE = 16;
	public static final int PND_DLTASK_STATUS_DLFAIL = 8;
	public static final int PND_DLTASK_STATUS_HASNEW = 64;
	public static final int PND_DLTASK_STATUS_DLHASNEW = 32;

	public String getTaskNo() {
		return this.taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public boolean isMapVerSame() {
		return isMapSame;
	}

	public void setMapVerSame(boolean isMapSame) {
		this.isMapSame = isMapSame;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilesName() {
		return this.filesName;
	}

	public void setFilesName(String filesName) {
		this.filesName = filesName;
	}

	public int getDataType() {
		return this.dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getNextFileIdx() {
		return this.nextFileIdx;
	}

	public void setNextFileIdx(int nextFileIdx) {
		this.nextFileIdx = nextFileIdx;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProgress() {
		return this.progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownSize() {
		return this.downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}
	
	public int getFilesNum() {
		return filesNum;
	}

	public void setFilesNum(int filesNum) {
		this.filesNum = filesNum;
	}

	/**
	 * Lists every field except isMapSame.
	 */
	@Override
	public String toString() {
		return "CldPndDataDLTask [taskNo=" + taskNo + ", title=" + title + ", url=" + url + ", filesName="
				+ filesName + ", filesNum=" + filesNum + ", dataType=" + dataType + ", nextFileIdx=" + nextFileIdx
				+ ", status=" + status + ", progress=" + progress + ", totalSize=" + totalSize + ", downSize="
				+ downSize + "]";
	}

}
