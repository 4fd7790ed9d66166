/*
 * Turns a map coordinate into a POI name, a district name, or both, using asynchronous lookups in
 * the navigation engine, and reports them through a PisitionListener. getPositionInfos arms a
 * 10-second Timer, tags the request with the shared poiAsynTag and starts the needed lookups. Each
 * lookup sets its done flag, and whichever finishes with both flags set cancels the timer and
 * calls the listener with isFinished true. If the timer fires first, missing names are filled with
 * the no-result text and the listener is called with isFinished false. Static helpers build
 * district names by walking up the district hierarchy through parent IDs.
 */
package com.belbetra.cm.navi.api.search;

import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * POI逆向编码    逆向区域编码：
 */
public class CldPositonInfos {
	
	/**
	 * 异步请求标记，用于匹配回调
	 */
	public static int poiAsynTag = 0;
	
	// 区域名
	private String mDistrictName = "";
	// POI名
	private String mPoiName = "";
	// 是否获取POI名
	private boolean isGetPoi = false;
	// 是否获取区域名
	private boolean isGetDistrict = false;
	// 请求位置类型
	private PositionType mPositionType = PositionType.POSITION_POI;
	// 待逆编码的坐标
	private HPDefine.HPWPoint mPoint = null;
	//是否支持同时逆编码多个坐标
    private boolean isMulti = false;
    //查找结果集
    private PositionInfor mPositionInfor = new PositionInfor();
    //查找结果的回调
    private PisitionListener mPisitionListener = null;
    
    //10秒超时定时
    private Timer timer = null;
    /**
     * Set in startTask and cleared by cancelTask together with timer.
     */
    private PositionTimerTask mTimerTask = null;
	
	/**
	 * Stores coordinates, actionType and request type in the result object up front; mPoint must
	 * be non-null since its coordinates are read here.
	 */
	public CldPositonInfos(PositionType mPositionType,HPDefine.HPWPoint mPoint,int actionType,boolean isMulti,
			PisitionListener mPisitionListener){
		this.mPositionType = mPositionType;
		this.mPoint = mPoint;
		this.isMulti = isMulti;
		mPositionInfor.setPoiX(mPoint.getX());
		mPositionInfor.setPoiY(mPoint.getY());
		mPositionInfor.setActionType(actionType);
		mPositionInfor.setmPositionType(mPositionType);
		this.mPisitionListener = mPisitionListener;
	}
	
	public String getmDistrictName() {
		return mDistrictName;
	}

	public void setmDistrictName(String mDistrictName) {
		this.mDistrictName = mDistrictName;
	}

	public String getmPoiName() {
		return mPoiName;
	}

	public void setmPoiName(String mPoiName) {
		this.mPoiName = mPoiName;
	}

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * 请求逆编码信息
	 * @param isFullName 是否请求省+市+区的信息
	 * @param isFilter 是否过滤区域信息
	 */
	public synchronized void getPositionInfos(final boolean isFullName,final boolean isFilter){
		
		// The timer is armed before the lookups start, because a lookup that fails at once cancels
		// it during this call.
		startTask();
		
		// Outside multi mode the tag counts 1 to 100 and wraps: at 100 it is reset to 0 and then
		// incremented to 1. The tag is static, so a newer request from any instance makes older
		// single-mode POI callbacks mismatch and be ignored; in multi mode the tag is 0 and
		// callbacks are accepted whatever their tag.
		if(poiAsynTag == 100 ){
			poiAsynTag = 0;
		}
		
		if(isMulti){
			poiAsynTag = 0;
		}else{
			poiAsynTag++;
		}
		
		switch (mPositionType) {
			// The part not requested is marked done in advance so the completion check, which
			// needs both flags, can pass after one lookup.
			case POSITION_POI:
				//只获取POI名
				isGetDistrict = true;
				getPoiName();
				break;
			case POSITION_DISTRICT:
				//只获取区域名
				isGetPoi = true;
				getDistrictName(isFullName,isFilter);
				break;
			// Each lookup clears its own flag when it starts, and the listener fires once both
			// flags are set again.
			case POSITION_ALL:
				//获取POI+区域名
				getPoiName();
				getDistrictName(isFullName,isFilter);
				break;
		
			default:
				break;
		}
		
	}
	
	
	
