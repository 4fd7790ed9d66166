package com.belbetra.navicm.activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.wifiap.WifiApOp;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.HashMap;
import java.util.Observer;

public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer {

	private HPSysEnv mSysEnv = null;
	private HPRoutePlanAPI routePlanAPI = null;

	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	// 選中常跑點的類型
	private int operationType = -1; // -1初始類型 0家 1公司 2經過點 3刪除經過點

	private boolean isShowControls = true;
	private int NewsType = 0;

	public static HFSlideMenu mSlideMenu = null;

	private static CldAKeyCall cldAKeyCall = null;

	private CldShareMsg csMsg;

	// 检查常跑点
	private void planRoute(int type) {
		// The route condition is read before branching so that deleting a pass point and adding a
		// target both use the road setting saved in initializationBeansKey.
		int condition = HMIMapSurround.getRoutePlanContion(initializationBeansKey.getSelectRoadWayValue());
		// 设置的常用点
		if (type == 3) {// 删除经过点，不检测
			deletePassed(condition);
		} else {
			// Home lives in slot 0 of the frequently used list. A null or empty name means it is
			// not set, so CM_Mode_M2 opens instead and no route is planned.
			if (type == 0) {	// 家
				HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
				HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
				api.getItem(0, out_pOffenUsed);
				if (out_pOffenUsed.getName() == null || out_pOffenUsed.getName().length() <= 0) {
					HFModesManager.createMode(CM_Mode_M2.class, 0);
					return;
				}
			}
			// The company uses slot 1, with the same empty-name rule as home.
			if (type == 1) {// 公司
				HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
				HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
				api.getItem(1, out_pOffenUsed);
				if (out_pOffenUsed.getName() == null || out_pOffenUsed.getName().length() <= 0) {
					HFModesManager.createMode(CM_Mode_M2.class, 0);
					return;
				}
			}
			
			// If path calculation is off, dialog 0 asks for the road type. Its answer arrives in
			// case 0 of onDialogItemClick, which picks the target from operationType, not from
			// type, so the two must match before this call.
			if (initializationBeansKey.isCalculationPathValue())  {// 设置的常用点  
				// A type outside 0 to 2 plans nothing.
				switch (type) {
				case 0:// 家
					toHome(condition);
					break;
				case 1:// 公司
					toCompany(condition);
					break;
				case 2:// 经过点
					addPassed(condition);
					break;
				}
			} else { 
				CldCustomDialogUtil.showDialog(getContext(), 0, this);
			}
		}
	}


	private KLDTMCWidgetHelp kldtmcWidgetHelp = null;

	protected boolean getToolsVisibility() {
		return isShowControls;
	}

	protected boolean checkSlideMenu() {
		// This is true while the slide menu is open. mSlideMenu is static and must be set before
		// any touch reaches this mode.
		return !mSlideMenu.isMainScreenShowing();
	}

	protected boolean checkClickArea(MotionEvent event) {
		boolean isClick = false;
		// The left edge of the visible main screen is the screen width minus the menu scroll. For
		// example, 1080 - 720 = 360, so only touches with x above 360 count.
		int left = CldPhoneManager.getInstance(getContext()).getScreenWidth()
				- mSlideMenu.getScrollX();
		if (event.getX() > left) {
			isClick = true;
		}
		return isClick;
	}

	/**
	 * This returns true only when the touch closed the slide menu. Map handling returns false.
	 */
	protected boolean onTouchEvent() {
		boolean isDisposed = false;
		if (checkSlideMenu()) {
			isDisposed = true;
			mSlideMenu.closeMenu();
		} else { // 地图事件
			if (isShowControls) { // 控件显示
				if(HMIMapSurround.isPlanedRoute(mSysEnv)) {
					// Removing the message before sending it keeps a single pending 10037, so each
					// touch restarts its 10-second delay.
					handler.removeMessages(10037);
					handler.sendEmptyMessageDelayed(10037, 10000);
				}
			} 
			if (HMIMapSurround.isWholeView) {// 全览
				handler.removeMessages(10018);
				handler.sendEmptyMessageDelayed(10018, 10000);
			}

			if (!isShowControls ) {
				if (HMIMapSurround.isPlanedRoute(mSysEnv)) {
					HPMapView pMapView = sysEnv.getMapView();
					boolean isDispJv = pMapView.isDisplayJV();
					isShowControls = true;
					if (!isDispJv) {
						// willHidedLayers must be non-null here. These layers come back only while
						// JV is not displayed.
						for (int layer : willHidedLayers) {
							HMIModeUtils.setLayerVisible(this, layer, true );
						}
					}
					HMIModeUtils.setLayerVisible(this, 49, false ); 
					HMIModeUtils.setLayerVisible(this, 7, false );
					boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);
					// 导航
					if (isPlaned && isShowControls && initializationBeansKey.getRcmode()) {
						HMIModeUtils.setWidgetVisible(this, 71, true);
						HMIModeUtils.setWidgetVisible(this, 72, false);
					}  
					// 放大地图
					if (isDispJv && isShowControls ) { 
						HMIModeUtils.setWidgetVisible(this, 71, false);
						HMIModeUtils.setWidgetVisible(this, 72, true);
					}
					// 模拟导航
					if (isPlaned && !initializationBeansKey.getRcmode() && isShowControls ) {
						HMIModeUtils.setWidgetVisible(this, 71, false);
						HMIModeUtils.setWidgetVisible(this, 72, true);
					}
					hideTools(); 
					showCTMCWidget(!isDispJv && HMIMapSurround.isPlanedRoute(sysEnv));
				}
			}
		}
		return isDisposed;
	}

	private int[] willHidedLayers = null;

	private void showNaviControls() {
		isShowControls = true;
		HMIModeUtils.setLayerVisible(this, 5, false ); 
		HMIModeUtils.setLayerVisible(this, 100227, true );
		HMIModeUtils.setLayerVisible(this, 100229, true );
		HMIModeUtils.setLayerVisible(this, 100228, true );
		HMIModeUtils.setLayerVisible(this, 100225, true );
		HMIModeUtils.setLayerVisible(this, 44, false );
		HMIModeUtils.setWidgetVisible(this, 71, true); 
		HMIModeUtils.setWidgetVisible(this, 72, false);
	}

	private void hideNaviControls() {
		HMIModeUtils.setLayerVisible(this, 100227,false);
		HMIModeUtils.setLayerVisible(this, 100229, false);
		HMIModeUtils.setLayerVisible(this, 100228, false);
		HMIModeUtils.setLayerVisible(this, 100225,false);
		HMIModeUtils.setLayerVisible(this, 44, true );
		HMIModeUtils.setWidgetVisible(this, 71, false);
		HMIModeUtils.setWidgetVisible(this, 72, true);
	}

	private void hideTools() {
		synchronized (handler) {
			handler.removeMessages(10037);
			handler.sendEmptyMessageDelayed(10037, 10000);
		}
	}


	// 方向
 
	private void setViewModeDrawable() {
		HFImageWidget viewMode = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgDH");
		// Whole view takes precedence over the map view mode. Mode 1 leaves the enabled state as
		// it was, and mode 2 disables both widgets.
		int currentViewMode = mMapView.getViewMode();

		if (HMIMapSurround.isWholeView) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40860);
			HMIModeUtils.setWidgetEnabled(this,-1, "imgDH", true);
			HMIModeUtils.setWidgetEnabled(this,-1, "btnFuck", true);
		} else if (currentViewMode == 0) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40840);
			HMIModeUtils.setWidgetEnabled(this,-1, "imgDH", true);
			HMIModeUtils.setWidgetEnabled(this,-1, "btnFuck", true);
		} else if (1 == currentViewMode) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40850);
		} else if (2 == currentViewMode) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40852);
			HMIModeUtils.setWidgetEnabled(this,-1, "imgDH", false);
			HMIModeUtils.setWidgetEnabled(this,-1, "btnFuck", false);
		}
	}

	private String currentKcode="";

	/*
	 * 获取地图当前的K码
	 */
	private void getCurrentKcode()
	{
		HPDefine.HPStringResult strKCode = new HPDefine.HPStringResult();
		mMapView.getKCodeCenter(0x02, strKCode, 16);
		// Fewer than nine characters leaves currentKcode unchanged. Otherwise only the first nine
		// are kept, in groups of three, so "ABCDEFGHI" becomes "ABC DEF GHI".
		if(strKCode.getLength() >= 9)
		{	
			String txtKCode = strKCode.getArrayList();
			String kcodestr = txtKCode.substring(0,3)+" "+txtKCode.substring(3,6)+" "+txtKCode.substring(6,9);
			
			if(kcodestr != null && kcodestr.length()>0)
			{
				currentKcode = kcodestr;
			}
		}
	}

	private InitializationBeansKey initializationBeansKey = null;

	private int ornViewMode = 0;

	private boolean isShowContinueNavigationDialog = false;

	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case 0: {
			int selectedRoad = whichButton;
			// Buttons 0 to 3 map to a road condition. Any higher index plans nothing.
			if (selectedRoad < 4) {
				int condition = HMIMapSurround.getRoutePlanContion(selectedRoad);
				if(operationType==0)
				{
					toHome(condition);
				}
				else if(operationType==1)
				{
					toCompany(condition);
				}
				else if(operationType==2)
				{
					addPassed(condition);
				}
			}
		}
			break;
		case 19: {
			if (whichButton == 0) {
				// Type 3 deletes the pass point without the path calculation check.
				operationType = 3;
				planRoute(operationType);
			}
		}
			break;
		case 26: {
			if (whichButton == 1) {
				HMIFavoritesUtils.loadDateCollectedAndSynch(2, false);
			} else {
				HMIFavoritesUtils.dealSynch(3, false);
			}
		}
			// 继续执行下一分支
		case 83:{
			 // Case 26 also reaches this point after syncing, with the same whichButton. Button 1
			 // sends the end point and then navigates, and button 0 only navigates.
			 if (whichButton == 1) {
				 if(csMsg!=null)
				 {
					 HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
					 pt.setX(csMsg.getEnd().getX());
					 pt.setY(csMsg.getEnd().getY());
					 // Spaces are removed from the K-code before it is sent to the device.
					 String sKCode = NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(pt)
								.replaceAll(" ", "");
					 HMIFavoritesUtils.sendDataToDevice(sKCode, NaviAppUtil.getPoiName(csMsg.getEnd().getName()), null);
					 
					 startNavigation();
				 }
			 }else if(whichButton == 0){
				 startNavigation();
			 }
			break;
		}
		case 54:
		case 55:
			if (whichButton == 0) {
				HMIModeUtils.exitApp();
				sysEnv.getLocAPI().saveCurrentPosition();
			}
		case 56: {
			if (whichButton == 0) { // 开始导航
				// Each listed condition is displayed as is. Any other value displays nothing.
				switch(routePlanAPI.getCurSelectedCondition())
				{
				case 0:
					routePlanAPI.display(0);
					break;
				case 1:
					routePlanAPI.display(1);
					break;
				case 2:
					routePlanAPI.display(2);
					break;
				case 8:
					routePlanAPI.display(8);
					break;
				case 16:
					routePlanAPI.display(16);
					break;
				case 32:
					routePlanAPI.display(32);
					break;
				case 255:
					routePlanAPI.display(255);
					break;
				default:
					break;
				}
				
				handler.sendEmptyMessageDelayed(10037, 10 * 1000);
				// 先获取当前道路tmc信息 优先获取当前道的路信息
				KClanKTMCHelper.forceUpdateRoadTmc();
				handler.sendEmptyMessage(10139);
				mMapWidget.update();
				handleTMCWidget();
				isShowContinueNavigationDialog = false;
			} else { // 移动到小地图
				// 小地图移动到中心点
				if(kldtmcWidgetHelp!=null)
				{
					kldtmcWidgetHelp.cancelCTMCWidget();
				}
				routePlanAPI.clearRoute();
				
				routePlanAPI.saveParams();

				// Hidden controls are restored through the touch path before the map is recentred.
				if (!isShowControls) {onTouchEvent();}

				// The map is recentred only when a location K-code is known.
				if (NaviAppBL.getLocationKCode()!=null)
				{
					HPSysEnv env = NaviAppCtx.getHPSysEnv() ;
					HPMapView mapView = env.getMapView();
					mapView.setCenterByKCode(0, NaviAppBL.getLocationKCode());
			
					HMIModeUtils.updateMap();
				}
				
				handler.removeMessages(10037);
				handler.removeMessages(0);
				onUpdate();
				isShowContinueNavigationDialog = false;
			}
		}
			break;
		case 52: {
			// 全览
			if (whichButton == 0) {
				HMIModeUtils.hideHWService(getCurrentMode());
				// Leaving whole view restores the view mode saved in ornViewMode and drops the
				// pending 10018.
				if(HMIMapSurround.isWholeView)
				{
					mMapView.setCursorMode(0);
					mMapWidget.cancelWholeRoute();
					// 放大地图
					if(sysEnv.getMapView().isDisplayJV() )
					{ 
						HMIModeUtils.setLayerVisible(getCurrentMode(),100232, true );
		    			HMIModeUtils.setLayerVisible(getCurrentMode(),100233, true );
					}
					HMIMapSurround.isWholeView = false;
					mMapView.setViewMode(ornViewMode);
					mMapWidget.update(true);
					handler.removeMessages(10018);
				}

				HMIModeUtils.setLayerVisible(this, 62, true ); 

				handler.removeMessages(10037);
				cancelRouteNavi();
				if(kldtmcWidgetHelp!=null)
				{
					kldtmcWidgetHelp.cancelCTMCWidget();
					kldtmcWidgetHelp.recycleWidget();
					kldtmcWidgetHelp.deleteObserver(this);
					// The helper is cleared after it stops observing, so the null checks elsewhere
					// skip it.
					kldtmcWidgetHelp = null;
				}
				if (HMIModeUtils.isNetworkConnected())
					initDistrict();
				CM_Mode_A2.layInducedInfoHeight = 0;
			} else if (whichButton == 1) {
				HMIModeUtils.exitApp();
				sysEnv.getLocAPI().saveCurrentPosition();
				KClanUCHelper.getInstance(getApplication()).isUserLogined();
			}
			// This runs for any button, including ones that did not exit.
			if (NewsType == 7 || NewsType ==8) {
				isShowCloudShare(CldCloudShareReceiver.cloudNum,CldCloudShareReceiver.aKeyNum, CldCloudShareReceiver.sySNum);
			}
			break;
		}
		case 66: { // A-key对话框
			/** A-key拨打客服电话 */
			if (whichButton == 0) { // 是，拨打报警服务电话
				// The static cldAKeyCall must be set before this dialog can be answered with
				// button 0.
				cldAKeyCall.CallToHDSC(this, getContext());
			}
			// The retry count is reset whatever the answer.
			CldAKeyCall.resetRetryFetchMsgNum();
			HashMap<String, String> evtParam = new HashMap<String, String>();
			if (whichButton == 0) {
				evtParam.put("CMOK_DIA_STATUS", "OK");
			} else {
				evtParam.put("CMOK_DIA_STATUS", "CANCEL");
			}
			NaviAppUtil.onUmengEvent("CMOK_DIA");
			break;
		}
		case 70: {
			if (whichButton == 0) {
				if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
					CldMyNewsgroup.RouteNewsinfo routeNewsinfo = (CldMyNewsgroup.RouteNewsinfo) CldMyRouteNews.GetWholeNewsList().get(0);
					HPRoutePlanAPI.HPRPPosition mstarted = new HPRoutePlanAPI.HPRPPosition();
					HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
					HPDefine.HPWPoint point = new HPDefine.HPWPoint();
					mstarted = HMIMapSurround.getCurrentNaviPosition();
					if (routeNewsinfo.EndPoint_name != null && routeNewsinfo.EndPoint_name.length() > 0) {
						mdestination.setName(routeNewsinfo.EndPoint_name);
						point.setX(routeNewsinfo.EndPoint_lx);
						point.setY(routeNewsinfo.EndPoint_ly);
						mdestination.setPoint(point);
						int condition = HMIMapSurround.getRoutePlanContion(routeNewsinfo.NavigationMode);
						HMIMapSurround.planRoute(this,sysEnv, mstarted, null, mdestination, condition);
					}
				}
			}
			HashMap<String, String> evtParam = new HashMap<String, String>();
			if (whichButton == 0) {
				evtParam.put("CMOK_NAVI_STATUS", "OK");
			} else {
				evtParam.put("CMOK_NAVI_STATUS", "CANCEL");
			}
			NaviAppUtil.onUmengEvent("CMOK_MSG_NAVI");
			break;
		}
		case 72:
			// With a Wi-Fi AP connection, button 0 opens dialog 79 and every other choice shifts
			// up by one. Share is then 1, M46 is 2 and location is 3, instead of 0, 1 and 2.
			if(WifiApOp.isConnected())
			{
				if (whichButton == 0) {
					CldCustomDialogUtil.showDialog(getActivity(), 79, this);
				} else if(whichButton == 1){
					if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
						CldSharePosBean sharePos=(CldSharePosBean)CldShareTypeFactory.createObject(1);
						Bundle bundle=new Bundle();	
						sharePos.setPosName(poiName);
						sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
						sharePos.setAreaName(districtName);
						bundle.putSerializable("sharePos", sharePos);								
						intent.putExtras(bundle);
						HFModesManager.createMode(intent, 0);
					} else {
						Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
						intent.putExtra("shareModeM481",getCurrentMode().getName());
						HFModesManager.createMode(intent, 0);
					}
				}else if(whichButton == 2){
					if (!HMIModeUtils.isPromptNoNet()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
						intent.putExtra("M46_POINAME", poiName);
						intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
						HFModesManager.createMode(intent, 0);
					}
				} else if (whichButton == 3) {
					shareLocation(poiName, districtName, null);
				}
			}
			else
			{
				if (whichButton == 0) {
					if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
						CldSharePosBean sharePos=(CldSharePosBean)CldShareTypeFactory.createObject(1);
						Bundle bundle=new Bundle();	
						sharePos.setPosName(poiName);
						sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
						sharePos.setAreaName(districtName);
						bundle.putSerializable("sharePos", sharePos);								
						intent.putExtras(bundle);
						HFModesManager.createMode(intent, 0);
					} else {
						// A user who is not logged in goes to CM_Mode_M23, carrying the share bean
						// and "a1" so sharing can go on after login.
						Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
						intent.putExtra("shareMode",getCurrentMode().getName());
						CldSharePosBean sharePos=(CldSharePosBean)CldShareTypeFactory.createObject(1);
						Bundle bundle=new Bundle();	
						sharePos.setPosName(poiName);
						sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
						sharePos.setAreaName(districtName);
						bundle.putSerializable("sharePos", sharePos);								
						intent.putExtras(bundle);
						intent.putExtra("shareModeM481", "a1");
						HFModesManager.createMode(intent, 0);
					}
				}else if(whichButton == 1){
					if (!HMIModeUtils.isPromptNoNet()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
						intent.putExtra("M46_POINAME", poiName);
						intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
						HFModesManager.createMode(intent, 0);
					}
				} else if (whichButton == 2) {
					shareLocation(poiName, districtName, null);
				}
			}
			
			break;
		case 79:
			if (whichButton == 4) {
				CldCustomDialogUtil.showDialog(getActivity(), 72, this);
			}else{
				// Buttons 0 to 3 send 1 to 4, so button 2 sends 3. Button 4 reopens dialog 72.
				sendConnectedMessage(whichButton + 1);
			}	
			break;
		case 74:
			if (whichButton == 0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(QRurl));
				getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public static String QRurl="";
	
	protected String districtName = null;
	protected String poiName = null;

}
