/*
 * Carries bus line specs from a search; the list starts empty, and setBuslines stores the given
 * reference, null included.
 */
package com.belbetra.nv.api.search.busline;

import com.belbetra.mapapi.search.busline.AbsBuslineResult;
import com.belbetra.ols.search.bean.Spec;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路搜索结果
 */
public class CldBuslineResult extends AbsBuslineResult {

	public List<Spec.BusLineSpec> buslines = new ArrayList<Spec.BusLineSpec>();

	public void setBuslines(List<Spec.BusLineSpec> buslines) {
		this.buslines = buslines;
	}
}
