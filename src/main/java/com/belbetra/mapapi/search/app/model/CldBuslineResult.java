/*
 * Busline search result holding a non-null list of CldBusLine entries that starts empty.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.busline.AbsBuslineResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路搜索结果
 */
public class CldBuslineResult extends AbsBuslineResult {

    public List<CldSearchSpec.CldBusLine> buslines = new ArrayList<CldSearchSpec.CldBusLine>();
}
