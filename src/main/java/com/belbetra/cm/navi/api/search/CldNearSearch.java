/*
 * Runs a nearby-POI search through the navigation engine's POI API and reports results through a
 * callback on the handler's thread. startSearch resets state, arms a 10-second timeout message and
 * starts the search online or offline depending on network connectivity. The caller then pulls a
 * range of results with getLoadData, which fills the shared list and posts MSg_GET_DATA. The
 * handler delivers the list, or, when an online search yields nothing or times out, cancels it and
 * repeats the same search offline with the stored category and point.
 */
package com.belbetra.cm.navi.api.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.CldNearByentity;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 周边搜索
 *
 */
public class CldNearSearch {

	//周边搜索回调
	public interface NearSearchCallback{
		/**
		 * 
		 * @param searchType 搜索类型 联网搜索、离线搜索
		 * @param totalCount 搜索的总结果数
		 * @param searchResult 搜索的所有结果
		 */
		public void onNearSearchedCallback(int searchType, int totalCount,List<CldNearByentity> searchResult);
	}
	
	
	//单例
	private static CldNearSearch mCldNearSearch= null;
	
	/**
	 * Values passed as searchType to NearSearchCallback and kept in searchPattern.
	 */
	public static final int SEARCH_ONLINE = 0;
	public static final int SEARCH_OFFLINE = 1;
	
	/**
	 * Message codes used with handler below.
	 */
	private final int MSG_TIME_OUT = 0;
	private final int MSG_GET_DATA_NULL = 1;
	private final int MSg_GET_DATA = 2;
	
	
	/**
	 * A single list reused for every load. It is cleared at the start of each startSearch,
	 * getNextPage and HMISearchRunnable run, and the list itself is handed to the callback, so a
	 * receiver holding on to it sees it change on the next load.
	 */
	private List<CldNearByentity> list = new ArrayList<CldNearByentity>();
	/**
	 * Starts true so a MSg_GET_DATA arriving before any startSearch is ignored; startSearch sets
	 * it false.
	 */
	private boolean isTimeOut = true;
	/**
	 * Captured at construction and fetched again by init if it was null then.
	 */
	private HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
    /**
     * Supplies nearByRadius, the radius passed to searchNearby in nearSearch.
     */
    HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private HPPOISearchAPI pPOISearchApi = null;
    /**联网搜索是否已完成  true ：完成*/
    private boolean isFinishCldSearchOnline = false;
    /**搜索类型 联网搜索、离线搜索*/
    private int searchPattern = SEARCH_ONLINE;
    //CLD联网数据已下载数目
    private int downLoadCount = 0;
    //CLD联网数据总数目
    private int totalCount = 0;
    //周边搜索回调
    private NearSearchCallback mNearSearchCallback = null;
    //categoryId
    private long categoryId = 0;
    //坐标
    private HPDefine.HPWPoint mPoint = null;
    // 是否有联网数据
    private boolean isHaveOnlineData = false;
    
	public CldNearSearch(){
		
	}
	
	 /**
     * 获取周边搜索单例
     * 
     * @return 周边搜索单例
     */
    public static CldNearSearch getInstance() {
        // Lazily creates the shared instance on the first call; every caller then gets this one
        // object, with its single handler, list and callback slot.
        if (mCldNearSearch == null) {
        	mCldNearSearch = new CldNearSearch();
        }
        return mCldNearSearch;
    }
    
    
    /**
	 * 获取联网搜索是否完成
	 * @return 联网搜索是否完成
	 */
	public boolean isFinishCldSearchOnline() {
		return isFinishCldSearchOnline;
	}


	/**
	 * 设置联网搜索是否完成
	 */
	public void setFinishCldSearchOnline(boolean isFinishCldSearchOnline) {
		this.isFinishCldSearchOnline = isFinishCldSearchOnline;
	}


	/**
	 * 获取联网数据的下载数目
	 * @return 联网数据的下载数目
	 */
	public int getDownLoadCount() {
		return downLoadCount;
	}


	/**
	 * 设置联网数据的下载数目
	 */
	public void setDownLoadCount(int downLoadCount) {
		this.downLoadCount = downLoadCount;
	}


	/**
	 * 获取联网数据的总数目
	 * @return 联网数据的总数目
	 */
	public int getTotalCount() {
		return totalCount;
	}


