package com.belbetra.kclan.download;

/**
 * 下载速度信息(累计字节数)
 */
public class CldRateInfo {
    /** 总下载量 */
    public long AllSize;
    /** HTTP下载量 */
    public long HttpSize;
    /** BT下载量 */
    public long BTSize;
}
