/*
 * Wraps an opaque restriction item, expected to be an HPRestrictAPI.HPRestrictItem, together with
 * a lazily created list of DLimit rules and per-position time and date range lists. Every
 * item-based accessor first goes through checkdata(), which caches only a successful instanceof
 * test. When the item is missing or of another type, accessors fall back to 0, -1 or null.
 * getWPoint derives a display coordinate: point positions and line centres pass through the common
 * API's unnormalizeXY, while polygon centres are returned as raw midpoints. getId sums the rule
 * ids once and caches the result, so rules added afterwards leave the id unchanged.
 */
package com.belbetra.nv.hy.base;

import android.text.TextUtils;

import hmi.packages.HPAppEnv;
import hmi.packages.HPDefine;
import hmi.packages.HPRestrictAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DisLimitObject {
	
	private Object hpData = null;
	private List<DLimit> lstDisp;
	private HPDefine.HPWPoint lineWpt;
	private String szRoadName;
	/**
	 * -1 means not yet confirmed and 1 means hpData was confirmed to be an HPRestrictItem. No
	 * other value is ever assigned, so a failed check is simply repeated on the next call.
	 */
	private int check = -1;
	/**
	 * 0 means not yet computed; getId fills it in on first use.
	 */
	private long id = 0;
	/**
	 * Bits accumulate through setRestrictFlag and are never cleared here.
	 */
	private int hpFlag = 0;//0表示尚未设置
	
	/**
	 * Keyed by the decimal string of a position index, for example "2" for position 2. The date
	 * map below uses the same keys.
	 */
	private HashMap<String, List<HpExs.TimeRange>> tmrMap;//可躲避时间区间list
	private HashMap<String, List<HpExs.DateRange>> dateMap;//可躲避有效日期list
	
	public DisLimitObject() {
		
	}
	
	public DisLimitObject(Object obj) {		
		hpData = obj;
	}
	
	/**
	 * Unchecked cast; every caller in this class reaches it only after checkdata() has succeeded.
	 */
	public HPRestrictAPI.HPRestrictItem itself() {

		return (HPRestrictAPI.HPRestrictItem) hpData;
	}
	
	/**
	 * Non-point items and unusable data yield 0.
	 */
	public int getTurnType(){
	    if(checkdata() && isPointType()){
	        HPRestrictAPI.HPRestrictPoint pPoint = getPointObj();
	        return pPoint.LimitTurnType;
	    }
	    return 0;
    }
	
	/**
	 * The sum is computed lazily and then cached. Example: rules (ruid 5, rid 10) and (ruid 7, rid
	 * 3) give 25. If the sum comes out as 0, it is recomputed on the next call. With no rules, the
	 * current time in milliseconds is cached instead.
	 */
	public long getId() {
		if (id == 0) {
			if(lstDisp!=null && lstDisp.size()>0){
				for (int i = 0; i < lstDisp.size(); i++) {
					id += lstDisp.get(i).ruid + lstDisp.get(i).rid;
				}
			} else {
				id = System.currentTimeMillis();
			}			
		}
		return id;
	}
	
	public String getKey() {
		return String.valueOf(getId());
	}
	
	public HPDefine.HPWPoint getWPoint() {
		if (checkdata()) {
			HPRestrictAPI.HPRestrictItem item = itself();
			int x,y;
			if (isPointType()) {
				HPRestrictAPI.HPRestrictPoint point = getPointObj();
				x = point.X;
				y = point.Y;				
				return this.normalizeXY(item.iCellID, x, y, null, null);
			}
			if (isLineType()) {
				// A centre supplied through setLineWpt takes precedence over the computed
				// bounding-box centre.
				if (lineWpt != null)
					return lineWpt;
				HPRestrictAPI.HPRestrictLine line = getLineObj();
				// Midpoint of the bounding box using truncating integer division: MinX 100 and
				// MaxX 205 give 152.
				x = (line.MaxX + line.MinX)/2;
				y = (line.MaxY + line.MinY)/2;				
				// May return null when the coordinate conversion reports failure.
				return this.normalizeXY(item.iCellID, x, y, null, null);
			}
			if (isPolygonType()) {
			    HPRestrictAPI.HPRestrictPolygon polygon = getPolygonObj();
				x = (polygon.MaxX + polygon.MinX)/2;
				y = (polygon.MaxY + polygon.MinY)/2;
				// Unlike point and line items, the polygon midpoint is returned without
				// unnormalizeXY conversion.
				HPDefine.HPWPoint wpt = new HPDefine.HPWPoint();
				wpt.x = x;
				wpt.y = y;
				return wpt;
			}

		}
		return null;
	}
	
	/**
	 * MinY is mapped to top and MaxY to bottom. Items that are not polygons yield null.
	 */
	public HPDefine.HPLRect getPolygonRect() {		
		if (isPolygonType()) {
			HPDefine.HPLRect rect = new HPDefine.HPLRect();
			HPRestrictAPI.HPRestrictPolygon polygon = getPolygonObj();
			rect.left = polygon.MinX;
			rect.right = polygon.MaxX;
			rect.top = polygon.MinY;
			rect.bottom = polygon.MaxY;
			return rect;
		}
		return null;
	}
	
	private boolean checkdata() {
		if (check == -1) {
			if (isValid()) {
				if (hpData instanceof HPRestrictAPI.HPRestrictItem) {
					check = 1;
					return true;
				}
			}
		} else if (check == 1) {
			return true;
		}
		return false;
	}
	
	// 坐标反算
	private HPDefine.HPWPoint normalizeXY(int iCellID, int lx, int ly, HPDefine.HPLongResult xResult, HPDefine.HPLongResult yResult) {
		// Every caller in this class passes null, so both result holders are always freshly
		// allocated here.
		if (xResult == null) {
			xResult = new HPDefine.HPLongResult();
		}
		if (yResult == null) {
			yResult = new HPDefine.HPLongResult();
		}
		// Only a return code of 0 counts as success; any other code yields null.
		if (0 == HPAppEnv.getSysEnv().getCommonAPI().unnormalizeXY(iCellID, lx, ly, xResult, yResult)) {
			HPDefine.HPWPoint wpt = new HPDefine.HPWPoint();
			wpt.x = xResult.getData();
			wpt.y = yResult.getData();
			return wpt;
		}
		return null;
	}
	
	/**
	 * eType 3 is treated as a point, 2 as a line and 1 as a polygon by the three type checks
	 * below.
	 */
	public boolean isPointType() {
		return checkdata() && itself().eType == 3;
	}
	
	/**
	 * Skips checkdata() and casts ObjInfo directly, so callers in this class check isPointType()
	 * first. The same holds for getLineObj and getPolygonObj.
	 */
	public HPRestrictAPI.HPRestrictPoint getPointObj() {
		HPRestrictAPI.HPRestrictItem item = (HPRestrictAPI.HPRestrictItem) hpData;
		if (item != null)
			return (HPRestrictAPI.HPRestrictPoint) item.ObjInfo;
		return null;
	}
	
	public boolean isLineType() {
		return checkdata() && itself().eType == 2;
	}
	
	public HPRestrictAPI.HPRestrictLine getLineObj() {
		HPRestrictAPI.HPRestrictItem item = (HPRestrictAPI.HPRestrictItem) hpData;
		if (item != null)
			return (HPRestrictAPI.HPRestrictLine) item.ObjInfo;
		return null;
	}
	
	public boolean isPolygonType() {
		return checkdata() && itself().eType == 1;
	}
	
	public HPRestrictAPI.HPRestrictPolygon getPolygonObj() {
		HPRestrictAPI.HPRestrictItem item = (HPRestrictAPI.HPRestrictItem) hpData;
		if (item != null)
			return (HPRestrictAPI.HPRestrictPolygon) item.ObjInfo;
		return null;
	}
	
	public boolean isValid() {
		return hpData != null;
	}
	
	/**
	 * Creates the list on first use and accepts null and duplicate entries; it always returns
	 * true.
	 */
	public boolean addDLimit(DLimit rdis) {
	    if(lstDisp==null){
	        lstDisp = new ArrayList<DLimit>();
	    }
	    lstDisp.add(rdis);
		return true;
	}
	
	
	//行政辖区顺序
	public int getDisorderId() {
		if(checkdata()) {
			return itself().iDistrictOrder;
		} else {
			return 0;
		}
	}
	
	public int getLayerIndex() {
		if(checkdata()) {
			return itself().lLayerIndex;
		} else {
			return -1;
		}
	}
	public int getObjectIndex() {
		if(checkdata()) {
			return itself().lObjIndex;
		} else {
			return -1;
		}
	}
	/**
	 * Returns the same count as getRuleNum.
	 */
	public int getDListSize() {
		if(lstDisp!=null) {
			return lstDisp.size();
		} else{
			return 0;
		}
	}

	public boolean isMultiLimit() {
		return lstDisp != null && lstDisp.size() > 1;
	}
	
	public int getRuleNum() {
		if (lstDisp != null) {
			return lstDisp.size();
		}else{
			return 0;
		}
	}

	/**
	 * Returns the internal list itself, which may be null, so changes made by the caller alter
	 * this object.
	 */
	public List<DLimit> getDList() {
		return this.lstDisp;
	}
	
	/**
	 * 是否存在这中type和ruid类型
	 */
	public boolean isTypeExist(int type, int ruid, String szruler, HPDefine.HPIntResult result) {
		// A type of 0 never matches, even when a rule's ruid would.
		if (lstDisp == null || type == 0) {
			return false;
		}
		for (int i = 0; i < lstDisp.size(); i++) {
			DLimit disp = lstDisp.get(i);
			// A rule matches either on a positive equal ruid, or on an equal type plus equal
			// szruler, with two null strings counting as equal. Example: with rules [(ruid 0, type
			// 4, "A"), (ruid 9, …)], the query (4, 9, "A") stops at index 0.
			boolean isTypeRuleExistFlag = (disp.ruid > 0 && disp.ruid == ruid) || (disp.type == type && TextUtils.equals(disp.szruler, szruler));
			if (isTypeRuleExistFlag) {
				if (result != null) {
					// Only the first matching index is reported.
					result.setData(i);
				}
				return true;
			}
		}
		return false;
	}
	
	public DLimit getDLimit(int pos) {
		return lstDisp == null || pos <0 || pos >= lstDisp.size() ? null : lstDisp.get(pos);
	}
	
	/**
	 * The first non-null list stored for a position wins; later calls for the same position and
	 * null lists are ignored. setDateRangeList follows the same rule.
	 */
	public void setTimeRangeList(int postion, List<HpExs.TimeRange> timeDevData){
		if(timeDevData != null){
			if(tmrMap == null){
				tmrMap = new HashMap<String, List<HpExs.TimeRange>>();
			}
			boolean hasEexist = false;
			String key = String.valueOf(postion);
			if(tmrMap.size() > 0 ){
				if(tmrMap.containsKey(key)){
					hasEexist = true;
				}
			}
			if(!hasEexist){
				tmrMap.put(String.valueOf(postion), timeDevData);
			}
		}
	}

	public List<HpExs.TimeRange> getTimeRangeList(int postion){
		String key = String.valueOf(postion);
		if(tmrMap != null && tmrMap.containsKey(key)){
			return tmrMap.get(key);
		}else
		{
			return null;
		}

	}

	public void setDateRangeList(int postion, List<HpExs.DateRange> yearDevData){
		if(yearDevData != null){
			if(dateMap == null){
				dateMap = new HashMap<String, List<HpExs.DateRange>>();
			}
			boolean hasEexist = false;
			String key = String.valueOf(postion);
			if(dateMap.size() > 0 ){
				if(dateMap.containsKey(key)){
					hasEexist = true;
				}
			}
			if(!hasEexist){
				dateMap.put(String.valueOf(postion), yearDevData);
			}
		}
	}

	public List<HpExs.DateRange> getDateRangeList(int postion){
		String key = String.valueOf(postion);
		if(dateMap != null && dateMap.containsKey(key)){
			return dateMap.get(key);
		}else
		{
			return null;
		}

	}
	
	/**
	 * 设置Restrict数据可用标记
	 * @param flag 标记位
	 */
	public void setRestrictFlag(int flag){
		hpFlag |= flag;
	}
	
	public void setLineWpt(HPDefine.HPWPoint lineWpt) {
		this.lineWpt = lineWpt;
	}
	
	/**
	 * 设置路线名称
	 * @param szRoadName 路线名称
	 * @hide
	 */
	public void setRoadName(String szRoadName){
		this.szRoadName = szRoadName;
		if(lstDisp != null && !TextUtils.isEmpty(this.szRoadName)){
			for(int i=0; i<lstDisp.size(); i++){
				lstDisp.get(i).road = szRoadName;
			}
		}
	}
}
