/*
 * Abstract base for POI searches that fill a shared result list and report it through a listener.
 * The constructor takes the system environment from NaviAppCtx and creates the list that
 * subclasses clear, fill and pass to onSearchedFinished. Subclasses call the listener without a
 * null check, so setonSearchedFinishedListener must be called before startSearch.
 */
package com.belbetra.navicm.util.search.net;

import android.content.Context;

import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePoiSearch {

    /**
     * Values stored in searchType and in each PoiEntity's type, telling which engine produced a
     * result.
     */
    public static final int CLD_POI_SEARCH = 1;
    public static final int BD_POI_SEARCH = 2;
    
    public Context context;

    protected onSearchedFinishedListener onSearchedFinishedListener;
    protected int searchType = 0;
    /**
     * Created once in the constructor and reused by every search; subclasses clear it rather than
     * replace it.
     */
    protected List<PoiEntity> poiEntities;
    protected HPSysEnv sysEnv;
    
    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
    public BasePoiSearch() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        poiEntities = new ArrayList<PoiEntity>();
    }

    public void setonSearchedFinishedListener(
            BasePoiSearch.onSearchedFinishedListener searchedFinishedListener) {
        this.onSearchedFinishedListener = searchedFinishedListener;
    }

    public abstract void init();

    public abstract void startSearch();

    public abstract void unUnit();
    
    public int getResultNum(){
        return this.poiEntities.size();
    }

    /**
     * Returns the live list itself, so a later search clears and refills what the caller holds.
     */
    public List<PoiEntity> getResult(){
        return this.poiEntities;
    }
    
    /**
     * Receives the engine type, the hit count and the same list that getResult returns.
     */
    public interface onSearchedFinishedListener {
        public void onSearchedFinished(int searchType, int count,
                List<PoiEntity> poiEntities);
    }

}
