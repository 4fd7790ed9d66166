package com.belbetra.navicm.appframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.activity.CM_Mode_M1;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CM_Mode_M46;
import com.belbetra.navicm.activity.CM_Mode_M48;
import com.belbetra.navicm.activity.CM_Mode_M481;
import com.belbetra.navicm.activity.CM_Mode_M49;
import com.belbetra.navicm.activity.CM_Mode_Menu;
import com.belbetra.navicm.activity.CM_Mode_N1;
import com.belbetra.navicm.activity.CM_Mode_N14;
import com.belbetra.navicm.activity.CM_Mode_S2;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.MyURLSpan;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.timer.CldTimerHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.ProtocalData;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;
import hmi.maptasks.HPMapTaskQueue;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;


public class HMIModeUtils {
	public interface OnAlertSelectId{
		void onDialogItemClick(int id, int clickindex);
	}
	
	/**
	 * One shared instance for the whole app. viewModeChange writes the current view mode into it.
	 */
	public static InitializationBeansKey initializationBeansKey;
	
	static{
		initializationBeansKey = new InitializationBeansKey();
	}

	/**
	 * Read and reset by akeyPlanRoute.
	 */
	public static boolean  is_KcodeShare_show=false;

	// Screen point of the last long press on the map, -1 when none
	public static float tempPoint_x = -1.0F;
	public static float tempPoint_y = -1.0F;
	public static boolean isLongpress = false;
	
