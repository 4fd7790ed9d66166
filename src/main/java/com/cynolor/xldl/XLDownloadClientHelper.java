/*
 * A process-wide holder for one IXLDownloadClient reference, created lazily on first getInstence
 * call. It keeps no state other than the client, which stays null until setXLDownloadClient is
 * called.
 */
package com.cynolor.xldl;

import com.cyvolio.downloadplatforms.interfaces.IXLDownloadClient;

public class XLDownloadClientHelper {
	private static XLDownloadClientHelper mHelper = null;
	private IXLDownloadClient mXLDownloadClient = null;
	
	private XLDownloadClientHelper() {
	}

	public static XLDownloadClientHelper getInstence() {
		// The instance is created only on the first call, and later calls return that same object.
		if (mHelper == null) {
			mHelper = new XLDownloadClientHelper();
		}
		return mHelper;
	}
	
	public void setXLDownloadClient(IXLDownloadClient xlDownloadClient) {
		mXLDownloadClient = xlDownloadClient;
	}
	
	public IXLDownloadClient getXLDownloadClient() {
		// Returns null if no client has been set yet.
		return mXLDownloadClient;
	}

}
