/*
 * Polls a position service for fellows inside the visible map area and along the planned route,
 * keeps the latest result of each kind, and tells one listener which kind changed. startTask posts
 * a main-thread task that repeats every 60 seconds. Each run queries a kind only while its setting
 * is on, and the route kind only while a route is planned. Successful results replace the stored
 * list wholesale, and notifyChanged delivers the change on the main thread. The getters hand out
 * copies, so callers never hold the stored list.
 */
package com.belbetra.nv.kclan;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.position.CldKPositionAPI;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 车联网K友：地图可视范围内和当前路线上的K友位置，定时刷新
 */
public class CldKNvUser {
    /** 数据类型：1可视范围K友，2沿途K友 */
    public static final int DATA_VIEW = 1;
    public static final int DATA_ROUTE = 2;

    /**
     * 60 * 1000 ms, one minute between polling rounds.
     */
    private static final long TASK_INTERVAL = 60 * 1000L;
    /**
     * Result limits passed to the queries; the view query receives VIEW_NUM twice.
     */
    private static final int VIEW_NUM = 30;
    private static final int ROUTE_NUM = 30;

    public interface ICldKNvUserListener {
        void onKuserDataChanged(int dataType);
    }

    private static CldKNvUser mInstance = null;
    private ICldKNvUserListener mListener = null;
    /**
     * Replaced rather than edited on each successful result, so a copy taken earlier by a getter
     * stays unchanged.
     */
    private ArrayList<CldKFellow> mViewFellows = new ArrayList<CldKFellow>();
    private ArrayList<CldKFellow> mRouteFellows = new ArrayList<CldKFellow>();
    /**
     * Main-looper handler that runs both the polling task and listener delivery.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startTask and never cleared in this class, so repeated calls cannot start a second
     * polling chain.
     */
    private boolean mTaskStarted = false;

    /**
     * Queries whichever kinds are enabled and then reschedules itself, so polling goes on even
     * while both settings are off.
     */
    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (CldKclanSetting.isViewKFellowOpen()) {
                tryToGetViewKU();
            }
            if (CldKclanSetting.isRouteKFellowOpen() && CldRoute.isPlannedRoute()) {
                getRouteKU();
            }
            mHandler.postDelayed(this, TASK_INTERVAL);
        }
    };

    private CldKNvUser() {
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls still build only one
     * instance.
     */
    public static synchronized CldKNvUser getInstance() {
        if (mInstance == null) {
            mInstance = new CldKNvUser();
        }
        return mInstance;
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops notifications.
     */
    public void setKNvUserListener(ICldKNvUserListener listener) {
        mListener = listener;
    }

    /** 开始定时刷新 */
    public void startTask() {
        // The first call posts the task at once; later calls do nothing.
        if (!mTaskStarted) {
            mTaskStarted = true;
            mHandler.post(mTask);
        }
    }

    /** 查询地图可视范围内的K友 */
    public void tryToGetViewKU() {
        HPDefine.HPLRect screen = CldBaseGlobalvas.getInstance().screenRect;
        // Converts the screen rectangle into two world corners, rect[0] and rect[1]. If the x of
        // both corners is 0, the area is treated as unusable and no query is sent.
        HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(screen.left, screen.top, screen.right, screen.bottom);
        if (rect[0].x == 0 && rect[1].x == 0) {
            return;
        }
        CldKPositionAPI.getInstance().getViewKFellows(rect[0].x, rect[0].y, rect[1].x, rect[1].y, VIEW_NUM, VIEW_NUM, 0,
                new CldKPositionAPI.ICldViewKFellowListener() {
                    @Override
                    public void onGetViewKFellowsResult(int eCode, List<CldKFellow> fellows) {
                        // A non-zero error code keeps the previous list and sends no notification.
                        if (eCode != 0) {
                            return;
                        }
                        // Stores a copy of the returned list.
                        mViewFellows = new ArrayList<CldKFellow>(fellows);
                        notifyChanged(DATA_VIEW);
                    }
                });
    }

    /** 查询当前路线上的K友，路线用道路UID序列表示 */
    private void getRouteKU() {
        // Fetches the road UIDs from index 0 up to the number of route detail items. An empty list
        // means there is nothing to query.
        List<HPRoutePlanAPI.HPRoadUID> uids = CldRoute.getRoadUids(0, CldGuide.getNumOfRouteDetailItem());
        if (uids.isEmpty()) {
            return;
        }
        // Joins the UIDs with '-'; for example 101, 205 and 309 become "101-205-309".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uids.size(); i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(uids.get(i).UID);
        }
        CldKPositionAPI.getInstance().getRoadKFellows(ROUTE_NUM, sb.toString(),
                new CldKPositionAPI.ICldRoadKFellowListener() {
                    @Override
                    public void onGetRoadKFellowsResult(int eCode, List<CldKFellow> fellows) {
                        // As with the view query, an error leaves the stored route list as it was.
                        if (eCode != 0) {
                            return;
                        }
                        mRouteFellows = new ArrayList<CldKFellow>(fellows);
                        notifyChanged(DATA_ROUTE);
                    }
                });
    }

    /**
     * Posts to the main looper so the listener runs on the main thread whichever thread the
     * service calls back on. mListener is read at delivery time, not when the post is made.
     */
    private void notifyChanged(final int dataType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onKuserDataChanged(dataType);
                }
            }
        });
    }

    public List<CldKFellow> getViewKFellow() {
        return new ArrayList<CldKFellow>(mViewFellows);
    }

    public List<CldKFellow> getRouteKFellow() {
        return new ArrayList<CldKFellow>(mRouteFellows);
    }

    /** 清除沿途K友 */
    public void cleanRouteKUser() {
        // Empties the route list without notifying the listener.
        mRouteFellows = new ArrayList<CldKFellow>();
    }

    /** K友速度(公里/小时)，负值按0 */
    public double getKspeed(long speed) {
        // A negative speed becomes 0; any other value is returned unchanged as a double.
        return speed < 0 ? 0 : speed;
    }
}
