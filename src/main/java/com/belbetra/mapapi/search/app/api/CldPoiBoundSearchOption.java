/*
 * Parameters for searching inside a rectangle. They add a non-null search centre, a category list
 * and an entry source to PoiBoundSearchOption.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

/**
 * 矩形范围内搜索参数
 */
public class CldPoiBoundSearchOption extends PoiBoundSearchOption {
    /** 搜索中心 */
    public LatLng location = new LatLng();
    /**
     * Has no default, so it stays null until set.
     */
    public List<String> lstOfCatgory;
    /** 进入搜索界面的来源 */
    public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
}
