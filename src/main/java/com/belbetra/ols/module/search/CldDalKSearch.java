/*
 * Holds, in one lazily created instance, the dispatcher that CldBllKSearch reads for every request
 * and three switches it reads when building and sending searches. No filter menu and no correction
 * are off by default, and the request cache is on; each setter takes effect on the next request.
 */
package com.belbetra.ols.module.search;

/**
 * Search settings: the dispatcher that sends the requests and the switches set through
 * CldKSearchAPI.
 */
public class CldDalKSearch {

    private static CldDalKSearch instance;

    /**
     * Null until setDispatcher is called; until then every request fails with ERR_PARAM.
     */
    private ICldSearchDispatcher mDispatcher;
    /** 不返回筛选菜单 */
    private boolean isNoFilterMenu = false;
    /** 使用请求缓存 */
    private boolean isUseCach = true;
    /** 不做关键字纠错 */
    private boolean isNoCorrect = false;

    public static synchronized CldDalKSearch getInstance() {
        if (instance == null) {
            instance = new CldDalKSearch();
        }
        return instance;
    }

    private CldDalKSearch() {
    }

    public ICldSearchDispatcher getDispatcher() {
        return mDispatcher;
    }

    public void setDispatcher(ICldSearchDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public boolean isSearchNoFilterMenu() {
        return isNoFilterMenu;
    }

    public void setSearchNoFilterMenu(boolean isNoFilterMenu) {
        this.isNoFilterMenu = isNoFilterMenu;
    }

    public boolean isSearchUseCach() {
        return isUseCach;
    }

    public void setSearchUseCach(boolean isUseCach) {
        this.isUseCach = isUseCach;
    }

    public boolean isSearchNoCorrect() {
        return isNoCorrect;
    }

    public void setSearchNoCorrect(boolean isNoCorrect) {
        this.isNoCorrect = isNoCorrect;
    }
}
