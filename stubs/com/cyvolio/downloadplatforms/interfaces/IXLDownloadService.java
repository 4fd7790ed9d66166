/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own service interface, as XLDownloadService implements it.
 */
package com.cyvolio.downloadplatforms.interfaces;

import com.cyvolio.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.cyvolio.downloadplatforms.callback.OnNetWorkChangedListener;
import com.cyvolio.downloadplatforms.callback.OnRunningTasksListener;

public interface IXLDownloadService {
    IXLDownloadClient getXLDownloadClient();

    void setDownloadServiceListener(OnDownloadServiceConnListener listener);

    void removeDownloadServiceConnListener();

    void setOnRunningTaskListener(OnRunningTasksListener listener);

    void setNetWorkChangedListener(OnNetWorkChangedListener listener);

    int initDownloadServices();

    int uninitDownloadServices();
}
