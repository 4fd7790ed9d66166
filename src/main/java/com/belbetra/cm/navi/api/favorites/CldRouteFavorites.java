/*
 * Wraps the navigation engine's itinerary store to list, add, rename and delete saved routes,
 * fetching HPItineraryAPI from NaviAppCtx's HPSysEnv on every call. addRoute builds an item from
 * the route planner's current start, destination, first pass point and condition. getRouteIndex
 * matches that same current plan against the saved items. Each method that changes the store calls
 * save(), and several then ask CldSynchUtil to sync routes; deleteRouteSeletedList and
 * clearRoute(false) do not.
 */
package com.belbetra.cm.navi.api.favorites;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites.SynchType;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPItineraryAPI;
import hmi.packages.HPItineraryAPI.HPItineraryItem;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线收藏夹
 *
 */
public class CldRouteFavorites {
	/**
	 * 获取路线收藏夹数目
	 * @return
	 */
	public static int getRouteCount() {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		return mItineraryAPI.getCount();
	}
	
	/**
	 * 获取路线收藏夹列表
	 * @return
	 */
	public static List<HPItineraryItem> getRouteList() {
		// Reads items 0 to count-1 one by one into new objects; an empty store gives an empty
		// list.
		List<HPItineraryItem> routeLst = new ArrayList<HPItineraryItem>();
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		int count = getRouteCount();
		for (int i = 0; i < count; i ++) {
			HPItineraryItem mHPItineraryItem = new HPItineraryItem();
	        mItineraryAPI.getItem((short)i, mHPItineraryItem);
			routeLst.add(mHPItineraryItem);
		}
		return routeLst;
	}
	
	public static int addRoute(String routeName) {
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
        
		// Finds a free name by trying the name, then name(1), name(2) and so on. For example, with
		// 5 saved routes and Home and Home(1) taken, i=2 tries Home(2), isSameName returns a
		// negative value, and routeName becomes Home(2). Only count suffixes are tried; if all are
		// taken, or the store is empty, the name is left as given.
		int len = mItineraryAPI.getCount();
		for(int i=0; i< len; i++){		
			String num = "";
			if(i == 0){
				num = "";
			}else{
				num = "(" + i + ")";
			}
			int re =mItineraryAPI.isSameName(routeName + num);
			if (re < 0) {
				routeName += num;
				break;
			}
		}
		
		// Condition, start, destination and pass point all come from the route planner, so the
		// saved route reflects the current plan.
		int condition = pRpApi.getCurSelectedCondition();
		//获取起点
		HPRPPosition startPos = new HPRPPosition();
		pRpApi.getStarted(startPos);
		
		//获取终点
		HPRPPosition destinationPos = new HPRPPosition();
		pRpApi.getDestination(destinationPos);
		
		//获取途经点
		HPRPPosition passPositon = new HPRPPosition();
		// Only pass point 0 is read, so any further pass points are not saved.
		pRpApi.getPassed(0, passPositon);		
		
		HPItineraryAPI.HPItineraryItem mHPItineraryItem = new HPItineraryAPI.HPItineraryItem();

		HPItineraryAPI.HPItineraryPosition tStart = new HPItineraryAPI.HPItineraryPosition();
		HPItineraryAPI.HPItineraryPosition tDest = new HPItineraryAPI.HPItineraryPosition();
		HPItineraryAPI.HPItineraryPosition[] tpass = new HPItineraryAPI.HPItineraryPosition[1];
		tpass[0] = new HPItineraryAPI.HPItineraryPosition();
		tStart.setUiName(startPos.getName());
		tStart.settWPoint(startPos.getPoint());
		tDest.setUiName(destinationPos.getName());
		tDest.settWPoint(destinationPos.getPoint());	
			
		mHPItineraryItem.settStart(tStart);				
		mHPItineraryItem.settDest(tDest);
		// The display name is the possibly suffixed routeName passed through
		// NaviAppUtil.getPoiName.
		mHPItineraryItem.setUiName(NaviAppUtil.getPoiName(routeName));
		
		// The pass point is stored only when both its coordinates are positive; otherwise the item
		// keeps no pass points.
		if(passPositon != null && passPositon.getPoint().getX() > 0 && passPositon.getPoint().getY() > 0){
			tpass[0].setUiName(NaviAppUtil.getPoiName(passPositon.getName()));
			tpass[0].settWPoint(passPositon.getPoint());
			mHPItineraryItem.setPtPass(tpass);		
			mHPItineraryItem.setUiNumOfPass((short) 1);	
		}

		// Narrowed to a byte for the item's condition field.
		mHPItineraryItem.seteCondition((byte)condition);	
			
		int count = mItineraryAPI.getCount();
		int result;
		// Cap of 100 saved routes: at 100 or more, the method returns -2 without adding or saving.
		// Otherwise it returns the engine's add result and saves, and only a result of 0 triggers
		// a sync.
		if(count >= 100) {
			result = -2;
		}else {
			result = mItineraryAPI.add(mHPItineraryItem);
			mItineraryAPI.save();
			if (result == 0) {
				CldSynchUtil.getInstance().autoSync(SynchType.SYNCH_ROUTE);
			}
		}
		return result;
	}
	
