package com.belbetra.mapapi.search.poi;

import com.belbetra.ols.module.search.parse.ProtCommon;

/**
 * 搜索参数的公共部分：关键字、分页与排序
 */
public abstract class AbsSearchOption {

    /** 关键字 */
    public String keyword = "";

    /** 页码，从0开始 */
    public int pageNum = 0;

    /** 每页条数 */
    public int pageCapacity = 10;

    /** 排序方式 */
    public ProtCommon.SortType sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
}
