package com.belbetra.olsbase;

import com.belbetra.ols.sap.bean.CldSapKRpsParm;

/**
 * 点描述结构 X+Y: the point type of the older layer under the name the modules import.
 */
public class CldShapeCoords extends CldSapKRpsParm.CldShapeCoords {

	public CldShapeCoords() {
	}

	public CldShapeCoords(long x, long y) {
		super(x, y);
	}
}
