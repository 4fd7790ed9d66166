/*
 * Connects the account service to the navigation screens through one shared instance that
 * getInstance creates on first use. The constructor builds the KClanListener, a handler bound to
 * the main looper and the telephony manager, then starts the update check. UserCenterListener
 * takes the account callbacks; only login status changes and K-cloud sync results do any work,
 * keeping loginContext and the sync flag current. UIHandler runs map-update, notice-expiry and
 * toast messages on the UI thread. Login queries are passed to CldKAccountAPI, and service
 * purchase requests are answered at once as failures.
 */
package com.belbetra.navicm.kclan.uc;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.update.CldUpdateUtil;
import com.belbetra.kclan.uc.CldKcloudSyncStatus;
import com.belbetra.kclan.uc.CldSysMsg;
import com.belbetra.kclan.uc.CldUserCenterListener;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.activity.CM_Mode_Menu;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.kclan.listener.KClanListener;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;

public class KClanUCHelper {

	private static final String TAG = "KClanUCHelper";
	
	private Application application;
	/**
	 * The one shared instance, created under objLock inside getInstance.
	 */
	private static KClanUCHelper hmiLoginHelper;
	private static volatile Object objLock = new Object();

	/**
	 * Message codes for UIHandler, 0 to 2; they are separate from the KClanListener ids.
	 */
	public static final int MSG_ID_SHOW_TOAST = 0;
	public static final int MSG_ID_NOTICE_EXPIRE = 1;
	private static final int MSG_ID_IMGUPDATE_FAG = 2;
	private KClanListener listener;

	/**
	 * Request codes 100 to 102 tell a caller which step, login, exchange or purchase, blocked an
	 * action.
	 */
	public static final int REQUEST_ID_NEED_LOGIN = 100;
	public static final int REQUEST_ID_NEED_EXCHANGE = 101;
	public static final int REQUEST_ID_NEED_BUY_SERVICES = 102;
	
	/**
	 * Static, but set only in the constructor; handleMapUpdateMessage needs getInstance to have
	 * run at least once, or it finds no handler.
	 */
	private static UIHandler uiHandler;
	private UserCenterListener userCenterListener;
	public final static int LOGIN_STATE_NETCUTOFF = 10;
	
	private TelephonyManager mTelephonyMgr = null;

	/**
	 * Mirrors the status of the last OnLoginStatusChanged callback, starting at 0.
	 */
	public static int WAIT_UNLOGIN = 0;

	/** Login details as the map and K-cloud screens read them. */
	public HMILoginContext loginContext = new HMILoginContext();
	
	private KClanUCHelper() {
		
	}
	
	/**
	 * Uses the widget only to reach its Application and then builds through the Application
	 * constructor.
	 */
	private KClanUCHelper(HFModeWidget mode) {
		this(mode.getApplication());
	}
	
	private KClanUCHelper(Application app) {
		super();
		this.application = app;		
		setKClanListener(new KClanListener());
		uiHandler = new UIHandler();
		mTelephonyMgr = (TelephonyManager)application.getSystemService(application.TELEPHONY_SERVICE);
		/* 开始检查更新 */
		CldUpdateUtil.startCheckUpdate();
	}
	
	/**
	 * The lock makes the null test and the creation one step, so two threads cannot each build an
	 * instance. After the first call the argument is ignored.
	 */
	public static KClanUCHelper getInstance(Application ctx) {
		synchronized (objLock) {
			if (hmiLoginHelper == null)
				hmiLoginHelper = new KClanUCHelper(ctx);
		}
		return hmiLoginHelper;
	}
	
	/**
	 * 注册 K云回调接口
	 * @param kClanListener
	 */
	public void setKClanListener(KClanListener kClanListener) {
		listener = kClanListener;
	}

	/**
	 * 仅在首次调用时创建并返回监听器，之后返回 null
	 */
	public UserCenterListener getUserCenterListener() {
		if(userCenterListener == null){
			userCenterListener = new UserCenterListener();
			return userCenterListener;
		}
		return null;
	}
	   
