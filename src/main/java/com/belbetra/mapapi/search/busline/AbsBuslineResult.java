package com.belbetra.mapapi.search.busline;

/**
 * 公交线路搜索结果的公共部分
 */
public abstract class AbsBuslineResult {

	/** 结果总数 */
	public int totalCount;
}
