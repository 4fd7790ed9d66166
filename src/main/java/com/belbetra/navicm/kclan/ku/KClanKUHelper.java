/*
 * Keeps the K-user state for the map screens and brokers calls to the K-user service. searchFellow
 * and getViewFellow each run the service call on a fresh worker thread and report through both the
 * caller's OnGetKFellowListener and the shared KClanListener. getViewKFellow runs synchronously
 * over the visible screen rectangle and copies each result into kFellowMap through
 * doKFellowBusiness, which serializes all map access under objLockForK. getRoadKFellows asks the
 * account service for users along the planned route, keeps those still ahead of the vehicle in the
 * static kFellows list sorted by distance, and notifies the registered Handler and the current HF
 * mode widget. The static icon helpers map a speed, and sometimes the map scale level, to an icon
 * index.
 */
package com.belbetra.navicm.kclan.ku;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.kclan.ku.CldKUser;
import com.belbetra.kclan.ku.CldKUserBaseInfo;
import com.belbetra.kclan.ku.CldKUserInfo;
import com.belbetra.kclan.ku.CldKUserPosition;
import com.belbetra.kclan.ku.CldKUserSearchParam;
import com.belbetra.kclan.ku.CldViewFellowParam;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.listener.KClanListener;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.bll.CldKAccount;
import com.belbetra.ols.sap.bean.CldSapKAParm;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapProjection;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton, created lazily by getInstance; the constructor needs the Application to
 * be a NaviApplication.
 */
public class KClanKUHelper {

    /**
     * Capacity of the result array that getViewKFellow hands to the service.
     */
    public static final int MAX_K_NUMS = 60;
    /**
     * Message 'what' value sent to the Handler and to the current mode widget after the road list
     * in kFellows is rebuilt.
     */
    public static final int  MESSAGE_ID_UPDATE_KFELLOW=0;

    public enum KFellowBusinessType {
        GET_COUNT, GET_KFELLOW, GETALL_KFELLOW, ADD, REMOVE, MODIFY, CLEAR
    }

    /**
     * Out-parameter for getViewKFellow's service call; the worker threads use their own local Num
     * instead.
     */
    private Integer Num = new Integer(0);
    private static KClanKUHelper hmiLoginHelper;
    private KClanListener listener;

    private CldKUserInfo[] arrKUserInfo;
    private Thread threadSearchFellow;
    private Thread threadGetViewFellow;

    /**
     * Keyed by BaseInfo.UserID, and it holds copies made by copyKUser rather than caller-owned
     * objects.
     */
    private Map<Long, CldKUserInfo> kFellowMap = new HashMap<Long, CldKUserInfo>();
    // 执行业务函数时，对kFellowMap加互斥锁，防止前一个业务未完成时读kFellowMap

	private static volatile Object objLock = new Object();
    /**
     * objLock guards singleton creation only, while this lock guards every read and write of
     * kFellowMap.
     */
    private static volatile Object objLockForK = new Object();
    private Handler handler;
	/**
	 * Static, yet it is replaced in the constructor; the road-fellow callback clears and refills
	 * it while holding a lock on the list itself.
	 */
	private static List<CldSapKAParm.KFellow> kFellows;
	/**
	 * Distance already travelled on the route, recomputed on each road-fellow callback and never
	 * negative.
	 */
	private static double curMovedDiatance = 0;
	private static final String TAG = "KClanKUHelper";
	private Application application;
    private HPSysEnv mSysEnv;

	/**
	 * @return the kFellows
	 */
	public static List<CldSapKAParm.KFellow> getkFellows() {
		// Returns the live shared list rather than a copy, so readers that iterate it should lock
		// on it as the callback does.
		return kFellows;
	}

	public void setHandler(Handler handler){
		// A null handler is allowed; getRoadKFellows then skips the Handler notification.
		this.handler = handler;
	}
    /**获取实例对象
     * @param application
     * @return 实例对象
     */
    public static KClanKUHelper getInstance(Application application) {
        // The whole check-and-create runs under objLock, so concurrent first calls still yield one
        // instance; the application argument is ignored after the first call.
        synchronized (objLock) {
            if (hmiLoginHelper == null) {
                hmiLoginHelper = new KClanKUHelper(application);
            }
        }
        return hmiLoginHelper;
    }

