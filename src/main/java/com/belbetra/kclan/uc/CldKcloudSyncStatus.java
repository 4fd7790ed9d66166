package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldKcloudSyncStatus.java
 * </p>
 * <p>
 * Description: 云端同步状态,由C层填写
 * </p>
 */
public class CldKcloudSyncStatus {
}
