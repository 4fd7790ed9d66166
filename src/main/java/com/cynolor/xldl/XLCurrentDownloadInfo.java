/*
 * A plain mutable holder for one download task's snapshot: its id, file name, total and downloaded
 * sizes, a state code and a speed. It has no logic or validation, so callers fill it through the
 * setters and read the values back unchanged.
 */
package com.cynolor.xldl;

public class XLCurrentDownloadInfo {
	private int xlTskId;
	private String xlFilename;
	private long xlFilesize;
	private long xlDownloadedFilesize;
	/**
	 * A raw int state code; no mapping to named states is applied here.
	 */
	private int xlCurrentState;//任务状态
	private int xlDownloadSpeed;
	
	public int getXlDownloadSpeed() {
		return xlDownloadSpeed;
	}
	public int getXlCurrentState() {
		return xlCurrentState;
	}
	public void setXlCurrentState(int xlCurrentState) {
		this.xlCurrentState = xlCurrentState;
	}
	public void setXlDownloadSpeed(int xlDownloadSpeed) {
		this.xlDownloadSpeed = xlDownloadSpeed;
	}
	public String getXlFilename() {
		return xlFilename;
	}
	public void setXlFilename(String xlFilename) {
		this.xlFilename = xlFilename;
	}
	public long getXlFilesize() {
		return xlFilesize;
	}
	public void setXlFilesize(long xlFilesize) {
		this.xlFilesize = xlFilesize;
	}
	public long getXlDownloadedFilesize() {
		return xlDownloadedFilesize;
	}
	public void setXlDownloadedFilesize(long xlDownloadedFilesize) {
		this.xlDownloadedFilesize = xlDownloadedFilesize;
	}
	/**
	 * The accessors for xlTskId use the names getTaskId and setTaskId rather than following the
	 * field name.
	 */
	public int getTaskId() {
		return xlTskId;
	}
	public void setTaskId(int tskid) {
		xlTskId = tskid;
	}
}