	/**
	 * 设置联网数据的总数目
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	

	/**
	 * 开始搜索
	 */
	public void startSearch(long categoryId,HPDefine.HPWPoint hPoint,NearSearchCallback mNearCallback){
		
		CldLog.p("周边搜索 categoryId-- " + categoryId);
		// Must run before the API is used below, since pPOISearchApi and hmiGvp start null.
		init();
		list.clear();
		isTimeOut = false;
		isHaveOnlineData = false;
		
		// Drops a timeout left by an earlier search so only this search's 10-second (10 * 1000 ms)
		// timer is pending.
		handler.removeMessages(MSG_TIME_OUT);
		handler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10 * 1000);
		
		// Category and point are kept so the handler can repeat the same search offline.
		this.mNearSearchCallback = mNearCallback;
		this.categoryId = categoryId;
		this.mPoint = hPoint;
		
		// The handler later calls getOnlineType to tell which of these two modes is running.
		if (NaviAppUtil.isNetConnected()) {
			//联网
			pPOISearchApi.switchOnline(1);
			this.searchPattern = SEARCH_ONLINE;
	    } else {
	    	//离线
	    	pPOISearchApi.switchOnline(0);
	    	this.searchPattern = SEARCH_OFFLINE;
	    }
		//数据加载清零
		downLoadCount = 0;
		totalCount  = 0;
		nearSearch(categoryId,hPoint);
	}
	

	

	public int getSearchPattern() {
		return searchPattern;
	}


	public void setSearchPattern(int searchPattern) {
		this.searchPattern = searchPattern;
	}


	private void init() {
		if (null == sysEnv) {
			sysEnv = NaviAppCtx.getHPSysEnv();
		}
		
		if(pPOISearchApi == null){
			pPOISearchApi = sysEnv.getPOISearchAPI();
		}
		if (null == hmiGvp) {
            hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        }
	}
	
	/**
	 * 加载下一页数据
	 * @param pageCount 起始结果序号
	 */
	public void getNextPage(int pageCount){
		// Clears the list and requests the item at index pageCount; the filled HPPOI objects are
		// not kept and no message is posted.
		list.clear();
		HPPOISearchAPI.HPPOI defPOI = new HPPOISearchAPI.HPPOI();
		HPPOISearchAPI.HPPOIDescription defPOIDes = new HPPOISearchAPI.HPPOIDescription();
		pPOISearchApi.getNARItem(pageCount, 1,
				defPOI, defPOIDes);
	}
	
	/**
	 * 加载数据
	 * @param start
	 * @param end
	 */
	public void getLoadData(int start,int end){
		// run is called directly, so the items are read on the calling thread and MSg_GET_DATA is
		// posted before this method returns.
		new HMISearchRunnable(start,end).run();
	}
	
	
	/**
	 * 
	 * 周边搜索
	 * @param categoryId 分类 ID
	 * @param hPWPoint 搜索中心点，无效时取地图中心
	 */
	private void nearSearch(long categoryId,HPDefine.HPWPoint hPWPoint){
		HPPOISearchAPI.HPPSTypeInfo stInfo = new HPPOISearchAPI.HPPSTypeInfo();
		//清空 api 上一次的搜索结果
		pPOISearchApi.cleanResult(6);
		// A point that is null or has a non-positive coordinate is replaced by the map view's
		// center; for example x = 0, y = 5000 uses the map center, while x = 1, y = 1 is searched
		// as given.
		HPDefine.HPWPoint centerPoint;
		if(hPWPoint == null || hPWPoint.getX() <= 0|| hPWPoint.getY() <= 0){
			HPMapView pMapView = sysEnv.getMapView();
			centerPoint = new HPDefine.HPWPoint();
			pMapView.getCenter(2, centerPoint);
		}else{
			centerPoint = hPWPoint;
		}
		
        stInfo.setID(categoryId);
        // Searches with an empty keyword around centerPoint within hmiGvp.nearByRadius; the
        // results are read afterwards through getNARItem.
        pPOISearchApi.searchNearby(stInfo, 
                "", 0, centerPoint, (hmiGvp.nearByRadius));
	}
	
	
	/**
	 * Copies an index range of the API's current result set into list as CldNearByentity items,
	 * then posts MSg_GET_DATA.
	 */
	protected class HMISearchRunnable implements Runnable{
		private int start;
		private int end;
		
		public HMISearchRunnable(int start,int end){
			this.start = start;
			this.end = end;
		}
		@Override
		public void run() {
			list.clear();
			CldLog.p("HMISearchRunnable  start" + start);
			CldLog.p("HMISearchRunnable  end" + end);
	        // end is inclusive: start 0, end 9 asks for up to ten items. The first item with an
	        // empty name ends the loop, so with only four results the list holds four, and a range
	        // past the last result gives none.
	        for (int i = start; i <= end; i++) {
	        	HPPOISearchAPI.HPPOI defPOI = new HPPOISearchAPI.HPPOI();
                HPPOISearchAPI.HPPOIDescription defPOIDes = new HPPOISearchAPI.HPPOIDescription();
                pPOISearchApi.getNARItem(i, 1,
                        defPOI, defPOIDes);
                if (TextUtils.isEmpty(defPOI.getName())) {
                    break;
                }
                
                CldNearByentity cldNearByentity = new CldNearByentity();
                cldNearByentity.setName(defPOI.getName());
                cldNearByentity.setDistrictName(defPOIDes.getDistrictName());
                // Distance is stored as display text, not as a number.
                cldNearByentity.setDistance(NaviAppUtil.meterDisToString(defPOI.getDistance(), true));
                cldNearByentity.setDirection(HMIModeUtils.getDirection(defPOIDes.getDirection()));
                cldNearByentity.setPoiX(defPOI.getX());
                cldNearByentity.setPoiY(defPOI.getY());
                cldNearByentity.setKuid(String.valueOf(defPOIDes.getlUID()));
                cldNearByentity.setTypeCode(defPOI.getTypeCode());
                cldNearByentity.setBook(defPOIDes.isBook());
                cldNearByentity.setCoupons(defPOIDes.getCoupons());
                cldNearByentity.setGroupons(defPOIDes.getGroupons());
                list.add(cldNearByentity);
            }
	        CldLog.p("HMISearchRunnable  搜索结束");
	        // Posted even for an empty list, which the handler treats as the cue to search offline
	        // when online.
	        handler.sendEmptyMessage(MSg_GET_DATA);
		}
	}
	
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the instance, and every callback below is made on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_OUT:
				System.out.println("MSG_TIME_OUTMSG_TIME_OUT--");
				// The flag stays true unless an offline retry starts below, so MSg_GET_DATA is
				// otherwise dropped until startSearch runs again.
				isTimeOut = true;
				// Online search timed out: cancel it and run the same search offline, resetting
				// isTimeOut so the offline results can still be delivered.
				if(pPOISearchApi.getOnlineType() == 1){
	        		pPOISearchApi.cancel();
	                pPOISearchApi.switchOnline(0);
	              //进行离线搜索
	    			searchPattern = SEARCH_OFFLINE;
	    			isTimeOut = false;
	                nearSearch(categoryId,mPoint);
	        	}else if(pPOISearchApi.getOnlineType() == 0){
	        		searchPattern = SEARCH_OFFLINE;
	        		mNearSearchCallback.onNearSearchedCallback(searchPattern, list.size(),list);
	        	}
	        	
				break;
			case MSg_GET_DATA:
		        // Results after a timeout are dropped, except those from the offline retry started
		        // by the timeout branch.
		        if(!isTimeOut){
		        	if(pPOISearchApi.getOnlineType() == 1){
		        		// An empty online page after earlier online data in this search is
		        		// delivered as the end of the results; an empty first online result
		        		// instead starts an offline search of the same category and point.
		        		if(list.size() == 0){
		        			if(isHaveOnlineData){
		        				handler.removeMessages(MSG_TIME_OUT);
		        				mNearSearchCallback.onNearSearchedCallback(searchPattern, list.size(),list);
		        			}else{
		        				pPOISearchApi.cancel();
			                    pPOISearchApi.switchOnline(0);
			                    //进行离线搜索
			        			searchPattern = SEARCH_OFFLINE;
			                    nearSearch(categoryId,mPoint);
		        			}
		        		}else{
		        			isHaveOnlineData = true;
		        			handler.removeMessages(MSG_TIME_OUT);
		        			mNearSearchCallback.onNearSearchedCallback(searchPattern, list.size(),list);
		        		}
		        	}else{
		        		handler.removeMessages(MSG_TIME_OUT);
		        		mNearSearchCallback.onNearSearchedCallback(searchPattern, list.size(),list);
		        	}
		        	
		        }
				break;
				
			default:
				break;
			}
		}
		
	};

	
}
