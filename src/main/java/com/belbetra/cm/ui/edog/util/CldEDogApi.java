/*
 * Keeps a process-wide instance that prepares the electronic-dog data folder and holds the current
 * region-camera record with its start and end points. init makes sure the folder exists and turns
 * off the map camera display. unInit clears the three region fields so a later session starts
 * without stale data.
 */
package com.belbetra.cm.ui.edog.util;

import com.belbetra.cm.frame.CldNaviCtx;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;

import java.io.File;

public class CldEDogApi {
    private static CldEDogApi mDogApi = new CldEDogApi();

    private CldEDogApi() {
    }

    public static CldEDogApi getInstance() {
        return mDogApi;
    }

    public HPGuidanceAPI.HPGDPinExInfo regionCamera = null;
    public HPDefine.HPWPoint regionCameraStart = null;
    public HPDefine.HPWPoint regionCameraEnd = null;

    public void init() {
        checkDir();
        setShowCameraToMap(false);
    }

    private void checkDir() {
        String path = getEDogDir();
        File dogDir = new File(path);
        if (!dogDir.exists()) {
            // mkdir creates only the last path segment, so the application path must already
            // exist. The boolean result is ignored.
            dogDir.mkdir();
        }
    }

    public String getEDogDir() {
        // For example, an app path of /data/app gives /data/app/NaviCmaFile/ with a trailing
        // separator, so callers can append file names directly.
        return CldNaviCtx.getAppPath() + "/NaviCmaFile"
                + File.separator;
    }

    public void unInit() {
        regionCamera = null;
        regionCameraStart = null;
        regionCameraEnd = null;
    }

    public void setShowCameraToMap(boolean isShow) {
    }
}
