package com.belbetra.mapapi.search.poi;

import com.belbetra.ols.module.search.parse.ProtSearch.SearchResultType;

/**
 * 请求搜索返回的数据内容
 */
public abstract class AbsPoiResult {
    /** 该结果的总条数 **/
    public int totalCount = 0;

    /** 每页显示多少条数据 **/
    public int pageCapacity;

    /** 分页当前页码 **/
    public int pageNum;

    /**
     * 搜索结果种类
     */
    public SearchResultType resultType = SearchResultType.RESULT_SEARCH;

    /**
     * 该搜索结果对照表根据{@link #totalCount}设值
     * 
     * @return
     */
    public int getTotalPoiNum() {
        // Reads the same field as totalCount.
        return totalCount;
    }

    /**
     * 设置该结果的总条数
     * 
     * @param num
     */
    public void setTotalPoiNum(int num) {
        totalCount = num;
    }

    /**
     * Empty by default. setNoResult stores "" instead of "ok".
     */
    public String errorMsg = "";

    /**
     * 获取每一页的容量
     * 
     * @return
     */
    public int getCurrentPageCapacity() {
        return pageCapacity;
    }

    /**
     * 设置每一页的容量
     * 
     * @param num
     */
    public void setCurrentPageCapacity(int num) {
        pageCapacity = num;
    }

    public int getCurrentPageNum() {
        return pageNum;
    }

    public void setCurrentPageNum(int num) {
        pageNum = num;
    }

    public int getTotalPageNum() {
        // A last partial page counts as a page. 25 items at 10 per page gives 3. A capacity of 0 gives 0.
        if (pageCapacity != 0)
            return totalCount / pageCapacity + (totalCount % pageCapacity != 0 ? 1 : 0);
        else
            return 0;
    }
}
