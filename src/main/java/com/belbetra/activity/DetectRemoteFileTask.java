/*
 * Runnable that probes one file on a host and port twice, first with a host key and then without,
 * and discards both results.
 */
package com.belbetra.activity;

import com.belbetra.net.CldFileDownloader;

class DetectRemoteFileTask implements Runnable {

	@Override
	public void run() {
		new CldFileDownloader();
		final String addrkey = "download.mapvendor.example";
		final String ip = "203.0.113.74:10000";
		final String baseUrl = "http://" + ip + "/";

		String fileUrl = baseUrl + "download/data/3f22j0y/datazl_3f22j0y/dynmap.ndz.chk";
		CldFileDownloader.detectRemoteFile(fileUrl, addrkey);
		CldFileDownloader.detectRemoteFile(fileUrl, null);
	}
}
