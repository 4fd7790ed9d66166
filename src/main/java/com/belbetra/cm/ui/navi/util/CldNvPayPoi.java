/*
 * Keeps the paid points of interest returned by the server for the visible screen area and draws
 * them on the map as hotspot markers. tryToGetViewPayPoi checks the map scale, the current mode
 * and a 3-second throttle, then requests the screen's world rectangle. The async callback replaces
 * lstOfPayPoi under mSyncLock and notifies the listener. updatePayPoiToHotSpots copies that list,
 * builds one labelled marker per named point and adds or replaces the "CldPayPoi" hotspot group.
 * isClickPayPoi turns a tapped marker back into a CldPoiInfo. init must run before any read,
 * because lstOfPayPoi is only created there.
 */
package com.belbetra.cm.ui.navi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.view.CustomStrokeTextView;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.ols.module.paypoi.CldBllKPayPoi;
import com.belbetra.ols.module.paypoi.CldKPayPoiAPI;
import com.belbetra.ols.module.paypoi.bean.CldPayPoi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 *付费点管理器
 *
 */
public class CldNvPayPoi {
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static CldNvPayPoi instance;
	
	/**
	 * Upper bound on the map scale value: isDealPayPoi skips work above it, so 2389 is skipped and
	 * 2388 still proceeds.
	 */
	private final int MAX_ZOOM_VALUE = 2388;

	public static CldNvPayPoi getInstance() {
		if (instance == null) {
			instance = new CldNvPayPoi();
		}
		return instance;
	}

	/**
	 * Called from the server callback after the cached list has been replaced, while mSyncLock is
	 * still held.
	 */
	public interface ICldPayPoiDataListener {
        void onDataChanged();
    }

	private ICldPayPoiDataListener listener;
	/**
	 * Points from the last successful non-empty server reply; readers get a copy through
	 * getViewPayPoi.
	 */
	private List<CldPayPoi> lstOfPayPoi;
	/**
	 * Time in milliseconds of the last server request; starting at 0 lets the first call pass the
	 * 3-second throttle.
	 */
	private long mLastViewPayPoi = 0;
	private Object mSyncLock = new Object();
	/**
	 * Group key shared by the add, replace and remove calls on CldHotSpotManager.
	 */
	private String KEYPAYPOI = "CldPayPoi";
	
	private CldNvPayPoi() {
	}

	public void init( ICldPayPoiDataListener listener){
		this.listener = listener;
		this.lstOfPayPoi = new ArrayList<CldPayPoi>();
		// The first fetch goes through the same scale, mode and throttle checks as later fetches,
		// so it may send nothing.
		tryToGetViewPayPoi();
	}

