/*
 * Keeps the current map search results and shows them as marker overlays in one hot-spot group
 * named by searchResultTag. searchResult rebuilds that group from scratch. It makes one parent
 * marker per result, tagged with drawIndex, plus one child marker per sub-POI of each CldPoiInfo,
 * tagged with parentIndex and childIndex. updateMarker patches a single entry or appends one when
 * the sizes allow it. The selection methods read each marker's Bundle tags to restyle parents,
 * show or hide children by currentIndex, and switch road and child-POI display in CldMapSurround.
 * The shared listener draws the enlarged selected child.
 */
package com.belbetra.cm.util.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.impl.OverlayUtils;
import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;

import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every field and method is static, so callers use the class without an instance. The nested
 * constant classes are inner classes that only hold int constants.
 */
public class CldSearchResultUtil {
	/**
	 * This is the only key the shown code puts into searchResultMap, and it is also the name of
	 * the hot-spot group. Every lookup in this class goes through it.
	 */
	public static final String searchResultTag = "searchResultTag";
	/**
	 * This Bundle key holds SEARCH_POI_TYPE.Parent or Child on every marker built here. Overlays
	 * without it read as -1, which is how onClickSearchResultHot tells search markers from other
	 * overlays.
	 */
	public static final String searchResultType = "searchResultType";
	/**
	 * Holds the result objects (CldPoiInfo or GeoInfo) in display order, so list position equals a
	 * parent marker's drawIndex. The map itself is the lock for the synchronized blocks below.
	 */
	private static HashMap<String, ArrayList<Object>> searchResultMap = new HashMap<String, ArrayList<Object>>();
	/**
	 * Marks the parent whose child markers are visible, and is compared with each child's
	 * parentIndex. setSelectImg updates it before running either selection method.
	 */
	public static int currentIndex = 0;
	/**
	 * Keyed by String.valueOf(parent index). The entry for an index is removed before its shapes
	 * are requested again, and clearSearchResultData empties the whole map.
	 */
	public static Map<String, List<List<HPLPoint>>> roadShapesList = new HashMap<String, List<List<HPLPoint>>>();
	/**
	 * Uses the same String.valueOf(parent index) keys as roadShapesList and is cleared at the same
	 * points.
	 */
	public static Map<String, ArrayList<HPWPoint>> poiChildsList = new HashMap<String, ArrayList<HPWPoint>>();
	/**
	 * A single instance is attached to every parent and child marker, so it has to tell the two
	 * kinds apart from their Bundle tags alone.
	 */
	public static final MarkOndrawFinishListerner markOndrawFinishListerner = new MarkOndrawFinishListerner();
	public static Map<String, ArrayList<HPWPoint>> getPoiChildsList() {
		return poiChildsList;
	}

	public static void setPoiChildsList(Map<String, ArrayList<HPWPoint>> poiChildsList) {
		CldSearchResultUtil.poiChildsList = poiChildsList;
	}

	/**
	 * These values are stored under searchResultType in each marker's Bundle.
	 */
	public class SEARCH_POI_TYPE {
		/** 一级搜索结果*/
		public static final int Parent = 1;
		/** 二级搜索结果*/
		public static final int Child = 2;
	}

	public static int getCurrentIndex() {
		return currentIndex;
	}

	public static Map<String, List<List<HPLPoint>>> getRoadShapesList() {
		return roadShapesList;
	}

	public static void setRoadShapesList(Map<String, List<List<HPLPoint>>> roadShapesList) {
		CldSearchResultUtil.roadShapesList = roadShapesList;
	}

	public static void setCurrentIndex(int currentIndex) {
		CldSearchResultUtil.currentIndex = currentIndex;
	}

	/**
	 * The flag is reset because a full rebuild leaves no appended marker at the end. Passing -1,
	 * -1 means no child gets selected.
	 */
	public static void searchResult(List<Object> r) {
		lastMarkerShouldHide = false;
		searchResult(r, -1, -1);
	}

