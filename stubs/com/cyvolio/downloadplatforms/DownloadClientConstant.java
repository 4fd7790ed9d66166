/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own constants of the download client.
 */
package com.cyvolio.downloadplatforms;

public class DownloadClientConstant {
    /** State of one operation (pause, resume, delete, query) on a task. */
    public enum DownloadOperateEvent {
        UNKNOW, OPERATING, OPERATE_DONE
    }

    public enum DownloadServiceStatus {
        UNKONW, INITING, INIT_SUCCESS, INIT_FAIL, UNINITING, UINIT_SUCCESS, UINIT_FAIL
    }
}
