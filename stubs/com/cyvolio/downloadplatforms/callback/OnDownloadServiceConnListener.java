/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own listener of the service init and uninit; state 0 is success.
 */
package com.cyvolio.downloadplatforms.callback;

public interface OnDownloadServiceConnListener {
    void onDownloadServiceInit(int state, int errorCode);

    void onDownloadServiceUninit(int state, int errorCode);
}
