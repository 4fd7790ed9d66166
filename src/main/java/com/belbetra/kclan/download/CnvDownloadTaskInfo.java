package com.belbetra.kclan.download;

/**
 * 下载任务信息,由C层填写
 */
public class CnvDownloadTaskInfo {
    /** 下载URL */
    public String mURL = "";
    /** 文件名 */
    public String mFileName = "";
    /** 保存路径 */
    public String mSavePath = "";
    /** 文件大小 */
    public long mFileSize;
    /** 已下载大小 */
    public long mDownSize;
    /** 当前速度(字节/秒) */
    public long mCurSpeed;
    /** 错误码 */
    public int mErrCode;
    /** 服务器IP */
    public String mIPAddress = "";
    /** 请求头 */
    public String RequestHeader = "";
    /** 响应头 */
    public String ResponseHeader = "";
    /** 重定向次数 */
    public int RedirectTimes;
}