    /**释放
     */
    public void cleanUp() {
        Log.d(TAG, "cleanUp");
    }

    /**构造函数
     * @param application
     */
    private KClanKUHelper(Application application) {
        this.application = application;
        kFellows = new LinkedList<CldSapKAParm.KFellow>();
        // The cast throws ClassCastException unless the Application is a NaviApplication.
        mSysEnv = ((NaviApplication) application).getSysEnv();
        // Installs a default listener so the worker threads can call listener.onCallBack without a
        // null check unless setKClanListener(null) is called later.
        setKClanListener(new KClanListener());
    }


    /**设置监听
     * @param listener
     */
    public void setKClanListener(KClanListener listener) {
        this.listener = listener;
    }

    /**搜索k友
     * @param searchParam 搜索参数
     * @param num k友数
     * @param onGetListener 获取K友时的回调
     */
    public void searchFellow(final CldKUserSearchParam searchParam, final int num,
            final OnGetKFellowListener onGetListener) {
        // Only requests an interrupt on the previous search thread and does not wait for it, so an
        // older search may still deliver its callbacks.
        stopThread(threadSearchFellow);
        // A negative num throws NegativeArraySizeException here, on the caller's thread, before
        // any worker starts.
        final CldKUserInfo[] arrKUserInfo = new CldKUserInfo[num];
        threadSearchFellow = new Thread() {
            @Override
            public void run() {
                // The service fills the array in place, so every slot is pre-filled with an empty
                // object.
                for (int i = 0; i < num; i++) {
                    arrKUserInfo[i] = new CldKUserInfo();
                }
                Integer Num = new Integer(0);
                final int status = CldKUser.getInstance().searchFellow(searchParam, arrKUserInfo,
                        Num);
                // Callbacks run on this worker thread, not on the caller's thread. On success the
                // caller gets ret 0 (TYPE_SEARCH) and the shared listener gets code 400 with Num,
                // and on failure they get -1 with a null array and code 401 with the status.
                if (status == 0) {
                    if (onGetListener != null) {
                        onGetListener.onGetKFellow(0, arrKUserInfo, Num);
                    }
                    listener.onCallBack(400, Num);
                } else {
                    if (onGetListener != null) {
                        onGetListener.onGetKFellow(-1, null, 0);
                    }
                    listener.onCallBack(401, status);
                }
            }

        };
        threadSearchFellow.start();
    }

