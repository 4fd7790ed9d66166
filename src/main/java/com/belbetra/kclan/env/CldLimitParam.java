package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldLimitParam.java
 * </p>
 * <p>
 * Description: 限行数据请求参数,由C层读取
 * </p>
 */
public class CldLimitParam {
}