	public void updatePayPoiToHotSpots() {
		if(!isDealPayPoi()){
			return;
		}

		// A fresh list each time, so the group's contents are replaced wholesale rather than
		// merged.
		ArrayList<Overlay> lstSortedHotsPots = new ArrayList<Overlay>();
		// Works on a copy, so a server reply arriving meanwhile cannot change the list during the
		// loop.
		List<CldPayPoi> payPois = getViewPayPoi();

		Context context = HFModesManager.getCurrentContext();
		if (context == null){
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		if (payPois != null) {
			for (int index = 0; index < payPois.size(); index++) {
				CldPayPoi payPoi = payPois.get(index);
				// Entries without a name get no marker, because the label is the marker's only
				// content.
				if (payPoi != null && !TextUtils.isEmpty(payPoi.name)) {
					HPDefine.HPWPoint hpw = new HPDefine.HPWPoint();
					hpw.x = payPoi.x;
					hpw.y = payPoi.y;
					
					View customView = null;
					customView = inflater.inflate(
							R.layout.overlay_paypoi, null);
					CustomStrokeTextView textView = (CustomStrokeTextView) customView
							.findViewById(R.id.txt_paypoi);
					textView.setText(payPoi.name);
					
					MapMarker item=new MapMarker();
					MarkImageDesc markerDesc = new MarkImageDesc();
					markerDesc.setImageData(customView);
					item.setImageDesc(markerDesc);
					item.setPosition(hpw);
					item.setAlignType(32);
					// Attaching the point as extra data is what lets isClickPayPoi recognise this
					// marker when it is tapped.
					item.setDataEx(payPoi);
					lstSortedHotsPots.add(item);
				}
			}
		}else{
			CldLog.d("PayPoi", "null");
		}

		// The first update creates the group with 10 as given; later updates only swap its
		// markers.
		if (!CldHotSpotManager.getInstatnce()
				.isContainsHotspots(KEYPAYPOI)) {
			CldHotSpotManager
					.getInstatnce()
					.addHotSpotGroup(KEYPAYPOI,
							10,lstSortedHotsPots);
		} else {
			CldHotSpotManager.getInstatnce()
					.replaceHotSpotGroup(KEYPAYPOI,
							lstSortedHotsPots);
		}
		HFModesManager.sendMessage(null, 2002, null, null);
	}

	/**
	 * 付费点点击处理
	 */
	public boolean isClickPayPoi(List<Overlay> lstOfTapInfo){
		if(null==lstOfTapInfo)
			return false;
		
		// The first overlay carrying a CldPayPoi wins and sends message 2071; null overlays and
		// overlays without data are skipped, and false means none matched.
		for (int i = 0; i < lstOfTapInfo.size(); i++) {
			if(null==lstOfTapInfo.get(i) || null==lstOfTapInfo.get(i).getDataEx())
				continue;
			
			if (lstOfTapInfo.get(i).getDataEx() instanceof CldPayPoi) {
				HFModesManager.sendMessage(null, 2071, 
						convertPayPoi2Info((CldPayPoi)(lstOfTapInfo.get(i).getDataEx())), null);
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否需要处理付费点逻辑
	 */
	private boolean isDealPayPoi(){
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		int scaleIndex = mapView.getScaleIndex();
		int scaleValue = mapView.getScaleValue(scaleIndex);
		if(scaleValue > MAX_ZOOM_VALUE){
			CldLog.d("kuser","zoom value :" + scaleValue + ">= max:" + MAX_ZOOM_VALUE);
			return false;
		}
		return true;
	}

	public boolean isShowPayPoiMode(){
		HFModeWidget mode =HFModesManager.getCurrentMode();
		if(mode == null)
			return false;
		String modeName =mode.getName();
		// Only modes named exactly "A", "B1" or "B4" qualify; a null mode or an empty name returns
		// false.
		if (!TextUtils.isEmpty(modeName)
				&& (modeName.equals("A")
				|| modeName.equals("B1")
				|| modeName.equals("B4"))){

			return true;
		}
		return false;
		
	}

	public void tryToGetViewPayPoi(){
		if(!isDealPayPoi())
			return;

		if(!isShowPayPoiMode())
			return;

		long nowTime = System.currentTimeMillis();
		// The absolute difference means a clock set backwards still yields a gap. Example: last
		// request at 10000, now 12500 gives 2500 and is skipped, while 13500 gives 3500 and sends.
		long time = Math.abs(nowTime - mLastViewPayPoi);
		if(time > 3000){
			// Converts the full screen from (0,0) to its width and height into world points:
			// rect[0] is the top-left corner and rect[1] the bottom-right.
			HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L, CldPhoneManager.getScreenWidth(), CldPhoneManager.getScreenHeight());
			getViewPayPoiFromServer(rect);
			// Stamped when the request is sent, not when it returns, so a slow or failed reply
			// still blocks retries for 3 seconds.
			mLastViewPayPoi = nowTime;
		}
	}
	
	/**
	 * Only the markers are removed; the cached list stays and is drawn again on the next update.
	 */
	public void removePayPoi() {
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(KEYPAYPOI);
		HFModesManager.sendMessage(null, 2002, null, null);
	}

	public List<CldPayPoi> getViewPayPoi() {
		List<CldPayPoi> pois = new ArrayList<CldPayPoi>();
		synchronized (mSyncLock) {
			pois.addAll(lstOfPayPoi);
		}
		return pois;
	}

	public void getViewPayPoiFromServer(HPDefine.HPWPoint[] rect) {
        if (rect == null)
            return;

        HPDefine.HPWPoint ltPoint = rect[0];
        HPDefine.HPWPoint rbPoint = rect[1];
        if (ltPoint == null || rbPoint == null)
            return;
        
        CldKPayPoiAPI.getInstance().getViewPayPoi(
        		ltPoint.x, ltPoint.y, rbPoint.x, rbPoint.y, 0,
				new CldBllKPayPoi.ICldGetViewPayPoiListener() {
            @Override
            public void onGetViewPayPoiResult(int errCode, List<CldPayPoi> lstPayPoi) {
            	synchronized (mSyncLock) {
            		// An error or an empty result keeps the previous points, and the listener is
            		// not told.
            		if(errCode == 0 && lstPayPoi.size() > 0){
            			CldLog.i("paypoi", "paypoi size: " + lstPayPoi.size());

            			lstOfPayPoi.clear();
                		lstOfPayPoi.addAll(lstPayPoi);
                		if (null != listener) {
    						listener.onDataChanged();
    					}
            		}

				}
            }
        });
    }

	/**
	 * Returns null for null input. Detail fields, including city, are copied only when detail
	 * exists; city is the district id as text, e.g. 110 becomes "110". y maps to latitude and x to
	 * longitude.
	 */
	public CldSearchSpec.CldPoiInfo convertPayPoi2Info(CldPayPoi payPoi) {
    	if(null == payPoi)
    		return null;
		CldSearchSpec.CldPoiInfo poi = new CldSearchSpec.CldPoiInfo();
		poi.isPayPoi = true;
		poi.payPoiDetail = new CldSearchSpec.PayPoiDetail();
		if(null != payPoi.detail) {
			poi.city = payPoi.detail.districtId + "";
			poi.payPoiDetail.description = payPoi.detail.description;
			poi.payPoiDetail.paymentMonth= payPoi.detail.paymentMonth;
			poi.payPoiDetail.showScale = payPoi.detail.showScale;
			poi.payPoiDetail.showTime = payPoi.detail.showTime;
			poi.telNum.addAll(payPoi.detail.telNum);
			poi.address = payPoi.detail.address;
		}
		poi.typeCode = payPoi.typecode;
		poi.uid = payPoi.id + "";
		poi.name = payPoi.name;
		poi.location.latitude = payPoi.y;
		poi.location.longitude = payPoi.x;
		return poi;
	}

}
