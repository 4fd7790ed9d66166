/*
 * Runs the manual navigation hotline flow and handles the pushed navigation messages that go with
 * it. openCallNavi and the quick variant check the network, server switch 1006 and login before
 * createCallNaviOut reads the desk number from config and posts a CallNaviDialTask to the main
 * looper. A cloud destination sync, or a push, looks for entries with eSourceType 2 and then opens
 * mode F12 or F13. Route calculation and reverse geocoding run for a chosen entry, and results go
 * out as numeric messages through HFModesManager.sendMessage. Shared state sits in static fields:
 * the cancel and push flags, the captured fragment and the last resolved address.
 */
package com.belbetra.cm.util.callnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.callnavi.mode.CldModeC2;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.OnLongPressResultListner;
import com.belbetra.cm.ui.share.mode.CldModeF12;
import com.belbetra.cm.ui.share.mode.CldModeF13;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.CldFromMode;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldReviseMobileListner;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.OnDestinationSyncListener;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI.CldLoginStatus;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.CldKAccountAPI.CldBussinessCode;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.List;

public class CldCallNaviUtil {

	/**
	 * Intent extra set to true when the binding mode C2 is opened from the quick flow, so that
	 * mode can tell it was reached that way.
	 */
	public final static String TAG_CALLNAVI_QUICK = "isQuickCallNavi";
    private static volatile Object objLock = new Object();
    /**
     * Reset at the start of createQuickCallNavi and set when the user cancels the retry progress.
     * setQuickCallNavi checks it after the delayed retry so that a cancelled wait does not go on
     * to dial.
     */
    private static boolean isCancelCallNavi = false;
    /**
     * Set to true only by PushCallNaviMsg just before it adds F12 or F13; it goes back to false
     * only when setPushCallNavi_CloseStatus is called.
     */
    private static boolean isPushCallNavi = false;
    
    /**
     * Settings key under which getLastLoginName and setLastLoginName keep the name.
     */
    private final static String lASTCALLNAVI_LOGINNAME = "LastCallNaviLoginName";
    
    private static CldProgressListener mProgressListener = new CldProgressListener() {

        @Override
        public void onCancel() {
        	
        }
    };
    
    /**
     * Captured from the current mode the first time openCallNavi runs, and kept from then on.
     */
    public static HFModeFragment fragment;
    
    /**
     * 获取上一次登陆的用户名
     * @return 上一次登陆的用户
     */
    public static String getLastLoginName() {
    	// Returns "" when no name has been stored yet.
    	return CldSetting.getString(lASTCALLNAVI_LOGINNAME, "");
    }
    
    /**
     * 设置这一次登陆的用户名
     * @param name   这一次登录的用户
     */
    public static void setLastLoginName(String name) {
    	CldSetting.put(lASTCALLNAVI_LOGINNAME, name);
    }
    
    /**
     * 获取登陆名称(手机号/邮箱)
     * @return 登陆用户(手机号/邮箱)
     */
    public static String getLoginName() {
    	// Turns a null or empty user name into "", so callers never receive null.
    	String loginName = CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
    	if (TextUtils.isEmpty(loginName)) {
			return "";
		}else {
			return loginName;
		}
    }
    
    public static synchronized void setPushCallNavi_CloseStatus(){
    	isPushCallNavi=false;
    }
    
    public static synchronized void setPushCallNavi_OpenStatus(){
    	isPushCallNavi=true;
    }
    
    public static boolean getPushCallNaviStatus(){
    	return isPushCallNavi;
    }
    
