package com.belbetra.net;

/** The older form of {@link ICldFileDownloadCallBack}, whose onSuccess takes no sizes. */
public abstract class CldFileDownloadCallBack implements ICldFileDownloadCallBack {

	public abstract void onSuccess();

	@Override
	public void onSuccess(long dataLen, long costTime) {
		onSuccess();
	}
}