    /**获取视界内K友
     * @param ViewParam 视界
     * @param num K友数
     * @param onGetListener 获取k友回调
     */
    public void getViewFellow(final CldViewFellowParam ViewParam, final int num,
            final OnGetKFellowListener onGetListener) {
        // Same pattern as searchFellow but with its own thread field, so a view query and a search
        // can run at the same time.
        stopThread(threadGetViewFellow);
        final CldKUserInfo[] arrKUserInfo = new CldKUserInfo[num];
        threadGetViewFellow = new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "begin getViewFellow");
                for (int i = 0; i < num; i++) {
                    arrKUserInfo[i] = new CldKUserInfo();
                }
                Integer Num = new Integer(0);
                final int status = CldKUser.getInstance().getViewFellow(ViewParam, arrKUserInfo,
                        Num);
                if (status == 0) {
                    // Logs only the first Num entries, which are the ones the service reports as
                    // filled.
                    for (int i = 0; i < Num; i++) {
                        Log.d(TAG, "getViewFellow, KU[" + i + "]: ID:" + arrKUserInfo[i].BaseInfo.UserID
                                + " Name: " + arrKUserInfo[i].BaseInfo.UserName);
                    }

                    if (onGetListener != null) {
                        // Passes 1 (TYPE_GET_VIEW) on success and -1 (TYPE_ERROR) on failure, with
                        // codes 402 and 403 for the shared listener.
                        onGetListener.onGetKFellow(1, arrKUserInfo, Num);
                    }
                    listener.onCallBack(402, Num);
                } else {
                    if (onGetListener != null) {
                        onGetListener.onGetKFellow(-1, null, 0);
                    }
                    listener.onCallBack(403, status);
                }
            }

        };
        threadGetViewFellow.start();
    }

    /**获取k友图标索引
     * @param kUserInfo k友信息
     * @return k友图标索引
     */
    public static int getKFellowIConIndex(CldKUserInfo kUserInfo) {
        // Picks an icon set by scale level, where levels 1–2, 3 and 4–5 each have their own set
        // and any other level returns 0. Within a set the speed bands are 0, 1–39, 40–79 and 80 or
        // more. For example, level 3 at speed 40 gives 51960. A negative speed matches no band and
        // also leaves 0.
        int iconIdx = 0;
        int iLevel = KClanKTMCHelper.getScaleLevel();
        // The cast truncates, so a converted speed of 39.9 becomes 39 and falls into the lowest
        // moving band.
        int KFellowSpeed = (int) HMIModeUtils.getKspeed(kUserInfo.Position.AvgSpeed);
        switch (iLevel) {
            case 1:
            case 2:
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

            case 4:
            case 5:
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
            default:
                break;
        }
        return iconIdx;
    }


    /**
     * Uses the raw speedAvg with no scale level. Here 40 falls in the low band, unlike
     * getKFellowIConIndex: 0 gives 52190, 40 gives 52220, 41 gives 52210 and 80 gives 52200.
     * Negative values also land in the low band.
     */
    public static int getKFellowIcon(int speedAvg){
    	int iconIdx ;
        if (speedAvg == 0) {
            iconIdx = 52190;
        } else if (speedAvg <= 40) {
            iconIdx = 52220;
        } else if (speedAvg < 80) {
            iconIdx = 52210;
        } else {
            iconIdx = 52200;
        }
        return iconIdx;
    }

    /**设置地图上k友图标
     * @param HotSpot
     * @return k友图标索引
     */
    public static int getKFellowSpeedIConIndex(HotSpot HotSpot) {
        int iconIdx = 0;
        // Hot-spot data that is not CldNorvitiaInfo is cast to CldKUserInfo, so any other type throws
        // ClassCastException.
        if (!(HotSpot.getData() instanceof CldNorvitiaInfo)) {
            int iLevel = KClanKTMCHelper.getScaleLevel();
            CldKUserInfo kUserInfo = (CldKUserInfo) HotSpot.getData();
            int KFellowSpeed = (int) HMIModeUtils.getKspeed(kUserInfo.Position.AvgSpeed);
            // Only scale levels 3–5 get an overlay icon, and a stopped user (speed 0) gets 0 even
            // there.
            if (iLevel == 5 || iLevel == 4 || iLevel == 3) {
                if (KFellowSpeed == 0) {
                    iconIdx = 0;
                } else if (KFellowSpeed >= 80) {
                    iconIdx = 51850;
                } else if (KFellowSpeed >= 40 && KFellowSpeed < 80) {
                    iconIdx = 51870;
                } else if (KFellowSpeed > 0 && KFellowSpeed < 40) {
                    iconIdx = 51890;
                }
            }
        }
        return iconIdx;
    }

    /**
     * Same bands and boundaries as getKFellowIcon, but with the list-view icon indices, so 40
     * gives 52600 and 79 gives 52580.
     */
    public static int getKFellowListIcon(int speedAvg){
    	int iconIdx ;
        if (speedAvg == 0) {
            iconIdx = 52550;
        } else if (speedAvg <= 40) {
            iconIdx = 52600;
        } else if (speedAvg < 80) {
            iconIdx = 52580;
        } else {
            iconIdx = 52560;
        }
        return iconIdx;
    }

    /**拷贝k友信息
     * @param srcKUser 原始k友
     * @param destKUser 目的k友
     * @return 目的k友信息
     */
    public CldKUserInfo copyKUser(final CldKUserInfo srcKUser, CldKUserInfo destKUser) {

        // With a null destination a new CldKUserInfo is created. Fields are written into the
        // destination's existing BaseInfo and Position objects rather than replacing them, so
        // those must be non-null.
        if (destKUser == null) {
            destKUser = new CldKUserInfo();
        }
        CldKUserBaseInfo srcBaseInfo = srcKUser.BaseInfo;
        CldKUserBaseInfo destBaseInfo = destKUser.BaseInfo;
        destBaseInfo.UserID = srcBaseInfo.UserID;
        // Makes a new String from the name, which throws NullPointerException if the source
        // UserName is null.
        destBaseInfo.UserName = new String(srcBaseInfo.UserName);
        destBaseInfo.Sex = srcBaseInfo.Sex;
        destBaseInfo.Type = srcBaseInfo.Type;
        destBaseInfo.PrivacyType = srcBaseInfo.PrivacyType;
        destBaseInfo.OnLineType = srcBaseInfo.OnLineType;
        destBaseInfo.IconIdx = srcBaseInfo.IconIdx;
        destBaseInfo.DisturbType = srcBaseInfo.DisturbType;
        destBaseInfo.Level = srcBaseInfo.Level;
        destBaseInfo.RegisterTime = srcBaseInfo.RegisterTime;
        destBaseInfo.CharmValue = srcBaseInfo.CharmValue;

        CldKUserPosition srcPosition = srcKUser.Position;
        CldKUserPosition destPosition = destKUser.Position;
        destPosition.UTCTime = srcPosition.UTCTime;
        destPosition.X = srcPosition.X;
        destPosition.Y = srcPosition.Y;
        destPosition.GpsSpeed = srcPosition.GpsSpeed;
        destPosition.AvgSpeed = srcPosition.AvgSpeed;
        destPosition.Direction = srcPosition.Direction;
        destPosition.StarNum = srcPosition.StarNum;
        return destKUser;
    }

    /**执行k友业务（获取、添加、删除、修改、清空）
     * @param kBusinessType 业务类型
     * @param kUserInfo k友信息
     * @return 是否成功
     */
    public boolean doKFellowBusiness(KFellowBusinessType kBusinessType, CldKUserInfo kUserInfo) {
        boolean bRetVal = true;
        // Every operation keys on kUserInfo.BaseInfo.UserID, so a null kUserInfo throws
        // NullPointerException even for CLEAR, which reads no field, is the one exception.
        // GET_COUNT and GETALL_KFELLOW reach the default branch and return true without doing
        // anything.
        synchronized (objLockForK) {
            CldKUserInfo srcKUserInfo = null;
            CldKUserInfo destKUserInfo = null;

            switch (kBusinessType) {

                // Copies the stored entry into the caller's object, and returns false if the ID is
                // unknown.
                case GET_KFELLOW:
                    srcKUserInfo = kFellowMap.get(kUserInfo.BaseInfo.UserID);
                    if (srcKUserInfo != null) {
                        copyKUser(srcKUserInfo, kUserInfo);
                    } else {
                        bRetVal = false;
                    }
                    break;

                case ADD:
                    // Stores a copy, so later changes to the caller's object don't reach the map.
                    // Adding an existing UserID replaces the earlier entry.
                    destKUserInfo = copyKUser(kUserInfo, null);
                    kFellowMap.put(kUserInfo.BaseInfo.UserID, destKUserInfo);
                    break;

                case REMOVE:
                    // Removing an ID that isn't present still returns true.
                    kFellowMap.remove(kUserInfo.BaseInfo.UserID);
                    break;
                case MODIFY:
                    // Updates the stored entry in place; unlike ADD it fails with false when the
                    // ID is absent.
                    srcKUserInfo = kFellowMap.get(kUserInfo.BaseInfo.UserID);
                    if (srcKUserInfo != null) {
                        copyKUser(kUserInfo, srcKUserInfo);
                    } else {
                        bRetVal = false;
                    }
                    break;

                case CLEAR:
                    kFellowMap.clear();
                    break;
                default:
                    break;
            }
        }
        return bRetVal;
    }

    /**获取视界k友
     * @return 视界k友列表
     */
    public List<CldKUserInfo> getViewKFellow() {

        // 视界windows左上角的物理坐标（x1,y1）

        int screenW = CldPhoneManager.getScreenWidth();
        // The screen corners (0,0) and (width,height) are turned into world coordinates through
        // the current map projection to bound the query.
        int screenH = CldPhoneManager.getScreenHeight();
        HPDefine.HPPoint pointLT = new HPDefine.HPPoint();
        pointLT.setX((short) 0);
        pointLT.setY((short) (0));

        HPDefine.HPPoint pointRB = new HPDefine.HPPoint();
        pointRB.setX((short) screenW);
        pointRB.setY((short) (screenH));
        HPDefine.HPWPoint wPointLT = new HPDefine.HPWPoint();
        HPDefine.HPWPoint wPointRB = new HPDefine.HPWPoint();
        HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
        HPMapProjection mapProjection = hp_gvp.getMapProjection();
        mapProjection.winToWorld(pointLT, wPointLT);
        mapProjection.winToWorld(pointRB, wPointRB);

        CldViewFellowParam ViewParam = new CldViewFellowParam(wPointLT.getX(), wPointLT.getY(),
                wPointRB.getX(), wPointRB.getY(), 1L, 1L, 1L);
        // Replaces the field's array on each call and fills every slot, because the service writes
        // results into existing objects.
        arrKUserInfo = new CldKUserInfo[MAX_K_NUMS];
        for (int i = 0; i < arrKUserInfo.length; i++) {
            arrKUserInfo[i] = new CldKUserInfo();
        }
        CldKUser.getInstance().getViewFellow(ViewParam, arrKUserInfo, Num);

        List<CldKUserInfo> list = null;
        // Returns null, not an empty list, when no users are reported.
        if (Num > 0) {
            list = new LinkedList<CldKUserInfo>();
            for (int i = 0; i < Num; i++) {
                // Goes through doKFellowBusiness so each visible user is copied into kFellowMap
                // under objLockForK.
                KClanKUHelper.getInstance(application).doKFellowBusiness(
                        KClanKUHelper.KFellowBusinessType.ADD, arrKUserInfo[i]);
                list.add(arrKUserInfo[i]);
            }
            return list;
        }
        return list;
    }

    /**停止线程
     * @param thread 
     */
    public static void stopThread(Thread thread) {
        // Does nothing for a null or finished thread, and it does not join, so the thread may keep
        // running after this returns.
        if (thread != null && thread.isAlive()) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**获取k友回调接口
     */
    public interface OnGetKFellowListener {
        /**
         * These values match the ret argument that searchFellow (0), getViewFellow (1) and both
         * error paths (-1) pass to onGetKFellow.
         */
        int TYPE_SEARCH = 0;
        int TYPE_GET_VIEW = 1;
        int TYPE_ERROR = -1;

        /**获取成功回调
         * @param ret 返回值
         * @param KFellows k友列表
         * @param nKUserNum k友个数
         */
        void onGetKFellow(int ret, CldKUserInfo[] KFellows, int nKUserNum);
    }

    /**获取路上的k友
     * @param routePlanAPI 
     */
    public void getRoadKFellows(final HPRoutePlanAPI routePlanAPI){
        // The whole query is skipped unless this flag is set.
        if (HMIModeUtils.initializationBeansKey.isKValue()) {
            final HPDefine.HPLongResult result = new HPDefine.HPLongResult();
            // Before the call the result holds the array capacity (120); after the call it is read
            // as the number of UIDs filled in.
            result.setData(120);
            final HPRoutePlanAPI.HPRoadUID[] out_ptUIDArray = new HPRoutePlanAPI.HPRoadUID[120];
            for (int i = 0; i < out_ptUIDArray.length; i++) {
                out_ptUIDArray[i] = new HPRoutePlanAPI.HPRoadUID();
            }
            int ret = routePlanAPI.getUIDs(200,60000,out_ptUIDArray,result);
            // A non-zero return from getUIDs ends the request before any thread starts, and no
            // notification is sent.
            if(ret!=0)
                return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    // Joins the filled UIDs with commas and no trailing comma, so UIDs 7, 9 and 12
                    // become "7,9,12".
                    int length = result.getData();
                    for(int i=0;i<length;i++){
                        builder.append(out_ptUIDArray[i].getUID());
                        if(i!=length-1)
                            builder.append(",");
                    }
                    CldKAccountAPI.getInstance().getRoadKFellows(builder.toString(), new CldKAccount.KFellowListener() {

                        @Override
                        public void gotKFellows(int errCode, int kusercount, List<CldSapKAParm.KFellow> list) {
                            synchronized (kFellows){
                                // The list is cleared first, so after an error or a null result it
                                // stays empty while the notifications below still go out.
                                kFellows.clear();
                                if(errCode==0 && list!=null) {
                                    int fellowLength = list.size();
                                    HPDefine.HPWPoint in_ptWPoint = new HPDefine.HPWPoint();
                                    HPGuidanceAPI.HPGDInfo gdInfo = mSysEnv.getGuidanceAPI().getInfo(false);
                                    // Travelled distance is the route total minus the remaining
                                    // guidance distance divided by 1000. For example, a total of
                                    // 12.0 with 4500 remaining gives 7.5.
                                    curMovedDiatance = HMIRouteUtils.getRouteTotalDis(mSysEnv)-gdInfo.getRemDistance()/1000.0;
                                    curMovedDiatance = curMovedDiatance <= 0d?0:curMovedDiatance;
                                    for (int i = 0; i < fellowLength; i++) {
                                        CldSapKAParm.KFellow fellow = list.get(i);
                                        in_ptWPoint.setX(fellow.getX());
                                        in_ptWPoint.setY(fellow.getY());
                                        HPDefine.HPLongResult out_lpDistance = new HPDefine.HPLongResult();
                                        HPDefine.HPLongResult out_lpVetricalLength = new HPDefine.HPLongResult();
                                        routePlanAPI.getPointToStartDistance(in_ptWPoint,50,out_lpDistance,out_lpVetricalLength);
                                        // Each user's distance along the route from the start,
                                        // divided by 1000, minus the distance travelled. With 7.5
                                        // travelled, a start distance of 9000 gives 1.5 and is
                                        // kept, while 6000 gives -1.5 and is dropped.
                                        double distance = out_lpDistance.getData()/1000.0 - curMovedDiatance;
                                        if(distance<=0d){
                                            // Removing from the list shifts the next element into
                                            // index i, so the length and the index are both
                                            // decremented to examine that element next.
                                            list.remove(fellow);
                                            fellowLength--;
                                            i=i-1;
                                        } else {
                                            distance = distance>0?distance:0;
                                            fellow.setDistance(distance);
                                        }
                                    }
                                    kFellows.addAll(list);

                                    // 按距离由近到远排序
                                    Collections.sort(kFellows, new Comparator<CldSapKAParm.KFellow>() {
                                        @Override
                                        public int compare(CldSapKAParm.KFellow k1, CldSapKAParm.KFellow k2) {
                                            return Double.compare(k1.getDistance(), k2.getDistance());
                                        }
                                    });
                                }

                                CldLog.i("KU","update KU ctmcWidget :=100");
                                // The Handler notification is skipped when setHandler was never
                                // called or was given null.
                                if(handler!=null) {
                                    Message message = handler.obtainMessage();
                                    message.what = MESSAGE_ID_UPDATE_KFELLOW;
                                    message.sendToTarget();
                                }

                                HFModeWidget mode =   HFModesManager.getCurrentMode();
                                if(mode!=null)
                                    mode.sendEmptyMessage(MESSAGE_ID_UPDATE_KFELLOW);

                                CldLog.i("KU","update KU ctmcWidget :=200");

                            }
                        }
                    });


                }
            }).start();
        }
    }
    /**
     * Only clears the travelled distance; the next road-fellow callback computes it again from
     * guidance data.
     */
    public static void resetCurlastDistance(){
    	curMovedDiatance = 0.0;
    }
}
