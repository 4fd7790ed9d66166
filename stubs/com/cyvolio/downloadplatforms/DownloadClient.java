/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own client interface, with the members that XLDownloadService calls on its client.
 */
package com.cyvolio.downloadplatforms;

import com.cyvolio.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadClient;

public interface DownloadClient extends IXLDownloadClient {
    void setDownloadServiceConnListener(OnDownloadServiceConnListener listener);

    void removeDownloadServiceConnListener();

    int initDownloadService(String certificationId, String packageName, String appName);

    int uninitDownloadService();

    void setEtmNetType(int netType);
}
