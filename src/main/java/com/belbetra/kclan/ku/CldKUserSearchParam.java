package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldKUserSearchParam.java
 * </p>
 * <p>
 * Description: K友搜索参数,由C层读取
 * </p>
 */
public class CldKUserSearchParam {
}
