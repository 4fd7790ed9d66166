/*
 * Holds the port numbers, run and stop flags and download callback that the socket subclasses
 * share and read from their worker threads.
 */
package com.belbetra.cm.misc.wifisync.util;

import com.belbetra.net.ICldFileDownloadCallBack;

public class CldSocketBase {

	protected int                       mUdpPort            = 19527;
	protected int                       mTcpPort            = 19528;

	protected boolean                   mStarted            = false;
	protected boolean                   mTcpStop            = false;
	protected boolean                   mUdpStop            = false;
	
	// 离线传输监听接口
	protected ICldFileDownloadCallBack mDlCb = null;


	public void setUdpPort(int port) {
		this.mUdpPort = port;
	}
	public void setTcpPort(int port) {
		this.mTcpPort = port;
	}
	
	public void setDonwloadCB(ICldFileDownloadCallBack dlCb) {
		this.mDlCb = dlCb;
	}

	/**
	 * Pauses the calling thread and swallows any interruption, so a loop that calls this just
	 * carries on.
	 */
	protected void sleep(long milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
		}
	}

}
