/*
 * Serializable pair of an int array of hobby interests and a count; the array starts null, the
 * count starts at 0, and nothing here keeps the two in step.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class InterestsBean implements Serializable{
	
	private int[] hobbyInterests;
	
	private int hobbyCount = 0;
	
	public int[] getHobbyInterests() {
		return hobbyInterests;
	}

	public void setHobbyInterests(int[] hobbyInterests) {
		this.hobbyInterests = hobbyInterests;
	}

	public int getHobbyCount() {
		return hobbyCount;
	}

	public void setHobbyCount(int hobbyCount) {
		this.hobbyCount = hobbyCount;
	}
	
}
