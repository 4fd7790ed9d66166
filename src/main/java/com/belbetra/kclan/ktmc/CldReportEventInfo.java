package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldReportEventInfo.java
 * </p>
 * <p>
 * Description: 事件上报信息,由C层读取
 * </p>
 */
public class CldReportEventInfo {
}
