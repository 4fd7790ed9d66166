package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldLimitItem.java
 * </p>
 * <p>
 * Description: 限行数据项,由C层填写
 * </p>
 */
public class CldLimitItem {
}
