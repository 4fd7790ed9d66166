package com.belbetra.navicm.activity;
import android.content.Intent;
import android.widget.Toast;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldPoint;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.search.net.PoiEntity;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Map-detail mode fragment. hmiGvp.position packs the source list and the item index as group *
 * 1000 + index; for example 3002 is item 2 of the navigation history.
 */
public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId{
	
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	
	private ArrayList<HPRoutePlanAPI.HPRPPosition> navigationHistorys =new ArrayList<HPRoutePlanAPI.HPRPPosition>();    // 导航历史
	private ArrayList<CldMyNewsgroup.RouteNewsinfo> mywholeRoutenews = new ArrayList<CldMyNewsgroup.RouteNewsinfo>();
	private ArrayList<PoiEntity> netPoiList;
	private CldEventInfo currentCldEventInfor=null;
	private int roadEventCount=0;			//交通实况事件个数
	private GroupIndexData groupIndexData = null;
	private List<CldNearByentity> nearList  = null;

	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	private HPPOISearchAPI pPOISearchApi;
	HFLayerWidget layjsz,layjsz11,layjsz111;
	HPRoutePlanAPI routePlanAPI;
	public Timer timer = new Timer();
	
	private CldEventDetailBean[] arrEvnetInfos=null;
	private boolean isHotClick = false;
	private HFLabelWidget title_bottom_lbl;
	
	/**
	 * Tags mirror each layer's visibility so that later code can tell which layers were open.
	 */
	protected void initLayersId() {
		displayLay();
		
		// Slides the layer in from the left by its own width over 500 ms.
		if (layjsz.getVisible()) {
			layjsz.startTranslateAnimation(-layjsz.getBound().getWidth(), 0, 0, 0, 500, null);
		}
		// When entering from mode 4, layjsz is tagged as shown even if it is hidden. isHotClick
		// records that case.
		if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 4){
			if(!layjsz.getVisible()){
				isHotClick = true;
				
			}
			
			layjsz.setTag(true);
		}else{
			layjsz.setTag(layjsz.getVisible());
		}
		layjsz11.setTag(layjsz11.getVisible());
		layjsz111.setTag(layjsz111.getVisible());

	}
		
	/**
	 * Order matters: listeners and messages are dropped and the timer is cancelled before the map
	 * centre is read into lastPoint.
	 */
	@Override
	protected boolean onClose() {
		// Decrements the open count for "B1" in the shared mode map. The count never goes below
		// zero, and empty or missing values are left alone.
		if(CM_Mode_A1.modeMap.containsKey("B1"))
		{
			String countB1 = CM_Mode_A1.modeMap.get("B1");
			if(countB1!=null&&countB1.length()>0)
			{
				int i = NaviAppUtil.parseInt(countB1);
				if(i>0)
				{
					i=i-1;
					CM_Mode_A1.modeMap.put("B1", String.valueOf(i));
				}
			}
		}
		HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
		HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
		if (hPMapEvent != null) {
			hPMapEvent.setOnPanningStartInterface(null);
			hPMapEvent.setOnPanningStopListener(null);
		}
		mMapWidget.onPause();
		// Message 50012 is only removed when no item is selected (position -1).
		if(hmiGvp.position == -1){
			handler.removeMessages(50012);
		}
		cancelTask();
		timer.cancel();
		hmiGvp.fromModeName = "";
		handler.removeMessages(50000);
		handler.removeMessages(50001);
		
		// Saves the current map centre so that the next open can restore it.
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		mMapView.getCenter(1, pt);
		hmiGvp.lastPoint.setX(pt.getX());
		hmiGvp.lastPoint.setY(pt.getY());
		
		return true;
	}
		
	/**
	 * 设值全局变量
	 */
	public void setMapCenter(HPPOISearchAPI.HPPOI poi) {
		
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		
		// A POI with at least one positive coordinate is adopted. Otherwise the current map centre
		// becomes currentPosition.
		if (hmiGvp.currentPosition.getX() <= 0 && hmiGvp.currentPosition.getY() <= 0) {
			if (poi != null
					&& (poi.getX() > 0 || poi.getY() > 0)) {
				hmiGvp.currentPosition.setX(poi.getX());
				hmiGvp.currentPosition.setY(poi.getY());
			} else {
				mMapView.getCenter(1, pt);
				hmiGvp.currentPosition.setX((int) pt.getX());
				hmiGvp.currentPosition.setY((int) pt.getY());
				
				mMapView.setCenter(1, pt);
				mMapWidget.update(true);
			}
		}
		// pt is only filled from the map in the branch above. When its X is not positive, the map
		// is recentred on currentPosition.
		if (pt != null && pt.getX() <= 0) {
			pt.setX(hmiGvp.currentPosition.getX());
			pt.setY(hmiGvp.currentPosition.getY());
			
			mMapView.setCenter(1, pt);
			mMapWidget.update(true);
		}
		
	}

	/**
	 * 获得当前点信息
	 */
	private Object[] getCurrentPOI(){
			
			Object[] objectValue =new Object[1]; 
			HPPOISearchAPI poiSearchApi = mSysEnv.getPOISearchAPI();
			int position = hmiGvp.position;

			// A negative position means no selection and yields a null slot.
			if (position >= 0) {
				if (position/1000 == 1) {

					int maxNum = nearList.size();
					// The group is position / 1000 and the index is position % 1000. Each list is
					// bounds-checked before it is read.
					position = position % 1000;
					if (position >= 0 && position < maxNum) {
						CldNearByentity entity = nearList.get(position);
						objectValue[0] = entity;
						return objectValue;
					}
				} else if (position/1000 == 4) {
					int maxNum = pPOISearchApi.getResultNum(7);
					position = position % 1000;
					if (position >= 0 && position < maxNum) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
						pPOISearchApi.getNARItem(position, 1, poi, description);
						objectValue[0] = poi;
						return objectValue;
					}
				} else if (position/1000 == 2) {
					position = position % 1000;
					int maxNum = groupIndexData.getAddressList().size();
					if (position >= 0 && position < maxNum) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPAddressBookItemBean addressbookItem = (HPAddressBookItemBean) groupIndexData.getAddressList().get(position);
						poi.setX((int)addressbookItem.getAddressPointX());
						poi.setY((int)addressbookItem.getAddressPointY());
						poi.setName(addressbookItem.getAddressName());
						objectValue[0] = poi;
						return objectValue;
					}
				} else if (position/1000 == 3) {
					position = position % 1000;
					if (position >= 0 && position < navigationHistorys.size()) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPRoutePlanAPI.HPRPPosition postion = navigationHistorys.get(position);
						poi.setX((int)postion.getPoint().getX());
						poi.setY((int)postion.getPoint().getY());
						poi.setName(postion.getName());
						objectValue[0] = poi;
						return objectValue;
					}
				}else if (position/1000 == 5 ) {
					position = position % 1000;
					if (position >= 0 && netPoiList != null && position < netPoiList.size() ) {
						PoiEntity entity = netPoiList.get(position);
						objectValue[0] = entity;
						return objectValue;
					}
					// Group 5 returns null rather than an array with a null slot.
					return null;
				}else if(position/1000==6){
					position = position % 1000;
					// Road events are copied field by field into a new CldEventInfo. A null entry
					// yields null.
					if (position >= 0 && arrEvnetInfos!=null && position < arrEvnetInfos.length) {
						if(arrEvnetInfos[position] != null){	
							CldEventDetailBean eventBean = arrEvnetInfos[position];
							CldEventInfo vnetInfos = new CldEventInfo();
							vnetInfos.ID = eventBean.getEventId();
							vnetInfos.Type = eventBean.getEventType();
							vnetInfos.Reason = eventBean.getEventReason();
							vnetInfos.Level = eventBean.getEventLevel();
							vnetInfos.Source = eventBean.getEventSource();
							vnetInfos.Start.setX(eventBean.getStartPointX());
							vnetInfos.Start.setY(eventBean.getStartPointY());
							vnetInfos.End.setX(eventBean.getEndPointX());
							vnetInfos.End.setY(eventBean.getEndPointY());
							vnetInfos.eventDesc.EventDesc = eventBean.getEventDes();
							vnetInfos.eventDesc.DistDesc = eventBean.getEventDescDistDesc();
							vnetInfos.eventDesc.RoadDesc = eventBean.getEventDescRoadDesc();
							vnetInfos.eventDesc.StartDesc = eventBean.getEventDescStartDesc();
							vnetInfos.eventDesc.EndDesc = eventBean.getEventDescEndDesc();
							vnetInfos.eventDesc.Distance = eventBean.getEventDescDistance();
							
							objectValue[0] = vnetInfos;
							return objectValue;
						}
						return null;
					}
				}else if(position/1000==7){
					position = position % 1000;
					if (position >= 0 && position < mywholeRoutenews.size() ) {
						
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						CldMyNewsgroup.RouteNewsinfo routeNewsinfo = mywholeRoutenews.get(position);
						poi.setX((int)routeNewsinfo.EndPoint_lx);
						poi.setY((int)routeNewsinfo.EndPoint_ly);
						poi.setName(routeNewsinfo.EndPoint_name);
						objectValue[0] = poi;
						return objectValue;
					}
				}else if(position/1000==8){
					// Group 8 does not use the index. The point comes from the intent's QR name
					// and K-code extras, and both extras must be present.
					Intent intent = getIntent();
					String qrPoiName = intent.getStringExtra("QrPOIname"); 
					String qrPOInameKcode = intent.getStringExtra("QrPOInameKcode");
					if(qrPoiName!=null&&qrPOInameKcode!=null){
						HPDefine.HPWPoint poiPoint = mSysEnv.getCommonAPI().kCodeToWorld(qrPOInameKcode);
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						poi.setX((int)poiPoint.getX());
						poi.setY((int)poiPoint.getY());
						poi.setName(qrPoiName);
						objectValue[0] = poi;
						return objectValue;
					}
					
				} else {

					int maxNum = poiSearchApi.getResultNum(1);
					if (position >= 0 && position < maxNum) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
						poiSearchApi.getItem(position, poi, description);
						objectValue[0] = poi;
						return objectValue;
					}
				}
			}
			objectValue[0] =  null;
			return objectValue;
	}
	
	/**
	 * 上一个（上一步）
	 */
	private Object[] priorPosition() {
		int flag = -1;
		Object[] objectValue = new Object[3];
		String districtName = "";
		
		HFButtonWidget xqBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				3);
		HFButtonWidget htBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				5);
		
		// currentPosition is cleared so that setMapCenter recentres on the newly selected POI.
		if (hmiGvp.position % 1000 > 0) {
			hmiGvp.position--;
			hmiGvp.currentPosition.setX(0);
			hmiGvp.currentPosition.setY(0);
		} else {
			return objectValue;
		}
		Object[] Object1 =getCurrentPOI();
		if(Object1!=null&&Object1[0]!=null){

			HPPOISearchAPI.HPPOI poi;
			if(hmiGvp.position / 1000==5){
				PoiEntity poientity = (PoiEntity) Object1[0];
				poi = new HPPOISearchAPI.HPPOI();
				poi.setX(poientity.getCldX());
				poi.setY(poientity.getCldY());
				poi.setName(poientity.getName());
				districtName = poientity.getAdress();
			}else if(hmiGvp.position / 1000==6){
				currentCldEventInfor = (CldEventInfo) Object1[0];
				Object[] title = getRoadTitle(currentCldEventInfor);

				poi = new HPPOISearchAPI.HPPOI();
				CldPoint pt = (CldPoint) title[2];
				// Event coordinates are used only when both are positive. Otherwise the POI keeps
				// its default position.
				if (pt != null && pt.getX() > 0L && pt.getY() > 0L) {
					poi.setX((int)pt.getX());
					poi.setY((int)pt.getY());
				}
				poi.setName(title[0].toString());
				districtName = title[1].toString();
			}else if (hmiGvp.position / 1000 == 1) {
				CldNearByentity entity = (CldNearByentity) Object1[0];
				poi = new HPPOISearchAPI.HPPOI();
				poi.setX(entity.getPoiX());
				poi.setY(entity.getPoiY());
				poi.setName(entity.getName());
				districtName = entity.getDistrictName();
			} else {
				poi = (HPPOISearchAPI.HPPOI) Object1[0];
				if(poi != null){
					districtName = getDistrictName(poi);
				}
			}
			
			setMapCenter(poi);
			if(hmiGvp.position % 1000 == 0){
				Toast.makeText(getActivity(),"已是第一个", 100).show();
				if(xqBtn != null && htBtn != null){
					xqBtn.setEnabled(false);
					htBtn.setEnabled(true);
				}
			}else{
				flag = 0;
				if(xqBtn != null && htBtn != null){
					xqBtn.setEnabled(true);
					htBtn.setEnabled(true);
				}
			}
			
			// For a road event the event is displayed here, and the result array stays all null.
			if(hmiGvp.position/1000==6&&currentCldEventInfor!=null){

				displayEvent(currentCldEventInfor, currentCldEventInfor.Source, null);	

			}else{
				objectValue[0] = flag;
				objectValue[1] = poi;
				objectValue[2] = districtName;
			}
		}else{
			return null;
		}
		
		return objectValue;
		
	}
	
	/**
	 * 下一个（下一步）
	 */
	private Object[] nextPosition() {
		int flag = 0;
		Object[] objectValue = new Object[3];
		String districtName = "";
		HPPOISearchAPI poiSearchApi = mSysEnv.getPOISearchAPI();
		HFButtonWidget htBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				5);
		HFButtonWidget xqBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				3);
		// maxNum must match the list that getCurrentPOI reads for the same group. Group 6 uses
		// roadEventCount, while getCurrentPOI bounds against arrEvnetInfos.length.
		int maxNum = 0;
		if (hmiGvp.position / 1000 == 1) {
			maxNum = nearList.size();
		} else if (hmiGvp.position / 1000 == 2) {
			maxNum = groupIndexData.getAddressList().size();
		} else if (hmiGvp.position / 1000 == 3) {
			maxNum = navigationHistorys.size();
		} else if (hmiGvp.position / 1000 == 4) {
			maxNum = poiSearchApi.getResultNum(7);
		} else if (hmiGvp.position / 1000 == 5) {
			maxNum = netPoiList.size();
		} else if (hmiGvp.position / 1000 == 6) {
			maxNum = roadEventCount;
		}else if (hmiGvp.position / 1000 == 7) {
			maxNum = mywholeRoutenews.size();
		}else {
			maxNum = poiSearchApi.getResultNum(1);
		}
		// The index advances only while it is below maxNum - 1. For example, with 3 items, index 2
		// stays put and an all-null array is returned.
		if (hmiGvp.position % 1000 < maxNum - 1) {
			hmiGvp.position++;
			hmiGvp.currentPosition.setX(0);
			hmiGvp.currentPosition.setY(0);
		} else {
			return objectValue;
		}
		
		Object[] Object1 =getCurrentPOI();
		HPPOISearchAPI.HPPOI poi;
		if(Object1!=null&&Object1[0]!=null){
				if(hmiGvp.position / 1000==5){
					PoiEntity poientity = (PoiEntity) Object1[0];
					poi = new HPPOISearchAPI.HPPOI();
					poi.setX(poientity.getCldX());
					poi.setY(poientity.getCldY());
					poi.setName(poientity.getName());
					districtName = poientity.getAdress();
				}else if(hmiGvp.position / 1000==6){
					currentCldEventInfor = (CldEventInfo) Object1[0];
					Object[] title = getRoadTitle(currentCldEventInfor);
					
					poi = new HPPOISearchAPI.HPPOI();
					CldPoint pt = (CldPoint) title[2];
					if (pt != null && pt.getX() > 0L && pt.getY() > 0L) {
						poi.setX((int)pt.getX());
						poi.setY((int)pt.getY());
					}
					poi.setName(title[0].toString());
					districtName = title[1].toString();
				}else if (hmiGvp.position / 1000 == 1) {
					CldNearByentity entity = (CldNearByentity) Object1[0];
					poi = new HPPOISearchAPI.HPPOI();
					poi.setX(entity.getPoiX());
					poi.setY(entity.getPoiY());
					poi.setName(entity.getName());
					districtName = entity.getDistrictName();
				} else {
					poi = (HPPOISearchAPI.HPPOI) Object1[0];
					if(poi != null){
						districtName = getDistrictName(poi);
					}
				}
				setMapCenter(poi);
				if(hmiGvp.position % 1000 == maxNum-1){
					Toast.makeText(getActivity(),"已是最后一个", 100).show();
					if(htBtn != null && xqBtn != null){
						htBtn.setEnabled(false);
						xqBtn.setEnabled(true);
					}
					flag = -1;
				}else{
					flag = 0;
					if(htBtn != null && xqBtn != null){
						htBtn.setEnabled(true);
						xqBtn.setEnabled(true);
					}
				}
				
				if(hmiGvp.position/1000==6&&currentCldEventInfor!=null){
					objectValue[0] = currentCldEventInfor;
				}else{
					objectValue[0] = flag;
					objectValue[1] = poi;
					objectValue[2] = districtName;
				}
		}else{
			return null;
		}
		
		return objectValue;
	}
	
	/**
	 * 显示收藏条
	 */
	private void displayMore(int whichid){
		HFImageWidget btnBGMore = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgBGMore");
		if(btnBGMore != null){
			switch (whichid) {
			case 11:
				int result = routePlanAPI.getCurSelectedCondition();
				if (layjsz != null) {
						layjsz.setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(false);
						HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(false);
						HMIModeUtils.findWidgetById(this, 11).setVisible(false);
						layjsz.setTag(layjsz.getVisible());
				}

				// A positive route condition shows layjsz111, and otherwise layjsz11 is shown. The
				// panel slides down from its height minus imgBGMore's height.
				if (result > 0) {
					if (layjsz111 != null) {
						layjsz111.startTranslateAnimation(0, 0, -layjsz111.getBound().getHeight()+btnBGMore.getBound().getHeight(), 0,
								500, null);
						layjsz111.setVisible(true);
						layjsz111.setTag(layjsz111.getVisible());

					}
				} else {
					if (layjsz11 != null) {
						layjsz11.startTranslateAnimation(0, 0, -layjsz11.getBound().getHeight()+btnBGMore.getBound().getHeight(), 0, 500,
								null);
						layjsz11.setVisible(true);
						layjsz11.setTag(layjsz11.getVisible());
					}
				}

				break;
			case 13:
				if (layjsz111 != null) {
					layjsz111.startTranslateAnimation(0, 0, 0, -layjsz111.getBound().getHeight()+btnBGMore.getBound().getHeight(), 500,
							null);
					layjsz111.setVisible(false);
					layjsz111.setTag(layjsz111.getVisible());

				}
				// Closing a panel restores the more button and its background.
				if (layjsz != null) {
						layjsz.setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(true);
						HMIModeUtils.findWidgetById(this, 11).setVisible(true);
						layjsz.setTag(layjsz.getVisible());
				}
				break;
			case 17:
				if (layjsz11 != null) {
					layjsz11.startTranslateAnimation(0, 0, 0, -layjsz11.getBound().getHeight()+btnBGMore.getBound().getHeight(), 500,
							null);
					layjsz11.setVisible(false);
					layjsz11.setTag(layjsz11.getVisible());

				}
				if (layjsz != null) {
						layjsz.setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(true);
						HMIModeUtils.findWidgetById(this, 11).setVisible(true);
						layjsz.setTag(layjsz.getVisible());
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 自定义收藏
	 */
	private void saveCurrentPoi() {
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(2, wPoint);
		boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
		
		// With no name for the current POI and no offline map there, POI info is fetched first.
		// Otherwise the point is saved under the bottom title label's text.
		if (!currentPoiHaveName() && !isExistPoi) {
			getPoiInfor(wPoint, 0, -1);
		} else {
			HMIFavoritesUtils.collectProcess(this, wPoint, title_bottom_lbl.getText().toString(), 2);
		}
	}
}