    /**
     * Checks run in this order: no network returns silently; switch 1006 equal to 0 shows "coming
     * soon"; a login in progress shows a toast; a logged-in user dials at once. Otherwise the
     * login mode opens first.
     */
    public static void openCallNavi() {
    	if (!CldNaviUtil.isNetConnected()) {
    		return;
    	}
        if(CldKConfigAPI.getInstance().getSvrSwitch(1006) == 0){
        	CldModeUtils.showToast(R.string.common_coming_soon);
			return;
		}
    	if(fragment==null){
    		fragment = (HFModeFragment) HFModesManager.getCurrentMode();
    	}
		if (CldKAccountUtil.getInstance().getLoginStatus() == CldLoginStatus.LOGIN_DOING) {
			CldModeUtils.showToast(R.string.callnavi_login_loading);
			return;
			 
		}
		if (isLogin()) {
			createCallNaviOut();				
		} else {
			CldKAccountUtil.getInstance().turnLoginMode(new ICldLoginModeListener() {			
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}
				@Override
				public void onLoginResult(int result) {
					// Dials after the login mode returns, whatever result code it reports.
					HFModesManager.returnMode();
					createCallNaviOut();				
				}
			});
		}
	}
    
    /**
     * Uses the map view's current centre as a point, not the car position, and labels it with the
     * "my location" string.
     */
    public static HPRPPosition getCurrentNaviPosition(){
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPRPPosition hpPosition = new HPRPPosition();
		HPWPoint hpPoint = new HPWPoint();
		mapView.getCenter( 0, hpPoint);
		hpPosition.setPoint(hpPoint);
		hpPosition.uiName = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
		return hpPosition;
	}
    
	/**
	 * An empty desk number only shows the retry toast, so no progress indicator is left open.
	 * Otherwise the progress shown here is the one that CallNaviDialTask.run cancels before it
	 * shows its prompt.
	 */
	private static synchronized void createCallNaviOut() {        
        CldProgressListener progressListener = mProgressListener;
        // The service desk's hotline comes with the config (phone_hdsc).
        String deskNum = CldKConfigAPI.getInstance().getSvrDomain(6);
        if (TextUtils.isEmpty(deskNum)) {
        	CldModeUtils.showToast(R.string.callnavi_tryagain);
        	return;
        }
        CldProgress.showProgress(R.string.callnavi_phone_loading,
				progressListener);
        new Handler(Looper.getMainLooper()).post(new CallNaviDialTask(deskNum));
    }
    
    /**
     * Returns at once while any prompt dialog is showing, so two bind prompts never stack. On
     * confirm, portrait opens the revise-mobile mode and landscape opens mode C2_H directly.
     */
    public static void setCallNaviBindPhone(String messageTitle,String messageContent,String sureText,String cancelText){
    	if (CldPromptDialog.isShow()) {
    		return;
		}
    	CldProgress.cancelProgress();
    	CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
				messageTitle,
				messageContent,
				sureText, cancelText, new PromptDialogListener() {	
            @Override
            public void onSure() {
            	if(CldModeUtils.isPortraitScreen()){
            		CldKAccountUtil.getInstance().turnReviseMobileMode(CldFromMode.fromAKeyCall, new ICldReviseMobileListner() {
        				
        				@Override
        				public void onReviseResult(int status) {
        					// After revising, message 104 goes to the user-centre handler before
        					// the revise mode is closed, so that handler gets the message first.
        					CldUcenterUiUtils.getmHandler().sendEmptyMessage(104);
        					HFModesManager.returnMode();
        				}
        			});
            	}else{
            		HFModesManager.createMode(CldNaviCtx.getClass("C2_H"));
            	}
            }
            
            @Override
            public void onCancel() {
            }
        });
    	
    }
    
    /**
     * Only item 0, "更改绑定手机", acts; "取消" and back do nothing. After the revise finishes, control
     * returns to mode "C1" rather than to the previous mode.
     */
    public static void setCallNaviBindPhoneDialog(Context context){
		CldMenuDialog.createMenuDialog( context, "", null, new String[]{"更改绑定手机","取消"}, new CldMenuDialog.CldListItemClickListener() {

						@Override
						public void onDialogItemClick(int index) {

							if (index == 0) {
								CldKAccountUtil.getInstance().turnReviseMobileMode(CldFromMode.fromAKeyCall, new ICldReviseMobileListner() {

									@Override
									public void onReviseResult(int status) {
										CldUcenterUiUtils.getmHandler().sendEmptyMessage(104);
										HFModesManager.returnToMode("C1");
									}
								});

							}

						}

						@Override
						public void onBack() {
							
						}
					}, true, true);
	}
    
	/**
	 * The prompt text includes the bound mobile from getPPtMobile. It is skipped while a progress
	 * indicator is showing, and setCallNaviBindPhone also skips it while a prompt is open.
	 */
	public static void setCallNaviBindMobile() {
		String title = "没有收到一键通消息";
    	String message = "可能是网络异常，稍后就会收到，或者您绑定的"+getPPtMobile()+"不是本机";
    	if (!CldProgress.isShowProgress()) {
    		setCallNaviBindPhone(title,message,"更改绑定手机","谢谢提醒");
		}
    }
    
    public static boolean isLogin() {	
        if(CldKAccountUtil.getInstance().isLogined()){
        	return true;
        }
        return false;
    }
    
    /**
     * A null or empty string fails before the config format check is run.
     */
    public static boolean checkMobileNum(String mobileNum) {
		
		if (!TextUtils.isEmpty(mobileNum) && CldKConfigAPI.getInstance().isPhoneNum(mobileNum)) {
			return true;
		}
		return false;
	}
    
    /**
     * Same pattern as checkMobileNum, using the config's e-mail format check.
     */
    public static boolean checkMail(String mail) {
		
		if (!TextUtils.isEmpty(mail) && CldKConfigAPI.getInstance().isEmail(mail)) {
			return true;
		}
		return false;
	}

    /**
     * 获取绑定一键通手机号: the account's bound mobile (the program keeps the two the same,
     * CldKAccountAPI.setAKeyCallMobileSame).
     * @return 绑定手机号
     */
    public static String getPPtMobile() {
    	return CldKAccountAPI.getInstance().getBindMobile();
    }
    
    /**
     * oluser 手机验证码
     */
	public static synchronized void getIdentifyCode(String phoneNum) {
		CldKAccountAPI.getInstance().getMobileVeriCode(phoneNum, CldBussinessCode.BIND_MOBILE);
		
	}
	
	   /**
     * oluser 绑定邮箱验证码
     */
	public static synchronized void getMailIdentifyCode(String phoneNum) {
		CldKAccountAPI.getInstance().getEmailVeriCode(phoneNum, CldBussinessCode.BIND_EMAIL);
	}
	
	 /**
     * oluser 修改邮箱验证码
     */
	public static synchronized void getModifyMailCode(String phoneNum) {
		CldKAccountAPI.getInstance().getEmailVeriCode(phoneNum, CldBussinessCode.MODIFY_EMAIL);
	}
    
    /**
     * 快速启动一键通，需要登陆
     * isRepeat:是否再次请求
     */
    public  static synchronized  void createQuickCallNavi(final boolean isRepeat) {
		isCancelCallNavi = false;
		if (!isLogin()) {
			CldKAccountUtil.getInstance().turnLoginMode(new ICldLoginModeListener() {
				
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}
				
				@Override
				public void onLoginResult(int result) {
					if (HFModesManager.isSaveInstanceState()) return;
					HFModesManager.returnMode();
					setQuickCallNavi(isRepeat);
				}
			});
		}else {
			setQuickCallNavi(isRepeat);
		}
	}
	
	private static void setQuickCallNavi(final boolean isRepeat){
		
		// The same switch and network checks run again inside openCallNavi; here a failed network
		// check shows a toast instead of returning silently.
		if (CldKConfigAPI.getInstance().getSvrSwitch(1006) == 0) {
        	CldModeUtils.showToast(R.string.common_coming_soon);
			return;
		}
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		
		String pPt = getPPtMobile();;
		CldLog.p("Callnavi---getPPtMobile:"+pPt);
		if (TextUtils.isEmpty(pPt) && isRepeat) {
			isCancelCallNavi = false;
            //再次请求
            CldProgress.showProgress(R.string.callnavi_phone_loading,
    				new CldProgressListener() {
                        @Override
                        public void onCancel() {
                        	isCancelCallNavi = true;
                        }
                    });
            
            Handler handler = new Handler(Looper.getMainLooper()); 
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                	CldProgress.cancelProgress();
                	setQuickCallNavi(false);
                }
            }, 10000);
			return;
		}
		// The delayed retry runs even after a cancel, so this check is what stops it.
		if (isCancelCallNavi) return;
		// A valid bound mobile goes through openCallNavi, which checks login and reads the desk
		// number.
		if (checkMobileNum(pPt)) {
			openCallNavi();
		}else{
			Intent intent = new Intent();
			if(CldModeUtils.isPortraitScreen()){
				intent.setClass(HFModesManager.getCurrentContext(), CldModeC2.class);
			}else{
				intent.setClass(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("C2_H"));
			}
			intent.putExtra(TAG_CALLNAVI_QUICK, true);
			HFModesManager.createMode(intent);
		}
    }
	
	
	/**
	 * Every sync sends 2212. It also sends 2213 when the prompt list holds an entry with
	 * eSourceType 2.
	 */
	public synchronized static void checkoutCallNaviMsg() {
		CldCloudDestination.getInstance().setOnDestinationSyncListener(new OnDestinationSyncListener() {

			@Override
			public void OnDestinationSync() {
				CldLog.i("clp", "sync checkoutCallNaviMsg ");
				sendCallNaviMsg(2212);
				if (containAKeyCallNaviMsg()) {
					CldLog.i("clp", "sync has a key call ");
					sendCallNaviMsg(2213);
				}
			}

			@Override
			public void OnSessionInvalid(int iErrorcode) {
				
				// Passes the session error code on to the account API with a second argument of 0.
				CldKAccountAPI.getInstance().sessionInvalid(iErrorcode,0);
				
			}
			
		});
	}
	
	/**
	 * The returned list is cast to ArrayList. A null or empty list gives false; otherwise the loop
	 * stops at the first entry whose eSourceType is 2.
	 */
	private static boolean containAKeyCallNaviMsg() {
		ArrayList<HPHistoryPositionItem> positionItems = (ArrayList<HPHistoryPositionItem>) CldCloudDestination.getInstance().getSatisPromtyList();
		if (positionItems!=null && positionItems.size()>0) {
			for (HPHistoryPositionItem hpHistoryPositionItem : positionItems) {
				if (hpHistoryPositionItem.eSourceType == 2) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A matching entry clears all three receiver flags, so the two guards below let it through.
	 * Without one, the push stops if a dial was clicked or a message is awaited. Passing the
	 * guards clears progress and dialogs, sets the push flag and locks orientation. It adds F12
	 * when no route is planned or being planned, otherwise F13.
	 */
	public synchronized static void PushCallNaviMsg() {
		boolean tag = containAKeyCallNaviMsg();
		if (tag) {
			CldLog.p("PushCallNaviMsg---getSourceType:"+2);
			CldPhoneStateReceiver.getInstance().setIsClickAKey(false);
			CldPhoneStateReceiver.getInstance().setIsAkeyOver(false);
			CldPhoneStateReceiver.getInstance().setIsWaitMsg(false);
		}
		final boolean isClickAKey = CldPhoneStateReceiver.getInstance().getIsClickAKey();
		final boolean isWaitMsg = CldPhoneStateReceiver.getInstance().getIsWaitMsg();

		if (isClickAKey && !tag) { return; }
		if (isWaitMsg) { return; }
		CldProgress.cancelProgress();
		CldGuideCommentUtils.cancleCommonDialog();
		CldPromptDialog.canclePromptDialog();
		setPushCallNavi_OpenStatus();
		CldModeUtils.enableChangeOration(HFModesManager.getCurrentMode(), false);
		if (!CldRoute.isPlannedRoute() && !CldRoute.isPlanningRoute()) {
			CldLog.p("PushCallNaviMsg---F12");
			HFModesManager.addMode(CldModeF12.class);
		} else {
			CldLog.p("PushCallNaviMsg---F13");
			HFModesManager.addMode(CldModeF13.class);
		}
	}
	
	/**
	 * A null item is ignored. The entry's point is copied into a new position, and the history
	 * position is changed to false before the switch. navType 0 adds a via point, 1 sets a
	 * destination, and any other value stops after that change.
	 */
	public static void startCallNaviGuide(HPHistoryPositionItem item,int navType,boolean hasRoute) {
		
		if (item == null) return;
		
		HPRPPosition hpPosition = new HPRPPosition();
		HPWPoint hpPoint = new HPWPoint();
		hpPoint.x = item.getPoint().x;
		hpPoint.y = item.getPoint().y;
		hpPosition.setPoint(hpPoint);
		hpPosition.uiName = item.uiName;
		
		CldLog.p("startCallNaviGuide---name"+item.uiName+"-type-"+navType);
		CldCloudDestination.getInstance().changeHistoryPosition(false);
		
		switch (navType) {
		case 0:
			String voiceDestination = CldShareUtil.filtCloudVoiceString(item.uiName);
			String voiceStr = "";
			// When filtering leaves the name empty, the spoken text falls back to a version
			// without the name.
			if (!TextUtils.isEmpty(voiceDestination)) {
				 voiceStr = "已将" + voiceDestination + "设置为途经点";
			} else {
				voiceStr = "已设置为途经点";
			}

			CldModeUtils.PlayVoice(voiceStr, -1);
			
			ArrayList<HPRPPosition> viaList = new ArrayList<HPRPPosition>();
			viaList.add(hpPosition);
			// Without a route, the plain overload recalculates from the current start and
			// destination with this via point; with a route, the extended overload is called with
			// the stored preference.
			if (!hasRoute) {
				CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), viaList);
			}else{//只加点
				CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), viaList,null,CldRoutePreUtil.getPreference(),3,true,true);
			}

			break;
		case 1:
			HPRPPosition mStarted;
			// The start is the route's start when a route exists, otherwise the car position. A
			// null start logs and returns before any voice prompt or route calculation.
			if (hasRoute) {
				mStarted = CldRoute.getStart();
			}else{
				mStarted = CldModeUtils.getCarPosition();
			}
			if (mStarted == null) {
				CldLog.i("clp", "startCallNaviGuide  mStarted ==null");
				return ;
			}
			String voiceDest = CldShareUtil.filtCloudVoiceString(item.uiName);
			String voiceStrDes = "";
			if (!TextUtils.isEmpty(voiceDest)) {
				voiceStrDes = "已将" + voiceDest + "设置为目的地";
			} else {
				voiceStrDes = "已设置为目的地";
			}

			CldModeUtils.PlayVoice(voiceStrDes, -1);
			if (!hasRoute) {

				CldDriveRouteUtil.calRoute(mStarted, hpPosition, null);
			}else{//起终点都要
				
				CldDriveRouteUtil.calRoute(mStarted, hpPosition, null,null,CldRoutePreUtil.getPreference(),3,true,true);
			}
			// Route statistics are tagged only in the destination case, not for via points.
			CldNvStatistics.mRoute.EndPOIType = 0;
			CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ONEKEYCALL;
			break;

		default:
			break;
		}

	}
	
	
	/**
	 * The K-code is computed from the entry's point before the asynchronous lookup starts. A
	 * result with no POIs clears both address fields and sends 2223. Otherwise it stores the
	 * K-code and the first POI's address, then sends 2222.
	 */
	public static void getCallNaviMsgAddress(Context context, HPHistoryPositionItem item) {
		if (item == null) {
			return;
		}
		final String kCode = CldShareUtil.cld2Kcode(item.getPoint());
		HPWPoint wPoint = item.getPoint();
		CldPoiSearchUtil.getPoiInforByPointOnLongPress(new OnLongPressResultListner() {

			@Override
			public void OnLongPressResult(CldReverseGeoCodeResult result) {
				
				if(result == null || result.getPoiInfos() == null || result.getPoiInfos().size() ==0){
					mAddressName = "";
					mAddressKCode = "";
					CldLog.p("CallNaviMsgAddress---AddressName--noAddr");
					sendCallNaviMsg(2223);
				}else{
					mAddressKCode = kCode;
					List<CldPoiInfo> poiInfo = result.getPoiInfos();
					
					if (poiInfo != null && poiInfo.size() > 0) {
						mAddressName = poiInfo.get(0).address;
					}
					CldLog.p("CallNaviMsgAddress---AddressName--"+mAddressName);
					sendCallNaviMsg(2222);
				}
				

			}
		}, wPoint);
	}
	/**
	 * Written only by the reverse-geocode callback and read by whoever handles 2222 or 2223, so
	 * they hold the latest lookup only.
	 */
	public static String mAddressName;
	public static String mAddressKCode;
	
	/**
	 * Moves source-type-2 entries to the front and keeps the relative order within each group. For
	 * example, [A(1), B(2), C(0), D(2)] becomes [B, D, A, C]. A null or empty input returns a new
	 * empty list.
	 */
	public static ArrayList<HPHistoryPositionItem> reSortCallNaviMsg(ArrayList<HPHistoryPositionItem> hps){
		ArrayList<HPHistoryPositionItem> poBeans = new ArrayList<HPHistoryPositionItem>();
		if (hps==null || hps.size()==0) {
			return poBeans;
		}
		int position = 0;
		for (HPHistoryPositionItem hpHistoryPositionItem : hps) {
			if(hpHistoryPositionItem.eSourceType == 2){
				poBeans.add(position,hpHistoryPositionItem);
				position++;
			}else{
				poBeans.add(hpHistoryPositionItem);
			}
		}
		return poBeans;
	}
	
	/**
	 * These send overloads use no target and an optional data object; the delayed form adds a
	 * delay in milliseconds.
	 */
	public static void sendCallNaviMsg(int iWhatMsg) {
		HFModesManager.sendMessage(null, iWhatMsg, null, null);
	}
	
	public static void sendCallNaviMsg(int iWhatMsg, Object objData) {
		HFModesManager.sendMessage(null, iWhatMsg, null, objData);
	}
	
	public static void sendCallNaviMsgDelayed(int iWhatMsg, long delayMillis) {
		HFModesManager.sendMessageDelayed(null, iWhatMsg, null, null, delayMillis);
	}
	
	/**
	 * Flag 2 records a call-navigation event. Flag 3 records a share with arguments 2 and 1, and
	 * flag 4 with 1 and 1. Any other flag records nothing.
	 */
	public static void statistic(long startTime, int myLocationFlag,
			 boolean isOpenApp, boolean shareMobileFlag){

		switch (myLocationFlag) {
		case 2:
			CldNvStatistics.onCallNavi(startTime, isOpenApp);
			break;
		case 3:

			CldNvStatistics.onShareFrom(startTime, 2, 
					1, isOpenApp, shareMobileFlag);
			break;
		case 4:

			CldNvStatistics.onShareFrom(startTime, 
					1, 1,
					isOpenApp, shareMobileFlag);
			break;

		default:
			break;
		}
	}
}
