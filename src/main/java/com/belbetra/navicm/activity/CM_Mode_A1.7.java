package com.belbetra.navicm.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import cnv.hf.widgets.HFWidgetEvent;
import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.utils.Digit2Cnchars;
import com.belbetra.wifiap.ProtocalData;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId,Observer {

	public static HFSlideMenu mSlideMenu = null;

	private boolean isGettingShareInfos;
	private HPSysEnv mSysEnv = null;
	private HPRoutePlanAPI routePlanAPI = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;

	private InitializationBeansKey initializationBeansKey = null;
	private String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
	private String currentKcode = ""; // K码
	private boolean isShowControls = true;
	private boolean isDialogShow = false;
	private boolean isShowContinueNavigationDialog = false;
	private boolean isHideCenterCtrls = true;
	private int showingLayerId = 0;  //点击后展现的图层
	private Resources resources = null;
	protected String districtName = null;   //按屏幕中心位置获得的区域名称(数据之外没有的)
	protected String poiName = null;
	private String currentParentDistrictName= "";
	private int currentParentId= 0;
	private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();

	private List<String> oClockList = new ArrayList<String>();

	private void sendConnectedMessage(int type){
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		poi.name = poiName;
		poi.kcode = HMIModeUtils.getCurrentKcode(this).replaceAll(" ", "");
		poi.addr = districtName;
		poi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(poi,getActivity());
	}

	public void shutDownNavi(){

		CldCustomDialogUtil.showDialog(getContext(), 52, this);

	}

	@Override
	protected boolean onMessageProc(HFWidgetEvent.HFWidgetEventArgument event) {
		// Android key code 4 is BACK; only subtype 2 of the key event is handled, so each press
		// acts once.
		if (event.getEventType() == 1) {
			HFWidgetEvent.HFWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// back key pressed
			if (keyEvent.getKeyCode() == 4 &&
					event.getEventSubtype() == 2) {

				// Back is handled in priority order: first a running progress, then the
				// hidden-controls state, then the main screen, and finally any open menu or layer.
				if (HFModesManager.isShowingProgress()) {
					//计算路线过程中允许退出路线规划
					if(HMIMapSurround.isPlaningRoute()){
						HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
						pRpApi.cancelRouteCalc();
					}else{
						HFModesManager.closeProgress();
						// Clearing the flag and dropping any pending 10101 message keeps a late
						// share-info result from acting after the user left the progress.
						isGettingShareInfos = false;
						if(handler!=null){
							handler.removeMessages(10101);
						}
					}
					return true;
				} else if(!isShowControls && HMIMapSurround.isPlanedRoute(mSysEnv)){
					onTouchEvent();
					return true;
				}
				else{
					boolean isShow = false;
					HFLayerWidget layerWidget = HMIModeUtils.findLayerById(CM_Mode_A1.this, 1);
					if(layerWidget!=null)
						isShow = layerWidget.getVisible();
					// Exit is offered only when layer 1 is not visible and the slide menu shows
					// the main screen; with a planned route dialog 52 asks first.
					if(!isShow && mSlideMenu.isMainScreenShowing()){
						if(HMIMapSurround.isPlanedRoute(mSysEnv))
						{	
							shutDownNavi();
							return true;
						}
						else	
						HMIModeUtils.shutDownSystem(getContext(), this);

						return true;
					}
					mSlideMenu.closeMenu();
					concealShowedLayer(0); //点击BACK 隐藏所有展现的图层
					return true;
				}
			} 
			else if(keyEvent.getKeyCode() == 25) {
				return EngineeringModeUtil.screenShot(getContext(), mMapWidget);
			}
		}
		return false;
	}

	@Override
	protected boolean onClose() {
		if (systemDataFilePath != null && systemDataFilePath.length() > 0) {
			SystemDataDeal.writerObject(systemDataFilePath);
			// The data is re-read after writing; if the read returns null, the previous
			// initializationBeansKey is kept.
			InitializationBeansKey initializationBeansKey_ = SystemDataDeal.getLocalObject(systemDataFilePath);
			if (initializationBeansKey_ != null) {
				initializationBeansKey = initializationBeansKey_;
			}
		}
		return super.onClose();
	}

	private void updateGPSInfo() {
		HFLayerWidget layCenterControl = findLayerByName("layCenterControl");
		HFImageWidget imgSatellite = (HFImageWidget) HMIModeUtils
				.findWidgetByName(this, "imgSatellite");
		if(layCenterControl != null && imgSatellite != null){
			HFLabelWidget lblgpstime = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblGPS");
			HFLabelWidget lblsd = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblSpeed");
			HFLabelWidget lblwxs = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblSatellitesNumber");

			HFLabelWidget lblcb = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblLogoLocation");

			// Refreshes currentKcode before it is shown.
			getCurrentKcode();
			if(currentKcode!=null && currentKcode.length()>0){
				if(lblcb != null)
					lblcb.setText("车标位置："+currentKcode);
			}

			// Entries 0 to 3 feed lblSatellitesNumber, lblGPS, lblSpeed and the satellite image,
			// so the array needs at least four entries and index 3 must be an Integer.
			Object[] gpsDates = HMIModeUtils.getGPSdate();
			lblwxs.setText(gpsDates[0].toString());

			lblgpstime.setText(gpsDates[1].toString());

			lblsd.setText(gpsDates[2].toString());

			HMIModeUtils.setWidgetDrawable(imgSatellite,(Integer)gpsDates[3]);

		}
	}

	private void continueNavigationLastTimeTips() {
		if(HMIMapSurround.isPlanedRoute(mSysEnv)){
			HPRoutePlanAPI.HPRPPosition origin = new HPRoutePlanAPI.HPRPPosition();
			HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
			HPRoutePlanAPI planAPI = sysEnv.getRoutePlanAPI();
			planAPI.getStarted(origin);
			planAPI.getDestination(destination);
			// The map is centred on the route start even when no dialog follows.
			mMapView.setCenter(0, origin.getPoint());
			// An empty name or the literal text "null" means there is no usable destination, so no
			// resume prompt is shown.
			if(TextUtils.isEmpty(destination.getName()) || destination.getName().equals("null")){
				return ;
			}

			CldCustomDialogUtil.showDialog(getContext(), "是否继续导航到"+destination.getName()+"？", 56, this);

			isShowContinueNavigationDialog = true;
		}
	}

	private void isShowContinueNavigationLastTimeTips() {
		// With no new destination, the last route is offered for resuming; otherwise the old route
		// is cleared and the parameters saved before the map redraws.
		if(CM_Mode_Map.destinationPosition==null){
			continueNavigationLastTimeTips();
			routePlanAPI.display(0);
		}else{
			routePlanAPI.clearRoute();
			routePlanAPI.saveParams();
			updateMap();
		}
	}

	private void oclockPlayContentDeal(int hour,int minute){
		String playStr;
		String timeStr ;
		// Any non-zero minute is announced as half past, so this is meant to be called only on the
		// hour or at :30; for example 8 and 0 give "八点整,".
		if(minute == 0){
			timeStr = Digit2Cnchars.numberToChinese(hour)+"点整"+",";
		}else{
			timeStr = Digit2Cnchars.numberToChinese(hour)+"点三十分"+",";
		}

		String distance = getRemainDistance();
		distance = Digit2Cnchars.numberIncStrToChinese(distance);
		String roadStr = "";
		// Road-status wording is chosen in order: traffic mode off, then no network, then by the
		// number of route events; it is appended only when isTGValue() is true.
		if(!KClanKTMCHelper.isRcMode()){
			playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
			roadStr = ",路况未开启。";
		}else if(!NaviAppUtil.isNetConnected()){
			playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
			roadStr = ",无法更新路况，请连接网络。";
		}else{
			int iCount = KClanKTMCHelper.getRouteEventNum();
			if(iCount == 0){
				playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
				roadStr = ",前方未发现交通事件。";
			}else if(iCount == 1){
				playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
				roadStr = ",前方发现一条交通事件，请注意安全驾驶。";
			}else{
				playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
				roadStr = ",前方发现"+iCount+"条交通事件，请注意安全驾驶。";
			}
		}

		if(initializationBeansKey.isTGValue()){
			playStr = playStr + roadStr;
		}
		System.out.println("播报完毕前--oClockList.size()-" +oClockList.size()+ "playStr" +playStr);
		HPVoiceAPI voiceAPI = mSysEnv.getVoiceAPI();
		// Nothing is queued while voice is playing; the announcement is dropped and oClockList
		// keeps its old hour.
		if(!voiceAPI.isPlaying()){
			oClockList.clear();
			oClockList.add(String.valueOf(hour));
			HMIModeUtils.voicePlay(new String[]{playStr}, 1, 12);
		}
		System.out.println("播报完毕--oClockList.size()-"+oClockList.size() +"playStr"+playStr);
	}

	/**
	 * 设置惯性导航的提示信息
	 */
	private void setInertiaNavigationTips(){

		HPLocAPI pLocApi = sysEnv.getLocAPI();
		HFLayerWidget layerWidget = HMIModeUtils.findLayerById(this,5);
		if(layerWidget!=null){
			HFBaseWidget nogps = HMIModeUtils.findWidgetByName(this, "lblInformation");
			HFAnimationWidget nogpsicon = (HFAnimationWidget)HMIModeUtils.findWidgetByName(this, "Animation1");
			if(pLocApi.isTunnel() && !NaviAppUtil.isGpsValid()){

				HMIModeUtils.setLayerVisible(this, 5, true);
				nogps.setVisible(false);
				nogpsicon.setVisible(false);
				// An external device status of 3 suppresses the tunnel text.
				if(3 != CldPioneerBlueGPS.getInstance().getExtDeviceConnectionStatus()){
					// The tunnel text is child index 3 of layer 5; it is created once when fewer
					// than four children exist and reused afterwards.
					if(layerWidget.getChildCount()<4){
						TextView textView = new TextView(getContext());
						textView.setText(resources.getString(R.string.mode_a1_tunnelguide_naving));
						// Base size 20 is scaled by the smaller screen factor, so the text keeps
						// its proportions on non-uniform screens.
						textView.setTextSize(20*Math.min(getXScaleFactor(), getYScaleFactor()));
						textView.setTextColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER);
						textView.setWidth(layerWidget.getBound().getWidth());
						textView.setHeight(layerWidget.getBound().getHeight());
						layerWidget.addView(textView);
					}else{
						layerWidget.getChildAt(3).setVisibility(View.VISIBLE);
					}
				}
			}else if(HMIMapSurround.isPlanedRoute() && !CldLocationManager.getInstance().isLocationValid()){
				// Hides the tunnel text, if it exists, before the no-GPS tip is shown.
				if(layerWidget.getChildCount()>=4){
					layerWidget.getChildAt(3).setVisibility(View.INVISIBLE);
				}
				nogpsicon.start();
				nogps.setVisible(true);
				nogpsicon.setVisible(true);
				((TextView) nogps.getObject()).setText(resources.getString(R.string.mode_a1_nogps_tips));
			}else{
				HMIModeUtils.setLayerVisible(this, 5, false);
			}
		}
	}

	/**
	 * Always hides the current layer and mask layer 1, then resets showingLayerId to 0.
	 */
	private void concealShowedLayer(int layerId){

		isDialogShow = false;
		if (showingLayerId == 7){
			isHideCenterCtrls = true;
			HMIModeUtils.setLayerVisible(this,7, false);	
			HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this,29);
			if(layCenterControl != null) {	
				// The scale-out pivots on the right edge at half height (height >> 1) over 500 ms,
				// the reverse of the animation in showLayer.
				layCenterControl.startScaleAnimation(1.0F, 0.0F, 1.0F,
						0.0F,layCenterControl.getBound().getWidth(),layCenterControl.getBound().getHeight() >> 1, 500L, null);
				layCenterControl.setVisible(false);
			}
			handler.removeMessages(10028);
		}  else if (showingLayerId == 40){
			HFLayerWidget lsyditK = HMIModeUtils.findLayerById(this, 40);
			lsyditK.startAlphaAnimation(1.0F, 0.0F, 500L, null);
		}
		HMIModeUtils.setLayerVisible(this, showingLayerId, false);
		HMIModeUtils.setLayerVisible(this, 1, false);
		showingLayerId = 0;
	}

	/**
	 * Request ids map to layers 8 to 7 (with layer 29 animated), 20 to 30 and 26 to 31; other ids
	 * show only layer 1 and leave showingLayerId unchanged.
	 */
	private void showLayer(int layerId){
		isDialogShow = true;
		switch (layerId) {		
		case 8:
			isHideCenterCtrls = false;
			showingLayerId = 7;
			HMIModeUtils.setLayerVisible(this,7, true);	

			//调动画
			HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this,29);			
			if(layCenterControl != null) {
				layCenterControl.setVisible(true);
				layCenterControl.startScaleAnimation(0.0F, 1.0F, 0.0F,
						1.0F,layCenterControl.getBound().getWidth(),layCenterControl.getBound().getHeight() >> 1, 500L, null);
			}
			break;

		case 20:
			showingLayerId = 30;
			HMIModeUtils.setLayerVisible(this, 30, true);
			break;

		case 26:
			showingLayerId = 31;
			HMIModeUtils.setLayerVisible(this, 31, true);
			break;
		default:
			break;
		}

		HMIModeUtils.setLayerVisible(this, 1, true);
	}

	private String getRemainDistance(){

		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
		int lDis = gdInfo.getRemDistance(); // 拿到剩余里程信息
		String strDis = NaviAppUtil.meterDisToString(lDis, false); // 转成字符串
		return strDis;
	}

	protected void initDistrict(){
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();  //获得中间点
		HPMapView pMapView = mSysEnv.getMapView(); 
		pMapView.getCenter(0,wPoint);
		System.out.println("initDistrict--wPoint.getX()"+wPoint.getX());
		System.out.println("initDistrict--wPoint.getY()"+wPoint.getY());
		mCurrentPoint.setX(wPoint.getX());
		mCurrentPoint.setY(wPoint.getY());
		// Pending 10108 and 10109 messages from an earlier lookup are removed so they cannot post
		// after this one.
		handler.removeMessages(10109);
		handler.removeMessages(10108);
		HMISearchUtils.getDistrictIDByCoord(wPoint, null, 5, new HMICoreRecall.CLDGetCity() {

			@Override
			public void playCityRoadevent(int lDistrictID, String tag) {

				System.out.println("initDistrict--lDistrictID"+lDistrictID+"tag--"+tag);
				// Tag 5 matches the tag passed in the request; other tags and non-positive ids are
				// ignored.
				if (lDistrictID > 0 && tag.equals(String.valueOf(5))) {
					System.out.println("initDistrict--lDistrictID1111"+lDistrictID+"tag--"+tag);
					HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
					HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
					System.out.println("initDistrict--pPoiSearch.getDistrictInfo(lDistrictID, out_pDistrictInfo,null)"+pPoiSearch.getDistrictInfo(lDistrictID, out_pDistrictInfo,
							null));
					if(pPoiSearch.getDistrictInfo(lDistrictID, out_pDistrictInfo,
							null) == 0){
						int levelFlag = out_pDistrictInfo.getLevelFlag();
						HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(CM_Mode_A1.this.sysEnv, lDistrictID, false);

						// Only level flags 3 and 2 resolve a parent; out_pDistrictInfo is reused
						// for the parent's info, and other levels post nothing.
						if(levelFlag == 3){
							long parentId = HMISearchUtils.getParentDistrictID(
									NaviAppCtx.getHPSysEnv(), lDistrictID);

							String districNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), (int)parentId);
							if(pPoiSearch.getDistrictInfo((int)parentId, out_pDistrictInfo,
									null) == 0){
								int levelFlag_ = out_pDistrictInfo.getLevelFlag();
								System.out.println("levelFlaglevelFlagaaa"+levelFlag_);
								// A parent is stored and 10108 posted only when its id is positive
								// and its name non-empty; a failed parent lookup posts 10109.
								if(parentId>0 && !TextUtils.isEmpty(districNname)){
									currentParentId = (int)parentId;
									currentParentDistrictName = districNname;
									handler.sendEmptyMessage(10108);
								}
							} else{
								handler.sendEmptyMessage(10109);
							}
						}
						else if(levelFlag == 2){  
							long parentId = HMISearchUtils.getParentDistrictID(
									NaviAppCtx.getHPSysEnv(), lDistrictID);
							String districNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), (int)parentId);
							if(pPoiSearch.getDistrictInfo((int)parentId, out_pDistrictInfo,
									null) == 0){
								out_pDistrictInfo.getLevelFlag();
								if(parentId>0 && !TextUtils.isEmpty(districNname)){
									currentParentId = (int)parentId;
									currentParentDistrictName = districNname;
									handler.sendEmptyMessage(10108);
								}
							} else{
								handler.sendEmptyMessage(10109);
							}
						}
					}
				}
			}
		},false);
	}

	/**
	 * 按导航状态、是否高速及是否锁定返回当前控件类型和切换类型
	 * @return [类型, 切换类型]，未规划路线时均为 -1
	 */
	private int[] getCurrentCTMCWidgetType(){

		int[] result = new int[2];
		int type = -1 ;
		int switchType = -1 ;

		HPLocAPI pLocApi = sysEnv.getLocAPI();
		boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);

		// For example, navigating on a highway with controls shown gives [56, 60]; with no planned
		// route both stay -1.
		if(	isPlaned &&	pLocApi.isHighWay() &&	isShowControls){    // 导航期间 高速 没有锁定
			type = 56 ;
			switchType = 60 ;
		} else if(isPlaned && pLocApi.isHighWay() && !isShowControls){// 导航期间 高速 锁定
			type = 57 ;
			switchType = 61 ;
		} else if(isPlaned && !pLocApi.isHighWay() && isShowControls){// 导航期间 非高速 没有锁定
			type = 54 ;
			switchType = 58 ;
		} else if(isPlaned && !pLocApi.isHighWay() && !isShowControls){// 导航期间 非高速 锁定
			type = 55 ;
			switchType = 59 ;
		}

		result[0] = type ;
		result[1] = switchType ;
		return result ;

	}
}
