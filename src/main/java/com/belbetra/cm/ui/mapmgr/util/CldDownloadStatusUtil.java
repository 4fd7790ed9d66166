/*
 * Holds the shared download-type codes (0 to 5) and two static fields that record the current and
 * previous download type; any caller can read or overwrite them.
 */
package com.belbetra.cm.ui.mapmgr.util;

/**
 * 功能：存储下载数据模块中的状态数据
 *
 */
public class CldDownloadStatusUtil {

    public static final int DOWNLOAD_DATA_TYPE_NONE = 0;
    public static final int DOWNLOAD_DATA_TYPE_HUDJV = DOWNLOAD_DATA_TYPE_NONE + 1;
    public static final int DOWNLOAD_DATA_TYPE_PND_DATA = DOWNLOAD_DATA_TYPE_NONE + 2;
    public static final int DOWNLOAD_DATA_TYPE_CAR_MAP = DOWNLOAD_DATA_TYPE_NONE + 3;
    public static final int DOWNLOAD_DATA_TYPE_COUNTRY = DOWNLOAD_DATA_TYPE_NONE + 5;
    public static final int DOWNLOAD_DATA_TYPE_PROVICE = DOWNLOAD_DATA_TYPE_NONE + 4;

    /**
     * Starts at NONE (0) until a caller assigns a type.
     */
    public static int lastDownloadDataType = 0;
    public static int currentDownloadDataType;
}
