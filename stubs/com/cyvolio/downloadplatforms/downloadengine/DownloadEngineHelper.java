/*
 * Stand-in for the XL download SDK's engine factory. The engine (the native XL library, driven by
 * XLDownloader, which stays out of the build) can't be had, so no downloader is created: the
 * client stays in its INITING state and every task call answers 5 (not initialised).
 */
package com.cyvolio.downloadplatforms.downloadengine;

import com.cyvolio.downloadplatforms.XLDownloadClient;

public class DownloadEngineHelper {

    public static void createDownloader(XLDownloadClient client) {
    }
}
