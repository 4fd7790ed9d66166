/*
 * Holds one lazily created shared instance that runs view queries off the calling thread. Each
 * getViewKFellows call starts a new thread, which asks CldKPosition for the fellows inside the
 * given box and zoom, then hands its return code and the list read from CldDalKPosition to the
 * registered listener.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldKPosition;
import com.belbetra.ols.dal.CldDalKPosition;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import java.util.List;

public class CldKPostionAPI {
    private static CldKPostionAPI cldKPostionAPI;
    private CldKPositionListener listener;
    private CldKPostionAPI() {
        
    }
    
    public static CldKPostionAPI getInstance() {
        if (cldKPostionAPI == null) {
            cldKPostionAPI = new CldKPostionAPI();
        }
        return cldKPostionAPI;
    }
    
    public void init() {
    }
    
    public void uninit() {
    }
    
    /**
     * Only the first listener is kept; later calls leave it unchanged and return -1, while success
     * returns 0.
     */
    public int setCldKPositionListener(CldKPositionListener listener) {
        int ret = 0;
        if (this.listener == null) {
            this.listener = listener;
        } else {
            ret = -1;
        }
        return ret;
    }
    
    public void getViewKFellows(final int minx, final int miny, final int maxx, final int maxy,
            final int zoom, final int source) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int ret =CldKPosition.getInstance().getViewKFellows(minx, miny, maxx, maxy,
                        zoom, source);
                // With no listener set, the query still runs but its result is not reported.
                if (listener != null) {
                    listener.onGetViewKFellowsResult(ret, CldDalKPosition.getInstance().getViewKFellows());
                }
            }
        }).start();
    }
    
    public interface CldKPositionListener {
        public void onGetViewKFellowsResult(int ret, List<CldSapKPParm.CldViewKFellow> bean);
    }

}
