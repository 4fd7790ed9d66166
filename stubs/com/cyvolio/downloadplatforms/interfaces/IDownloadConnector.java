/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own listener of the downloader's init and uninit; state 0 is success.
 */
package com.cyvolio.downloadplatforms.interfaces;

public interface IDownloadConnector {
    void onDownloadInit(int state, int errorcode);

    void onDownloadUninit(int state, int errorcode);
}
