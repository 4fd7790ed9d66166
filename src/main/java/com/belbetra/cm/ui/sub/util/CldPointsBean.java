/*
 * Holds a list of HPWPoint that starts empty, so callers can add points without first creating the
 * list.
 */
package com.belbetra.cm.ui.sub.util;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldPointsBean {
	public List<HPDefine.HPWPoint> points;
	public CldPointsBean(){
		points=new ArrayList<HPDefine.HPWPoint>();
	}
}