	/**
	 * 获取逆编码POI名
	 */
	private  void getPoiName(){
		// Cleared first so the completion check waits for this lookup.
		isGetPoi = false;
		HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
		// The callback below is ignored unless its tag equals the current poiAsynTag or multi mode
		// is on.
		int result = pPOISearchApi.asyncGetNearestName(mPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
			
			@Override
			public void OnGetNearestInfo(int srcTag, int tag, String name, int distance) {

				if(poiAsynTag == tag || isMulti){
					isGetPoi = true;
					// An empty name becomes the no-result text, so the result never carries an
					// empty POI name.
					mPoiName = TextUtils.isEmpty(name) ? 
							NaviAppUtil.getString(R.string.search_no_result) : name;
					
					if(isGetDistrict && isGetPoi){
						cancelTask();
						mPositionInfor.setPoiName(NaviAppUtil.getPoiName(mPoiName));
						mPositionInfor.setDistrictName(NaviAppUtil.getPoiName(mDistrictName));
						mPisitionListener.onPisitionCallBack(mPositionInfor,true);
						
					}
				}
			}
		},poiAsynTag);
		// A negative return is treated as the request not starting, so the no-result name is
		// recorded at once and completion is checked here instead of in the callback.
		if(result < 0){
			isGetPoi = true;
			mPoiName = NaviAppUtil.getString(R.string.search_no_result);
			if(isGetDistrict && isGetPoi){
				cancelTask();
				mPositionInfor.setPoiName(NaviAppUtil.getPoiName(mPoiName));
				mPositionInfor.setDistrictName(NaviAppUtil.getPoiName(mDistrictName));
				mPisitionListener.onPisitionCallBack(mPositionInfor,true);
			}
		}
	}
	
	/**
	 * 获取逆编码区域名
	 * @param isFullName 是否请求省+市+区信息
	 * @param isFilter 是否需要过滤区域信息
	 */
	private  void getDistrictName(final boolean isFullName,final boolean isFilter){
		isGetDistrict = false;
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		// Requests the district ID with tag -100; the callback ignores calls whose tag text is not
		// "-100".
		int[] ret = HMISearchUtils.getDistrictIDByCoord(mPoint, lpDistrictID, -100, new HMICoreRecall.CLDGetCity() {

			@Override
			public void playCityRoadevent(int lDistrictID, String tag) {
			  if(tag.equals(String.valueOf(-100))){
				
				isGetDistrict = true;

				if(lDistrictID > 0){
					isGetDistrict = true;
					// The full name joins up to three hierarchy levels; otherwise the ancestor
					// with level flag 3 is looked up and its display name used, and if none is
					// found mDistrictName keeps its previous value.
					if(isFullName){
						mDistrictName = getDistrictFullName(lDistrictID,isFilter);
					}else{
						Object[] mObjects = getSingleDistrict(lDistrictID,3);
						if(mObjects != null && mObjects[1] != null){
							mDistrictName = (String) mObjects[1];
						}
					}
				}else{
					// A non-positive district ID yields the no-result text.
					mDistrictName = NaviAppUtil.getString(R.string.search_no_result);
				}
				if(isGetDistrict && isGetPoi){
					cancelTask();
					mPositionInfor.setPoiName(NaviAppUtil.getPoiName(mPoiName));
					mPositionInfor.setDistrictName(NaviAppUtil.getPoiName(mDistrictName));
					mPisitionListener.onPisitionCallBack(mPositionInfor,true);
				}
			  }
			}
		}, false);
		// ret[0] <= 0 is handled like a negative result in getPoiName: no-result text and an
		// immediate completion check.
		if(ret[0] <= 0){
			isGetDistrict = true;
			mDistrictName = NaviAppUtil.getString(R.string.search_no_result);
			if(isGetDistrict && isGetPoi){
				cancelTask();
				mPositionInfor.setDistrictName(NaviAppUtil.getPoiName(mDistrictName));
				mPositionInfor.setPoiName(NaviAppUtil.getPoiName(mPoiName));
				mPisitionListener.onPisitionCallBack(mPositionInfor,true);
			}
		}
	}
	
	
	/**
	 * Prepends up to three names while walking from the district toward its parents, so a district
	 * under a city under a province yields province + city + district. A failed lookup leaves
	 * districtID unchanged and the next pass retries it; a non-positive ID or three failures give
	 * an empty string. With isFilter, names not ending in "区" go through
	 * HMIModeUtils.alterCityName.
	 */
	public static String getDistrictFullName(int in_lDistrictID,boolean isFilter){
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		String distName;
		if (in_lDistrictID <= 0) {
            distName = "";
        }        
        else {
            distName =  new String();
            int districtID = in_lDistrictID;
            HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
            HPDefine.HPWPoint out_pwPoint = new HPDefine.HPWPoint();
            HPPOISearchAPI pPoiSearch = sysEnv.getPOISearchAPI();
            for (int i = 0; i < 3; i++) {
                if (0 == pPoiSearch.getDistrictInfo(districtID,out_pDistrictInfo,out_pwPoint)) {
                    districtID = (int)out_pDistrictInfo.getParentID();
                    String temp = cnv_hmi_GetNaviIDRecordName(out_pDistrictInfo);
                    if (isFilter && temp != null && temp.length() > 0 && !temp.endsWith("区")) {
                        temp = HMIModeUtils.alterCityName(temp);
                    }
                    distName = temp + distName;
                }
            }
        }
		
		return distName;
	}
	
    /**
     * Prefers the short name; a top-level record (parent ID 0) with no short name falls back to
     * its full name, or "UNKNOWN" when that is empty too.
     */
    private static String cnv_hmi_GetNaviIDRecordName(HPPOISearchAPI.HPPSDistrictInfo record){
         String name;
        if (record.getParentID() == 0) {
            name = record.getName();
            String shortname = record.getShortName();
            if (TextUtils.isEmpty(shortname)) {
                name = (TextUtils.isEmpty(name)) ? "UNKNOWN" : name;
                return name;
            }
        }
        if (!TextUtils.isEmpty(record.getShortName())){
            name = record.getShortName();
        }else{
            name = record.getName();
        }

        return name;
        }
    
    /**
     * Walks up to five steps from the given district toward its parents until a record's level
     * flag equals level, returning {district ID, display name from HMIModeUtils.getDistrictName,
     * short name}. Returns null if nothing matches within five steps; a failed lookup does not
     * move to the parent, so it retries the same ID.
     */
    public static Object[] getSingleDistrict(int lDistrictID_,int level) {
    	Object[] mObjects = new Object[3];
        HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
        int lDistrictID = lDistrictID_;
        for (int i = 0; i < 5; i++) {
            if (0 == pPoiSearch.getDistrictInfo(lDistrictID,out_pDistrictInfo, null)) {
                int levelFlag = out_pDistrictInfo.getLevelFlag();
                if (levelFlag == level) {
                	mObjects[0] = lDistrictID;
                	String cityDistricNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(),lDistrictID);
                	mObjects[1] = cityDistricNname;
                	mObjects[2] = out_pDistrictInfo.getShortName();
                	return mObjects;
                }
                long parentId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), lDistrictID);
                lDistrictID = (int)parentId;
            }
        }
        return null;
    }
    
    
	/**
	 * 
	 * @Description 请求位置枚举
	 *
	 */
	public enum PositionType{
		
		/**
		 * 只请求POI位置
		 */
		POSITION_POI,
		
		/**
		 * 只请求区域信息
		 */
		POSITION_DISTRICT,
		
		/**
		 * 请求POI位置+区域信息
		 */
		POSITION_ALL;
	}
	
	/**
	 * 
	 * @Description 逆编码结果接口
	 *
	 */
	public interface PisitionListener{
		
		/**
		 * 
		 * @param mPositionInfor  逆编码结果信息
		 * @param isFinished 是否逆编码结束
		 */
		public void onPisitionCallBack(final PositionInfor mPositionInfor,final boolean isFinished);
	}
	
	/**
	 * 
	 * @Description 逆向坐标结果集
	 *
	 */
	public static class PositionInfor  implements Serializable {

		/**
		 * Fixed so serialized PositionInfor objects keep matching this class while its fields stay
		 * compatible.
		 */
		private static final long serialVersionUID = 1L;
		
		//poiX 坐标
		long poiX = 0;
		//poiY 坐标
		long poiY = 0;
		//区域信息
		String districtName = "";
		//POI信息
		String poiName = "";
		//请求的类型
		PositionType mPositionType = PositionType.POSITION_POI;
		//请求者类型
		int actionType = 0;
		//cloude poi 主键
		private String kCode="";
		

		public String getkCode() {
			return kCode;
		}

		public void setkCode(String kCode) {
			this.kCode = kCode;
		}

		public long getPoiX() {
			return poiX;
		}

		public void setPoiX(long poiX) {
			this.poiX = poiX;
		}

		public long getPoiY() {
			return poiY;
		}

		public void setPoiY(long poiY) {
			this.poiY = poiY;
		}

		public String getDistrictName() {
			return districtName;
		}

		public void setDistrictName(String districtName) {
			this.districtName = districtName;
		}

		public String getPoiName() {
			return poiName;
		}

		public void setPoiName(String poiName) {
			this.poiName = poiName;
		}

		public PositionType getmPositionType() {
			return mPositionType;
		}

		public void setmPositionType(PositionType mPositionType) {
			this.mPositionType = mPositionType;

		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}
	}
	
	/**
	 * Runs on the Timer's own background thread 10 seconds after startTask, so the listener is
	 * then called from that thread. If both lookups are done it only cancels; otherwise each
	 * missing name gets the no-result text, a finished name is kept, and the listener gets
	 * isFinished false.
	 */
	class PositionTimerTask extends TimerTask{

		@Override
		public void run() {
			//10秒如果POI数据和区域数据都还没返回。启动定时回调默认数据
			if(!(isGetPoi && isGetDistrict)){
				
				if(!isGetDistrict && !isGetPoi){
					mPositionInfor.setDistrictName(NaviAppUtil.getString(R.string.search_no_result));
					mPositionInfor.setPoiName(NaviAppUtil.getString(R.string.search_no_result));
				}else if(!isGetDistrict){
					mPositionInfor.setDistrictName(NaviAppUtil.getString(R.string.search_no_result));
					mPositionInfor.setPoiName(NaviAppUtil.getPoiName(mPoiName));
				}else if(!isGetPoi){
					mPositionInfor.setPoiName(NaviAppUtil.getString(R.string.search_no_result));
					mPositionInfor.setDistrictName(NaviAppUtil.getPoiName(mDistrictName));
				}
				
				mPisitionListener.onPisitionCallBack(mPositionInfor,false);
				cancelTask();
			}else{
				cancelTask();
			}
		}
		
	}

	/**
	 * Cancels any earlier timer first, so one instance has at most one pending timeout; a fresh
	 * Timer is made each time because a cancelled Timer cannot schedule again.
	 */
	public void startTask(){
		cancelTask();
		mTimerTask = new PositionTimerTask();
		Timer t = new Timer();
		timer = t;
		t.schedule(mTimerTask, 10000);
	}
	
	/**
	 * Works when nothing is scheduled, and nulls timer so a second call leaves the Timer alone;
	 * when called from inside the timer task it ends that Timer's thread after the current run.
	 */
	public void cancelTask(){
		if(mTimerTask != null){
			mTimerTask.cancel();
		}
		Timer t = timer;
		timer = null;
		if(t != null){
			t.cancel();
		}
	}

	


	@Override
	public String toString() {
		// Lists the state for logging; PositionInfor has no toString of its own, so mPositionInfor
		// prints as an object reference.
		return "CldPositonInfos [districtName=" + mDistrictName + ", poiName="
				+ mPoiName + ", isGetPoi=" + isGetPoi + ", isGetDistrict="
				+ isGetDistrict + ", mPositionType=" + mPositionType
				+ ", mPoint=" + mPoint  + ", isMulti=" + isMulti
				+ ", mPositionInfor=" + mPositionInfor + ", mPisitionListener="
				+ mPisitionListener + ", timer=" + timer + ", mTimerTask="
				+ mTimerTask + "]";
	}
	
	
	
	
}
