/*
 * Base for POI searches: it keeps the HPSysEnv fetched at construction, one result list that
 * subclasses fill, a search-type tag and a completion listener. Subclasses supply init, the city
 * and bound searches and unUnit, and report through the listener; getResult hands out the internal
 * list itself, so a later search changes what earlier callers hold.
 */
package com.belbetra.cm.ui.search.util;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索的基类
 */
public abstract class BasePoiSearch {
    /**
     * Values for searchType; its default 0 matches neither until a subclass sets one.
     */
    public static final int CLD_POI_SEARCH = 1;
    public static final int BD_POI_SEARCH = 2;
    protected OnSearchedFinishedListener onSearchedFinishedListener;
    protected int searchType = 0;
    protected HPSysEnv sysEnv;
    /**
     * Same instance for the object's lifetime; getResultNum is just its size.
     */
    protected List<PoiInfo> poiEntities;

    public BasePoiSearch() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        poiEntities = new ArrayList<>();
    }


    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }


    public interface OnSearchedFinishedListener {
        /**
         * Receives the type tag, a count and the list the count describes.
         */
        void onSearchedFinished(int searchType, int resultNum, List<PoiInfo> results);
    }

    public void setOnSearchedFinishedListener(
            OnSearchedFinishedListener onSearchedFinishedListener) {
        this.onSearchedFinishedListener = onSearchedFinishedListener;
    }
    
    public int getResultNum() {
        return poiEntities.size();
    }

    /**
     * Returns the live list, not a snapshot.
     */
    public List<PoiInfo> getResult() {
        return poiEntities;
    }

    /**
     * 初始化搜索服务
     */
    public abstract void init();

    public abstract void searchInCity();

    public abstract void searchInBound(CldPoiSmartSearchOption option);

    
    /**
     * 释放搜索服务
     */
    public abstract void unUnit();


}
