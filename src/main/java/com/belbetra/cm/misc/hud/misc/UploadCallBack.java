package com.belbetra.cm.misc.hud.misc;

/**
 * Callbacks for an upload: its start with file name and size, progress, success, failure or
 * network error.
 */
public interface UploadCallBack {
    public void onUploadInit(String fileName, int size);
    public void onUploadSize(int size);
    public void onSuccess();
    public void onFailed();
	public void onNetWorkError();
}
