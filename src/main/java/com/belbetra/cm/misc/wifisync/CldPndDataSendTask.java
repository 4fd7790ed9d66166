/*
 * Database record of one data-send entry, with each field mapped to a column and devNo as the key.
 * It carries only stored values: the device number, data type and versions, the sizes and progress
 * of the transfer, a time, a license, a district name and two status codes. Unlike the download
 * task, progress here is a float rather than formatted text, and the column names for Status,
 * NPakStatus and DistName keep their capital first letters.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class CldPndDataSendTask {
	
	/**
	 * Primary key, so the table keeps one row per device number value.
	 */
	@Column(column = "devNo")
	@Id
	private String devNo;
	
	@Column(column = "dataType")
	private int dataType;
	
	@Column(column = "dataVerNo")
	private String dataVerNo;
	
	@Column(column = "deviceVerNo")
	private String deviceVerNo;

	@Column(column = "dataId")
	private String dataId;
	
	/**
	 * sendSize and totalSize describe the same transfer; progress is stored separately and is not
	 * derived from them here.
	 */
	@Column(column = "totalSize")
	private long totalSize;
	
	@Column(column = "sendSize")
	private long sendSize;
	
	@Column(column = "progress")
	private float progress;

	@Column(column = "time")
	private long time;
	
	@Column(column = "license")
	private String license;
	
	/**
	 * Its column name starts with a capital letter, unlike most of this class's columns.
	 */
	@Column(column = "Status")
	private int Status;
	
	@Column(column = "NPakStatus")
	private int NPakStatus;
	
	@Column(column = "DistName")
	private String DistName;
	
	@Column(column = "extendStr1")
	private String extendStr1;
	
	@Column(column = "extendStr2")
	private String extendStr2;
	
	@Column(column = "extendStr3")
	private String extendStr3;
	
	public String getDevNo() {
		return devNo;
	}

	public void setDevNo(String devNo) {
		this.devNo = devNo;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDataVerNo() {
		return dataVerNo;
	}

	public void setDataVerNo(String dataVerNo) {
		this.dataVerNo = dataVerNo;
	}

	public String getDeviceVerNo() {
		return deviceVerNo;
	}

	public void setDeviceVerNo(String deviceVerNo) {
		this.deviceVerNo = deviceVerNo;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getSendSize() {
		return sendSize;
	}

	public void setSendSize(long sendSize) {
		this.sendSize = sendSize;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getDistName() {
		return DistName;
	}

	public void setDistName(String DistName) {
		this.DistName = DistName;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}
	
	public int getNPakStatus() {
		return NPakStatus;
	}

	public void setNPakStatus(int NPakStatus) {
		this.NPakStatus = NPakStatus;
	}

}
