package com.belbetra.net;

/** Progress and end of a file download. */
public interface ICldFileDownloadCallBack {
	public void onConnecting(boolean bReconnect, String msg);

	public void updateProgress(long downSize, long totalSize, long speed);

	public void onSuccess(long dataLen, long costTime);

	public void onFailure(String msg);

	public void onCancel();
}