	public class UserCenterListener implements CldUserCenterListener{
		
		@Override
		public void OnAutoOrderResult(int ReqSerial, int ResultCode,
				int ServiceID, int OrderStatus) {}

		@Override
		public void OnLoginResult(int ReqSerial, int SvrStatus, int ResultCode) {}

		@Override
		public void OnLoginStatusChanged(int CurLoginStatus, int LastStatus) {
			// Records the new status in the static field and in loginContext, and reads the login
			// name again from the account API so both stay in step with the service.
			WAIT_UNLOGIN = CurLoginStatus;
			String userName;
			CldSynchUtil.getInstance().setSynchingFlag(0);
			loginContext.loginStatus = CurLoginStatus;
			loginContext.userName = CldKAccountAPI.getInstance().getLoginName();
			// A status of 0 is handled as logged out and only prints the name; any other status
			// clears the sync flag again.
			if(CurLoginStatus == 0){
				userName = CldKAccountAPI.getInstance().getLoginName();
				System.out.println("OnLoginStatusChanged 退出登录-" + userName);
				System.out.println("OnLoginStatusChanged userName-" + userName);
			}else{
				CldSynchUtil.getInstance().setSynchingFlag(0);
			}
		}

		@Override
		public void OnModifyUserSettingResult(int ReqSerial, int ResultCode) {
		}

		@Override
		public void OnFastRegisterResult(int ReqSerial, int ResultCode,
				String Key, String pwd) {}

		@Override
		public void OnResetPasswordResult(int ReqSerial, int ResultCode,
				String Key, String pwd) {
		}

		@Override
		public void onOrderServiceResult(int ReqSerial, int ResultCode,
				int ServiceID) {
		}

		@Override
		public void OnSysMsg(CldSysMsg sysMsg) {
		}

		@Override
		public void OnReportMapErrorResult(int ReqSerial, int ResultCode) {
		}
		
		@Override
		public void OnUserFeedbackResult(int ReqSerial, int ResultCode) { }

		
		@Override
		public void OnGetCouponTipResult(int ReqSerial, int ResultCode) {
		}

		
		@Override
		public void OnVerifyActivityCodeResult(int ReqSerial, int ResultCode) {
		}

		@Override
		public void OnKcloudSyncResult(CldKcloudSyncStatus kcloudSyncStatus) {
			// Closes any open progress dialog whether or not the sync succeeded, so a wait dialog
			// does not stay up after a reply.
			if(HFModesManager.isShowingProgress()){
				HFModesManager.closeProgress();
			}
		}
		@Override
		public void OnGetVerfityCodeResult(int ReqSerial, int ResultCode) {
			
		}

		@Override
		public void OnRegisterByVerfityCodeResult(int ReqSerial, int ResultCode,
				String Key) {
			
			
		}

		@Override
		public void OnResetPWDByVerfityCodeResult(int ReqSerial, int ResultCode) {
			
		}

		@Override
		public void OnModifyPasswordResult(int ReqSerial, int ResultCode) {
			
		}

		@Override
		public void OnRecvSysMsgResult(int ReqSerial, int ResultCode) {

		}

		@Override
		public void OnInvalidSession(int ReqSerial) {

		}
	}
	private final class UIHandler extends Handler {
		public UIHandler() {
			// The main looper means handleMessage always runs on the UI thread, whichever thread
			// posted the message.
			super(application.getMainLooper());
		}
	    
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KClanUCHelper.MSG_ID_SHOW_TOAST:
				// The message object must be a String; a null or empty text returns before
				// anything else.
				String sMsg = (String) msg.obj;
				if (TextUtils.isEmpty(sMsg)) {
					return;
				}
				break;
				