	/**
	 * Set only when updateMarker appends exactly one result. While it is set, selectParentPoiMark
	 * with ignoreLastMark true moves the last parent marker to world position 0,0 and skips
	 * styling it.
	 */
	private static boolean lastMarkerShouldHide = false;//最后一个poi点是否隐藏
	/**
	 * 全部全域地址的搜索结果
	 * @param r
	 */
	public static void updateMarker(List<Object> r,Object data,int index,boolean isSelect){
		synchronized (searchResultMap) {
			// Null or empty input returns and leaves the existing markers in place.
			if(r == null || r.size() == 0) return;
			int newSize = r.size();
			ArrayList<Object> list = searchResultMap.get(searchResultTag);
			if (list == null) {
				searchResult(r);
				return;
			}
			int oldSize = list.size();
			ArrayList<Overlay> overlay = null;
			if (CldHotSpotManager.getInstatnce().isContainsHotspots(searchResultTag)) {
				overlay = CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag);
			} 
			if(overlay == null){
				searchResult(r);
				return;
			}
			if (oldSize == newSize&&index<oldSize) {
				list.set(index, data);
				searchResultMap.put(searchResultTag, list);
				// A CldPoiInfo goes through the path that also rebuilds this parent's child
				// markers. Any other type only restyles the parents.
				if(data instanceof CldPoiInfo){
					selectParentPoiMarkAndUpdateSubPoiMarker(index, (CldPoiInfo)data,isSelect);
				}else{
					selectParentPoiMark(index);
				}
				// Message 2085 follows every group change made in this class.
				HFModesManager.sendMessage(null, 2085, 0, 0);
			}else if(oldSize>0&&oldSize == newSize-1){
				// The appended marker's drawIndex comes from index, not from the list size. When
				// growing from 5 to 6, the caller passes 5 so that drawIndex matches the list
				// position.
				lastMarkerShouldHide = true;
				MapMarker mapMarker = getMapMarker(data, index);
				
				overlay.add(mapMarker);
				list.add(data);
				searchResultMap.put(searchResultTag, list);
				HFModesManager.sendMessage(null, 2085, 0, 0);
			}else {
				searchResult(r);
			}
		}
	}
	

	/**
	 * 全部全域地址的搜索结果
	 * @param r
	 * @param parentIndex
	 * @param childIndex
	 */
	public static void searchResult(List<Object> r, int parentIndex, int childIndex) {
		synchronized (searchResultMap) {
			ArrayList<Object> list = searchResultMap.get(searchResultTag);
			if (list == null) {
				list = new ArrayList<Object>();
				searchResultMap.put(searchResultTag, list);
			}
			// The list object already in the map is cleared and refilled rather than replaced, so
			// the map keeps the same list instance.
			list.clear();
			list.addAll(r);
			ArrayList<Overlay> overlay = new ArrayList<Overlay>();
			CldLog.i("SR", "nrSearchOverlay:" + list.size());
			for (int i = 0; i < list.size(); i++) {
				overlay.add(getMapMarker(list.get(i), i));
				if(list.get(i) != null && list.get(i) instanceof CldPoiInfo){
					CldPoiInfo curPoiSpec = (CldPoiInfo)list.get(i);
					// Each CldPoiInfo's subPois, pois and sub_types are dereferenced here without
					// null checks.
					List<CldPoiInfo> pois = curPoiSpec.subPois.pois;
					int[] subType = curPoiSpec.subPois.sub_types;
					for (int j = 0; j < pois.size(); j++) {
						int subT = -1;
						// sub_types can be shorter than pois. A child whose position is past its
						// end gets -1 as its sub type. For example, 3 pois with 2 types give -1
						// for child 2.
						if(subType.length>j){
							subT = subType[j];
						}
						overlay.add(getChildMapMarker(curPoiSpec,pois.get(j), i,j,subT));
					}
				}
				
			}
			// An existing group is replaced. Otherwise the group is created with 13, the same
			// value the parent markers use as zIndex.
			if (CldHotSpotManager.getInstatnce().isContainsHotspots(searchResultTag)) {
				CldHotSpotManager.getInstatnce().replaceHotSpotGroup(searchResultTag, overlay);
			} else
				CldHotSpotManager.getInstatnce().addHotSpotGroup(searchResultTag, 13, overlay);
			// Child selection runs only after the group is installed, because selectChildPoiMark
			// reads the group back from the manager.
			if (parentIndex >= 0 && childIndex >= 0) {
				selectChildPoiMark(parentIndex, childIndex);
			}
			HFModesManager.sendMessage(null, 2085, 0, 0);
			
		}

	}

	/**
	 * Builds a parent marker: a small poi_icon at widthNormal square, zIndex 13 and align 32. This
	 * matches the unselected-parent styling in the selection methods. Data of any type other than
	 * CldPoiInfo or GeoInfo stays at position 0,0.
	 */
	private static MapMarker getMapMarker(Object data, int i) {
		View inflate;
		int x = 0, y = 0;
		if (data instanceof CldPoiInfo) {
			CldPoiInfo poi = (CldPoiInfo) data;
			x = poi.getX();
			y = poi.getY();
		} else if (data instanceof GeoInfo) {
			GeoInfo addr = (GeoInfo) data;
			// The int cast drops the fraction, so 116.7 becomes 116.
			x = (int) addr.location.longitude;
			y = (int) addr.location.latitude;
		}
		MapMarker mapMarker = new MapMarker();
		HPWPoint pos = new HPWPoint();
		pos.x = x;
		pos.y = y;
		Bundle bundle = new Bundle();
		bundle.putInt(searchResultType, SEARCH_POI_TYPE.Parent);//poi搜索结果
		bundle.putInt("drawIndex", i);
		mapMarker.setDataEx(data);
		inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi_normal, null);
		inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_icon);
		mapMarker.setImageDesc(new MarkImageDesc().setImageData(inflate, widthNormal, widthNormal)).setzIndex(13).setBundle(bundle);
		mapMarker.setPosition(pos);
		mapMarker.setAlignType(32);
		mapMarker.setScal(1);
		mapMarker.setOnDrawListener(markOndrawFinishListerner);
		return mapMarker;
	}

	/**
	 * Child markers get no image here; the selection methods assign it later through
	 * setChildPoiImg. They carry parentIndex and childIndex but no drawIndex, so drawIndex reads
	 * -1. The draw listener relies on that to recognise children. zIndex 18 sits above the
	 * parents' 13.
	 */
	private static MapMarker getChildMapMarker(CldPoiInfo curSpec,CldPoiInfo data, int index,int childIndex,int subType) {
		MapMarker mapMarker = null;
		mapMarker = new MapMarker();
		HPWPoint pos = new HPWPoint();
		pos.x = data.getX();
		pos.y = data.getY();
		Bundle bundle = new Bundle();
		bundle.putInt(searchResultType, SEARCH_POI_TYPE.Child);
		bundle.putInt("parentIndex", index);
		bundle.putInt("childIndex", childIndex);
		mapMarker.setDataEx(data);
		mapMarker.setOnDrawListener(markOndrawFinishListerner);
		mapMarker.setzIndex(18).setBundle(bundle);
		mapMarker.setPosition(pos);
		mapMarker.setAlignType(32);
		return mapMarker;
	}

	/**
	 * 点击搜索结果
	 * @param list
	 * @return
	 */
	public static boolean onClickSearchResultHot(ArrayList<Overlay> list) {
		if (list != null) {
			synchronized (searchResultMap) {
				Set<String> keys = searchResultMap.keySet();
				for (String key : keys) {
					List<MapMarker> allMarkers = new ArrayList<MapMarker>();
					for (int i = 0; i < list.size(); i++) {
						Overlay overlay = list.get(i);
						int searchResultType = overlay.getBundle().getInt(CldSearchResultUtil.searchResultType,
								-1);
						if (searchResultType != -1) {
							allMarkers.add((MapMarker) overlay);
						}
					}
					CldLog.p("onClickSearchResultHot list.size()=" + allMarkers.size());
					if (allMarkers.size() > 0) {
						HFModesManager.sendMessage(null, 2065, allMarkers, null);
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 点击搜索结果小麻点
	 * @param overlay
	 */
	public static void setSelectImg(final MapMarker overlay) {
		final int searchResultType = overlay.getBundle().getInt(CldSearchResultUtil.searchResultType);

		CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, overlay);
		overlay.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(searchResultType == CldSearchResultUtil.SEARCH_POI_TYPE.Child ? 1179000
				: 1077000)));
		CldHotSpotManager.getInstatnce().refresh();
	}

	/**
	 * 当前点，及其子点的显示
	 * 
	 * @param parentIndex
	 * @param childIndex
	 */
	public static void selectChildPoiMark(int parentIndex, int childIndex) {
		ArrayList<Overlay> overlays;
		Overlay overlay;

		if (CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag) == null)
			return;
		overlays = new ArrayList<Overlay>();
		// The loop works on its own copy of the group's list.
		overlays.addAll(CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag));
		if(searchResultMap.containsKey(searchResultTag)&&searchResultMap.get(searchResultTag).size()>0){
			parentIndex = parentIndex%searchResultMap.get(searchResultTag).size();
		}
		if((searchResultMap.get(searchResultTag).size()>parentIndex)&&searchResultMap.get(searchResultTag).get(parentIndex) instanceof CldPoiInfo){
			CldPoiInfo curPoi = (CldPoiInfo) searchResultMap.get(searchResultTag).get(parentIndex);
			if(curPoi.subPois.pois.size()>0){
				childIndex = childIndex%curPoi.subPois.pois.size();
			}
		}
		
		ArrayList<Overlay> cldClkListener = new ArrayList<Overlay>();
		for (int i = 0; i < overlays.size(); i++) {
			overlay = overlays.get(i);
			if (overlay == null) {
				continue;
			}
			MapMarker mMarker = (MapMarker) overlay;
			int p_index = mMarker.getBundle().getInt("parentIndex", -1);
			int c_index = mMarker.getBundle().getInt("childIndex", -1);
			int drawIndex = mMarker.getBundle().getInt("drawIndex", -1);
			int type = mMarker.getBundle().getInt(CldSearchResultUtil.searchResultType);
			if (type == CldSearchResultUtil.SEARCH_POI_TYPE.Child) {
				// The flag is cleared on every child first, so at most the matched child ends the
				// pass with it set.
				mMarker.getBundle().putBoolean("drawChildSelectEx", false);
				LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi, null);
				CldPoiInfo mCldPoiInfo = null;
				if(searchResultMap.get(searchResultTag).size()>p_index&&searchResultMap.get(searchResultTag).get(p_index) instanceof CldPoiInfo){
					mCldPoiInfo = (CldPoiInfo)searchResultMap.get(searchResultTag).get(p_index);
				}
				// The image comes from the parent's sub-POI typeCode and sub type, but only when
				// both arrays reach c_index.
				if(mCldPoiInfo!=null&&mCldPoiInfo.subPois!=null&&mCldPoiInfo.subPois.sub_types!=null&&mCldPoiInfo.subPois.sub_types.length>c_index&&mCldPoiInfo.subPois.pois.size()>c_index){
					setChildPoiImg(mMarker, mCldPoiInfo.subPois.pois.get(c_index).typeCode, mCldPoiInfo.subPois.sub_types[c_index], false);
				}
				// The flag that makes MarkOndrawFinishListerner draw the large icon is set only
				// when the parent's data covers c_index.
				if (p_index == parentIndex && childIndex == c_index) {
					CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(CldSearchResultUtil.searchResultTag, mMarker);
					if(mCldPoiInfo!=null&&mCldPoiInfo.subPois.sub_types.length>c_index&&mCldPoiInfo.subPois.pois.size()>c_index){
						mMarker.getBundle().putBoolean("drawChildSelectEx", true);
						cldClkListener.add(mMarker);
					}
				}
				// Only children of currentIndex are shown. The selected child is visible only if
				// currentIndex equals parentIndex, which setSelectImg sets first.
				if (p_index >= 0 && p_index == CldSearchResultUtil.currentIndex) {
					mMarker.setVisible(true);
				} else
					mMarker.setVisible(false);
			} else if (type == CldSearchResultUtil.SEARCH_POI_TYPE.Parent) {
				// This reduces to parentIndex == drawIndex with childIndex below 0. With any child
				// selected, the chosen parent also falls to the small icon and the child carries
				// the highlight. Example: parentIndex 2 with childIndex 1 gives every parent
				// poi_icon.
				if (parentIndex == drawIndex && !(parentIndex == drawIndex && childIndex >= 0)) {
					if (parentIndex == drawIndex) {
						View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi, null);
						inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_b_icon);
						mMarker.setImageDesc(new MarkImageDesc().setImageData(inflate, width, width));
						mMarker.setAlignType(512);
						cldClkListener.add(mMarker);
					}
				} else {
					View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi_normal, null);
					inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_icon);
					mMarker.setAlignType(32);
					mMarker.setImageDesc(new MarkImageDesc().setImageData(inflate, widthNormal, widthNormal));
				}

			}
		}
		// A result with sub-POIs turns on both road and child display and requests its shapes.
		// Without sub-POIs, the road is shown only for typeCode 19060100, and child POIs are
		// hidden.
		if((searchResultMap.get(searchResultTag).size()>parentIndex)&&searchResultMap.get(searchResultTag).get(parentIndex) instanceof CldPoiInfo){
			CldPoiInfo mPoiSpec = (CldPoiInfo) searchResultMap.get(searchResultTag).get(parentIndex);
			CldLog.p("mPoiSpec.getTypeCode() ="+mPoiSpec.typeCode);
			if(mPoiSpec.subPois.pois.size()>0){
				CldMapSurround.setIsDisplayChildPoi(true);
				CldMapSurround.setIsDisplayRoad(true);
				CldLog.p("道路");
				CldPoiSearchUtil.getRoadAndChildPoiShapes(parentIndex,searchResultMap.get(searchResultTag).get(parentIndex));
			}else{
				if(mPoiSpec.typeCode==19060100){
					CldMapSurround.setIsDisplayRoad(true);
				}else
					CldMapSurround.setIsDisplayRoad(false);
				CldMapSurround.setIsDisplayChildPoi(false);
			}
		}
		// The markers collected in the loop are passed as the group's focus after any
		// single-marker focus set inside it.
		if (cldClkListener.size() > 0) {
			CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, cldClkListener);
		}
		CldHotSpotManager.getInstatnce().refresh();
	}

	/**
	 * Maps a sub type to an image id. For example, sub type 0 gets 1079000, or 1091000 when
	 * typeCode is 20040100. Types 3 and 4 share 1090000. Any other value, including -1, gets
	 * 1079000.
	 */
	private static void setChildPoiImg(MapMarker mMarker, int typeCode, int surroundPoiChildType,boolean isSelect) {
		int res=1079000;
		switch (surroundPoiChildType) {
		case 0:
			if(typeCode==20040100){
				res = 1091000;
			}
			mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(res)));
			break;
		case 1:
			mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(1094000)));
			break;
		case 2:
			mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(1093000)));
			break;
		case 3:
			mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(1090000)));
			break;
		case 4:
			mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(1090000)));
			break;

		default:
			mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(1079000)));
			break;
		}
	}

	/**
	 * Restyles the parents so the one at index is large, and places it at curPoi's coordinates or
	 * parks it at 0,0 hidden when isSelect is false. The old children of index are dropped, and
	 * fresh ones built from curPoi are appended, visible only if isSelect. The group is replaced,
	 * and cached shapes for index are dropped and requested again.
	 */
	public static void selectParentPoiMarkAndUpdateSubPoiMarker(int index,final CldPoiInfo curPoi,boolean isSelect) {
		if (CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag) == null) return;
		if(searchResultMap.get(searchResultTag)==null) return;
		if(curPoi==null) return;
		ArrayList<Overlay> overlays = new ArrayList<Overlay>();
		overlays.addAll(CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag));
		if(searchResultMap.containsKey(searchResultTag)&&searchResultMap.get(searchResultTag).size()>0){
			index = index%searchResultMap.get(searchResultTag).size();
		}
		// The loop iterates overlays while removals go to this separate copy, which later becomes
		// the group content.
		CopyOnWriteArrayList<Overlay> cldClkListener = new CopyOnWriteArrayList<Overlay>(overlays);
		for (int i = 0; i < overlays.size(); i++) {
			Overlay overlay = overlays.get(i);
			if (overlay == null) {
				// A null entry ends the whole method here, before the group is replaced.
				return;
			}
			MapMarker mMarker = (MapMarker) overlay;
			int drawIndex = mMarker.getBundle().getInt("drawIndex", -1);
			int p_index = mMarker.getBundle().getInt("parentIndex", -1);
			int c_index = mMarker.getBundle().getInt("childIndex", -1);
			int type = mMarker.getBundle().getInt(CldSearchResultUtil.searchResultType);
			
			if (type == CldSearchResultUtil.SEARCH_POI_TYPE.Child) {
				if (p_index == index) {
					cldClkListener.remove(overlay);
				}
			} else if (type == CldSearchResultUtil.SEARCH_POI_TYPE.Parent) {
				if (index == drawIndex) {
					View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi, null);
					inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_b_icon);
					mMarker.setImageDesc(new MarkImageDesc().setImageData(inflate));
					mMarker.setAlignType(512);
					HPWPoint position = mMarker.getPosition();
					// An unselected marker is moved to 0,0 and hidden by setVisible below.
					if (!isSelect) {
						position.x = 0;
						position.y = 0;
					} else {
						position.x = curPoi.getX();
						position.y = curPoi.getY();
					}
					mMarker.setPosition(position);
					mMarker.setVisible(isSelect);
					CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, mMarker);
				} else {
					View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi_normal, null);
					inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_icon);
					mMarker.setImageDesc(new MarkImageDesc().setImageData(inflate, widthNormal, widthNormal));
					mMarker.setAlignType(32);
				}
			}
		}
		overlays.clear();
		overlays.addAll(cldClkListener);
		// The new children go at the end of the group after all the kept overlays. They carry
		// parentIndex equal to the wrapped index.
		List<CldPoiInfo> pois = curPoi.subPois.pois;
		int[] subType = curPoi.subPois.sub_types;
		for (int j = 0; j < pois.size(); j++) {
			int subT = -1;
			if(subType.length>j){
				subT = subType[j];
			}
			MapMarker mChildPoiMarker = getChildMapMarker(curPoi,pois.get(j), index,j,subT);
			mChildPoiMarker.setVisible(isSelect);
			overlays.add(mChildPoiMarker);
		}
		CldHotSpotManager.getInstatnce().replaceHotSpotGroup(searchResultTag, overlays);
		CldHotSpotManager.getInstatnce().refresh();

		if((searchResultMap.get(searchResultTag).get(index) instanceof CldPoiInfo)){
			CldPoiInfo mPoiSpec = (CldPoiInfo) searchResultMap.get(searchResultTag).get(index);
			CldLog.p("mPoiSpec.getTypeCode() ="+mPoiSpec.typeCode);
			// The road is shown when typeCode is 19060100 or hasShapes is true. Child POIs are
			// shown only when hasShapes is true and the typeCode is not 19060100.
			if(mPoiSpec.typeCode==19060100 || mPoiSpec.hasShapes){
				if(mPoiSpec.typeCode==19060100||!mPoiSpec.hasShapes){
					CldMapSurround.setIsDisplayChildPoi(false);
				}else{
					CldMapSurround.setIsDisplayChildPoi(true);
				}
				CldMapSurround.setIsDisplayRoad(true);
				CldLog.p("道路");
				List<Object> list = searchResultMap.get(searchResultTag);
				// Cached shapes for this index are removed so that getRoadAndChildPoiShapes fills
				// them again for the new data.
				if(roadShapesList!=null&&roadShapesList.containsKey(String.valueOf(index))){
					roadShapesList.remove(String.valueOf(index));
				}
				if(poiChildsList!=null&&poiChildsList.containsKey(String.valueOf(index))){
					poiChildsList.remove(String.valueOf(index));
				}
				if(list!=null&&(list.size()>index)){
					CldPoiSearchUtil.getRoadAndChildPoiShapes(index,list.get(index));
				}
			}else{
				CldMapSurround.setIsDisplayRoad(false);
				CldMapSurround.setIsDisplayChildPoi(false);
			}
		}
	}

	public static void selectParentPoiMark(int index) {
		selectParentPoiMark(index, false);
	}
	
	/**
	 * 选中主点，取消其子点的显示
	 * 
	 * @param index
	 */
	public static void selectParentPoiMark(int index, boolean ignoreLastMark) {
		if (CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag) == null
				|| CldSearchResultUtil.searchResultMap.get(searchResultTag) == null)
			return;
		ArrayList<Overlay> overlays = new ArrayList<Overlay>();
		overlays.addAll(CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag));

		if(searchResultMap.containsKey(searchResultTag)&&searchResultMap.get(searchResultTag).size()>0){
			// The index wraps like in selectChildPoiMark: 8 with 6 results becomes 2.
			index = index%searchResultMap.get(searchResultTag).size();
		}
		ArrayList<Object> objs=searchResultMap.get(searchResultTag);
		int hotPoiSize = objs==null?0:objs.size();
		for (int i = 0; i < overlays.size(); i++) {
			Overlay overlay = overlays.get(i);
			if (overlay == null) {
				return;
			}
			MapMarker mMarker = (MapMarker) overlay;
			int drawIndex = mMarker.getBundle().getInt("drawIndex", -1);
			int p_index = mMarker.getBundle().getInt("parentIndex", -1);
			int c_index = mMarker.getBundle().getInt("childIndex", -1);
			int type = mMarker.getBundle().getInt(CldSearchResultUtil.searchResultType);

			if (type == CldSearchResultUtil.SEARCH_POI_TYPE.Child) {
				mMarker.getBundle().putBoolean("drawChildSelectEx", false);
				CldPoiInfo mCldPoiInfo = null;
				if(searchResultMap.get(searchResultTag).size()>p_index&&searchResultMap.get(searchResultTag).get(p_index) instanceof CldPoiInfo){
					mCldPoiInfo = (CldPoiInfo)searchResultMap.get(searchResultTag).get(p_index);
				}
				if(mCldPoiInfo!=null&&mCldPoiInfo.subPois!=null&&mCldPoiInfo.subPois.sub_types!=null&&mCldPoiInfo.subPois.sub_types.length>c_index&&mCldPoiInfo.subPois.pois.size()>c_index){
					setChildPoiImg(mMarker, mCldPoiInfo.subPois.pois.get(c_index).typeCode, mCldPoiInfo.subPois.sub_types[c_index],false);
				}
				if (currentIndex == p_index&&p_index>=0) {
					mMarker.setVisible(true);
				}else
					mMarker.setVisible(false);
			} else if (type == CldSearchResultUtil.SEARCH_POI_TYPE.Parent) {
				// All four conditions must hold. The flag comes from an append, there are more
				// than one result, the caller asked to ignore the mark, and this is the last
				// drawIndex.
				if(lastMarkerShouldHide&&hotPoiSize>1&&ignoreLastMark&&drawIndex==hotPoiSize-1){//不显示最后一个小批点
					HPWPoint position = mMarker.getPosition();
					position.x = 0;
					position.y = 0;
					mMarker.setPosition(position);
					continue;
				}
				if (index == drawIndex) {// current selected parent poi
					View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi, null);
					inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_b_icon);
					mMarker.setImageDesc(new MarkImageDesc().setImageData(inflate, width, width));
					mMarker.setAlignType(512);
					CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, mMarker);
				} else {
					View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi_normal, null);
					inflate.findViewById(R.id.iv_poi).setBackgroundResource(R.drawable.poi_icon);
					mMarker.setImageDesc(new MarkImageDesc().setImageData(inflate, widthNormal, widthNormal));
					mMarker.setAlignType(32);
				}
			}
		}
		CldHotSpotManager.getInstatnce().refresh();
		if(searchResultMap==null||searchResultMap.get(searchResultTag)==null){
			return;
		}
		// An index beyond the list stops the method after the redraw, so the road and child-POI
		// flags keep their previous values.
		if(index>=(searchResultMap.get(searchResultTag).size())){
			return;
		}
		if((searchResultMap.get(searchResultTag).get(index) instanceof CldPoiInfo)){
			CldPoiInfo mPoiSpec = (CldPoiInfo) searchResultMap.get(searchResultTag).get(index);
			CldLog.p("mPoiSpec.getTypeCode() ="+mPoiSpec.typeCode);
			if(mPoiSpec.typeCode==19060100 || mPoiSpec.hasShapes){
				if(mPoiSpec.typeCode==19060100||!mPoiSpec.hasShapes){
					CldMapSurround.setIsDisplayChildPoi(false);
				}else{
					CldMapSurround.setIsDisplayChildPoi(true);
				}
				CldMapSurround.setIsDisplayRoad(true);
				CldLog.p("道路");
				CldPoiSearchUtil.getRoadAndChildPoiShapes(index,searchResultMap.get(searchResultTag).get(index));
			}else{
				CldMapSurround.setIsDisplayRoad(false);
				CldMapSurround.setIsDisplayChildPoi(false);
			}
		}
	}
	
	/**
	 * These are pixel sizes of 19dp for normal and 46dp for selected icons. They are computed when
	 * the class loads.
	 */
	private static final int widthNormal = CldModeUtils.dip2px(19f);
	private static final int width = CldModeUtils.dip2px(46f);
	/**
	 * 点击 current 设置为大图 否则默认小图
	 * 
	 * @param index
	 * @param subIndex
	 */
	public static void setSelectImg(int index, int subIndex) {
		setSelectImg(index, subIndex, false);
	}
	
	/**
	 * A subIndex of 0 or more selects a child; otherwise the parent is selected. A negative index
	 * does nothing and leaves currentIndex unchanged. currentIndex is set first because both
	 * selection methods compare child markers against it.
	 */
	public static void setSelectImg(int index, int subIndex,boolean ignoreLastMark) {
		if (subIndex >= 0) {
			if (index >= 0) {
				currentIndex = index;
				selectChildPoiMark(index, subIndex);
			}
		} else {
			if (index >= 0) {
				currentIndex = index;
				selectParentPoiMark(index,ignoreLastMark);
			}
		}
	}

	/**
	 * Visibility is applied to each group whose name is a key in the map.
	 */
	public static void setSearchMarkerShowVisible(boolean bool) {
		Set<String> keys;

		synchronized (searchResultMap) {
			keys = searchResultMap.keySet();
			for (String key : keys) {
				CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(key, bool);
			}
		}
	}

	/**
	 * Lists are emptied rather than removed, so the keys stay in the map and searchResult refills
	 * the same list. Each matching group is removed, the road flag is turned off, and both shape
	 * caches are cleared.
	 */
	public static void clearSearchResultData() {
		Set<String> keys;

		synchronized (searchResultMap) {
			lastMarkerShouldHide = false;
			keys = searchResultMap.keySet();
			for (String key : keys) {
				searchResultMap.get(key).clear();
				CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
			}
			CldMapSurround.setIsDisplayRoad(false);
			roadShapesList.clear();
			poiChildsList.clear();
		}
	}

	public class NR_SEARCH_TYPE {
		/** 加油站*/
		public static final int NR_GAS = 1;
		/** 停车场*/
		public static final int NR_PARK = 2;
	}
	
	protected class ChildPoiMarker extends MapMarker {
		
	}
	/**
	 * Acts only for markers with no drawIndex, a parentIndex of 0 or more and drawChildSelectEx
	 * set, which means the selected child. It draws the large poi_b_icon at that marker's screen
	 * position with align 512, the value selected parents use.
	 */
	protected static class MarkOndrawFinishListerner implements IOverlayDrawListener{
		@Override
		public void onDrawEx(int index, Overlay overlay) {
			Bundle bundle = overlay.getBundle();
			int drawIndex = bundle.getInt("drawIndex", -1);
			int parentIndex = bundle.getInt("parentIndex", -1);
			int childIndex = bundle.getInt("childIndex", -1);
			if(drawIndex < 0&&parentIndex>=0&&bundle.getBoolean("drawChildSelectEx", false)){
				HPWPoint wpos = overlay.getPosition();
				// If world2Screen returns null, nothing is drawn for this pass.
				HPPoint pos = CldCoordUtil.world2Screen(wpos.x, wpos.y);
				if(pos != null){
					CldNvBaseEnv.getHpSysEnv().getMapView();
					short x = pos.x;
					short y = pos.y;

					int w = width;
					View inflate = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_poi, null);
					inflate
							.findViewById(R.id.iv_poi)
							.setBackgroundResource(R.drawable.poi_b_icon);
					// The inflated view has no parent and so no size. It is laid out to w by w
					// before the bitmap is captured.
					inflate.layout(0, 0, w, w);
					inflate.buildDrawingCache();

					Bitmap bitmap = OverlayUtils.loadBitmapFromView(inflate, w, w);
					CldMapApi.drawBitmap(CldNvBaseEnv.getHpSysEnv(), bitmap, x, y, 512, index);
				}
			}
		}
		
	}
}
