package com.cynolor.xldl;

/**
 * Map name and percentage shown in the download notification.
 */
public class NotificationInfo {
	private String title;
	private int progress;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