			case KClanUCHelper.MSG_ID_NOTICE_EXPIRE:
                // The system data is written only when a file path is known; with an empty path
                // nothing happens.
                String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
                if(!TextUtils.isEmpty(systemDataFilePath)){
                	SystemDataDeal.writerObject(systemDataFilePath);
                }
                break;
                
			case KClanUCHelper.MSG_ID_IMGUPDATE_FAG:
				// Each screen is refreshed only if its static instance exists. Any exception is
				// caught so that a failed refresh cannot end the main thread.
				try {
					if (CldModeA1.mode_A1 != null) {
						CldModeA1.mode_A1.updateImgUpdateTipsControl();
					}
					if (CM_Mode_Menu.mode_Menu != null) {
						CM_Mode_Menu.mode_Menu.updateOfflinemapTipsControl();
					}
					if(CnvMapMgr.getInstance().isTaskUpdate()){
						CldOffLineMapHelper.updateMapTaskList();
					}
					// 地图下载提示信息
					CldSimpleTips.CldOffLineMapTip.getInstance().updateOfflineMapTip(CldModeA1.mode_A1);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	public HMILoginContext getLoginContext() {
		// The name is read again on every call, so callers see the current login even if no status
		// callback has arrived.
		loginContext.userName = CldKAccountAPI.getInstance().getLoginName();
		return loginContext;
	}

	public boolean isUserLogined() {
		return CldKAccountAPI.getInstance().isLogined();
	}

	public boolean isLogining() {
		// True only while a login is in progress, not after it has succeeded or failed.
		return CldKAccountAPI.getInstance().getLoginStatus() == CldKAccountAPI.CldLoginStatus.LOGIN_DOING;
	}

	/** True when logged in; otherwise the user is told to log in first. */
	public boolean checkLogin() {
		if (isUserLogined()) {
			return true;
		}
		// The toast uses the application context, so it can be shown from any screen.
		Toast.makeText(application, "请先登录", Toast.LENGTH_SHORT).show();
		return false;
	}

	public void autoLogin() {
		CldKAccountAPI.getInstance().startAutoLogin();
	}

	/** Asks the account server for the user's details again. */
	public void updateUserInfo(boolean showProgress, int timeout) {
		// The showProgress and timeout arguments do not change the request.
		CldKAccountAPI.getInstance().getUserInfo();
	}

	/**
	 * Buying and ordering K-cloud services is not available in this version: the request is
	 * answered at once as failed (212 for an order, 218 for auto renewal).
	 */
	public void goBuyService(FragmentActivity activity, boolean isForResult) {
		Toast.makeText(application, "暂不支持购买服务", Toast.LENGTH_SHORT).show();
	}

	public void orderServiceByMonth(int index, int timeout) {
		// 212 is KClanListener.MSG_ID_EXCHANGE_SERVICE_FAILED; the null target leaves the choice
		// of receiver to HFModesManager.
		HFModesManager.sendMessage(null, 212, Integer.valueOf(101), null);
	}

	public void modifyAutoOrder(int timeout) {
		// 218 is KClanListener.MSG_ID_AUTO_ORDER_FAILED, sent at once with the same parameter as
		// the order failure.
		HFModesManager.sendMessage(null, 218, Integer.valueOf(101), null);
	}

    /**
     * 地图下载标识 
     */
	public static void handleMapUpdateMessage(){
		// Moves the map-update refresh onto the UI thread, because the screen updates in UIHandler
		// must not run on the caller's thread.
		uiHandler.sendEmptyMessage(MSG_ID_IMGUPDATE_FAG);
	
	}

	private boolean isLogUpSwitchOpen(){
		// Log upload is on when server switch 18 returns 1 or when the logged-in user's id is on
		// the white list; either condition is enough.
		long kuid = CldKAccountAPI.getInstance().getKuidLogin();
		return (1 == CldKConfigAPI.getInstance().getSvrSwitch(18)) || CldKConfigAPI.getInstance().isInWhiteList(kuid);
	}
	
	
}
