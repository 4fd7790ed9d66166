/*
 * Forwards the keyword-to-category lookup to the search utilities and returns their list as it
 * comes.
 */
package com.belbetra.nv.search;

import com.belbetra.mapapi.search.CldSearchUtils;

import hmi.packages.HPDefine;

import java.util.List;

/**
 * 关键字对应的POI分类
 */
public class SearchCategory {

	/**
	 * 关键字所对应的分类ID，无对应分类时为空列表
	 */
	public static List<HPDefine.HPLongResult> getCategoryIdList(String keyword) {
		return CldSearchUtils.getCategoryIdList(keyword);
	}
}
