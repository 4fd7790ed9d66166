/*
 * Keeps two caches of nearby K users from a server: one for the visible map area and one for users
 * along the planned route. It also maps a user's speed and the map scale level to icon indexes.
 * startKUTask runs a Timer that calls tryToGetViewKU and getRouteKUFromServer when their periods
 * have passed. Those methods send asynchronous requests whose listeners replace the cached lists
 * under mSyncLock. getViewKFellow and getRouteKFellow return fresh lists built from the caches,
 * either merging the two or adding the distance from the current position. The same timer watches
 * for the two map buffer files and posts a message when one is gone.
 */
package com.belbetra.cm.online.api;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.CldFile;
import com.belbetra.ols.api.CldKMessageAPI;
import com.belbetra.ols.api.CldKPositionAPI;
import com.belbetra.ols.api.CldKPositionAPI.ICldRoadKFellowListener;
import com.belbetra.ols.api.CldKPositionAPI.ICldViewKFellowListener;
import com.belbetra.ols.sap.bean.CldSapKPParm.CldKFellow;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All members are static, so the caches are shared by the timer thread, the server listeners and
 * the callers of the getters.
 */
public class CldKUserUtil {   
    /**
     * 服务器更新View KU周期：30秒
     */
    private final static int UPDATE_KU_PERIOD       = 30000;
    
    /**
     * 服务器获取View KU后的有效周期： 5分钟
     */
    private final static int KU_VALID_PERIOD        = 300000;
    
    /**
     * Taken around the reads and replacements of mVewKFellows, mRouteKFellows and
     * mRouteKUDistance, so a reader never sees a list halfway through being cleared and refilled.
     */
    static Object mSyncLock = new Object();
    
    /**
     *  View多点
     */
    private static List<CldKFellow> mVewKFellows       = new ArrayList<CldKFellow>();
    
    /**
     *  沿途多点
     */
    static List<CldKFellow> mRouteKFellows             = new ArrayList<CldKFellow>();
    
    /**
     * 沿途KU距离
     */
    static double[] mRouteKUDistance                = null;
    
    /**
     * Time in ms of the last route request; 0 (the start value, also set by resetRouteKUClock)
     * makes the next tick's elapsed time far above the period, so a request goes out at once.
     */
    private static long mLastRouteKUClock           = 0;
    
    /**
     * Set only in tryToGetViewKU when a view request is actually sent; the timer uses it for both
     * the 30 s refresh and the 5 min expiry.
     */
    private static long mLastViewKUClock            = 0;
    
