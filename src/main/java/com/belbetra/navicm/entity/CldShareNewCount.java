/*
 * Counts new messages in three categories, cloud, one-key and system, as plain ints. The
 * no-argument constructor leaves all three at 0; the three-argument one takes them in the order
 * cloud, one-key, system, so swapped arguments mislabel counts with no error.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class CldShareNewCount implements Serializable{
	private static final long serialVersionUID = 1L;
	/**新云消息数量*/
	private int numCloudCounts;
	/**新通用一键通消息数量*/
	private int numAKeyCounts;
	/**新系统消息数量*/
	private int numSysCounts;
	
	public CldShareNewCount() {
		super();
	}
	
	public CldShareNewCount(int numCloudCounts, int numAKeyCounts,
			int numSysCounts) {
		super();
		this.numCloudCounts = numCloudCounts;
		this.numAKeyCounts = numAKeyCounts;
		this.numSysCounts = numSysCounts;
	}

	public int getNumCloudCounts() {
		return numCloudCounts;
	}

	/**
	 * No setter rejects negative values.
	 */
	public void setNumCloudCounts(int numCloudCounts) {
		this.numCloudCounts = numCloudCounts;
	}

	public int getNumAKeyCounts() {
		return numAKeyCounts;
	}

	public void setNumAKeyCounts(int numAKeyCounts) {
		this.numAKeyCounts = numAKeyCounts;
	}

	public int getNumSysCounts() {
		return numSysCounts;
	}

	public void setNumSysCounts(int numSysCounts) {
		this.numSysCounts = numSysCounts;
	}
	
	
}
