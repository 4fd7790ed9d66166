/*
 * Holds a running set of byte counters, split by direction and by Wi-Fi or mobile, plus the time
 * of the last update. The annotations map each field to a database column, with id as the key.
 * CldStatisticsUsage adds each traffic delta to one network pair and to the totals, then stamps
 * saveTime.
 */
package com.belbetra.cm.misc.statistics.bean;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class TrafficstatsBean {

	/**
	 * Key column; nothing shown assigns it, so it stays 0 unless set through setId.
	 */
	@Id
	@Column(column = "id")
	private int id;

	/**
	 * Totals, which CldStatisticsUsage keeps equal to the Wi-Fi plus mobile figures of the same
	 * direction.
	 */
	@Column(column = "totalTxBytes")
	long totalTxBytes = 0;
	@Column(column = "totalRxBytes")
	long totalRxBytes = 0;
	
	@Column(column = "mobileTxBytes")
	long mobileTxBytes = 0;
	@Column(column = "wifiTxBytes")
	long wifiTxBytes = 0;
	
	@Column(column = "mobileRxBytes")
	long mobileRxBytes = 0;
	@Column(column = "wifiRxBytes")
	long wifiRxBytes = 0;

	/**
	 * Wall-clock milliseconds of the last update.
	 */
	@Column(column = "saveTime")
	long saveTime = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTotalTxBytes() {
		return totalTxBytes;
	}

	public void setTotalTxBytes(long totalTxBytes) {
		this.totalTxBytes = totalTxBytes;
	}

	public long getTotalRxBytes() {
		return totalRxBytes;
	}

	public void setTotalRxBytes(long totalRxBytes) {
		this.totalRxBytes = totalRxBytes;
	}

	public long getMobileTxBytes() {
		return mobileTxBytes;
	}

	public void setMobileTxBytes(long mobileTxBytes) {
		this.mobileTxBytes = mobileTxBytes;
	}

	public long getWifiTxBytes() {
		return wifiTxBytes;
	}

	public void setWifiTxBytes(long wifiTxBytes) {
		this.wifiTxBytes = wifiTxBytes;
	}

	public long getMobileRxBytes() {
		return mobileRxBytes;
	}

	public void setMobileRxBytes(long mobileRxBytes) {
		this.mobileRxBytes = mobileRxBytes;
	}

	public long getWifiRxBytes() {
		return wifiRxBytes;
	}

	public void setWifiRxBytes(long wifiRxBytes) {
		this.wifiRxBytes = wifiRxBytes;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	/**
	 * Used for the log line written after each flow sample.
	 */
	@Override
	public String toString() {
		return "TrafficstatsBean [id=" + id + ", totalTxBytes=" + totalTxBytes
				+ ", totalRxBytes=" + totalRxBytes + ", mobileTxBytes="
				+ mobileTxBytes + ", wifiTxBytes=" + wifiTxBytes
				+ ", mobileRxBytes=" + mobileRxBytes + ", wifiRxBytes="
				+ wifiRxBytes + ", saveTime=" + saveTime + "]";
	}
}