	/**
	 * routeIndex is the engine's 0-based item index, the same index getRouteItem and renameRoute
	 * take.
	 */
	public static void deleteRoute(int routeIndex) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		mItineraryAPI.delete((short)routeIndex);
		mItineraryAPI.save();
		CldSynchUtil.getInstance().autoSync(SynchType.SYNCH_ROUTE);
	}
	
	public static void clearRoute(boolean isSynch) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		int count = getRouteCount();
		// count is taken once before the loop, and index 0 is deleted that many times rather than
		// index i.
		for (int i = 0; i < count; i ++) {
			mItineraryAPI.delete((short)0);
		}
		mItineraryAPI.save();
		if (isSynch) {
			CldSynchUtil.getInstance().autoSync(SynchType.SYNCH_ROUTE);
		}
	}
	
	public static boolean isRouteNameExist(String routeName) {
		boolean isExsit = false;
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		// Any non-negative result counts as the name existing.
		int result = mItineraryAPI.isSameName(routeName);
		if (result >= 0) {
			isExsit = true;
		}
		return isExsit;
	}
	
	public static void renameRoute(int routeIndex, String routeName) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		HPItineraryItem in_ptItem = new HPItineraryItem();
		mItineraryAPI.getItem((short)routeIndex, in_ptItem);
		in_ptItem.setUiName(routeName);
		// The whole item is fetched first, so writing it back changes only its name.
		mItineraryAPI.setItem((short)routeIndex, in_ptItem);
		mItineraryAPI.save();
		CldSynchUtil.getInstance().autoSync(SynchType.SYNCH_ROUTE);
	}
	
	public static void deleteRouteSeletedList(List<Integer> selectList) {
		// 根据第一次选择的顺序组成需要删除的收藏列表
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		// Deletions run one index at a time in the order dataRank returns, so that order decides
		// which items the later indexes land on.
		dataList.addAll(CldAddrFavorites.dataRank(selectList));
		// 执行删除操作
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		for (int i = 0; i < dataList.size(); i++) {
			mItineraryAPI.delete((short) dataList.get(i).intValue());
		}
		// Saves once after all deletes; unlike deleteRoute, this method requests no route sync.
		mItineraryAPI.save();
		// 清空用缓存数据
		dataList.clear();
		// The caller's list is emptied too, so it holds nothing after this call.
		selectList.clear();
	}
	
	public static HPItineraryItem getRouteItem(int routeIndex) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		HPItineraryAPI.HPItineraryItem mHPItineraryItem = new HPItineraryAPI.HPItineraryItem();
		mItineraryAPI.getItem((short)routeIndex, mHPItineraryItem);
		return mHPItineraryItem;
	}
	
	/**
	 * True when getRouteIndex finds a saved route that matches the current plan under routeName.
	 */
	public static boolean isExsitRoute(String routeName) {
        boolean isExsit = false;
        //获取当前路线在收藏中的序号
        int savePosition = getRouteIndex(routeName);    
        if (savePosition >= 0 ) {
            isExsit = true;
        }
        return isExsit;
	}
	

    /**
     * Returns the index of the first saved route whose name is a prefix of routeName and whose
     * start and destination coordinates exactly equal the current plan's, or -1. Because of the
     * prefix test, a saved route named Home matches a routeName of Home(2).
     */
    private static int getRouteIndex(String routeName) {
        int savePosition = -1;
        String mRouteName;
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        // 获取起点
        HPRoutePlanAPI.HPRPPosition startPos = new HPRPPosition();
        pRpApi.getStarted(startPos);
        // 获取终点
        HPRoutePlanAPI.HPRPPosition destinationPos = new HPRPPosition();
        pRpApi.getDestination(destinationPos);

        // 获取第一个经由点
        HPRoutePlanAPI.HPRPPosition passPositon = new HPRPPosition();
        // The pass point is fetched but plays no part in the match.
        pRpApi.getPassed(0, passPositon);
        HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
        // The scan runs only when isSameName finds routeName itself; the value it returns is not
        // used beyond that check.
        int position = mItineraryAPI.isSameName(routeName);
        if (position >= 0) { 
            for (int i = 0; i < mItineraryAPI.getCount(); i++) {
                HPItineraryAPI.HPItineraryItem mHPItineraryItem = new HPItineraryAPI.HPItineraryItem();
                mItineraryAPI.getItem((short) i, mHPItineraryItem);
                mRouteName = mHPItineraryItem.getUiName();
                HPItineraryAPI.HPItineraryPosition mStart = mHPItineraryItem.gettStart();
                HPItineraryAPI.HPItineraryPosition mDest = mHPItineraryItem.gettDest();
                if (mRouteName != null && mRouteName.length() > 0
                        && mRouteName.length() <= routeName.length()
                        && mRouteName.equals(routeName.subSequence(0, mRouteName
                                .length()))
                        && mStart.gettWPoint().getX() == startPos
                                .getPoint().getX()
                        && mStart.gettWPoint().getY() == startPos
                                .getPoint().getY()
                        && mDest.gettWPoint().getX() == destinationPos
                                .getPoint().getX()
                        && mDest.gettWPoint().getY() == destinationPos
                                .getPoint().getY()) {
                    savePosition = i;
                    break;
                }
            }
        }
        return savePosition;
    }
	
	public static void deleteCurrentRoute(String routeName) {
        // Deletes only when the current plan matches a saved route; deleteRoute then saves and
        // syncs.
        int savePosition = getRouteIndex(routeName);
        if (savePosition >= 0) {
            deleteRoute(savePosition);
        }
	}
}
