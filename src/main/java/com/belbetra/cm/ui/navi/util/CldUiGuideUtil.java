/*
 * Holds process-wide static guidance state and answers display questions for the guidance screen.
 * saveRDBeanList snapshots the planned routes under one lock: their list, their name, the road UID
 * strings for each route and the selected route index. The getters return that snapshot later. The
 * isShow* and getLinkDirectionPic helpers read live guidance data to decide whether highway
 * service info and a linked-junction arrow appear. The city names are plain static fields with no
 * lock.
 */
package com.belbetra.cm.ui.navi.util;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldUiGuideUtil {

    /**
     * Set to the start name, a dash and the destination name by saveRDBeanList; getRDBeanName
     * reads it without the lock.
     */
    private static String mSaveRoadName= "";
    
    /**
     * Replaced only by a non-empty route list, so an empty fetch keeps the previous routes.
     */
    private static List<CldHmiRDBean> mSaveRoadList = new ArrayList<CldHmiRDBean>();
    
    /**
     * One string list per saved route, in the same order as mSaveRoadList.
     */
    private static List<List<String>> mSaveRoadIds = new ArrayList<List<String>>();
    
    private static int mSelectPathIndex;
    
    /**
     * Guards the route snapshot. saveRDBeanList calls saveRDBeanId while holding it, which works
     * because Java monitors are reentrant.
     */
    private static Object syncLock = new Object();
    
    public static String getmCurrentCity() {
        // Strips one trailing 市, so 北京市 gives 北京; other names come back unchanged.
        int length = mCurrentCity.length();
        if (mCurrentCity.endsWith("市")) {
            return mCurrentCity.substring(0, length - 1);
        } else {
            return mCurrentCity;
        }
    }

    public static void setmCurrentCity(String mCurrentCity) {
        CldUiGuideUtil.mCurrentCity = mCurrentCity;
    }

    public static String getmStartCity() {
        return mStartCity;
    }

    public static void setmStartCity(String mStartCity) {
        CldUiGuideUtil.mStartCity = mStartCity;
    }

    private static String mCurrentCity = "";

    private static String mStartCity = "";
    
    public static boolean isShowCityName(){
        return false;
    }
    
    
    /**
     * 是否显示高速服务区信息
     */
    public static boolean isShowHighCol(HPGuidanceAPI.HPGDInfo CldGuideInfo) {
        // Without a location API this is false. Otherwise all three conditions must hold: on a
        // highway, no junction picture displayed, and at least one service entry.
        HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        if (locAPI == null) {
            return false;
        }
        return locAPI.isHighWay()
                && !CldGuide.isDisplayJvPic()
                && CldGuideUtils.getServiceList(CldGuideInfo).size() > 0;
    }

    /**
     * 是否显示连续路口
     */
    public static boolean isShowLink(HPGuidanceAPI.HPGDInfo CldGuideInfo) {
        HPGuidanceAPI.HPGDJV jv = CldGuideInfo.getJv();
        if (jv == null) {
            return false;
        }
        // Only the first pin is checked, and a linked junction needs its combined flag above zero.
        HPGuidanceAPI.HPGDPinInfo pinInfo = jv.getPinInfo(0);
        boolean blCombined = pinInfo.blCombined > 0;
        if (blCombined) {
            short eSPGPType = pinInfo.eSPGPType;
            HPGuidanceAPI.HPGDPinInfo linkPoint = CldGuide
                    .getLinkGuidePoint(CldGuideInfo);

            // Gap in remaining length between the two guide points. For example, 650 - 200 = 450
            // lies within 10 to 1000, so the link is shown unless both directions are straight.
            int length = linkPoint.lRemLength - pinInfo.lRemLength;
            return (eSPGPType != 1
                    && length >= 10 && length <= 1000 && !(CldGuideUtils
                    .isStright(jv.eDirection) && CldGuideUtils
                    .isStright(linkPoint.eDirection)));
        }
        return false;

    }

    /**
     * @param CldGuideInfo
     * @return 获取连续路口箭头资源id
     */
    public static int getLinkDirectionPic(HPGuidanceAPI.HPGDInfo CldGuideInfo) {
        // -1 means no arrow; otherwise the direction of the linked guide point selects the
        // resource.
        if (!isShowLink(CldGuideInfo)) {
            return -1;
        } else {
            int turnDirection = CldGuide
                    .getLinkGuidePoint(CldGuideInfo).eDirection;
            return CldGuideUtils.getLinkTurnDrectionPic(turnDirection);
        }

    }
    
    /**
     * 保存路线
     */
    public static void saveRDBeanList(){
		synchronized (syncLock) {
	        List<CldHmiRDBean> values =  CldDriveRouteUtil.getRDLst(HFModesManager.getContext(), true);
	        if (values.size() != 0) {
	        	mSaveRoadList = values;
	        }
	        mSaveRoadName = CldRoute.getStart().uiName + "-" + CldRoute.getDestination().uiName;
	        CldLog.p("CldFeedBackParam---saveRDBeanList"+(mSaveRoadList == null ? 0 : mSaveRoadList.size()) + "name--"+mSaveRoadName);
	        // Runs after the list is stored, because it builds one UID list per entry of
	        // mSaveRoadList.
	        saveRDBeanId();
	        //保存选中路线的index
	        saveSelectPathIndex();
		}

    }
    
    /**
     * 保存路id
     */
    private static void saveRDBeanId(){
		synchronized (syncLock) {
	        if (mSaveRoadIds == null) {
	        	mSaveRoadIds = new ArrayList<List<String>>();
	        }
	        mSaveRoadIds.clear();
	        int size = mSaveRoadList == null ? 0 : mSaveRoadList.size();
	        for (int i = 0; i < size; i++) {
	        	// UIDs come from the guide engine by route index and are converted to decimal
	        	// strings.
	        	List<HPRoutePlanAPI.HPRoadUID> mRoadUid =  CldGuide.getRouteDetaiUIDs(i);
	        	List<String> roadId = new ArrayList<String>();
	        	for (HPRoutePlanAPI.HPRoadUID roadUID : mRoadUid) {
	        		roadId.add(roadUID.UID+"");
				}
	        	CldLog.p("CldFeedBackParam---mSaveRoadIds"+mSaveRoadIds.size());
	        	mSaveRoadIds.add(roadId);
				
			}
		}
    }
    
    /**
     * 记录路线可选道路index
     */
    private static void saveSelectPathIndex() {
		// A value of 0 or below leaves the earlier index in place, so the field starts at 0 and
		// only ever changes to a positive index.
		if (CldRoute.getSelectMulRouteIndex() > 0) {
			mSelectPathIndex = CldRoute.getSelectMulRouteIndex();
		}
        CldLog.p("CldFeedBackParam---mSelectPathIndex"+mSelectPathIndex);
    }
    
    
    /**
     * app内部获取路线
     */
    public static List<CldHmiRDBean> getRDBeanList(){
    	synchronized (syncLock) {
			CldLog.p("CldFeedBackParam---getRDBeanList"+(mSaveRoadList == null ? 0 : mSaveRoadList.size()));
			// Returns the stored list itself, not a copy, so callers share it with later saves.
			return mSaveRoadList;
		}
    }
    /**
     * 获取保存的路线id
     */
    public static List<List<String>>  getRDBeanIds(){
    	synchronized (syncLock) {
			CldLog.p("CldFeedBackParam---mSaveRoadIds"+(mSaveRoadIds == null ? 0 : mSaveRoadIds.size()));
			// This is the same list object that saveRDBeanId clears and refills on the next save.
			return mSaveRoadIds;
		}
    }
    
    /**
     * app内部获取可选道路index
     */
    public static int getSelectPathIndex(){
    	synchronized (syncLock) {
			return mSelectPathIndex;
		}
    }
    
    /**
     * 获取路线名字
     */
    public static String  getRDBeanName(){
    	return mSaveRoadName;
    }

}
