/*
 * Records whether one item is shown and at which position, as a boolean flag and an int slot that
 * start hidden at position 0.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class HobbyInterestBean implements Serializable{
	private static final long serialVersionUID = 1L;

	private int displayPosition = 0;
	private boolean isDisplay = false;

	public int getDisplayPosition() {
		return displayPosition;
	}

	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}

}
