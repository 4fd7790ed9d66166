package com.belbetra.kclan.env;

/**
 * <p>
 * Title: JIntType.java
 * </p>
 * <p>
 * Description: 接口输出类型
 * </p>
 */
public class JIntType {
}
