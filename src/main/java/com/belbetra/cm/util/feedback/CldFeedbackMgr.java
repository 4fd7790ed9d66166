/*
 * Single shared store for an error-report session, so that separate modes can pass data to one
 * another. It keeps the chosen location, the trip list with its road-ID groups, the selected trip
 * indexes per select type, the selected road IDs and the three planned route positions. It also
 * opens the POI-type and camera modes and keeps one listener that setPoiTypeResult and
 * setCarmeraType later notify, so createPoiTypeMode or jumpToCarmera must run first for a result
 * to be delivered. All selectPoiFromMap overloads end in the four-argument CldPoiInfo version, and
 * the converter methods turn route points, route positions and trip items into CldPoiInfo and
 * back.
 */
package com.belbetra.cm.util.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.feedback.mode.CldModeF8;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedListner;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CldFeedbackMgr {
	private static CldFeedbackMgr mCldFeedbackMgr;
	/**
	 * Shared by both launching methods; the last stored listener receives whichever result arrives
	 * next.
	 */
	private FeedBackPOITypeListener selectListener;
	//选中的行程列表
	private List<CldHmiRDBean> mFeedBack_Road;
	//选中的行程列表id
	private List<List<String>> mFeedBack_RoadIds;
	//错误上报的地点
	private CldSearchSpec.CldPoiInfo mFeedBack_PoiSpec;
	//导航规划路线的位置：[0]、[1]、[2]
	private HPRoutePlanAPI.HPRPPosition[] planPosition;

	//选中的行程列表序号
	private List<Integer> mFeedBack_SelectRoad = new ArrayList<Integer>();
	/**
	 * Maps a select type to the list of trip indexes chosen for it; the lists are stored as given,
	 * not copied.
	 */
	private HashMap<Integer, List<Integer>> mFeedBack_SelectRoadMap = new HashMap<Integer, List<Integer>>();
	//选中的行程列表id
	private List<String> mFeedBack_SelectRoadId = new ArrayList<String>();

	public static final String FeedBack_SelectRoad_TAG = "select_road_type";
	public static final int FeedBack_SelectRoadType = 0xff;//错误上报选择行程类型-之前的
	public static final int FeedBack_SelectRoadType_EYE = 256;//错误上报选择行程类型-眼睛状态
	public static final int FeedBack_SelectRoadType_VOICE = 257;//错误上报选择行程类型-语音状态
	
	public interface FeedBackPOITypeListener {
		public void onComplete(String type);

		public void onFailed();
	}

	/**
	 * Created on the first call with no locking, then reused by every later call.
	 */
	public static CldFeedbackMgr getInstance() {
		if (mCldFeedbackMgr == null) {
			mCldFeedbackMgr = new CldFeedbackMgr();
		}
		return mCldFeedbackMgr;
	}
		
	 /**
	 * @Title: selectPoiFromMap
	 * @Description:  地图选点
	 * @param hpPoi  地点
	 * @param layer  地点
	 * @param isAllowWizard
	 * @param listener  地点回调
	 * @return void
	 */
	public void selectPoiFromMap(HPRPPosition hpPoi,
			CldPoiInfo layer, 
			boolean isAllowWizard,
			PoiSelectedListner listener) {
		// A null position converts to null here, so the target later falls back to layer or to the
		// map center.
		selectPoiFromMap(HPRPPosition2PoiSpec(hpPoi), layer, isAllowWizard, listener);
	}	
	
	 /**
	 * @Title: selectPoiFromMap
	 * @Description:  地图选点
	 * @param hpPoi  地点
	 * @param layer  地点
	 * @param listener  地点回调
	 * @return void
	 */
	public void selectPoiFromMap(HPRPPosition hpPoi,
			CldPoiInfo layer, 
			PoiSelectedListner listener) {
		selectPoiFromMap(HPRPPosition2PoiSpec(hpPoi), layer, true, listener);
	}
		
	 /**
	 * @Title: selectPoiFromMap
	 * @Description:  地图选点
	 * @param po  地点
	 * @param po2 地点
	 * @param listener  地点回调
	 * @return void
	 */
	public void selectPoiFromMap(CldPoiInfo po,
			CldPoiInfo po2,
			PoiSelectedListner listener) {
		selectPoiFromMap(po, po2, true, listener);
	}
		 /**
		 * @Title: selectPoiFromMap
		 * @Description:  地图选点
		 * @param po  地点
		 * @param po2 地点
		 * @param isAllowWizard
		 * @param listener  地点回调
		 * @return void
		 */
	public void selectPoiFromMap(CldPoiInfo po,
			CldPoiInfo po2, 
			boolean isAllowWizard,
			PoiSelectedListner listener) {
		// With no second point the current map center becomes one, and a missing first point then
		// falls back to the second, so both are set past this step.
		if(po2 == null){
			po2 = HPWPoint2PoiSpec("地图上的点", "", CldMapApi.getBMapCenter());
		}
		
		if(po == null){
			po = po2;
		}
		
		// The context must be an Activity for the cast. With no context nothing happens, and with
		// no listener only the soft keyboard is hidden.
		Context context = HFModesManager.getContext();
		if(context != null){
			CldInputMethodHelper.hideSoftInput((Activity) context);
			if(listener != null){
				String name = po==null?"":po.name;
				String addr = po==null?"":po.address;
				// Coordinates come from po2 while the name and the POI passed on come from po, so
				// the two may differ.
				HPWPoint p= new HPWPoint();
				p.x = po2.getX();
				p.y = po2.getY();
				CldLog.p("selectPoiFromMap---name--"+name+"--addr-"+addr);
				CldSelectPoiUtil.getInstance().getReportPoiSelected(context, 7,listener,name,po,isAllowWizard,p);
			}
		}
	}
		 	
	public void createPoiTypeMode(FeedBackPOITypeListener callBack) {
		// Without a network connection a toast is shown, and neither the listener nor the mode
		// changes.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		// A null callback keeps the previously stored listener, unlike jumpToCarmera, which always
		// overwrites it.
		if (callBack != null) {
			selectListener = callBack;
		}
		HFModesManager.addMode(CldModeF8.class);//F8
	}

	public void jumpToCarmera(String type, FeedBackPOITypeListener callBack) {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		selectListener = callBack;
		Intent intent = new Intent();
		// The same mode class, looked up by name, is both the intent target and the mode pushed;
		// the type text travels as an extra.
		intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("G14"));
		intent.putExtra("mTypeContent", type);
		HFModesManager.addMode(intent, CldNaviCtx.getClass("G14"));
	}

	public void setCarmeraType(String type) {
		if (null != selectListener) {
			selectListener.onComplete(type);
		}
	}
	
	public void setPoiTypeResult(String type) {
		if (null != selectListener) {
			selectListener.onComplete(type);
		}
	}
	
	/**
	 * 设置
	 * mFeedBack_PoiSpec
	 */
	public void setFeedBack_PoiSpec(CldPoiInfo feedBackPOISpec) {
		this.mFeedBack_PoiSpec = feedBackPOISpec;
	}

	/**
	 * 获取
	 * mFeedBack_PoiSpec
	 */
	public CldPoiInfo getFeedBack_PoiSpec() {
		return mFeedBack_PoiSpec;
	}

	/**
	 * 设置
	 * mFeedBack_Road
	 */
	public void setFeedBack_Road(List<CldHmiRDBean> feedBackRDBean) {
		this.mFeedBack_Road = feedBackRDBean;
	}

	/**
	 * 设置
	 * mFeedBack_RoadIds
	 */
	public void setFeedBack_RoadIds(List<List<String>> feedBackRDBeanIds) {
		this.mFeedBack_RoadIds = feedBackRDBeanIds;
	}

	/**
	 * 获取
	 * mFeedBack_Road
	 */
	public List<CldHmiRDBean> getFeedBack_Road() {
		List<CldHmiRDBean> feedBackRDBean = mFeedBack_Road;
		// Logs the list size, or 0 when unset; the stored list reference itself is returned.
		CldLog.p("RDBeanList---getFeedBack_Road"+(feedBackRDBean==null?0:feedBackRDBean.size()));
		return mFeedBack_Road;
	}

	/**
	 * 获取
	 * mFeedBack_Roadid
	 */
	public List<String> getFeedBack_Roadid() {
		// Only the size of the trip list is read. The IDs come from the route guide for each index
		// 0 to size-1 and are flattened into one list as strings. Returns null when no trip list
		// was set.
		List<String> feedBackRDBeanIds = null;
		int rdBeanSize = 0;
		if(mFeedBack_Road == null){
			return feedBackRDBeanIds;
		}
		feedBackRDBeanIds = new ArrayList<String>();
		rdBeanSize = mFeedBack_Road.size();
		for (int i = 0; i < rdBeanSize; i++) {
			for(HPRoutePlanAPI.HPRoadUID uid:CldGuide.getRouteDetaiUIDs(i)){
				CldLog.i("RP", "行程列表项UID集 : needAvoidRoadUIDLst = " + 
						"uid:" + uid.UID + "cellid" + uid.CellID);
				feedBackRDBeanIds.add(uid.UID + "");
			}
		}
		return feedBackRDBeanIds;
	}

	public void clearFeedBack_SelectData() {
		clearFeedBack_SelectRoad();
		clearFeedBack_SelectRoadId();
	}
	
	public void clearFeedBack_SelectRoad() {
		if (mFeedBack_SelectRoad != null) {
			mFeedBack_SelectRoad.clear();
		}
		if (mFeedBack_SelectRoadMap != null) {
			mFeedBack_SelectRoadMap.clear();
		}
	}

	public void clearFeedBack_SelectRoadId() {
		if (mFeedBack_SelectRoadId != null) {
			mFeedBack_SelectRoadId.clear();
		}
	}

	/**
	 * Replaces any earlier list stored for the same type.
	 */
	public void setFeedBack_SelectRoad(List<Integer> list,int type) {
		if(mFeedBack_SelectRoadMap != null){
			mFeedBack_SelectRoadMap.put(type, list);
		}
	}

	/**
	 * Copies the contents into the held list; the argument must not be null.
	 */
	public void setFeedBack_SelectRoadId(List<String> list) {
		if (mFeedBack_SelectRoadId != null) {
			mFeedBack_SelectRoadId.clear();
			mFeedBack_SelectRoadId.addAll(list);
		}
	}
	
	/**
	 * An unknown type yields a new empty list that is not stored, so adding to it has no effect on
	 * the manager.
	 */
	public List<Integer> getFeedBack_SelectRoad(int type){
		if(mFeedBack_SelectRoadMap != null && mFeedBack_SelectRoadMap.containsKey(type)){
			return mFeedBack_SelectRoadMap.get(type);
		}else{
			return new ArrayList<Integer>();
		}
	}

	/**
	 * @Title: getFeedBack_SelectRoadid
	 * @Description: 获取选择行程的roadid
	 * @return
	 * @return List<String>
	 */
	public List<String> getFeedBack_SelectRoadid(int type) {
		// Reads the selected indexes for the type, replacing the held selection list with them,
		// and appends the road-ID group of each in-range index. Example: ID groups [[a,b],[c]]
		// with selection [1,5] give [c]; 5 lies outside 0..1 and is skipped. An unset ID list
		// makes every index out of range.
		List<String> roadIDs = new ArrayList<String>();
		if(mFeedBack_SelectRoad==null){
			return roadIDs;
		}
		int rdBeanSize = 0;
		rdBeanSize = (mFeedBack_RoadIds == null ? 0 : mFeedBack_RoadIds.size());
		mFeedBack_SelectRoad = getFeedBack_SelectRoad(type);
		int selectBeanSize = mFeedBack_SelectRoad.size();
		int position;
		for (int i = 0; i < selectBeanSize; i++) {
			position = mFeedBack_SelectRoad.get(i);
			CldLog.p("CldFeedBackParam---position" + position);
			if(-1<position && position < rdBeanSize){
				roadIDs.addAll(mFeedBack_RoadIds.get(position));
			}
		}
		return roadIDs;
	}
	
	public CldPoiInfo HPWPoint2PoiSpec(CldHmiRDBean cldHmiRDBean) {
		if(cldHmiRDBean == null){
			return null;
		}
		// Uses the trip item's text as the name and its route-detail point as the location.
		HPWPoint poPoint = cldHmiRDBean.getHpRDinfo().getPoint();
		return HPWPoint2PoiSpec(cldHmiRDBean.getItemContent(), "", poPoint);
	}
	
	public CldPoiInfo HPRPPosition2PoiSpec(HPRPPosition hpPoi) {
		if(hpPoi == null){
			return null;
		}
		HPWPoint poPoint = hpPoi.getPoint();
		return HPWPoint2PoiSpec(hpPoi.uiName, "", poPoint);
	}

	/**
	 * The name lands in the address field, empty when the name is null or empty. The coordinates
	 * are cast to int, dropping any fraction, and a null point gives null.
	 */
	public CldPoiInfo HPWPoint2PoiSpec(String name, String addr, HPWPoint poPoint) {
		if(poPoint == null){
			return null;
		}
		CldLog.p("FeedBackPoiSpec---name--"+name+"--Point:"+poPoint.x+poPoint.y);
		CldPoiInfo feedBackPOISpec = new CldPoiInfo();
		feedBackPOISpec.location.longitude = (int)poPoint.x;
		feedBackPOISpec.location.latitude = (int)poPoint.y;
		feedBackPOISpec.address = TextUtils.isEmpty(name)?"":name;
		return feedBackPOISpec;
	}
	
	public HPWPoint PoiSpec2HPWPoint(CldSearchSpec.CldPoiInfo poi){
		if(poi==null){
			return null;
		}
		// Reverse of the conversion above, reading the coordinates back through getX and getY.
		HPWPoint poPoint = new HPWPoint();
		poPoint.x = poi.getX();
		poPoint.y = poi.getY();
		return poPoint;
	}
	
	/**
	 * @Title: getPlanPosition
	 * @Description: 获取导航规划信息
	 * @return
	 * @return HPRPPosition[]
	 */
	public HPRPPosition[] getPlanPosition() {
		return planPosition;
	}

	/**
	 * @Title: setPlanPosition
	 * @Description: 设置导航规划的输出
	 * @param start
	 * @param end
	 * @param pass
	 * @return void
	 */
	public void setPlanPosition(HPRPPosition start, HPRPPosition end, HPRPPosition pass) {
		// Builds a new array on each call, indexed start 0, end 1 and pass 2, so an array returned
		// earlier by getPlanPosition is not changed.
		planPosition = new HPRPPosition[3];
		planPosition[0] = start;
		planPosition[1] = end;
		planPosition[2] = pass;
	}
	
	/**
	 * @Title: clearPlanPosition
	 * @Description: 清除导航规划的输出
	 * @return void
	 */
	public void clearPlanPosition() {
		// After this, getPlanPosition returns null until setPlanPosition runs again.
		planPosition = null;
	}
}
