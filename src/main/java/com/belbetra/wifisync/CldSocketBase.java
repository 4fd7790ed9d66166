/*
 * Holds the UDP and TCP ports, the run and stop flags and the download callback that a socket
 * subclass and its worker threads share, plus setters and a sleep helper.
 */
package com.belbetra.wifisync;

import com.belbetra.net.ICldFileDownloadCallBack;

public class CldSocketBase {
	
	protected int   	mUdpPort      = 19527;
	protected int   	mTcpPort      = 19528;
	protected boolean   mStarted	  = false;
	
	protected boolean   mTcpStop      = false;
	protected boolean   mUdpStop 	  = false;
	
	protected ICldFileDownloadCallBack mDlCb = null;
	
	public void setUdpPort(int udpPort) {
		mUdpPort = udpPort;
	}
	
	public void setTcpPort(int tcpPort) {
		mTcpPort = tcpPort;
	}
	
	public void setDonwloadCB(ICldFileDownloadCallBack dlcb) {
		mDlCb = dlcb;
	}
	
	/**
	 * Swallows interruption, so an interrupt only ends the wait early and the caller carries on.
	 */
	protected void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {}
	}
}
