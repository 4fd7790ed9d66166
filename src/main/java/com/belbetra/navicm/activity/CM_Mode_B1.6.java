package com.belbetra.navicm.activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.util.ActivityStackManager;
import com.belbetra.navicm.util.browse.WebBrowse;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mode fragment that shows a traffic event or user report over the map, handles the back and
 * volume-down keys, and looks up the nearest POI and district name for sharing.
 */
public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId{
	
	/**
	 * TODO: 全局数据对象
	 */
	private HMIModeUtils.HMIGlobalVars hmiGvp = null; 
	
	/**
	 * The background detail fetch reads its ID, Source and points from this field, so it must be
	 * set before displayEvent can fall through to the fetch.
	 */
	private CldEventInfo currentCldEventInfor = null;
	
	/**
	 * 获取到的
	 */
	protected String sharePoiName; 
	protected String districtName;
	
	HFLayerWidget layRoadConstruction,layBbottom,layBbottom_,layjsz,layjsz11,layjsz111,laywz,layTitle;

	private HFLayerWidget layOfflineMaps = null; 
	
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
    private boolean isCilckBack;
    private boolean isGettingShareInfos;
    private boolean isGetAear = false;
    private boolean isHotClick = false;
    private int currentDistrictId = 0;
    private String currentDistrictName = "";
    private HFLabelWidget title_top_lbl;
    private HPPOISearchAPI pPOISearchApi;
	
	/**
	 * Source 2 shows the report panel; any other source shows the road-construction panel. If a
	 * bean is passed, its fields take priority over the event's own description.
	 */
	private void displayEvent(CldEventInfo cldEventInfo,final int source,final CldEventDetailBean cldEventDetailBean) { // 显示报料信息或者路况事件
		if (cldEventInfo != null) { // 如果不为空
			if (source==2) { // 如果为报料信息
				layBbottom_.setVisible(true);
				layBbottom.setVisible(false);
				laywz.setVisible(false);
				layRoadConstruction.setVisible(false);
				if ((cldEventInfo.eventDesc!=null && cldEventInfo.eventDesc.DistDesc != null 
						&& cldEventInfo.eventDesc.DistDesc.length() > 0) || cldEventDetailBean != null) { //获取报料详情
					CldEventDetail eventDetail = null;
					if (cldEventDetailBean != null) {
						eventDetail = new CldEventDetail();
						eventDetail.RoadDesc = cldEventDetailBean.getEventDes();
						eventDetail.DistDesc = cldEventDetailBean.getEventDetailDistDesc();
						eventDetail.EventTime = cldEventDetailBean.getEventDetailEventTime();
						eventDetail.UserDesc = cldEventDetailBean.getEventDetailUserDesc();
					}
					HFLabelWidget lblTrafficjam = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblTrafficjam");
					HFLabelWidget lblRoad = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblRoad");
					HFLabelWidget lblDistanse_ = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblDistanse_");
					HFLabelWidget lblRoadAddress = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblRoadAddress");
					HFLabelWidget lblPrompt = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblPrompt");
					HFLabelWidget lblTime = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblTime");
					HFImageWidget imgKDistanse_ = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgKDistanse_");
					HFImageWidget imgRoadAddress = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgRoadAddress");
					HFImageWidget imgPrompt = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgPrompt");
					
					String rcDesc = KClanKTMCHelper.getRcDescByEvent(cldEventInfo,2);
					// The top title is only rewritten while it is visible, so a hidden title keeps
					// its old text.
					if (title_top_lbl.getVisible()) { 
						System.out.println("报料--eventDetail.EventDesc--"+(eventDetail != null ? eventDetail.EventDesc : null));
						title_top_lbl.setText(rcDesc);
					}
					if (lblTrafficjam !=null && lblRoad !=null && lblDistanse_!=null && lblRoadAddress!=null 
							&& lblPrompt!=null && lblTime!=null 
							&& imgRoadAddress!=null && imgPrompt!=null && imgKDistanse_!=null && title_top_lbl!=null) {

						CldEventDesc eventDesc = cldEventInfo.eventDesc;
						lblTrafficjam.setText(rcDesc);
						
						HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
						wPoint.setX(cldEventInfo.Start.getX());
						wPoint.setY(cldEventInfo.Start.getY());
						String str = "";
						
						if (eventDetail!=null) { // 报料
							Log.d("B1", "报料, 道路 : " + eventDesc.RoadDesc + ", 区域： " + eventDesc.DistDesc);

							// When both parts are present they are joined as road plus district in
							// brackets, e.g. "RoadA" and "DistB" give "RoadA(DistB)". Otherwise
							// whichever part is non-empty is used.
							if (TextUtils.isEmpty(eventDetail.DistDesc)) {
								str = eventDetail.RoadDesc;
							} else if (TextUtils.isEmpty(eventDetail.RoadDesc)) {
								str = eventDetail.DistDesc;
							} else {
								str = eventDetail.RoadDesc + "("+eventDetail.DistDesc+")";
							}
							String time = "";
							Date date = new Date();
							SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");  
							SimpleDateFormat yaerFormat=new SimpleDateFormat("yyyy-MM-dd");  
							SimpleDateFormat hourFormat=new SimpleDateFormat("HH:mm");
							// EventTime is in seconds. The 1000L makes the product a long:
							// 3,000,000 * 1000 is 3,000,000,000, which is past int's
							// 2,147,483,647.
							String yearStr = yaerFormat.format(new Date(eventDetail.EventTime*1000L));
							String yearStr_ = yaerFormat.format(date);
							if (!TextUtils.isEmpty(yearStr) && !TextUtils.isEmpty(yearStr)) {
								// Only the time (HH:mm) is shown for an event on today's date; any
								// other day shows the full date and time.
								if (yearStr.equals(yearStr_)) {
									time = hourFormat.format(new Date(eventDetail.EventTime*1000L));
								} else {
									time = dateFormat.format(new Date(eventDetail.EventTime*1000L));
								}
							}
							if (!TextUtils.isEmpty(time)) {
								lblTime.setText(String.format("%s报料", time));
							}
							lblRoadAddress.setText(eventDetail.UserName);
							lblPrompt.setText(eventDetail.UserDesc);
						} else {
							if (!TextUtils.isEmpty(eventDesc.EventDesc)) {
								lblPrompt.setText(eventDesc.EventDesc);
							}
							str = getDistrictStr(wPoint,true);
						}
						if (!TextUtils.isEmpty(str)) {
							lblRoad.setText(str); // 存放信息
						}
						/**
						 * 计算点与点之间的距离
						 */
						HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
						sysEnv.getMapView().getCenter(0,cPoint);
						HPMathAPI mathAPI = sysEnv.getMathAPI();
						// Straight-line distance in meters from the event start to the current map
						// center. Coordinates are cut to int before the call, and the result is
						// cut again before formatting.
						float sggd = (float) mathAPI.getLengthByMeter((int)wPoint.getX(), (int)wPoint.getY(), (int)cPoint.getX(), (int)cPoint.getY());
						lblDistanse_.setText(NaviAppUtil.meterDisToString((int)sggd, false));
						
						if (imgKDistanse_!=null) {
							HMIModeUtils.setWidgetDrawable(imgKDistanse_, KClanKTMCHelper.getTMCWidgetRoadIcon(cldEventInfo,0));
						}
					}
				} else {
					// No district text and no bean means no detail is at hand yet. It is fetched
					// off the UI thread and comes back as message 10080 on success or 10081 on
					// failure.
					getRoadEventOrReportDetail(currentCldEventInfor.Source);
				}

			} else {
				layBbottom_.setVisible(false);
				laywz.setVisible(false);
				layBbottom.setVisible(false);
				layRoadConstruction.setVisible(true);
				HFLabelWidget lbllName_ = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lbllName_");
				HFImageWidget imgAccident = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgAccident");
				HFLabelWidget lblRoadConstruction = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblRoadConstruction");
				if (lbllName_!=null && imgAccident!=null && lblRoadConstruction !=null && title_top_lbl!=null) {
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					wPoint.setX(cldEventInfo.Start.getX());
					wPoint.setY(cldEventInfo.Start.getY());
					if (!TextUtils.isEmpty(cldEventInfo.eventDesc.EventDesc)) { 
						lblRoadConstruction.setText(cldEventInfo.eventDesc.EventDesc);
						if (title_top_lbl.getVisible()) {
							title_top_lbl.setText(cldEventInfo.eventDesc.EventDesc);
						}
						
					} else {
						String rcDesc = KClanKTMCHelper.getRcDescByEvent(cldEventInfo,0);
						if (title_top_lbl.getVisible()) {
							title_top_lbl.setText(rcDesc);
						}
						lblRoadConstruction.setText(rcDesc);
					}

					
						if (cldEventInfo.eventDesc!=null&&cldEventInfo.eventDesc.DistDesc != null && cldEventInfo.eventDesc.DistDesc.length() > 0) {
							// DistDesc holds either a numeric district ID, which is resolved to a
							// name, or a ready name, which is shown as is.
							if (isNumeric(cldEventInfo.eventDesc.DistDesc)) {
								String areaStr = NaviAppUtil.getPoiName(HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, NaviAppUtil.parseInt(cldEventInfo.eventDesc.DistDesc), false));
								lbllName_.setText(areaStr);
							} else {
								lbllName_.setText(cldEventInfo.eventDesc.DistDesc);
							}
						} else {
							lbllName_.setText(NaviAppUtil.getPoiName(getDistrictStr(wPoint,true))); // 根据坐标获取区域
						}

					if (imgAccident!=null) {
						HMIModeUtils.setWidgetDrawable(imgAccident, KClanKTMCHelper.getTMCWidgetRoadIcon(cldEventInfo,0));
					}
				}
			}

		}
	}
	
	public void jumpBackToActivity() {
		ActivityStackManager.getInstance().backToLastActivity(getActivity());
	}
	
	@Override
	protected boolean onMessageProc(HFWidgetEvent.HFWidgetEventArgument event) {
		System.out.println("B1-onMessageProconMessageProc--");
		switch (event.getEventType()) {
		case 1:
			HFWidgetEvent.HFWidgetKeyArgument keyEvent = event.getKeyEventArgs();

			// This only reacts to the back key when the event subtype is 2. With no progress
			// dialog, it drops pending 50000 messages, clears the route position and returns to
			// the previous mode.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK 
					&& event.getEventSubtype() == 2) {
				if (!HFModesManager.isShowingProgress()) {
					handler.removeMessages(50000);
					hmiGvp.currentRPPosition = null;
					if (WebBrowse.location2map == 1) {
						WebBrowse.location2map = 0;
					} else {
						WebBrowse.location2map = 0;
					}
					HFModesManager.returnMode();
					return true;
				} else {
					// While progress is showing, back cancels route planning first, or else a
					// pending share-info lookup. With neither, the key is not consumed.
					if (HMIMapSurround.isPlaningRoute()) {
						HFModesManager.closeProgress();
						HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
						pRpApi.cancelRouteCalc();
						isCilckBack = true;
						System.out.println("B1-cancelRouteCalc--");
						return true;
					}
					if (isGettingShareInfos) {
						HFModesManager.closeProgress();
						isGettingShareInfos = false;
						// Removes the 10-second timeout armed in getPoiAndDistrict so it cannot
						// fire after the user cancels.
						handler.removeMessages(10101);
						return true;
					}
				}
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				handler.removeMessages(50000);
				hmiGvp.currentRPPosition = null;
				if (WebBrowse.location2map == 1) {
					WebBrowse.location2map = 0;
				} else {
					WebBrowse.location2map = 0;
				}
				// Volume down takes a screenshot of the map widget; its result decides whether the
				// key counts as handled.
				return EngineeringModeUtil.screenShot(getContext(), mMapWidget);
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("B1", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	private void disIsDisplayJsz() {
		// Entering from modes 2, 30 or 34 hides the three layers. Any other mode restores the
		// visibility stored in each layer's tag, so each tag must hold a non-null Boolean.
		switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
		case 2:
		case 30:
		case 34:
			layjsz.setVisible(false);
			layjsz11.setVisible(false);
			layjsz111.setVisible(false);
			break;

		default:
			if(layjsz != null && layjsz11 != null && layjsz111 != null){
				layjsz.setVisible((Boolean)layjsz.getTag());
				layjsz11.setVisible((Boolean)layjsz11.getTag());
				layjsz111.setVisible((Boolean)layjsz111.getTag());
			}
			break;
		}
		isHotClick = false;
	}
	
	private  void isDisplayOfflineMap() {
		// The offline-map prompt needs the title layer hidden, the A1 flag set, and a known
		// district whose map status is 0. An empty name or an ID of 0 leaves the layer as it was.
		if (layTitle.getVisible() || !CM_Mode_A1.isDisplayOffline ) {
			layOfflineMaps.setVisible(false);
		} else {
			if (!TextUtils.isEmpty(currentDistrictName) && currentDistrictId > 0) {
				int downResult = CnvMapMgr.getInstance().getMapStatusByNo(currentDistrictId+"");
				System.out.println("B1--downResult"+downResult);
				if (downResult == 0) {
					layOfflineMaps.setVisible(true);
					HFLabelWidget offlineLoad = (HFLabelWidget)HMIModeUtils.findWidgetById(this, 36);
					offlineLoad.setVisible(true);
				} else {
					layOfflineMaps.setVisible(false);
				}
			}
		}
		
	}
	
	/**
	 * 获取底层区域和PIO区域信息;
	 */
	public void getPoiAndDistrict() { 
		// Returns before any progress dialog or timeout is set up when there is no network.
		if (HMIModeUtils.isPromptNoNet()) { // 判定网络是否连接;
			return;
		}
		HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(sysEnv);
		
		// 获取到poi和区域名字
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		HFModesManager.showProgress("请稍候...");
		isGettingShareInfos = true;
		// Message 10101 fires after 10000 ms (10 s) as a timeout. isGettingShareInfos lets the
		// back key cancel it.
		handler.sendEmptyMessageDelayed(10101, 10000);
		// Both names are cleared so that neither callback reports a value left over from an
		// earlier request.
		districtName = null;
		sharePoiName = null;
		// The district and POI callbacks each send 10100 with whatever is known at that moment.
		// The handler can get two messages, and the first may carry one null field. No message is
		// sent for a district ID <= 0.
		HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID,-100,  new HMICoreRecall.CLDGetCity() {
			@Override
			public void playCityRoadevent(int lDistrictID, String tag) {
				if (lDistrictID > 0) {
					districtName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,lDistrictID, true);
					districtName = TextUtils.isEmpty(districtName) ? null : districtName;
					Bundle bundle = new Bundle();
					bundle.putString("poiname", sharePoiName);
					bundle.putString("districtname", districtName);
					sendMessage(10100,bundle);
				}
			}
		}, false);
		HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
		pPOISearchApi.asyncGetNearestName(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
			@Override
			public void OnGetNearestInfo(int arg0, int arg1, String poiName, int arg3) {
				// An empty POI name is replaced by a generic "point on the map" label, so poiname
				// is never empty in this message.
				sharePoiName = TextUtils.isEmpty(poiName)?"地图上的点":poiName;
				Bundle bundle = new Bundle();
				bundle.putString("poiname", sharePoiName);
				bundle.putString("districtname", districtName);
				sendMessage(10100,bundle);
			}
		}, 0);
		
	}
	
	// 获取详情
	private void getRoadEventOrReportDetail(final int source) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A progress dialog that is already open is reused, not stacked; the wording
				// depends on the source.
				if (!HFModesManager.isShowingProgress()) {
					if (source==2) {
						HFModesManager.showProgress("正在获取报料详情");
					} else {
						HFModesManager.showProgress("正在获取路况详情");
					}
					
				}
				 
				CldKtmc cldKtmc = CldKtmc.getInstance();
				CldEventDetail eventDetail = new CldEventDetail();
				
				// This local shadows the parameter, so the source reported back is the current
				// event's, not the caller's.
				int source = currentCldEventInfor.Source;
				System.out.println("getRoadEventDetail--currentCldEventInfor.Source--"+currentCldEventInfor.Source);
				System.out.println("getRoadEventDetail--currentCldEventInfor.ID--"+currentCldEventInfor.ID);
				int result = cldKtmc.getEventDetail(currentCldEventInfor.ID, eventDetail);
				System.out.println("getRoadEventOrReportDetail--result"+result);
				// A result of 0 means the detail was filled in. Any other value reports failure
				// with the source.
				if (result == 0) {
					
					if (currentCldEventInfor != null) {
						CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
						cldEventDetailBean.setEventDetailRoadDesc(eventDetail.RoadDesc);
						cldEventDetailBean.setEventDetailDistDesc(eventDetail.DistDesc);
						cldEventDetailBean.setEventDetailStartDesc(eventDetail.StartDesc);
						cldEventDetailBean.setEventDetailEndDesc(eventDetail.EndDesc);
						cldEventDetailBean.setEventDetailEventTime(eventDetail.EventTime);
						cldEventDetailBean.setEventDetailUserDesc(eventDetail.UserDesc);
						cldEventDetailBean.setEventDescDistance(eventDetail.Distance);
						// The single Distance value fills both distance fields of the bean.
						cldEventDetailBean.setEventDetailDistance(eventDetail.Distance);
						cldEventDetailBean.setEventId(currentCldEventInfor.ID);
						cldEventDetailBean.setEventType(currentCldEventInfor.Type);
						cldEventDetailBean.setEventReason(currentCldEventInfor.Reason);
						cldEventDetailBean.setEventLevel(currentCldEventInfor.Level);
						cldEventDetailBean.setEventSource(currentCldEventInfor.Source);
						cldEventDetailBean.setStartPointX(currentCldEventInfor.Start.getX());
						cldEventDetailBean.setStartPointY(currentCldEventInfor.Start.getY());
						cldEventDetailBean.setEndPointX(currentCldEventInfor.End.getX());
						cldEventDetailBean.setEndPointY(currentCldEventInfor.End.getY());
						cldEventDetailBean.setEventDetailEventDesc(eventDetail.EventDesc);
						System.out.println("B1B1--cldEventDetailBean.toString()--"+cldEventDetailBean.toString());
						String rcDesc = KClanKTMCHelper.getRcDescByEvent(currentCldEventInfor,2);
						cldEventDetailBean.setRcDesc(rcDesc);
						sendMessage(10080, cldEventDetailBean);
					} else {
						sendMessage(10081, Integer.valueOf(source));
					}
				} else {
					System.out.println("获取路况详情失败获取路况详情失败--");
					sendMessage(10081, Integer.valueOf(source));
				}
			}
		}).start();
	
	}
	
	/**
	 * A null point falls back to the map center. The lookup here is synchronous, with no callback.
	 * isGetAear is set only when the first returned element is <= 0.
	 */
	private String getDistrictStr(HPDefine.HPWPoint wPoint, boolean isCache) {
		if (wPoint == null) {
			wPoint = new HPDefine.HPWPoint();
			mMapView.getCenter(2, wPoint);
		}
		System.out.println("getDistrictStr--wPoint.getX()--"+wPoint.getX()+"---wPoint.getY()--"+wPoint.getY());
		isGetAear = false;
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		int ret[] = HMISearchUtils.getDistrictIDByCoord(wPoint, lpDistrictID,10042, null, isCache);
		if (ret[0] <= 0) {
			isGetAear = true;
		}
		return NaviAppUtil.getPoiName(HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false));
	}
	

}
