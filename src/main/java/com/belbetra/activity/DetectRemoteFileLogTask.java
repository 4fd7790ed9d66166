/*
 * Runnable that probes the same remote file with CldFileDownloader.detectRemoteFile and logs each
 * result. It probes by IP with a host key, by host name with and without the key, and via two
 * other IPs and data versions with the key.
 */
package com.belbetra.activity;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;

class DetectRemoteFileLogTask implements Runnable {

	@Override
	public void run() {
		final String addrkey = "download.mapvendor.example";
		String ip = "203.0.113.133";
		String baseurl = "http://" + ip + "/";
		String fileurl = "data/3c21j0v/MDMAPLST.CLD";
		// Joins the IP base with the relative path, giving the IP form of the host-name URL probed
		// for ret2.
		String url = baseurl + fileurl;

		CldLog.e("ret1: " + CldFileDownloader.detectRemoteFile(url, addrkey));
		CldLog.e("ret2: " + CldFileDownloader.detectRemoteFile("http://download.mapvendor.example/data/3c21j0v/MDMAPLST.CLD", addrkey));
		CldLog.e("ret3: " + CldFileDownloader.detectRemoteFile("http://download.mapvendor.example/data/3c21j0v/MDMAPLST.CLD", null));
		CldLog.e("ret4: " + CldFileDownloader.detectRemoteFile("http://203.0.113.130/data/3c24j0v/MDMAPLST.CLD", addrkey));
		CldLog.e("ret5: " + CldFileDownloader.detectRemoteFile("http://203.0.113.131/data/3c25j0v/MDMAPLST.CLD", addrkey));
	}
}
