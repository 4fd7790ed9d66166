/*
 * Holds two corner points, each allocated up front so neither is null by default.
 */
package com.belbetra.nv.api.model;

import hmi.packages.HPDefine;

/**
 * 矩形范围：东北角与西南角（凯立德坐标）
 */
public class CldLatLngBounds {

	public HPDefine.HPWPoint northeast = new HPDefine.HPWPoint();

	public HPDefine.HPWPoint southwest = new HPDefine.HPWPoint();
}
