package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldRect.java
 * </p>
 * <p>
 * Description: 世界坐标矩形,供C层读取
 * </p>
 */
public class CldRect {
}
