/*
 * Mutable holder for the progress of a download: estimated total, bytes so far, an approximate
 * percentage, current rate, file name and size, and a data type code. Every field is set and read
 * through plain accessors. The percentage is stored as given and is never computed from the sizes.
 */
package com.belbetra.navicm.mapdl;

/**
 * 下载中的数据模型 用于到下载过程中 返回的值
 * 
 *
 */
public class DownFileBean {
	//估计的大小总数量是多少
	private long ulTotalSize;
	//已下载的大小是多少
	private long ulDownloadSize;
	//下载的进度用百分比来表示  传值过来是近似值 
	private long percentage;
	//当前下载的信息
	private long ulCurRate;
	//当前下载的文件名称
	private String szFileName;
	//当前下载文件的大小
	private long ulFileSize;
	
	//下载的数据类型
	private long downtype;
	
	/**
	 * Data type codes are ints, while downtype is a long; comparing the two widens the int to a
	 * long.
	 */
	public static final int DATA_COMM =  10001;
	public static final int DATA_RES =   10000;
	public static final int DATA_UPDATE= 10002; 
	
	/**
	 * Region level codes 0 to 2; no member of this class reads them.
	 */
	public static final int COUNTRY = 0;
	public static final int BITAREA = 1;
	public static final int PROVINCE = 2;
	
	public long getPercentage() {
		return percentage;
	}

	public void setPercentage(long percentage) {
		this.percentage = percentage;
	}

	public long getDowntype() {
		return downtype;
	}

	public void setDowntype(long downtype) {
		this.downtype = downtype;
	}

	public long getUlTotalSize() {
		return ulTotalSize;
	}

	public void setUlTotalSize(long ulTotalSize) {
		this.ulTotalSize = ulTotalSize;
	}

	public long getUlDownloadSize() {
		return ulDownloadSize;
	}

	public void setUlDownloadSize(long ulDownloadSize) {
		this.ulDownloadSize = ulDownloadSize;
	}

	public long getUlCurRate() {
		return ulCurRate;
	}

	public void setUlCurRate(long ulCurRate) {
		this.ulCurRate = ulCurRate;
	}

	public String getSzFileName() {
		return szFileName;
	}

	public void setSzFileName(String szFileName) {
		this.szFileName = szFileName;
	}

	public long getUlFileSize() {
		return ulFileSize;
	}

	public void setUlFileSize(long ulFileSize) {
		this.ulFileSize = ulFileSize;
	}
	
	
}
