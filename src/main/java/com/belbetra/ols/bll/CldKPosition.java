/*
 * Keeps the access key for the position service and runs area and route fellow queries through
 * CldSapKPosition. initKey blocks the calling thread until a key is cached in CldSetting under
 * "CldKPKey", then hands that key to CldSapKPosition. The query methods skip the request when the
 * phone has no network. They pass each result code to errCodeFix, where code 402 clears the cached
 * key and runs initKey again before the result is returned.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.dal.CldDalKPosition;
import com.belbetra.ols.sap.CldSapKPosition;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

public class CldKPosition {
    
    private static CldKPosition cldKPosition = null;

    private CldKPosition() {
        super();
    }

    public static CldKPosition getInstance() {
        if (cldKPosition == null) {
            cldKPosition = new CldKPosition();
        }
        return cldKPosition;
    }

    public void init() {}

    public void uninit() {}

    /**
     * Returns almost at once when a key is already cached. Otherwise it retries until registration
     * succeeds, so while the server keeps failing the call blocks with no time limit.
     */
    public void initKey() {
        String key = CldSetting.getString("CldKPKey");
        // Seconds to wait after a failed registration. It grows by 5 after each attempt made with
        // network, so the waits run 5, 10, 15, 20, 25, then 30 for every later failure.
        int SLP_TIMER = 5;
        while (TextUtils.isEmpty(key)) {
            // 网络未连接
            if (!CldPhoneNet.isNetConnected()) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                // Skips the backoff update, so offline polling neither counts as an attempt nor
                // lengthens the next wait.
                continue;
            }
            if (CldSapKPosition.getInstance().initKeyCode().errCode != 0) {
                int i = 0;
                while (i < SLP_TIMER) { // 失败后需等待一段时间
                    try {
                        Thread.sleep(1000);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends only this wait; the outer loop still runs until a key
                        // is obtained.
                        break;
                    }
                }
            }
            else {
                // 注册成功后，缓存Key
                key = CldSapKPosition.getInstance().getKeyCode();
                CldSetting.put("CldKPKey", key);
            }
            if (SLP_TIMER >= 30) {
                SLP_TIMER = 30;
            }
            else {
                SLP_TIMER = SLP_TIMER + 5;
            }
        }
        CldSapKPosition.getInstance().setKeyCode(key);
    }

    /**
     * Synchronized on the shared instance, like getRoadKFellows, so only one area or route query
     * runs at a time. A 402 key refresh inside errCodeFix keeps that lock until a new key is
     * registered.
     */
    public synchronized CldSapReturn getViewKFellows(long lMinX, long lMinY, long lMaxX, long lMaxY, int status,
            int cid, List<CldSapKPParm.CldKFellow> data) {
        CldSapReturn ret = new CldSapReturn();
        // 判断网络
        if (CldPhoneNet.isNetConnected()) {
            ret = CldSapKPosition.getInstance().getPoiByArea(lMinX, lMinY, lMaxX, lMaxY, status, cid,
                    CldDalKAccount.getInstance().getDuid(), data);
        }
        errCodeFix(ret.errCode);
        return ret;
    }

    /**
     * Fellows in view, kept in CldDalKPosition (replaced by each successful query); returns the
     * error code.
     */
    public int getViewKFellows(int minx, int miny, int maxx, int maxy, int zoom, int source) {
        List<CldSapKPParm.CldKFellow> data = new ArrayList<CldSapKPParm.CldKFellow>();
        // The int bounds widen to long, and zoom and source fill the status and cid parameters of
        // the synchronized overload.
        CldSapReturn ret = getViewKFellows(minx, miny, maxx, maxy, zoom, source, data);
        // On failure the stored list is not touched, so callers keep seeing the result of the last
        // successful query.
        if (ret.errCode == 0) {
            List<CldSapKPParm.CldViewKFellow> views = new ArrayList<CldSapKPParm.CldViewKFellow>();
            for (CldSapKPParm.CldKFellow fellow : data) {
                views.add(new CldSapKPParm.CldViewKFellow(fellow));
            }
            CldDalKPosition.getInstance().setViewKFellows(views);
        }
        return ret.errCode;
    }

    public synchronized CldSapReturn getRoadKFellows(int status, String trackstr, List<CldSapKPParm.CldKFellow> data) {
        CldSapReturn ret = new CldSapReturn();
        if (CldPhoneNet.isNetConnected()) {
            ret = CldSapKPosition.getInstance().getPoiByRoute(status, trackstr,
                    CldDalKAccount.getInstance().getDuid(), data);
        }
        errCodeFix(ret.errCode);
        return ret;
    }
    
    /**
     * Only 402 triggers action. The cached key is emptied first so that initKey does not return at
     * once with the stale key, then registration repeats on the calling thread.
     */
    public void errCodeFix(int errCode) {
        switch (errCode) {
            case 402:
                CldSetting.put("CldKPKey", "");
                initKey();
                break;
        }
    }
}
