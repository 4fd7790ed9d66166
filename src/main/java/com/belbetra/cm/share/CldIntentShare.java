/*
 * Turns a shared URL into navigation actions. intentCall stores the system environment and the
 * callback in static fields, classifies the URL with CldShareParse, and then does one of three
 * things: hands parsed data straight to the callback, resolves one position to a map point, or
 * builds start, pass and destination route positions. Route building fills static HPRPPosition
 * fields and fetches missing names asynchronously. A static Handler then passes the three
 * positions and planRouteType to the callback and clears the fields.
 */
package com.belbetra.cm.share;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class CldIntentShare {
	static private boolean mPlanType = false;

	private static HPRoutePlanAPI.HPRPPosition destinationPosition = null;
	private static HPRoutePlanAPI.HPRPPosition passPosition = null;
	private static HPRoutePlanAPI.HPRPPosition startPosition = null;

	private static HPSysEnv mSysEnv = null;
	private static CldShareCallBack intentCalBack = null;
	/**
	 * Route type passed to ParsePlanRouteCallBack; it is 1 until a type-5 URL sets it from
	 * CldShareParse.getPlanType.
	 */
	private static int planRouteType = 1;
	public static CldShareCallBack getShareCalBack() {
		return intentCalBack;
	}
	public static void setShareCalBack(CldShareCallBack calBack) {
		intentCalBack = calBack;
	}
	
	public static void setSysEnv(HPSysEnv sysEnv){
		mSysEnv = sysEnv;
	} 
	public static HPSysEnv getSysEnv(){
		return mSysEnv;
	}
	
	public static void setPlanRouteType(int mType){
		planRouteType = mType;
	} 
	public static int getPlanRouteType(){
		return planRouteType;
	}
	
	public static void setPlanType(boolean type){
		mPlanType = type;
	}
	
	public static boolean getPlanType(){
		return mPlanType;
	}

	/**
	 * A null url returns before any static state changes. Types 1 and 2 become one map point, 3
	 * passes the trimmed URL as an upgrade, and 4 and 7 pass parsed data straight to the callback.
	 * Type 5 sets the route type and plans a route, and any other type is ignored.
	 */
	public static void intentCall(final HPSysEnv mSysEnv, final String url, CldShareCallBack intentCalBack) {
		if(null == url){
			return;
		}
		setSysEnv(mSysEnv);
		setShareCalBack(intentCalBack);
		int type = CldShareParse.getShareType(url);
		switch (type) {
		// 地理信息
		case 1:
			browseIntentSharePosition(mSysEnv,CldShareParse.parseGEOLocation(url));
			break;
		// 协议
		case 2:
			browseIntentSharePosition(mSysEnv,CldShareParse.parseCldLocationShare(url));
			break;
			// 升级
		case 3:
			getShareCalBack().QRUpgrade(url.trim());
			break;
		case 4:
			getShareCalBack().QRSearchPOI(CldShareParse.parseCldSearchPOIShare(url));
			break;
		case 5:
			setPlanRouteType(CldShareParse.getPlanType(url));
			intentPlanRoute(mSysEnv,CldShareParse.parseHTTPLocation(url));
			break;
		case 7:
			getShareCalBack().PoiSearchCallBack(CldShareParse.parsePoiUrl(url));
			break;
		default:
			break;

		}
	}

	/**
	 * A null bean gets no callback. Type 3 coordinates are cast straight to a world point, types 1
	 * and 2 become a kcode through JNI, and type 0 goes through the WGS84 conversion with y passed
	 * before x.
	 */
	private static void browseIntentSharePosition(final HPSysEnv mSysEnv, final CldPositionBean cldPosition) {
		if (null == cldPosition) {
			return;
		}
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		if (3 == cldPosition.getType()) {
			point.setX((int) cldPosition.getX());
			point.setY((int) cldPosition.getY());
		} else {
			if (1 == cldPosition.getType()
					|| 2 == cldPosition.getType()) {
				String kcode = CldAppUtilJni.convert2kcode(cldPosition.getX(),
						cldPosition.getY(), cldPosition.getZ(), cldPosition.getType());
				cldPosition.setkCode(kcode);
			} else if (0 == cldPosition.getType()) {
				long[] positionDesk84 = NaviAppUtil.covertWGS84(
						cldPosition.getY(), cldPosition.getX(),
						cldPosition.getZ());
				point.setX(positionDesk84[0]);
				point.setY(positionDesk84[1]);
			}
			// A nine-character kcode overrides any point computed above, including a WGS84 result
			// or a kcode the parser set. A type outside 0 to 3 without such a kcode keeps an empty
			// new point.
			if (!TextUtils.isEmpty(cldPosition.getkCode())&& cldPosition.getkCode().length() == 9) {
				point = mSysEnv.getCommonAPI().kCodeToWorld(cldPosition.getkCode());
			}
		}
		cldPosition.setPoint(point);
		getShareCalBack().parseGeoCallBack(cldPosition);
	}

	/**
	 * Index 0 is the start, 1 the destination and 2 the pass point, and the destination's type
	 * picks the conversion for all three. With more than one entry, index 2 is read, so the array
	 * needs three entries. Start and pass are used only when both x and y are above 0, so a zero
	 * coordinate marks them absent.
	 */
	private static void intentPlanRoute(HPSysEnv mSysEnv, CldPositionBean[] cldPositions) {
		if(null == cldPositions){
			return;
		}
		HPDefine.HPWPoint startPosition1 = null;
		HPDefine.HPWPoint destinationPosition1 = null;
		HPDefine.HPWPoint passPosition1 = null;
		// A lone entry is the destination and must be type 4, a kcode.
		if(cldPositions.length == 1){
			if(4 != cldPositions[0].getType())return;
			destinationPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(cldPositions[0].getkCode());
		}else if(1 == cldPositions[1].getType() || 2 == cldPositions[1].getType()){
			if(cldPositions[0].getX() > 0 && cldPositions[0].getY() > 0){
	    		String kcodeStart = CldAppUtilJni.convert2kcode(
						cldPositions[0].getX(), cldPositions[0].getY(),
						cldPositions[0].getZ(), cldPositions[0].getType());
				// Any failed kcode conversion abandons the whole route request, not just that
				// point.
				if(TextUtils.isEmpty(kcodeStart)){
					return;
				}
	    		startPosition1 = new HPDefine.HPWPoint();
	    		startPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(kcodeStart);
	    	}
	        if(cldPositions[2].getX() > 0&& cldPositions[2].getY() > 0){
	    		String kcodePassPos = CldAppUtilJni.convert2kcode(
						cldPositions[2].getX(), cldPositions[2].getY(),
						cldPositions[2].getZ(), cldPositions[2].getType());
	    		if(TextUtils.isEmpty(kcodePassPos)){
					return;
				}
	    		passPosition1 = new HPDefine.HPWPoint();
	 	 		passPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(kcodePassPos);
	    	}
	        String kcodeEnd = CldAppUtilJni.convert2kcode(
					cldPositions[1].getX(), cldPositions[1].getY(),
					cldPositions[1].getZ(), cldPositions[1].getType());
	        if(TextUtils.isEmpty(kcodeEnd)){
				return;
			}
	        destinationPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(kcodeEnd);
		}else if(cldPositions[1].getType() == 3){
	    	if(cldPositions[0].getX() > 0 && cldPositions[0].getY() > 0){
        		startPosition1 = new HPDefine.HPWPoint();
        		startPosition1.setX((long) cldPositions[0].getX());
        		startPosition1.setY((long) cldPositions[0].getY());
	    	}
	    	destinationPosition1 = new HPDefine.HPWPoint();
	 		destinationPosition1.setX((int) cldPositions[1].getX());
	 		destinationPosition1.setY((int) cldPositions[1].getY());
	        if(cldPositions[2].getX() > 0&& cldPositions[2].getY() > 0){
        		passPosition1 = new HPDefine.HPWPoint();
        		passPosition1.setX((long) cldPositions[2].getX());
        		passPosition1.setY((long) cldPositions[2].getY());
	    	}
		}else if(cldPositions[1].getType() == 0){//84坐标分享
			if(cldPositions[0].getX() > 0 && cldPositions[0].getY() > 0){
				long[] positionSrc84 = NaviAppUtil.covertWGS84(
						cldPositions[0].getY(), cldPositions[0].getX(),
						cldPositions[0].getZ());
				// A conversion that gives zero on either axis counts as failed: the start is
				// dropped. A failed destination ends the request at the null check below, and the
				// pass point goes with it.
				if(positionSrc84[0] != 0 && positionSrc84[1] != 0){
					startPosition1 = new HPDefine.HPWPoint();
					startPosition1.setX(positionSrc84[0]);
					startPosition1.setY(positionSrc84[1]);
				}
			}
			long[] positionDesk84 = NaviAppUtil.covertWGS84(
					cldPositions[1].getY(), cldPositions[1].getX(),
					cldPositions[1].getZ());
			if(positionDesk84[0] != 0 && positionDesk84[1] != 0){
				destinationPosition1 = new HPDefine.HPWPoint();
				destinationPosition1.setX(positionDesk84[0]);
				destinationPosition1.setY(positionDesk84[1]);
				
				if(cldPositions[2].getX() > 0 && cldPositions[2].getY() > 0){
					 long[] positionPass84 = NaviAppUtil.covertWGS84(
								cldPositions[2].getY(), cldPositions[2].getX(),
								cldPositions[2].getZ());
					 passPosition1 = new HPDefine.HPWPoint();
					 passPosition1.setX(positionPass84[0]);
					 passPosition1.setY(positionPass84[1]);
				}
			}
		}else if (cldPositions[1].getType() == 4) {
			// Start and pass kcodes are used only when nine characters long; the destination kcode
			// is converted regardless.
			if (cldPositions[0].getkCode().length() == 9) {
				startPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(cldPositions[0].getkCode());
			}
			destinationPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(cldPositions[1].getkCode());
			if (cldPositions[2].getkCode().length() == 9) {
				passPosition1 = mSysEnv.getCommonAPI().kCodeToWorld(cldPositions[2].getkCode());
			}
		}else{
			return;
		}
		if(null == destinationPosition1){
			return;
		}
		if(null != startPosition1){
			startPosition = new HPRoutePlanAPI.HPRPPosition();
			startPosition.setPoint(startPosition1);
		}
		if(null != destinationPosition1){
			destinationPosition = new HPRoutePlanAPI.HPRPPosition();
			destinationPosition.setPoint(destinationPosition1);
		}
		if(null != passPosition1){
			passPosition = new HPRoutePlanAPI.HPRPPosition();
			passPosition.setPoint(passPosition1);
		}

		// 只有一个点时它就是终点
		CldPositionBean destinationBean = cldPositions.length == 1 ? cldPositions[0] : cldPositions[1];
		// A parsed destination name is kept; an empty one is filled in later by a nearest-name
		// lookup.
		if(destinationBean.getName().length() != 0){
		destinationPosition.setName(destinationBean.getName());
		}
		isNavigetionToDestinnation();
	}

	/**
	 * Shows progress and gives an empty pass or start name a placeholder before starting a
	 * nearest-name lookup for it. Finally posts 10049 for the hand-off. The callbacks null-check
	 * the static fields because the hand-off clears them.
	 */
	private static void isNavigetionToDestinnation() {

		HFModesManager.showProgress("请稍候...");
		HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
		if (passPosition != null && TextUtils.isEmpty(passPosition.getName())) {
				passPosition.setName(NaviAppCtx.getAppContext().getString(R.string.search_no_result));
					pPOISearchApi.asyncGetNearestName(passPosition.getPoint(), 200,
						new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
							@Override
							public void OnGetNearestInfo(final int errorCode, final int index,
									final String name, final int distance) {
								if(passPosition != null){
									if(NaviAppCtx.getAppContext() != null){
										passPosition.setName(TextUtils.isEmpty(name) ? NaviAppCtx.getAppContext().getString(R.string.search_no_result) : name);
									}else{
										passPosition.setName("地图上的点");
									}
									
								}
							}
				}, 0);
		}
			if (startPosition != null && TextUtils.isEmpty(startPosition.getName())) {
				startPosition.setName(NaviAppCtx.getAppContext().getString(R.string.search_no_result));
					pPOISearchApi.asyncGetNearestName(startPosition.getPoint(), 200,
						new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
							@Override
							public void OnGetNearestInfo(final int errorCode, final int index,
									final String name, final int distance) {
								// 路线已交出后起点会被清空
								if(null != startPosition){
									startPosition.setName(TextUtils.isEmpty(name) ? NaviAppCtx.getAppContext().getString(R.string.search_no_result) : name);
								}
							}
				}, 0);
}
			// A destination that already has a name is handed off at once. Before that, the loop
			// sleeps at most four times for 500 ms (2 s) while the start name is empty; an
			// interrupted sleep does not advance the counter.
			if (destinationPosition != null && !TextUtils.isEmpty(destinationPosition.getName())) {
				int i = 0;
				while (startPosition != null && i < 4 && TextUtils.isEmpty(startPosition.getName())) {
			        try {
			        	Thread.sleep(500);
			        	i++; 
			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        }
				}
				handler.sendEmptyMessage(10049);
			} else {
				// Without a name, the lookup callback names the destination and posts 10049,
				// delayed 5000 ms when GPS is not valid. dest is read once, so the name goes to
				// the object that was checked.
				pPOISearchApi.asyncGetNearestName(destinationPosition.getPoint(), 200,
						new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
							@Override
							public void OnGetNearestInfo(final int errorCode, final int index,
									final String name, final int distance) {
								HPRoutePlanAPI.HPRPPosition dest = destinationPosition;
								if(null == dest){
									return;
								}
								dest.setName(TextUtils.isEmpty(name) ? NaviAppCtx.getAppContext().getString(R.string.search_no_result) : name);
								int i = 0;
								while (startPosition != null && i < 4 && TextUtils.isEmpty(startPosition.getName())) {
							        try {
							        	Thread.sleep(500);
							        	i++; 
							        } catch (InterruptedException e) {
							            e.printStackTrace();
							        }
								}
								if(null == destinationPosition){
									return;
								}
								if(CldLocator.isGpsValid() == false){
									handler.sendEmptyMessageDelayed(10049, 5000);
								}else{
									handler.sendEmptyMessage(10049);
								}
							}
				}, 0);
				// The placeholder name and a 10000 ms fallback message make the hand-off happen
				// even if the lookup never answers.
				destinationPosition.setName(NaviAppCtx.getAppContext().getString(R.string.search_no_result));
				handler.sendEmptyMessageDelayed(10049, 10000);
			}
	}

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that first loads
	 * this class.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10049:
				HFModesManager.closeProgress();
				// Dropping the other pending 10049 messages means only the first of the lookup
				// result and the fallback hands off the route.
				handler.removeMessages(msg.what);
				NaviAppCtx.setPlanType(true);
				HFModesManager.returnToMode("A1");
				// The order is start, pass, destination; start and pass may be null.
				HPRoutePlanAPI.HPRPPosition[] arr = new HPRoutePlanAPI.HPRPPosition[]{startPosition,passPosition,destinationPosition};
				getShareCalBack().ParsePlanRouteCallBack(arr,getPlanRouteType());
				// Once these are null, late lookup callbacks find nothing to name and return.
				startPosition = null;
				passPosition = null;
				destinationPosition = null;
				break;
			default:
				break;
			}
		}
	};

}
