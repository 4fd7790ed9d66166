/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own record of a task's byte counts, as DownloadInfoDao keeps it.
 */
package com.cyvolio.downloadplatforms.entity;

public class DownloadInfo {
    public int mTaskId;
    /** Size of the original resource. */
    public long mOriginResDlBytes;
    /** Bytes downloaded so far. */
    public long mDownloadedDlBytes;
}
