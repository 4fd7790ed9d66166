package com.belbetra.olsbase;

import android.util.SparseArray;

import com.belbetra.net.CldHttpClient;

/**
 * Keeps the request key of the last request of an interface, so that it can be cancelled by the
 * interface id.
 */
public class CldOlsInterfaceManager {
	private static CldOlsInterfaceManager instance;
	private final SparseArray<String> mReqKeys = new SparseArray<String>();

	private CldOlsInterfaceManager() {
	}

	public static synchronized CldOlsInterfaceManager getInstance() {
		if (instance == null) {
			instance = new CldOlsInterfaceManager();
		}
		return instance;
	}

	/** Stores the key handed to ICldResponse.onGetReqKey for the interface id. */
	public synchronized void setReqKey(int interfaceId, String reqKey) {
		mReqKeys.put(interfaceId, reqKey);
	}

	public synchronized void cancel(int interfaceId) {
		String key = mReqKeys.get(interfaceId);
		if (key != null) {
			CldHttpClient.cancelRequest(key);
			mReqKeys.remove(interfaceId);
		}
	}
}
