/*
 * Turns the point list from CldNorvitiaApi into map markers and registers them as one hot-spot
 * group under NJ_SMART_TAG. If the group already exists it is replaced; removeNjHotSpot deletes
 * it. checkShow gates the display on the city ID and zoom level. When the feature is switched off,
 * checkShow queues a guide tip once, remembered through GuideSharePreUtils. Each add, replace or
 * remove of the group is followed by message 2001 through HFModesManager.
 */
package com.belbetra.cm.misc.norvitia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.log.CldLog;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the points from CldNorvitiaApi on the map as one hot-spot group under NJ_SMART_TAG.
 */
public class CldNJHotSpotUtils {
	public static final int NJ_DISTRICT_ID = 320100;
	
	//出入城智能标注类型
	public static final String NJ_SMART_TAG = "CldNorviTia";
	
	//界图层图标层级
	public static final int NJ_SHOW_ZOOM_LEVEL = 10;
	//界图层图标缩放比例
	private static final float NJ_SCALE = 1.0f;
	public static final int NJ_SPOT_IMAGE = 18560;
	//出入城图标相关数据
	public static final String NJ_MARKER_TYPE = "Cld_NJ_ITS_Marker";
	public static final String NJ_MARKER_DIRECT = "Cld_NJ_ITS_Direct";
	public static final String NJ_MARKER_NAME = "Cld_NJ_ITS_Name";
	public static final String NJ_MARKER_NO = "Cld_NJ_ITS_No";
	//当前区域ID
	public static int currentCityId;
	
	public static void checkNJSpotByCenter(int cityId){
	}

	public static void checkNJSpotByLoacted(int cityId){
	}
	
	public static void checkShowZoom(){
	}
	
	public static void closeNJSpot(){
	}
	
	
	/**
	 * 满足区域和层级条件时展示出入城图层，不支持时仅提示一次
	 */
	private static void checkShow(int cityID){
		// Both conditions must hold: the city must equal NJ_DISTRICT_ID and the zoom level must be
		// at most 10. At level 11 nothing is shown and no tip is queued.
		if(cityID == NJ_DISTRICT_ID && CldMapApi.getZoomLevel() <= NJ_SHOW_ZOOM_LEVEL){
			if(CldNorvitiaApi.isSupportNorvitia()){
				addNJHotSpot();
			}
			else{
				// The flag is set right after queuing, so the tip is queued at most once while the
				// stored flag stays true.
				if(!GuideSharePreUtils.hasShowNJTips()){
					CldGuideMessageManager.getInstance("A").addMessage(2115, 5, null, 2);
					GuideSharePreUtils.setHasShowNJTips(true);
				}				
			}
		}
	}
	
	
	/**
	 * 展示出入城图层
	 */
	private static void addNJHotSpot(){		
		// getNorvitiaInfo returns null when the screen lies outside every point. That, or an empty
		// list, returns below and leaves any existing group untouched.
		List<CldNorvitiaInfo> itsList = CldNorvitiaApi.getNorvitiaInfo();
		
		ArrayList<Overlay> overlayList = NJHotSpotToOverlay(itsList);
		
		if (null == overlayList || overlayList.isEmpty()) {
			return;
		}
		CldLog.i("NJ", "  nj spot size = " + overlayList.size());
		CldHotSpotManager hotSpotMgr = CldHotSpotManager.getInstatnce();
		// Replacing reuses the existing tag, so the map never holds two groups under it.
		if (hotSpotMgr.isContainsHotspots(NJ_SMART_TAG)){
			hotSpotMgr.replaceHotSpotGroup(NJ_SMART_TAG, overlayList);
		}else{
			hotSpotMgr.addHotSpotGroup(NJ_SMART_TAG, NJ_SHOW_ZOOM_LEVEL, overlayList);
		}
		HFModesManager.sendMessage(null, 2001, null, null);
	}

	
	/**
	 * 去除出入城图层
	 */
	private static void removeNjHotSpot(){
		// When the group is absent nothing happens and no message is sent.
		if(CldHotSpotManager.getInstatnce().isContainsHotspots(NJ_SMART_TAG)){
			 CldHotSpotManager.getInstatnce().removeHotSpotGroup(NJ_SMART_TAG);
			 HFModesManager.sendMessage(null, 2001, null, null);
			}	
	}
	
	
	public static boolean onClickNJHotSpot(ArrayList<Overlay> overlays){
		return false;
	}
	
	
	/**
	 * 出入城点转成相应参数显示
	 */
	private static ArrayList<Overlay> NJHotSpotToOverlay(List<CldNorvitiaInfo> itsList){
		// Returns null rather than an empty list for null or empty input; addNJHotSpot checks for
		// both.
		if(itsList == null || itsList.isEmpty()){
			return null;
		}
		ArrayList<Overlay> overlapList = new ArrayList<Overlay>();
		for (int i = 0; i < itsList.size(); i++) {
			CldNorvitiaInfo itsInfo = itsList.get(i);
			MapMarker marker = new MapMarker();
			HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
			pt.setX(itsInfo.x);
			pt.setY(itsInfo.y);
			marker.setPosition(pt);
			MarkImageDesc imageDesc = new MarkImageDesc();
			// Uses the same image ID that getNJSpotDrawable loads, so the map icon and that
			// drawable match.
			imageDesc.setImageData(1856000);
			marker.setImageDesc(imageDesc);
			// The zoom-level constant doubles as the marker z-index.
			marker.setzIndex(NJ_SHOW_ZOOM_LEVEL);
			marker.setScal(NJ_SCALE);
			Bundle bundle = new Bundle();
			// NJ_MARKER_TYPE flags the marker as belonging to this group; the other keys copy the
			// point's direction, name and number.
			bundle.putBoolean(NJ_MARKER_TYPE, true);
			bundle.putInt(NJ_MARKER_DIRECT, itsInfo.direct);
			bundle.putString(NJ_MARKER_NAME, itsInfo.Name);
			bundle.putString(NJ_MARKER_NO, itsInfo.No);
			marker.setBundle(bundle);
			overlapList.add(marker);
		}
		return overlapList;
	}
	
	
	/**
	 * 获取出入城图标
	 */
	public static Drawable getNJSpotDrawable(){
		return CldMapApi.getPicDrawable(1856000);
	}

}