    /**
     * 上次获取KU时的地图视图范围
     */
    private static HPWPoint[] mLastViewKURect       = null;
    
    
    /**
     * First run comes one second after this call, then one every three seconds; each call creates
     * its own Timer, so every call adds another poller.
     */
    public static void startKUTask() {
        CldLog.i("startKUTask!");
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Offline ticks skip both the KU refresh and the map file check below.
                if (!NaviAppUtil.isNetConnected()) {
                    return;
                }
              // K值功能打开，K值协同导航打开                        
                if ((HMIModeUtils.initializationBeansKey.isKValue())
                        && HMIModeUtils.isKClanUpdateMode()) {      
                    // At start both clocks are 0, so both differences equal the current epoch time
                    // and the first online tick requests view and route data; Math.abs makes a
                    // clock that jumped backwards still count as elapsed.
                    long curClock = System.currentTimeMillis();
                    long lCompareViewClock = Math.abs(curClock - mLastViewKUClock);
                    long lCompareRouteClock = Math.abs(curClock - mLastRouteKUClock);
                    // View KU
                    if (lCompareViewClock > UPDATE_KU_PERIOD) {
                        // With more than 30 s elapsed, tryToGetViewKU always passes its own time
                        // check and sends a request, so the view clock is reset on the same tick.
                        tryToGetViewKU();
                        CldKMessageAPI.getInstance().dropAreaEggs(false);
                    }
                    // Route KU
                    if (lCompareRouteClock > UPDATE_KU_PERIOD
                        && HMIModeUtils.isKClanRouteUpdateMode()) {                           
                            // The clock advances as soon as this returns, not when a reply
                            // arrives, so a failed reply or an unplanned route waits a full 30 s
                            // period before the next try.
                            getRouteKUFromServer();
                            mLastRouteKUClock = curClock;                        
                    }
                    // View KU 5分钟有效期
                    if (lCompareViewClock > KU_VALID_PERIOD) {
                        // Reached only when no view request has been sent for over five minutes.
                        // This is the only path that empties the view cache after failed server
                        // requests.
                        synchronized (mSyncLock) { 
                            mVewKFellows.clear();
                        }
                    }
                }
                // 检查地图数据缓存是否被删除 如果丢失弹出提示
                String mapDataFile = NaviAppCtx.getAppPath() + "/"
                        + "NaviDBuf.CDT";
                // This check runs on every online tick, whether or not the K functions are
                // enabled; the message is posted only while no restart dialog is shown.
                String mapIdxFile = NaviAppCtx.getAppPath() + "/"
                        + "NaviDBuf.CDX";

                if (!CldFile.fileExist(mapDataFile) || !CldFile.fileExist(mapIdxFile)) {
                    HPKintrAPI.setInvalidNetWork(1);                    
                    if (HMIModeUtils.appRestartDialog == null) {
                        HFModesManager.sendMessage(null,
                                10159, null, null);
                    }
                }                
            }     
        }, 1000, 3000);
    }
    
    /**
     * 获取view和路线KU
     * @return
     */
    public static List<CldKFellow> getViewKFellow() {
        // The returned list is new, so callers can iterate it without the lock, but the CldKFellow
        // objects in it are the same ones held in the caches.
        List<CldKFellow> listKU = new ArrayList<CldKFellow>();
        synchronized (mSyncLock) {
            // View KU                
            listKU.addAll(mVewKFellows);
            // Route KU                
            if (HMIMapSurround.isPlanedRoute() && mRouteKFellows.size() > 0) {
                // 合并view和Route KU
                for (CldKFellow rku : mRouteKFellows) {
				// 服务器返回的沿途KU中与同view中重复的不显示					
                if(!containsSame(mVewKFellows,rku)) {
        				// Route users are appended after all view users. Example: view [A(duid 1),
        				// B(2)] and route [B(2), C(3)] give [A, B, C].
        				listKU.add(rku);
        			}                    
                }
            }
        }
        return listKU;             
    } 
	/**
	 * Linear scan comparing duid with ==; it stops at the first match, and an empty list gives
	 * false.
	 */
	private static boolean containsSame(List<CldKFellow> kulist, CldKFellow ku) {
			boolean exist = false;
			for( CldKFellow lku : kulist){
				if(lku.getDuid() == ku.getDuid()){
					exist = true;
					break;
				}
			}
			return exist;
	}
	   
    /**
     * Returns null when no route is planned; otherwise it returns the route users in ascending
     * order of distance from the route start.
     */
    public static List<CldKFellow> getRouteKFellow() {
        if (HMIMapSurround.isPlanedRoute()) {
            int i = 0;
            HPGDInfo gdInfo = NaviAppCtx.getHPSysEnv().getGuidanceAPI().getInfo(false);
            // Metres already driven, from the guidance totals; subtracted from each user's start
            // distance below.
            int passDis = gdInfo.getTotalDistance() - gdInfo.getRemDistance();  // 已走路程    
            List<CldKFellow> listKU = new ArrayList<CldKFellow>();           
            // Route KU                
            synchronized (mSyncLock) {
                listKU.addAll(mRouteKFellows); 
                for (CldKFellow ku : listKU) {
                    // Relies on mRouteKUDistance having one entry per route user in the same
                    // order, which the route listener builds together with the list.
                    double dis = mRouteKUDistance[i++];
                    // Example: start distance 12500 m with 2500 m driven gives 10.0 km; users
                    // already passed get negative values. The unchanged array is read again on
                    // every call, so repeated calls don't compound the subtraction even though
                    // setDistance writes to the shared objects.
                    dis = (dis - passDis) / 1000; // 换算成离当前位置的距离 单位:km
                    ku.setDistance(dis);
                }
            }
            return listKU;             
        }
        return null;
    }

    
    /**
     * Makes the next timer tick request route users at once, provided route update mode is on.
     */
    public static void resetRouteKUClock() {
        mLastRouteKUClock = 0;
    }  

    /**
     * 距上次获取超过10秒才重新获取，视图移动不大且未超过更新周期时不获取
     */
    public static void tryToGetViewKU() {
        long curClock  = System.currentTimeMillis();
        long lCompareClock = Math.abs(curClock - mLastViewKUClock);
        // The 10 s limit holds for every caller, including the timer.
        if (lCompareClock > 10000) {
            int screenW = CldPhoneManager.getScreenWidth();
            int screenH = CldPhoneManager.getScreenHeight();
            HPWPoint[] rect = HMIModeUtils.getWinWorldRect(0, 0, screenW, screenH);
            boolean bToGet = false;
            // With no earlier rectangle or more than 30 s elapsed, the request is sent whatever
            // the view did.
            if (mLastViewKURect == null || lCompareClock > UPDATE_KU_PERIOD) {
                bToGet = true;
            } else {
                long lCmpW = Math.abs(mLastViewKURect[1].getX() - mLastViewKURect[0].getX());
                long lCmpY = Math.abs(mLastViewKURect[1].getY() - mLastViewKURect[0].getY());
                // The threshold is a third of the smaller of the old and new extents. Example:
                // widths 9000 and 6000 give 2000, so a top-left shift of 2500 in x triggers a
                // request and 1500 doesn't.
                lCmpW = Math.min(lCmpW, Math.abs(rect[1].getX() - rect[0].getX())) / 3;
                lCmpY = Math.min(lCmpY, Math.abs(rect[1].getY() - rect[0].getY())) / 3;
                
                if (Math.abs(mLastViewKURect[0].getX() - rect[0].getX()) > lCmpW
                    || Math.abs(mLastViewKURect[0].getY() - rect[0].getY()) > lCmpY) {
                    bToGet = true;
                }
            } 
            if (bToGet) {
                getViewKUFromServer(rect);
                // Rectangle and clock are stored when the request is sent, before any reply, so
                // the next movement check compares against this view.
                mLastViewKURect = rect;
                mLastViewKUClock = curClock;
                
            }
        }
    }

    /**
     * Levels 5 and 4 share one icon set and 2 and 1 another; any other level, or a negative speed,
     * returns 0. Speed buckets are 0, 1–39, 40–79 and 80 or more, using getKspeed truncated to
     * int.
     */
    public static int getKFellowIConIndex(CldKFellow kUserInfo) {
        int iLevel = CldKtmcUtil.getScaleLevel();
        int KFellowSpeed = (int) HMIModeUtils.getKspeed(kUserInfo.getSpeed());
        int iconIdx = 0;
        
        switch (iLevel) {
        case 5:
           
        case 4:            
           if (KFellowSpeed == 0) {
               iconIdx = 51830;
           } else if (KFellowSpeed >= 80) {                        
               iconIdx = 51840;
           } else if (KFellowSpeed >= 40 && KFellowSpeed < 80) {
               iconIdx = 51860;
           } else if (KFellowSpeed > 0 && KFellowSpeed < 40) {
               iconIdx = 51880;
           }       
           break;
           
        case 3:            
            if (KFellowSpeed == 0) {
                iconIdx = 51940;
            } else if (KFellowSpeed >= 80) {                        
                iconIdx = 51950;
            } else if (KFellowSpeed >= 40 && KFellowSpeed < 80) {
                iconIdx = 51960;
            } else if (KFellowSpeed > 0 && KFellowSpeed < 40) {
                iconIdx = 51970;
            }       
            break;
            
           
        case 2:
           
        case 1:
           if (KFellowSpeed == 0) {
                iconIdx = 52010;
            } else if (KFellowSpeed >= 80) {                        
                iconIdx = 52011;
            } else if (KFellowSpeed >= 40 && KFellowSpeed < 80) {
                iconIdx = 52012;
            } else if (KFellowSpeed > 0 && KFellowSpeed < 40) {
                iconIdx = 52013;
            }
           break;
        }
        
        return iconIdx;
     }
    
    /**
     * Here 40 falls into the lower bucket (1–40), unlike the per-user icon methods where it starts
     * the middle one; negative speeds also land in the lower bucket.
     */
    public static int getKFellowIcon(int speedAvg) {
        int iconIdx = 0;
        if (speedAvg == 0) {
                iconIdx = 52190;
            } else if (speedAvg <= 40) {
                iconIdx = 52220;
            } else if (speedAvg < 80) {
                iconIdx = 52210;
            } else  {
                iconIdx = 52200;
            }       
        return iconIdx;
    }
    
    /**
     * Only levels 3–5 give an index; zero speed, the other levels and negative speeds all return
     * 0.
     */
    public static int getKFellowSpeedIConIndex(CldKFellow kUserInfo) {
        int iLevel = CldKtmcUtil.getScaleLevel();
        int KFellowSpeed = (int) HMIModeUtils.getKspeed(kUserInfo.getSpeed());
        int iconIdx = 0;        
        switch (iLevel) {        
        case 5:            
        case 4:            
        case 3: 
            if (KFellowSpeed == 0) {
               iconIdx = 0;
            } else if (KFellowSpeed >= 80) {                        
                iconIdx = 51850;
            } else if (KFellowSpeed >= 40 && KFellowSpeed < 80) {
                iconIdx = 51870;
            } else if (KFellowSpeed > 0 && KFellowSpeed < 40) {
                iconIdx = 51890;
            }       
            break;       
        case 2:          
        case 1:
        default:
            break;            
        }    
        return iconIdx;
    }
    
    /**
     * Same speed buckets as getKFellowIcon, with a different set of indexes.
     */
    public static int getKFellowListIcon(int speedAvg) {
        int iconIdx = 0;
        if (speedAvg == 0) {
                iconIdx = 52550;
            } else if (speedAvg <= 40) {
                iconIdx = 52600;
            } else if (speedAvg < 80) {
                iconIdx = 52580;
            } else  {
                iconIdx = 52560;
            }       
        return iconIdx;
    }   
    
    /**
     * rect[0] is sent as the first corner and rect[1] as the second; a null rectangle or corner
     * sends nothing. zoom is the scale value of the map's current scale index.
     */
    private static void getViewKUFromServer(HPWPoint[] rect) {
        if (rect != null) {
            HPWPoint wPointLT = rect[0];
            HPWPoint wPointRB = rect[1];
            HPMapView pMapView = NaviAppCtx.getHPSysEnv().getMapView();
            int zoom = pMapView.getScaleValue(pMapView.getScaleIndex());
            if (wPointLT != null && wPointRB != null) {                    
                CldKPositionAPI.getInstance().getViewKFellows(wPointLT.getX(),
                        wPointLT.getY(), wPointRB.getX(), wPointRB.getY(), zoom,
                        new ICldViewKFellowListener() {
                    
                    @Override
                    public void onGetViewKFellowsResult(int errCode,
                            List<CldKFellow> list) {
                        synchronized (mSyncLock) {
                            // A successful reply replaces the whole view list in one locked step.
                            if (mVewKFellows == null) {
                                return;
                            }
                            // On an error or null list the previous view fellows stay. An empty
                            // list empties the cache.
                            if (errCode != 0 || list == null) {
                                return;
                            }                             
                            CldLog.i("view ku size: " + list.size());
                            mVewKFellows.clear();
                            if(list.size() >0){
								mVewKFellows.clear();
								mVewKFellows.addAll(list);  								
							}							
                        }                      
                    }                    
                });
            }
        }
    }
    
    /**
     * Sends nothing when no route is planned; the route clock was already advanced by the timer.
     */
    private static void getRouteKUFromServer() {
        if (HMIMapSurround.isPlanedRoute()) {           
            HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
            final HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();   
            HPLongResult result = new HPLongResult();
            // The capacity is preset to the array length, and every slot is filled in advance
            // because getUIDs writes into the given objects; the actual count comes back in
            // result.
            result.setData(120);//给定数组初始大小
            HPRoadUID[] out_ptUIDArray = new HPRoadUID[120];
            for (int i = 0; i< out_ptUIDArray.length; i++) {
                out_ptUIDArray[i] = new HPRoadUID();
            }
            int ret = routePlanAPI.getUIDs(200, 60000, out_ptUIDArray, result);
            // A nonzero return abandons this round without a request.
            if (ret != 0) {
                return;
            }
            // UIDs are joined with "-". Example: 11, 22, 33 give "11-22-33", sent with length 3.
            StringBuilder builder = new StringBuilder();
            int length = result.getData();
            for (int i = 0; i < length; i++) {
                builder.append(out_ptUIDArray[i].getUID());
                if (i != length - 1) {
                    builder.append("-");
                }
            }
          
            CldKPositionAPI.getInstance().getRoadKFellows(length, builder.toString(),
                    new ICldRoadKFellowListener() {
                        
                @Override
                public void onGetRoadKFellowsResult(int errCode,
                                            List<CldKFellow> list) {
                    synchronized (mSyncLock) {
                        // Cleared first, so an error, null or empty reply leaves the route list
                        // empty until the next successful reply.
                        mRouteKFellows.clear();
                            if (errCode == 0 && list != null && list.size() > 0) {
                            mRouteKFellows.addAll(list);
                            mRouteKUDistance = new double[list.size()];
    
                            HPWPoint in_ptWPoint = new HPWPoint();   
                            HPLongResult out_lpDistance = new HPLongResult();   
                            HPLongResult  out_lpVetricalLength = new HPLongResult();                             
                          
                            for (CldKFellow ku : mRouteKFellows) {
                                in_ptWPoint.setX(ku.getX());
                                in_ptWPoint.setY(ku.getY());
                                // Each user's distance from the route start is written back into
                                // the user; the point and result holders are reused for every
                                // user.
                                routePlanAPI.getPointToStartDistance(in_ptWPoint, 50, out_lpDistance, out_lpVetricalLength);
                                ku.setDistance(out_lpDistance.getData());
                                CldLog.i("dudi: " + ku.getDuid() + ", name: " + ku.getKuName() + ", dis: "+ ku.getDistance());
                            }
    
                            //根据距离从小到大的顺序排序
                            Collections.sort(mRouteKFellows, new Comparator<CldKFellow>() {
                                public int compare(CldKFellow k1, CldKFellow k2) {
                                    return Double.compare(k1.getDistance(), k2.getDistance());
                                }
                            });
  
                            int i = 0;                            
                            for (CldKFellow ku : mRouteKFellows) {
                                mRouteKUDistance[i++] = ku.getDistance();
                            }
                            }
                        
                    }
                    // Logged after the lock is released.
                    CldLog.i("route ku size: " + mRouteKFellows.size());
                }
                                                            
             });
        }
    }
    
}
