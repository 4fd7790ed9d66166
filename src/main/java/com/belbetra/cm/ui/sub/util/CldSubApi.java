/*
 * Singleton whose init registers a CldSubSyncListener on CldBlockSubApi. Every call to init passes
 * a newly created listener instance.
 */
package com.belbetra.cm.ui.sub.util;

import com.belbetra.cm.listener.CldSubSyncListener;
import com.belbetra.nv.sub.CldBlockSubApi;

public class CldSubApi {
    private static CldSubApi mDogApi = new CldSubApi();

    public static CldSubApi getInstance() {
        return mDogApi;
    }

    private CldSubApi() {
    };

    public void init() {
        CldBlockSubApi.getInstance().setSubSyncListener(
                new CldSubSyncListener());
    }
}
