/*
 * Holds one road segment's shape points in reply order, as ProtGetRtiDescAndLocation reads them.
 */
package com.belbetra.ols.module.rti.bean;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.List;

/** 一段路的形状点 */
public class CldShapeCoordsSegment {
	public List<CldShapeCoords> shapeCoords;
}
