/*
 * Pairs an array of CldEventDetailBean with a separate int count. roadEventCount is not derived
 * from the array, so a caller must set both, and the array stays null until set.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class CldEventBean implements Serializable {
	CldEventDetailBean[] CldEventDetails = null;
	int roadEventCount = 0;

	public CldEventDetailBean[] getCldEventDetails() {
		return CldEventDetails;
	}

	public void setCldEventDetails(CldEventDetailBean[] cldEventDetails) {
		CldEventDetails = cldEventDetails;
	}

	public int getRoadEventCount() {
		return roadEventCount;
	}

	public void setRoadEventCount(int roadEventCount) {
		this.roadEventCount = roadEventCount;
	}

}
