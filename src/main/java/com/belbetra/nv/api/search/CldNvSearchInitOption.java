package com.belbetra.nv.api.search;

import com.belbetra.ols.bll.CldBllKPoiSearch;

/**
 * 导航应用初始化搜索时的参数
 */
public class CldNvSearchInitOption extends CldBllKPoiSearch.CldSearchInitOption {
}
