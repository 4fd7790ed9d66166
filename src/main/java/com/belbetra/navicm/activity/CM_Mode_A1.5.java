package com.belbetra.navicm.activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.kyun.CldAkeyCallMsg;
import com.belbetra.navicm.kyun.CldPosition;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.ShareMethod;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.List;
import java.util.Observer;

/**
 * 全屏导航主界面
 */
public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId,Observer{
	public static CM_Mode_A1 mode_A1;
	/** 左侧按键按钮 */
	public static HFSlideMenu mSlideMenu = null;
	
	private HPSysEnv mSysEnv = null;

	private HPRoutePlanAPI routePlanAPI = null;

	private HFMapWidget mMapWidget = null;
	
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	private CldAkeyCallMsg akeyMsg;
	private CldShareMsg csMsg;

	private int NewsType=0;

	public static String QRurl="";

	// 先锋盲操作
	private HFImageWidget imgPioneer = null;

	private void startNavigation() {			
		HPRoutePlanAPI.HPRPPosition start=new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition pass=new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition dest = new HPRoutePlanAPI.HPRPPosition();

		HPDefine.HPWPoint ps = new HPDefine.HPWPoint();
		HPDefine.HPWPoint pps = new HPDefine.HPWPoint();
		HPDefine.HPWPoint pd = new HPDefine.HPWPoint();

		switch (NewsType) {			
			case 0:// 位置分享页面使用
			case 7:
				// 起点取当前定位点
				ps = HMISearchUtils.getCenterWPoint(sysEnv);
				start.setPoint(ps);
				start.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
				// 终点取csMsg的
				CldPosition.Position des=csMsg.getEnd();
				if((des!=null)&&(des.getX()>0)&&(des.getY()>0)&&(!TextUtils.isEmpty(csMsg.getEnd().getName()))){
					pd.setX(csMsg.getEnd().getX());
					pd.setY(csMsg.getEnd().getY());
					dest.setPoint(pd);
					dest.setName(csMsg.getEnd().getName());
				}
				int condition = HMIMapSurround.getRoutePlanContion(csMsg.getConditionCode());
				HMIMapSurround.planRoute(this, sysEnv, start, null, dest, condition);			
				
				break;
				
			case 1:// 行程分享页面使用
				CldPosition.Position st = csMsg.getEnd();
				if ((st != null) && (st.getX() > 0) && (st.getY() > 0)
						&& (!TextUtils.isEmpty(csMsg.getStart().getName()))) {
					ps.setX(csMsg.getStart().getX());
					ps.setY(csMsg.getStart().getY());
				}
				start.setPoint(ps);
				start.setName(csMsg.getStart().getName());
				
				List<CldPosition.Position> rp = csMsg.getRoutePoint();	
				if (rp!=null) {
					if (csMsg.getRoutePoint().size()>0) {
						pps.setX(csMsg.getRoutePoint().get(0).getX());
						pps.setY(csMsg.getRoutePoint().get(0).getY());
						pass.setPoint(pps);
						pass.setName(csMsg.getRoutePoint().get(0).getName());							
					}
					
				}
				CldPosition.Position des1=csMsg.getEnd();
				if((des1!=null)&&(des1.getX()>0)&&(des1.getY()>0)&&(!TextUtils.isEmpty(csMsg.getStart().getName()))){
					pd.setX(csMsg.getEnd().getX());
					pd.setY(csMsg.getEnd().getY());
					dest.setPoint(pd);
					dest.setName(csMsg.getStart().getName());
					
				}
			
				int condition1 = HMIMapSurround.getRoutePlanContion(csMsg.getConditionCode());
				HMIMapSurround.planRoute(this, sysEnv, start, pass, dest, condition1);
				
				break;
				
			case 2:// 一键呼叫页面使用
				
				if((akeyMsg!=null)&&(akeyMsg.getEndPoint()!=null)&&(!TextUtils.isEmpty(akeyMsg.getEndPoint().getName()))){	
					pd.setX((long)(akeyMsg.getEndPoint().getX()));
					pd.setY((long)(akeyMsg.getEndPoint().getY()));					
					dest.setPoint(pd);
					
					//获取当前位置信息作为起点
					ps = HMISearchUtils.getCenterWPoint(sysEnv);
					start.setPoint(ps);
					start.setName(akeyMsg.getEndPoint().getName());
					condition = HMIMapSurround.getRoutePlanContion(csMsg.getConditionCode());
					HMIMapSurround.planRoute(this, sysEnv, start, null, dest, condition);
				}				
				
				break;
		}		
		if(HMIMapSurround.isPlanedRoute(mSysEnv)) {
	    	HMIModeUtils.setLayerVisible(CM_Mode_A1.mode_A1,75,false);
		}
		
	}

	private void XianfengBaseSwitchIcon() {
		CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
		if (imgPioneer != null) {
			if (cldBlueGps.GetioneerBlueGPSStauts() == 0) {
				imgPioneer.setVisible(false);
			} else {
				imgPioneer.setVisible(true);

				HMIModeUtils.setWidgetDrawable(
						imgPioneer,
						(cldBlueGps.getExtDeviceConnectionStatus() == 3) ? 41260
								: 41261);
			}
		}

	}

	// 取消路线以及一切交互内容，退出导航界面
	private void cancelRouteNavi() {
		routePlanAPI.clearRoute();
		// 保存算路条件
		routePlanAPI.saveParams();
		HMIMapSurround.isPlanedRoute=false;
		
		mMapWidget.update(true); // 清矢量图
		handler.removeMessages(0);
		
		hideNaviControls();
		update(null, 0);
	}
	
	// 二维码定位
	private void QRLocation(String text) {
		
		String QRLocationurl=text;
		
		ShareMethod.CldPosition cldPosition= ShareMethod.parseCldLocationShare(QRLocationurl);
		if(cldPosition!=null){
			if(cldPosition.kcode.length()==9){  //----number of kcode 
				HPMapView pMapView = sysEnv.getMapView();
				pMapView.setCursorMode(1);
					
				if (pMapView.setCenterByKCode(1, cldPosition.kcode) == 0) {
					hmiGvp.currentPosition.setX(0);
					hmiGvp.currentPosition.setY(0);
					hmiGvp.position = 8000;
					
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 39;
									
					Intent intent = new Intent();
					intent.putExtra("QrPOIname",cldPosition.name);
					intent.putExtra("QrPOInameKcode",cldPosition.kcode);
					intent.setClass(getActivity(), CM_Mode_B1.class);
					HFModesManager.createMode(intent, 0);
				}	
			}
		}	
	}
	int qr_condition = 0;
	HPRoutePlanAPI.HPRPPosition qr_startPosition = null;
	HPRoutePlanAPI.HPRPPosition qr_destinationPosition = null;
	HPRoutePlanAPI.HPRPPosition qr_passPosition = null;
	//二维码扫描规划路线
	private void QRPlanRoute(String url) {
		ShareMethod.CldPosition[] cldPosition = ShareMethod.parseHTTPLocation(url);
		if ((cldPosition == null) || (cldPosition.length == 0))
			return;

		HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
		HPDefine.HPWPoint startPoint  = new HPDefine.HPWPoint();
		HPDefine.HPWPoint destinationPoint = new HPDefine.HPWPoint();
		HPDefine.HPWPoint passPoint = new HPDefine.HPWPoint();
		
		if(cldPosition.length==1){
			if (cldPosition[0].t != 4)
				return;
			
			destinationPoint = mSysEnv.getCommonAPI().kCodeToWorld(cldPosition[0].kcode);
		}else if((cldPosition.length==3)&&(cldPosition[1].t==1)||(cldPosition[1].t==2)){
			String destinationKcode = "";
			destinationKcode = CldAppUtilJni.convert2kcode(
					cldPosition[1].x,
					cldPosition[1].y,
					cldPosition[1].z, cldPosition[1].t
					);
			if(TextUtils.isEmpty(destinationKcode))
				return;
			destinationPoint = mSysEnv.getCommonAPI().kCodeToWorld(destinationKcode);
		}else if((cldPosition.length==3)&&(cldPosition[1].t==3)){
			startPoint.setX((int)cldPosition[0].x);
			startPoint.setY((int)cldPosition[0].y);
			if((cldPosition[2].x != 0)&&(cldPosition[2].y != 0)){
				passPoint.setX((int)cldPosition[2].x);
				passPoint.setY((int)cldPosition[2].y);
			}

			destinationPoint= new HPDefine.HPWPoint();
			destinationPoint.setX((int)cldPosition[1].x);
			destinationPoint.setY((int)cldPosition[1].y);
		}else if((cldPosition.length==3)&&(cldPosition[1].t==4)){
			startPoint = mSysEnv.getCommonAPI().kCodeToWorld(
					cldPosition[0].kcode);
			if(cldPosition[2].kcode.length() != 0){
				passPoint = mSysEnv.getCommonAPI().kCodeToWorld(
						cldPosition[2].kcode);
			}
			destinationPoint = mSysEnv.getCommonAPI().kCodeToWorld(cldPosition[1].kcode);
		} else {
			return;
		}
		
		String str = url.trim();
		int posstart = 0;
		posstart = str.indexOf("c=", posstart);// 起始点
		if(posstart!=-1){
			posstart += 2;
			int posend = str.indexOf("&", posstart);// 目的点
			if(-1!=posend){
				try {
					qr_condition = Integer.parseInt(str.substring(posstart,posend));
				} catch (NumberFormatException e) {
					// 条件无法识别时沿用原值
				}
			}
		}
		// 当前QR location位置
		qr_startPosition = new HPRoutePlanAPI.HPRPPosition();
		qr_destinationPosition = new HPRoutePlanAPI.HPRPPosition();
		qr_startPosition.setPoint(startPoint);
		qr_destinationPosition.setPoint(destinationPoint);
		if(cldPosition.length==3){
			if(cldPosition[1].name.length() != 0){
				 qr_destinationPosition.setName(cldPosition[1].name);
			}
			if((passPoint.getX() != 0)&&(passPoint.getY() != 0)){
				qr_passPosition = new HPRoutePlanAPI.HPRPPosition();
				qr_passPosition.setPoint(passPoint);
				if ((qr_passPosition != null) && TextUtils.isEmpty(qr_passPosition.getName())) {
					qr_passPosition.setName(getString(R.string.search_no_result));
					pPOISearchApi.asyncGetNearestName(qr_passPosition.getPoint(),
							200,
							new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

								@Override
								public void OnGetNearestInfo(int in_nTaskID,
										int in_nErrorCode, String out_sName,
										int out_nNewTaskId) {
									qr_passPosition.setName(TextUtils.isEmpty(out_sName) ? getString(R.string.search_no_result)
											: out_sName);
								}
							}, 0);	
				}
			}else{
				// 无经由点时清空
				qr_passPosition = null;
			}

		}
		
		if ((qr_startPosition != null) && TextUtils.isEmpty(qr_startPosition.getName())) {
			qr_startPosition.setName(getString(R.string.search_no_result));
			pPOISearchApi.asyncGetNearestName(qr_startPosition.getPoint(),
					200,
					new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

						@Override
						public void OnGetNearestInfo(int in_nTaskID,
								int in_nErrorCode, String out_sName,
								int out_nNewTaskId) {
							qr_startPosition.setName(TextUtils.isEmpty(out_sName) ? getString(R.string.search_no_result)
									: out_sName);
						}
					}, 0);
		}
		HFModesManager.sendMessageDelayed(null,10134, null,null , 2000L);
	}
	// 二维码扫描升级
		private void QRUpgrade(String url) {
			String QRLUpgradeurl = url.trim();
			System.out.println("|-----"+ QRLUpgradeurl +"------|");
			HMIModeUtils.enterWebBrowse(getContext(), QRLUpgradeurl, "版本信息");
			
		}
		// 二维码扫描搜索POI
		private void QRSearchPOI(String url) {
			 String QRSearchPOIurl = url ;
			 ShareMethod.CldPOIQR cldPOIQR = ShareMethod.parseCldSearchPOIShare( QRSearchPOIurl );
			 if (cldPOIQR != null) {
				 // 设置行政区后立即获取其名称
				 int districtCode;
				 try {
					 districtCode = Integer.parseInt(cldPOIQR.districtCode);
				 } catch (NumberFormatException e) {
					 return;
				 }
				System.out.println("QRSearchPOI--Integer.parseInt(cldPOIQR.districtCode)---"+districtCode);
				HMIModeUtils.setCurrentDistrictId(sysEnv, districtCode);
				CM_Mode_S1.districtId = districtCode;
				CM_Mode_S1.districtName = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), districtCode);
				InputMethodManager inputMethodManager =
					    (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				 hmiGvp.inputString = cldPOIQR.searchPOIname;
				 HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE= 6;
				 Intent intent = new Intent(getActivity(), CM_Mode_S3.class);
				 HFModesManager.createMode(intent);
			 }
		}
	
	// 二维码扫描未知数据
	private void QRUnknown(String url) {
		String QRUnknownurl = url.trim();
		if(QRUnknownurl.startsWith("http://")){
			CM_Mode_A1.QRurl=QRUnknownurl;
			CldCustomDialogUtil.showDialog(getContext(),74,this);
		}else{
		Toast.makeText(NaviAppCtx.getCurrentContext(), url, Toast.LENGTH_SHORT).show();
		}
	}
	
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	
    @Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if((mSlideMenu != null )&& !mSlideMenu.isMainScreenShowing()) {
    		mSlideMenu.closeMenu();
    	}
		if(HMIModeUtils.is_QRscan_open) {
			HMIModeUtils.is_QRscan_open =false;
		}
    	// 二维码扫描结果
		if((resultCode == 999||resultCode == 1000)){								
	    	Bundle bundle = data.getExtras();			    	
	    	String str= bundle.getString("barcodeinfo");
	    	if( str.length() >0 ){
	    		HFModesManager.showProgress("已扫描，正在处理...");
	    		HFModesManager.sendMessageDelayed(null,10117,str,null,1000);
	    	}
			
		}

		//友盟
		UMSsoHandler ssoHandler = mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * 初始化各图层的显示和隐藏
     */
    private void initWidgtVisible() {
    	//---------------------------隐藏图层---------------------------
    	HMIModeUtils.initLayer(100218, this, "layCompassAndGps", false);
    	HMIModeUtils.initLayer(100227, this, "layInducedInformation", false);
    	HMIModeUtils.initLayer(100228, this, "layInducedInformation_", false);
    	HMIModeUtils.initLayer(100230, this, "layLeftHighway", false);
    	HMIModeUtils.initLayer(100231, this, "layLeftHighway_", false);
    	HMIModeUtils.initLayer(100232, this, "layTopPrintJV", false);
    	HMIModeUtils.initLayer(100233, this, "layTopPrintJV", false);
    	HMIModeUtils.initLayer(100235, this, "layCamera", false);
    	//---------------------------隐藏图层---------------------------
    	
    	HMIModeUtils.initLayer(5, this, "layInducedInformationO", true);
    	HMIModeUtils.initLayer(1, this, "layFrosting", false);
    	HMIModeUtils.initLayer(45, this, "layLeftHighway", false);
    	HMIModeUtils.initLayer(28, this, "layRightCld", true);
    	HMIModeUtils.initLayer(29, this, "layCenterControl", false);
    	HMIModeUtils.initLayer(43, this, "laybl", false);
    	HMIModeUtils.initLayer(30, this, "laygh", false);
    	HMIModeUtils.initLayer(31, this, "layAdd_Through", false);
    	HMIModeUtils.initLayer(100225, this, "layBottomanToolbarONE", false);
    	HMIModeUtils.initLayer(44, this, "layBottommToolbar", true);
    	HMIModeUtils.initLayer(32, this, "layGroup_Discount", false);
    	HMIModeUtils.initLayer(46, this, "layCurRoad", true);
    	HMIModeUtils.initLayer(47, this, "layRoadOpenT", false);
    	HMIModeUtils.initLayer(48, this, "layRoadOpenTone", false);
    	HMIModeUtils.initLayer(49, this, "layCurRoad1", false);
    	HMIModeUtils.initLayer(50, this, "layCurRoad2", false);
    	HMIModeUtils.initLayer(40, this, "lsyditK", false);
    }
    
	/**
	 * 回家
	 */
	private void toHome(int condition) {
		HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
		HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
		api.getItem(0, out_pOffenUsed);

		HPRoutePlanAPI.HPRPPosition mstarted=HMIMapSurround.getCurrentNaviPosition();
		//回家终点
		HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
		if ((out_pOffenUsed.getName() != null)
				&& (out_pOffenUsed.getName().length() > 0)) {
			mdestination.setName(out_pOffenUsed.getName());
			mdestination.setPoint(out_pOffenUsed.getPoint());
			HFLayerWidget bottomPathPgm1 = HMIModeUtils.findLayerById(this, 30);
			bottomPathPgm1.setVisible(false);
			HMIMapSurround.planRoute(this, sysEnv, mstarted, null, mdestination, condition);
		} else {
			//如果主页为空，跳转主页设置
			HFModesManager.createMode(CM_Mode_M2.class, 0);
		}
	}

	/**
	 * 公司
	 */
	private void toCompany(int condition) {
		HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
		HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
		api.getItem(1, out_pOffenUsed);

		HPRoutePlanAPI.HPRPPosition mstarted=HMIMapSurround.getCurrentNaviPosition();
		//公司终点
		HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
		if ((out_pOffenUsed.getName() != null)
				&& (out_pOffenUsed.getName().length() > 0)) {
			mdestination.setName(out_pOffenUsed.getName());
			mdestination.setPoint(out_pOffenUsed.getPoint());
			HFLayerWidget bottomPathPgm1 = HMIModeUtils.findLayerById(this, 30);
			bottomPathPgm1.setVisible(false);
			HMIMapSurround.planRoute(this, sysEnv, mstarted, null, mdestination, condition);
		} else {
			// 公司为空，跳转公司设置
			HFModesManager.createMode(CM_Mode_M2.class, 0);
		}
	}

	/**
	 * 添加经由点
	 */
	private void addPassed(int condition) {
		HMIMapSurround.planRoute(this, mSysEnv, hmiGvp.currentRPPosition, condition, 2);	
	}
	/**
	 * 删除经由点
	 */
	private void deletePassed(int condition) {
		HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
		sysEnv.getRoutePlanAPI().getPassed(0, position);
		if (position != null) {
			HMIMapSurround.planRoute(this, mSysEnv, position, condition, 3);
		}
	}

}
