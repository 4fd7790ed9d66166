package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldAuditEventInfo.java
 * </p>
 * <p>
 * Description: 事件审核信息,由C层读取
 * </p>
 */
public class CldAuditEventInfo {
}
