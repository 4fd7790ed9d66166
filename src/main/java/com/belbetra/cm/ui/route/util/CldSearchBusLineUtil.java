/*
 * Keeps one bus line, set through setmBusLineSpec, in a lazily created shared instance and turns
 * it into map drawings and display text. drawBusLine draws the line's way points as a polyline,
 * but only when drawing is switched on and the current mode is B7 or B8. saveBusLineStation
 * registers one marker per station as a hot spot group under the "busline" tag and refreshes the
 * map. onClickBusStationHot picks the first tapped overlay that carries the bus line type and
 * sends it as a mode message. The text getters read the same spec; clear removes the hot spot
 * group and drops the spec, after which the getters that check for null return empty text or zero.
 */
package com.belbetra.cm.ui.route.util;

import android.graphics.Color;
import android.os.Bundle;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CldSearchBusLineUtil{
	/**
	 * Created on the first getInstance call and reused after that; getNearStationNum also reads
	 * the spec through it.
	 */
	private static CldSearchBusLineUtil instance;
	/**
	 * Key of the hot spot group that holds the station markers; saveBusLineStation,
	 * onClickBusStationHot and clear all use it.
	 */
	private String curBusLineTag = "busline";
	private String curBusLineStart = "buslinestart";
	private String curBusLineEnd = "buslineend";
	/**
	 * Bundle key that saveBusLineStation sets to 11 on every station marker; onClickBusStationHot
	 * treats any overlay with a non-zero value under it as a bus station.
	 */
	private String curBusLineType = "buslineType";
	private CldSearchSpec.CldBusLine mBusLineSpec = null;
	/**
	 * Gate for drawBusLine; it stays false until setDrawBusline(true) is called.
	 */
	private boolean drawBusline = false;
	public static CldSearchBusLineUtil getInstance() {
		if (instance == null) {
			instance = new CldSearchBusLineUtil();
		}
		return instance;
	}

	/**
	 * @return mBusLineSpec
	 */
	public CldSearchSpec.CldBusLine getmBusLineSpec() {
		return mBusLineSpec;
	}

	/**
	 * @param mBusLineSpec the mBusLineSpec to set
	 */
	public void setmBusLineSpec(CldSearchSpec.CldBusLine mBusLineSpec) {
		this.mBusLineSpec = mBusLineSpec;
	}

	
	public void setDrawBusline(boolean drawBusline) {
		this.drawBusline = drawBusline;
	}
	/**
	 * 绘制公交线
	 * @param layerId
	 */
	public void drawBusLine(int layerId){
		if (drawBusline&&mBusLineSpec!=null&&(CldModeUtils.isCurrentMode("B7") || CldModeUtils.isCurrentMode("B8"))) {
			List<LatLng> tempList = mBusLineSpec.getWayPoints();
			if(tempList!=null && tempList.size()>0){
				int nSize = tempList.size();
				// The array is sized for all way points, but only the first num slots are filled.
				// For example, with 5 points of which one has longitude 0, num ends at 4, slot 4
				// stays null, and the draw call is given the count 4.
				HPDefine.HPWPoint[] ptArray = new HPDefine.HPWPoint[nSize];
				int num=0;
				for (int i = 0; i < nSize; i++) {
					LatLng 	lp= tempList.get(i);
					// Null points and points with a zero or negative coordinate are dropped; the
					// rest are truncated to whole numbers by the cast to long.
					if(lp!=null&&!(lp.longitude<=0)&&!(lp.latitude<=0)){
					ptArray[num] = new HPDefine.HPWPoint();
					ptArray[num].x = (long) lp.longitude;
					ptArray[num++].y = (long) lp.latitude;
					}
				}
				// line image depends on whether the line is already built
				if (mBusLineSpec.status == 0) {
					CldMapApi.drawWorldPolyLineOfPng(layerId, ptArray, num,
							1841000);
				} else {
					CldMapApi.drawWorldPolyLineOfPng(layerId, ptArray, num,
							1841100);
				}
			}
		}
	
	}
	
	/**
	 * Needs a spec set beforehand, because mBusLineSpec is read without a null check. With no
	 * stations it returns before touching the hot spot group, so any group shown earlier stays in
	 * place.
	 */
	public void saveBusLineStation() {
		List<CldSearchSpec.CldBusStation> mSpecList = mBusLineSpec.getBusStations();
		if (mSpecList == null || mSpecList.size() <= 0) {
			return;
		}
		ArrayList<Overlay> overlaylist = new ArrayList<Overlay>();
		for (int i = 0; i < mSpecList.size(); i++) {
			CldSearchSpec.CldBusStation mSpec = mSpecList.get(i);

			MapMarker marker = new MapMarker();

			HPDefine.HPWPoint hpwp = new HPDefine.HPWPoint();
			Bundle lBundle = new Bundle();
			// Every marker is tagged with type 11 and with drawIndex, its position in the station
			// list.
			lBundle.putInt(curBusLineType, 11);
			lBundle.putInt("drawIndex", i);
			hpwp.x = (long) mSpec.location.longitude;
			hpwp.y = (long) mSpec.location.latitude;
			marker.setDataEx(mSpec);
			// The first station gets one image at z-index 3 and the last gets another at z-index
			// 2, so both end markers draw over the middle ones at z-index 1. Middle markers use
			// align type 32 instead of 512. With a single station, only the i == 0 branch applies.
			if (i == 0) {
				marker.setImageDesc(
						new MarkImageDesc().setImageData(Integer.valueOf(1066000)))
						.setzIndex(3).setBundle(lBundle);
				marker.setPosition(hpwp);
				marker.setAlignType(512);
			}else if(i == mSpecList.size()-1){
				marker.setImageDesc(
						new MarkImageDesc().setImageData(Integer.valueOf(1070000)))
						.setzIndex(2).setBundle(lBundle);
				marker.setPosition(hpwp);
				marker.setAlignType(512);
			}else{
				marker.setImageDesc(
				new MarkImageDesc()
						.setImageData(Integer.valueOf(1848000)))
						.setzIndex(1).setBundle(lBundle);
				marker.setPosition(hpwp);
				marker.setAlignType(32);
			}

			marker.setScal(1.0f);
			overlaylist.add(marker);
		}
		// Replacing an existing group under the same tag keeps the map from holding two station
		// groups at once.
		if (CldHotSpotManager.getInstatnce().isContainsHotspots(curBusLineTag)) {
			CldHotSpotManager.getInstatnce().replaceHotSpotGroup(curBusLineTag,
					overlaylist);
		} else {
			CldHotSpotManager.getInstatnce().addHotSpotGroup(curBusLineTag,
					11, overlaylist);
		}
		CldMapController.getInstatnce().updateMap(true);
	}

	/**
	 * Scans the tapped overlays in order and sends message 2066 with the first one whose bundle
	 * holds a non-zero bus line type; the rest are ignored. It returns false in every case, null
	 * input included.
	 */
	public boolean onClickBusStationHot(ArrayList<Overlay> hotspot) {
		if (hotspot != null) {
			CldHotSpotManager.getInstatnce().getHotSpot(
					curBusLineTag);
			List<Overlay> list = new ArrayList<Overlay>();
			for (int i = 0; i < hotspot.size(); i++) {
				Overlay mMarker = hotspot.get(i);
				int type = mMarker.getBundle().getInt(curBusLineType, 0);
				if (type != 0) {
					list.add(mMarker);
				}
			}
			CldLog.p("onClickSearchResultHot list.size()=" + list.size());
			if (list.size() > 0) {
				HFModesManager.sendMessage(null, 2066,
						list.get(0), null);
			}
		}
		return false;
	}
	
	public String getName(){
		if (mBusLineSpec == null) return "";
		String mName = mBusLineSpec.name;
		if(mName.contains("(")){
			mName = mName.substring(0, mName.indexOf("("));
		}
		if(mBusLineSpec.status == 1){
			mName="(在建)"+mName;
		}else if(mBusLineSpec.status ==2){
			mName="(规划)"+mName;
		}
		return mName;
	}
	
	public String getPlatForm(){
		String mName = mBusLineSpec.name;
		if(mName.contains("(")&&mName.contains(")")){
			mName = mName.substring(mName.indexOf("(")+1, mName.indexOf(")"));
			return mName;
		}
		return mBusLineSpec.name;
	}
	
	/**
	 * A value containing ":" is returned as it is. Otherwise it is parsed as a whole number n and
	 * shown as n/60 and n%60 joined by " : ", with only a zero remainder padded. For example, 390
	 * gives "6 : 30", 360 gives "6 : 00" and 365 gives "6 : 5". If parsing throws
	 * NumberFormatException, the raw value is returned.
	 */
	public String getStartTime(){
		if(mBusLineSpec==null){
			return "";
		}
		try {
			String mName = mBusLineSpec.startTime;
			if(mName.contains(":")){
				return mBusLineSpec.startTime;
			}else {
				int num = CldNumber.parseInt(mBusLineSpec.startTime);
				int minutes = num/60;
				int second = num%60;
				return minutes+" : "+ (second==0?"00":second);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return mBusLineSpec.startTime;
		}
	}
	
	public int getPlatCount(){
		if(mBusLineSpec==null||mBusLineSpec.getBusStations()==null){
			return 0;
		}
		return mBusLineSpec.getBusStations().size();
	}
	
	/**
	 * Finds the index of the station nearest the current location, measured with getLengthByMeter;
	 * on a tie the earlier station wins. It returns -1 when even the nearest station is more than
	 * 2000 m away. An empty station list gives 0, because the distance stays 0.
	 */
	public int getNearStationNum(){
		int num = 0;
		HPSysEnv hpev = CldNvBaseEnv.getHpSysEnv();
		HPMathAPI hnma = hpev.getMathAPI();
		HPDefine.HPWPoint loc = CldModeUtils.getLocPosition().getPoint();
		List<CldSearchSpec.CldBusStation> mStationList = getInstance().getmBusLineSpec().getBusStations();
		float disOld = 0;
		for (int i = 0; i < mStationList.size(); i++) {
			float disReal =(float) hnma.getLengthByMeter((int) mStationList.get(i).location.longitude,
					(int) mStationList.get(i).location.latitude, (int) loc.x,
					(int) loc.y);
			if (i==0 || disReal < disOld) {
				disOld = disReal;
				num = i;
			}
		}
		if(disOld>2000){
			num = -1;
		}
		return num;
	}
	
	
	/**
	 * Formats endTime with the same rules as getStartTime.
	 */
	public String getEndTime(){
		if(mBusLineSpec==null){
			return "";
		}
		try {
			String mName = mBusLineSpec.endTime;
			if(mName.contains(":")){
				return mBusLineSpec.endTime;
			}else {
				int num = CldNumber.parseInt(mBusLineSpec.endTime);
				int minutes = num/60;
				int second = num%60;
				return minutes+" : "+ (second==0?"00":second);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return mBusLineSpec.endTime;
		}
		
	}
	
	/**
	 * An empty price or "0" gives "". A price that parses as positive is written with one decimal
	 * place, so "2" becomes "2.0"; any other value is returned unchanged.
	 */
	public String getPrice(){
		if(mBusLineSpec==null){
			return "";
		}
		String price = mBusLineSpec.price;
		if(CldRouteUtil.isEmpty(price)||"0".equals(price)){
			return "";
		}
		float temp = CldNumber.parseFloat(price);
		if(temp>0){
			DecimalFormat df = new DecimalFormat("##0.0");
			price =""+df.format(temp);
		}
		return price;
	}
	
	public String getDis(){
		return mBusLineSpec.length;
	}
	
	/**
	 * Splits a packed AARRGGBB value into its parts. An alpha of 0 is treated as fully opaque, so
	 * 0x00FF0000 gives opaque red while 0x80FF0000 gives half-transparent red.
	 */
	public int longToIntColor(long color) {
		int a = (int) (color >> 24 & 255);
		int r = (int) (color >> 16 & 255);
		int g = (int) (color >> 8 & 255);
		int b = (int) (color & 255);
		if (a == 0) {
			return Color.rgb(r, g, b);
		} else {
			return Color.argb(a, r, g, b);
		}
	}

	/**
	 * A station is valid when it and its location are non-null and neither coordinate is exactly
	 * 0. Negative coordinates pass here, although drawBusLine drops them.
	 */
	public static boolean checkBusSpecIsVaild(CldSearchSpec.CldBusStation mBusStation){
		if(mBusStation==null){return false;}
		else if 
		   (mBusStation.location==null){return false;}
		else {
			if(mBusStation.location.longitude==0||mBusStation.location.latitude==0){return false;}
		}
		return true;
	}
	
	/**
	 * Leaves drawBusline as it is, so the next spec that is set will be drawn if drawing was
	 * switched on.
	 */
	public void clear() {
		CldLog.i("clp","clear key="+curBusLineTag);
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(curBusLineTag);
		mBusLineSpec = null;
	}
	
	//获取公交线路状态 0 已经建成 1在建 2规划
	public int getBusLineStatus(){
		if(mBusLineSpec !=null){
			return mBusLineSpec.status;
		}
		return 0;
	}
}