	public static void displayOfflineContext(HFModeWidget pobjMode) {
		String title = "\u672a\u4e0b\u8f7d\u5f53\u524d\u533a\u57df\u79bb\u7ebf\u5730\u56fe\uff0c\u8bf7\u70b9\u51fb\u8fdb\u5165\u6570\u636e\u4e0b\u8f7d\uff0c\u4e0b\u8f7d\u540e\u53ef\u8282\u7ea6\u6d41\u91cf\u3002";

		HFLabelWidget loadLable = (HFLabelWidget) findWidgetByName(pobjMode, "lblOfflineMaps2");
		if (loadLable != null) {
			loadLable.setText(title);
			String textStr = (String) loadLable.getText();
			String clickWord ="\u4e0b\u8f7d\u540e\u53ef\u8282\u7ea6\u6d41\u91cf\uff0c";
			String clickWord1 = "(\u6b63\u5728\u4f7f\u7528\u5728\u7ebf\u5730\u56fe\uff0c\u9700\u6d88\u8017\u76f8\u5e94\u7684\u6d41\u91cf)";
			// indexOf gives -1 when a word is absent, which would make end = -1 + length. The
			// start >= 0 checks below keep such bad ranges out of setSpan.
			int start = textStr.indexOf(clickWord);
			int start1 = textStr.indexOf(clickWord1);
			int end = start + clickWord.length();
			int end1 = start1 + clickWord1.length();
			SpannableString sp = new SpannableString(textStr);
			MyURLSpan mlinkTxt = new MyURLSpan(clickWord);
			MyURLSpan mlinkTxt1 = new MyURLSpan(clickWord1);
			// Only link the words that are actually in the label text
			if (start >= 0) {
				sp.setSpan(mlinkTxt, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (start1 >= 0) {
				sp.setSpan(mlinkTxt1, start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			((TextView) loadLable.getObject()).setText(sp);
			((TextView) loadLable.getObject())
					.setMovementMethod(LinkMovementMethod.getInstance());

		}
	}

	public static HPDefine.HPWPoint getCurrentModeCenterPoint(int modeType){
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(modeType, wPoint);
		return wPoint;
	}
	
	 /**
	  * Null event: sends 10095 with -1 to the current mode. A cached description is delivered at
	  * once on the caller's thread. Otherwise the detail is fetched on a new thread and the result
	  * goes to whichever mode is current when it finishes.
	  */
	 public static void getRoadEventOrReportDetail(final CldEventInfo mCldEventInfo){
         
        if(mCldEventInfo == null){
        	HFModesManager.getCurrentMode().sendMessage(10095, -1);
        	return;
        }
        else{
        	if(TextUtils.isEmpty(mCldEventInfo.eventDesc.EventDesc)){
        		// No cached description: fetch the detail in the background
	            new Thread(new Runnable() {
					@Override
					public void run() {
						int source = mCldEventInfo.Source;
			            // The progress text is picked by source (0 or other) and is not reopened
			            // if progress is already showing.
			            if (!HFModesManager.isShowingProgress()) {
			                if(source == 0){
			                    HFModesManager.showProgress("\u6b63\u5728\u83b7\u53d6\u62a5\u6599\u8be6\u60c5");
	
			                }else{
			                    HFModesManager.showProgress("\u6b63\u5728\u83b7\u53d6\u8def\u51b5\u8be6\u60c5");
			                }
			            }
			            CldKtmc cldKtmc = CldKtmc.getInstance();
			            CldEventDetail eventDetail = new CldEventDetail();
			            // Only 0 counts as success. Any other result sends 10095 with the event's
			            // source, so the receiver can tell the two kinds apart.
			            int result= cldKtmc.getEventDetail(mCldEventInfo.ID, eventDetail);
			            if(result ==0){
			            	CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
			            	cldEventDetailBean.setEventDetailRoadDesc(eventDetail.RoadDesc);
			            	cldEventDetailBean.setEventDetailDistDesc(eventDetail.DistDesc);
			            	cldEventDetailBean.setEventDetailStartDesc(eventDetail.StartDesc);
			            	cldEventDetailBean.setEventDetailEndDesc(eventDetail.EndDesc);
			            	// EventTime, UserDesc and UserName are filled only on this fetched
			            	// path. The cached path below leaves them unset.
			            	cldEventDetailBean.setEventDetailEventTime(eventDetail.EventTime);
			            	cldEventDetailBean.setEventDescDistance(mCldEventInfo.Distance);
			            	cldEventDetailBean.setEventDetailDistance(eventDetail.Distance);
			            	cldEventDetailBean.setEventId(mCldEventInfo.ID);
			            	cldEventDetailBean.setEventType(mCldEventInfo.Type);
			            	cldEventDetailBean.setEventReason(mCldEventInfo.Reason);
			            	cldEventDetailBean.setEventLevel(mCldEventInfo.Level);
			            	cldEventDetailBean.setEventSource(mCldEventInfo.Source);
			            	cldEventDetailBean.setStartPointX(mCldEventInfo.Start.getX());
			            	cldEventDetailBean.setStartPointY(mCldEventInfo.Start.getY());
			            	cldEventDetailBean.setEndPointX(mCldEventInfo.End.getX());
			            	cldEventDetailBean.setEndPointY(mCldEventInfo.End.getY());
			            	cldEventDetailBean.setEventDetailEventDesc(eventDetail.EventDesc);
			            	cldEventDetailBean.setEventDetailUserDesc(eventDetail.UserDesc);
			            	cldEventDetailBean.setEventDetailUserName(eventDetail.UserName);
			            	cldEventDetailBean.setProperty(mCldEventInfo.Property);
			            	String rcDesc = CldKtmcUtil.getRcDescByEvent(mCldEventInfo,2);
			            	cldEventDetailBean.setRcDesc(rcDesc);
			            	HFModesManager.getCurrentMode().sendMessage(10094, cldEventDetailBean);
			            }
			            else{
			            	HFModesManager.getCurrentMode().sendMessage(10095, source);
			            }
					}
				}).start();
        	}
	        else{
	        	CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
            	cldEventDetailBean.setEventDetailRoadDesc(mCldEventInfo.eventDesc.RoadDesc);
            	cldEventDetailBean.setEventDetailDistDesc(mCldEventInfo.eventDesc.DistDesc);
            	cldEventDetailBean.setEventDetailStartDesc(mCldEventInfo.eventDesc.StartDesc);
            	cldEventDetailBean.setEventDetailEndDesc(mCldEventInfo.eventDesc.EndDesc);
            	cldEventDetailBean.setEventDescDistance(mCldEventInfo.Distance);
            	cldEventDetailBean.setEventDetailDistance(mCldEventInfo.eventDesc.Distance);
            	cldEventDetailBean.setEventId(mCldEventInfo.ID);
            	cldEventDetailBean.setEventType(mCldEventInfo.Type);
            	cldEventDetailBean.setEventReason(mCldEventInfo.Reason);
            	cldEventDetailBean.setEventLevel(mCldEventInfo.Level);
            	cldEventDetailBean.setEventSource(mCldEventInfo.Source);
            	cldEventDetailBean.setStartPointX(mCldEventInfo.Start.getX());
            	cldEventDetailBean.setStartPointY(mCldEventInfo.Start.getY());
            	cldEventDetailBean.setEndPointX(mCldEventInfo.End.getX());
            	cldEventDetailBean.setEndPointY(mCldEventInfo.End.getY());
            	cldEventDetailBean.setEventDetailEventDesc(mCldEventInfo.eventDesc.EventDesc);
            	cldEventDetailBean.setProperty(mCldEventInfo.Property);
            	String rcDesc = CldKtmcUtil.getRcDescByEvent(mCldEventInfo,2);
            	cldEventDetailBean.setRcDesc(rcDesc);
            	HFModesManager.getCurrentMode().sendMessage(10094, cldEventDetailBean);
	        }
        }
   }

	public static void enterLoadOrManageMap(int intType) {
		CldOffLineMapHelper.enterOfflinemap(HFModesManager.getContext(), intType);
	}

	/**
	 * A speed of 5 or more jumps back to A1 and stops polling. Anything else, including no GPS
	 * info, reschedules task 1 so the check runs again.
	 */
	public static void checkGpsRate(CldTimerHelper mCldTimerHelper) {
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		if (gpsInfo != null) {
			if (gpsInfo.dSpeed >= 5) {
				HFModesManager.returnToMode("A1", 0);
				return;
			}
			mCldTimerHelper.startTask(1);
		} else
			mCldTimerHelper.startTask(1);
	}

	public static void LongPressChoiceMapPoint(
			HFMapWidget mMapWidget, float x, float y, HPGlobalVars hp_gvp,
			int highFrequencyCacu_student) {

		// 1 opens B1 for the pressed point, 2 recentres the map on it. Other values are ignored.
		switch (highFrequencyCacu_student) {
		case 1:
			// In route show mode 1 the long press does nothing. Otherwise the point is kept in the
			// static fields for B1 to read.
			if(CldRouteUtil.getCurRouteShowMode()!=1){
				isLongpress = true;
				tempPoint_x = x;
				tempPoint_y = y;
				HFModesManager.createMode(CldModeB1.class);
			}
			break;
		case 2:
			HPDefine.HPPoint point = new HPDefine.HPPoint();
			point.setXY(x, y);
			// Recentring happens only in cursor mode 1, and only when no jump listener exists or
			// the listener returns false for this point.
			if (mMapWidget.getMapView().getCursorMode() == 1
					&& (hp_gvp.getMapEvent().getOnJumpListener() == null || !hp_gvp
							.getMapEvent().getOnJumpListener().OnJump(point))) {
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				HPDefine.HPPoint winPoint = new HPDefine.HPPoint();
				winPoint.setXY(x, y);
				hp_gvp.getMapProjection().winToWorld(winPoint, wPoint);
				// Queued map tasks are cleared before the new centre is set. Message 10028 then
				// goes out and the widget is redrawn.
				HPMapTaskQueue.clearMapTask();
				hp_gvp.getMapView().setCenter(1, wPoint);
				HFModesManager.sendMessage(null, 10028,
						null, null);
				mMapWidget.update(true);
			}
			break;
		default:
			break;
		}
	}

	public static void kFriendToWay(Bundle o) {
		Intent intent = new Intent(HFModesManager.getContext(),
				CM_Mode_M481.class);
		intent.putExtras(o);
		HFModesManager.createMode(intent, 0);

	}

	public static void sendToCar(Bundle o) {

		String  key_Send2Car ="isFirstSend2Car";
		// Defaults to false, so until the flag is stored users go straight to M49 even when not
		// logged in.
		boolean isFirstSend2Car = CldSetting.getBoolean(key_Send2Car, false);
		if (CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication())
				.isLogined() || !isFirstSend2Car) {
			Intent intent = new Intent(HFModesManager.getContext(),
					CM_Mode_M49.class);
			intent.putExtras(o);
			HFModesManager.createMode(intent, 0);
		} else {
			Intent intent = new Intent(HFModesManager.getContext(),
					CM_Mode_M23.class);
			// M23 gets the caller's mode name so it knows where the send started.
			intent.putExtra("shareModeM49", HFModesManager.getCurrentMode().getName());
			intent.putExtras(o);
			HFModesManager.createMode(intent, 0);
		}
	}

	public static void setMapCenter(HPDefine.HPWPoint mHPWPoint, int modeType,
			HFMapWidget mapWidget) {
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
		// A null point re-applies the mode's current centre, which just refreshes the map.
		mMapView.setCenter(modeType, mHPWPoint == null ? HMIModeUtils
				.getCurrentModeCenterPoint(modeType) : mHPWPoint);
		mapWidget.update(true);
	}

	public static void eWeiMaMethord(String name) {
		if (isPromptNoNet())
			return;
		Intent intentMap = new Intent(HFModesManager.getContext(),
				CM_Mode_M46.class);
		intentMap.putExtra("M46_POINAME", name);
		intentMap.putExtra("M46_KCODE", getCurrentKcode(HFModesManager
				.getCurrentMode()));
		HFModesManager.createMode(intentMap, 0);
	}

	public static void sendConnectedMessage(int type, String name, String addr) {
		ProtocalData.ApPoiInfo apPoi = new ProtocalData.ApPoiInfo();
		apPoi.name = name;
		// Spaces are stripped from the kcode before it is sent.
		apPoi.kcode = getCurrentKcode(HFModesManager.getCurrentMode()).replaceAll(" ", "");
		apPoi.addr = addr;
		apPoi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(apPoi,HFModesManager.getContext());
		
	}

	public static void nearSearchTItle( int currentViewMode,HPSysEnv mSysEnv, HFLabelWidget lblSearchResult) {
		if (lblSearchResult != null) {
			// The label changes only for view mode 0 with no planned route, or for view mode 1. In
			// every other case the old text stays.
			if (currentViewMode == 0 && !HMIMapSurround.isPlanedRoute(mSysEnv)) {
				lblSearchResult.setText("\u8f66\u6807\u5468\u8fb9");
			} else if (1 == currentViewMode) {
				lblSearchResult.setText("\u6d4f\u89c8\u6807\u5468\u8fb9");
			}
		}
	}
	
	public static boolean isSelectData() {
		// True only for ACTION_CURRENT_FROMMODE values 35, 42, 43, 44 or 45.
		return 44 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 42 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 43 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 45 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 35 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE;
	}	
	
	public static void akeyPlanRoute(){
		if(is_KcodeShare_show){
			// One-shot flag: it is cleared before dialog 70 opens, so each set shows the dialog
			// once. The current context must implement OnAlertSelectId or the cast throws.
			is_KcodeShare_show = false;
			CldCustomDialogUtil.showDialog(HFModesManager.getContext(),  70, (OnAlertSelectId)HFModesManager.getContext());
		}
	}
	
	public static void  setThroughWidgetEnable(){
		HFBaseWidget lalThrough_ = findWidgetByName(HFModesManager.getCurrentMode(), "btnThrough1");
		HFImageWidget imgThrough1 = (HFImageWidget) findWidgetByName(HFModesManager.getCurrentMode(), "imgThrough1");
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		// Nothing changes unless both widgets are found. The button is enabled, with image 53100,
		// only when a route is planned. Otherwise it gets 53102 and is disabled.
		if(imgThrough1 != null && lalThrough_ != null){				
			if(HMIMapSurround.isPlanedRoute(mSysEnv)){
				lalThrough_.setEnabled(true);
				setWidgetDrawable(imgThrough1,  53100);
			}else{
				setWidgetDrawable(imgThrough1, 53102);
				lalThrough_.setEnabled(false);
			}
		}
	}
	
	// Cycles the map view mode 0 -> 1 -> 2 -> 0
	public static void viewModeChange() {
		
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
		// A mode outside 0..2 is left as is. On each change the stored view mode in
		// initializationBeansKey is kept in step with the map view.
		int currentViewMode = mMapView.getViewMode();
		if (currentViewMode == 0) {
			mMapView.setViewMode(1);
			initializationBeansKey.setCurrentViewMode(1);
		}else if (1 == currentViewMode) {
			mMapView.setViewMode(2);
			initializationBeansKey.setCurrentViewMode(2);
		} else if(2 == currentViewMode){
			mMapView.setViewMode(0);
			initializationBeansKey.setCurrentViewMode(0);
		}
	}
	
	public static void shareLocation(String name,String addr,Bitmap bitmap){
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		HFModeWidget mHFModeWidget = HFModesManager.getCurrentMode();
		// The current mode must be a BaseHFModeFragment, or the cast throws.
		new CldUMengShare(((BaseHFModeFragment) mHFModeWidget).getActivity(), mController, 
				name, getCurrentKcode(mHFModeWidget), addr, bitmap);
	}
	
	public static void onClickNavigation(){
		Intent intent = new Intent();
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		intent.setClass(curMode.getContext(), CM_Mode_M1.class);
		HFModesManager.createMode(intent);
	}
	public static void onClickservice(){
		Intent intent = new Intent();
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		if(curMode != null){
			intent.setClass(curMode.getContext(), CM_Mode_M48.class);
			HFModesManager.createMode(intent, 0);
		}
	}
	public static void onClickMe(HFLayerWidget l){
		if(CldModeA1.mSlideMenu == null)
			return;
		// When the main screen is showing, this opens the menu, shows the layer and refreshes the
		// user controls. Otherwise it closes the menu and hides the layer.
		if(CldModeA1.mSlideMenu.isMainScreenShowing()){
			CldModeA1.mSlideMenu.openMenu();
			if (l != null)
				l.setVisible(true);
			if(CM_Mode_Menu.mode_Menu != null)
				CM_Mode_Menu.mode_Menu.updateUserControls();
		} else {
			if(CldModeA1.mSlideMenu != null)
				CldModeA1.mSlideMenu.closeMenu();
			if (l != null)
				l.setVisible(false);
		}
	}
	
	public static boolean isDisplayMenu() {
		boolean isVisble = false;
		if (CldModeA1.mSlideMenu != null) {
			if (CldModeA1.mSlideMenu.isMainScreenShowing()) {
				isVisble = true;
			}
		}
		return isVisble;
	}
	
	public static void onAroundSearch(HPDefine.HPWPoint curPoint){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
        Intent intent = new Intent();
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
        // From A1 the caller's point is used as given. N14 is chosen when a route is planned, N1
        // when not.
        if(curMode.getName().equals("A1")){
        	if(HMIMapSurround.isPlanedRoute(mSysEnv))
        		intent.setClass(curMode.getContext(), CM_Mode_N14.class);
        	else
        		intent.setClass(curMode.getContext(), CM_Mode_N1.class);
        	intent.putExtra("currentViewMode", 0);
        	HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 7;
        	
        }else if(curMode.getName().equals("B1")){
        	intent.setClass(curMode.getContext(), CM_Mode_N1.class);
        	// This must be read before the value is overwritten with 47. The 6 comes from
        	// onClickSearch when it starts in A1.
        	if(HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6){
        		intent.putExtra("lastAction", "searchAction");
        	}
        	HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 47;
        	intent.putExtra("poiName", NaviAppUtil.getPoiName(((CldModeB1)curMode).getPoiDestrictInfor()[0]));
        	// Overwrites the caller's curPoint with the mode 2 map centre, so the caller sees the
        	// change.
        	mMapView.getCenter(2, curPoint);
        	intent.putExtra("currentViewMode", 1);
        }
        
        intent.putExtra("pointX", curPoint.getX());
        intent.putExtra("pointY", curPoint.getY());
        HFModesManager.createMode(intent, 0);
	}
	
	public static void onClickSearch(String poiStr){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		if(curMode != null){
			if("A1".equals(curMode.getName())){
				// Marks a search that started in A1, which onAroundSearch checks when called from
				// B1.
				HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 6;
			}
			if(curMode.getContext() != null){
				Intent intent = new Intent(curMode.getContext(),CM_Mode_S2.class);
				// An empty or null key opens S2 with no searchKey extra.
				if(!TextUtils.isEmpty(poiStr)){
					intent.putExtra("searchKey", poiStr);
				}
				HFModesManager.createMode(intent, 0);
			}
		}
	}

}
