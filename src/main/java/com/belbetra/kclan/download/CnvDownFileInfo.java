package com.belbetra.kclan.download;

/**
 * 下载文件信息,添加下载任务时传给C层
 */
public class CnvDownFileInfo {
    /** 文件ID */
    public int FileID;
    /** 下载URL */
    public String URL = "";
    /** 本地存储文件路径 */
    public String SaveFilePath = "";
    /** 是否支持BT下载 */
    public int IsSupportBT;
    /** 是否不校验文件 */
    public int NoCheck;
    /** 网络类型 */
    public int NetType;
}
