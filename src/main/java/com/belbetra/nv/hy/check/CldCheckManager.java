/*
 * Singleton that collects restriction check points (restriction count of type 1 from the HP
 * restrict API) and assigns each a road name from the route detail list. reNew queues
 * dealCheckData on one background thread; dealCheckData skips calls within 500 ms of the last one,
 * builds a fresh list, then under syncLock replaces the shared list and passes it to the listener.
 * The index overloads temporarily select a multi-route alternative when none is selected, do the
 * work, then sync the cached plan and restore the highlight.
 */
package com.belbetra.nv.hy.check;

import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 限制性道路管理类 。
 */
public class CldCheckManager {
	
	private static CldCheckManager instance;
	/**
	 * One worker thread, so queued refreshes run one after another, never in parallel.
	 */
	private ExecutorService ThreadPool = Executors .newSingleThreadExecutor();
	
	public static String TAG = "limit_check";
	private long mLastRefreshLimitTime = 0;
	/**
	 * Copy-on-write so readers of getCldCheckInfo can iterate while a refresh clears and refills
	 * it; callers get this live list.
	 */
	private CopyOnWriteArrayList<CldLimitCheckBean> cldCheckInfo = new CopyOnWriteArrayList<CldLimitCheckBean>();
	
	/**
	 * Held while the list is cleared, refilled and handed to the listener.
	 */
	public static Object syncLock = new Object(); 

	/**
	 * 检查限制性道路状态监听器
	 */
	public ICldCheckListener checkChangeListener;

	public void setCheckListener(ICldCheckListener limitListener) {
		checkChangeListener = limitListener;
	}

	public List<CldLimitCheckBean> getCldCheckInfo(){
		return cldCheckInfo;
	}
	
	public void clearCldLimitInfo(){
		if(cldCheckInfo != null){
			cldCheckInfo.clear();
		}
	}
	
	public int getCheckNum(){
        // The same count dealCheckData iterates over.
        return CldNvBaseEnv.getHpSysEnv().getRestrictAPI().getRestrictCountByType(1);
	}
	
	public int getMulCheckNum(int mulIndex){
        boolean isSelect = CldRoute.isMulRouteSelected();
        // Switches route only when no multi-route is selected and an index is given; -1 counts on
        // the current state.
        if(!isSelect && mulIndex != -1){
            CldRoute.selectMulRoute(mulIndex);
        }
        int mNum = getCheckNum();
        // Restores under the same condition after counting, so the count reflects the chosen
        // alternative.
        if(!isSelect && mulIndex != -1){
            CldRoute.mulRouteCachePlanSync();
            if(CldRoute.isOnlineRoute()){
                CldRoute.highlightMulRoute(CldRoute.getHighLightMulRouteIndex());
            }
        }
        return mNum;
	}
	
	/**
	 * 在后台线程中处理检查点数据
	 * @return 
	 */
	public int reNew(){
	    // Returns 0 at once; the real work and the listener call happen later on the worker
	    // thread.
	    ThreadPool.submit(new dealHpLimitDataRunnable());
	    return 0;
	}
	
	private class dealHpLimitDataRunnable implements Runnable{
		@Override
		public void run(){
			dealCheckData();
		}
	}
	
	public int dealCheckData() {
	    int errorCode = 0;
	    long time = System.currentTimeMillis();
		// 刷新过快时不处理
		if (time - mLastRefreshLimitTime < 500) {
			return errorCode;
		}
		mLastRefreshLimitTime = time;
		
		Vector<CldLimitCheckBean> cldLimitInfoTemp = new Vector<CldLimitCheckBean>();
		
		HPRestrictAPI guideApi = CldNvBaseEnv.getHpSysEnv().getRestrictAPI();
		int numOfCheck = guideApi.getRestrictCountByType(1);
		
		if (numOfCheck > 0) {
			for (int i = 0;i<numOfCheck;i++) {
				HPRoutePlanAPI.HPRPSuggestRestrictInfo mHPNarrowRoadInfo = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
				// Fills the freshly created info object for index i in place.
				guideApi.getCheckPointsInfo(i, mHPNarrowRoadInfo);
				
				if(mHPNarrowRoadInfo != null) {
					CldLimitCheckBean mBean = new CldLimitCheckBean();
					HPDefine.HPWPoint mHPWPoint = CldRoute.getRestructPos(mHPNarrowRoadInfo);
					mBean.mHPWPoint = mHPWPoint;
					// This distance from the start is what maps the point onto a route detail item
					// below.
					mBean.disToStart= mHPNarrowRoadInfo.Distance;

					cldLimitInfoTemp.add(mBean);
				}
			}
		}
		// 设置限制性的路名
		int rdItemNum = CldGuide.getNumOfRouteDetailItem();
        for (CldLimitCheckBean mBean : cldLimitInfoTemp) {
            // Only beans still at index -1 are mapped.
            if (mBean.reflectRdIndex == -1) {
                for (int i = 0; i < rdItemNum - 1; i++) {
                    HPGuidanceAPI.HPGDRDInfo rdInfo = CldGuide.getRouteDetailItem(i);
                    HPGuidanceAPI.HPGDRDInfo rdInfoNext = CldGuide.getRouteDetailItem(i + 1);
                    // Picks item i whose lLength ≤ distance < next item's lLength, e.g. lengths 0,
                    // 500, 1200 and distance 800 give index 1; an unnamed item becomes "岔路口".
                    if (mBean.disToStart >= rdInfo.lLength && rdInfoNext.lLength > mBean.disToStart) {
                        mBean.reflectRdIndex = i;
                        mBean.roadName = TextUtils.isEmpty(rdInfo.uiName) ? "岔路口" : rdInfo.uiName;
                        break;
                    }
                }
                // Points past the last item's start take the last index and the destination name;
                // with zero or one detail items the index stays -1 and no name is set.
                if (-1 == mBean.reflectRdIndex && rdItemNum > 1) {
                    mBean.reflectRdIndex = rdItemNum > 1 ? rdItemNum - 1 : 0;
                    String destName = CldRoute.getDestination().uiName;
                    mBean.roadName = destName == null ? "岔路口" : destName;
                }
            }
        }
		
		// The listener receives the shared list, not the temporary vector.
		synchronized (syncLock) {
			cldCheckInfo.clear();
			cldCheckInfo.addAll(cldLimitInfoTemp);
			
			if(checkChangeListener != null){
				checkChangeListener.onCheckChange(cldCheckInfo);
			}
		}
		return errorCode;
	}
	
	public int dealCheckData(int routeIndex){
        boolean isSelectMulRouteTemp = CldRoute.isMulRouteSelected();
        // Same select-then-restore as getMulCheckNum, but without the -1 check on routeIndex.
        if (!isSelectMulRouteTemp) {
            CldRoute.selectMulRoute(routeIndex);
        }

        dealCheckData();

        if (!isSelectMulRouteTemp) {
            CldRoute.mulRouteCachePlanSync();
            if(CldRoute.isOnlineRoute()){
                CldRoute.highlightMulRoute(CldRoute.getHighLightMulRouteIndex());
            }
        }
	    return 0;
	}
	
	private CldCheckManager(){
		
	}

    // 单例
    public static CldCheckManager getInstance(){
        if(instance == null){
            instance = new CldCheckManager();
        }
        return instance;
    }
}
