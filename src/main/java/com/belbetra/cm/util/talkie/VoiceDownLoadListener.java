/*
 * No-op download callback: each method ignores its arguments, so a subclass can override only the
 * events it needs.
 */
package com.belbetra.cm.util.talkie;

import com.belbetra.net.ICldFileDownloadCallBack;

public class VoiceDownLoadListener implements ICldFileDownloadCallBack {

	public void onCancel() {
	}

	public void onConnecting(boolean arg0, String arg1) {
	}

	public void onFailure(String arg0) {
	}

	public void onSuccess(long arg0, long arg1) {
	}

	public void updateProgress(long arg0, long arg1, long arg2) {
	}
}
