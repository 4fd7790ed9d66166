/*
 * Runs the main screen's left slide menu. It binds layout widgets to numeric ids that all share
 * one click listener, shows or hides the account block depending on login state, and opens other
 * modes when menu items are tapped. A background thread crops the user photo into userBitmap and
 * reports success or failure by message, and loadUserPic later draws that bitmap or the default
 * picture. Message 204, arriving through either the mode listener or the handler, rebuilds the
 * account block. The map-correction item races an asynchronous nearest-name lookup against a
 * 10-second fallback, and both post SEARCHBYPOS_COMPLETE to the handler.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;

import com.belbetra.cm.ui.scan.mode.CldModeM9;
import com.belbetra.cm.mapmgr.CldModeD1;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKUpdateAPI;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.io.File;

/**
 * 描述：主界面左边菜单界面
 */
@SuppressLint("ResourceAsColor") public class CM_Mode_Menu extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

	/**
	 * Log tag used by onResume.
	 */
	public static final String TAG = "Menu";

	/**
	 * Set in onInit to the most recently initialised instance, so other code can reach this menu
	 * statically.
	 */
	public static CM_Mode_Menu mode_Menu;

	/**
	 * Message code posted both by the nearest-name callback and by the delayed fallback, and
	 * consumed by handler.
	 */
	private final int SEARCHBYPOS_COMPLETE = 10046;
	private HPMapView mMapView = null;
	private HPSysEnv mSysEnv = null;
	private CldUserCenterUtil cldUserCenterUtil;
	/**
	 * Filled by initUserIcon and drawn by loadUserPic whenever there is no logged-in photo.
	 */
	private Drawable defaultUserPic;
	/**
	 * Written by the photo-loading thread and read or recycled by loadUserPic, so it is shared
	 * across threads.
	 */
	protected Bitmap userBitmap;
	/** 加载用户头像失败、成功 */
	public static final int MSG_ID_LOAD_PIC_FAILED = 3000;
	public static final int MSG_ID_LOAD_PIC_SUCCESS = 3001;
	private HFSlideMenu menu;
	/**
	 * The widget ids below are passed to initControl and come back from sender.getId(), which is
	 * how HMIOnCtrlClickListener decides what a tap does.
	 */
	private static final int WIDGET_ID_BTN_SLIDING_SET = 1; // 设置
	private static final int WIDGET_ID_BTN_SLIDING_ABOUT = 2;
	private static final int WIDGET_ID_BTN_SLIDING_SHUTOFF = 3;// 关机
	private static final int WIDGET_ID_BTN_SLIDING_SAVED = 4;
	private static final int WIDGET_ID_BTN_SLIDING_OFFLINEMAP = 5;// 离线地图
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERPIC = 6;// 用户头像（用户）
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERNAME = 7;// 用户名
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERCREDIT = 8;// 用户信誉level
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERCROWN = 9;// 用户皇冠（金）
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERCROWN_ = 10;// 用户皇冠（银、铜）
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERACCESS = 11;// 进入用户中心按钮
	private static final int WIDGET_ID_LABEL_SLIDING_USERNOTLOGINED = 12;// 未登录按钮
	private static final int WIDGET_ID_BTN_SLIDING_TRAFFIC_STATISTICS = 13;// 路况统计
	/**
	 * The red-dot ids are public and are toggled later by updateImgUpdateTipsControl,
	 * updateOfflinemapTipsControl and the click handler.
	 */
	public static final int WIDGET_ID_IMG_UPDATE_MY_NEWS = 14;// 红点提示
	public static final int WIDGET_ID_IMG_UPDATE_DOWNLOAD = 15;// 红点提示_下载
	public static final int WIDGET_ID_IMG_UPDATE_NEW_VERSION = 16;// 升级
	private static final int WIDGET_ID_BTN_AKEYCALL = 18;// 一键拨号
	private static final int WIDGET_ID_BTN_AKEYCALL_CALL = 19;// 一键拨号-免费拨号
	private static final int WIDGET_ID_BTN_ENTEND = 20;// 应用推荐、扩展功能按钮
	private static final int WIDGET_ID_BTN_MY_NEWS = 17;// 我的消息
	private static final int WIDGET_ID_LABEL_LBL_VIP = 3002;// 用户皇冠VIP：（个人中心显示VIP等级：VIP）
	private static final int WIDGET_ID_LABEL_LBL_LINE1 = 3003; //分割线1
	private static final int WIDGET_ID_LABEL_LBL_LINE2 = 3004; //分割线2
	private static final int WIDGET_ID_IMG_UPDATE_EXTEND_FUNC = 3005; //扩展功能红点提示
	private static final int WIDGET_ID_IMGBTN_SLIDING_USERBEANS = 3006; //用户K豆
	private static final int WIDGET_ID_BTN_FLICKING = 21;// 一键轻触
	private static final int WIDGET_ID_BTN_CORRECTMAP = 3007;// 纠错
	/**
	 * One listener instance is shared by every clickable widget. initControls creates it and
	 * updateUserControls reuses it, so updateUserControls must not run before initControls.
	 */
	private HMIOnCtrlClickListener listener;

	@Override
	protected String getModeName() {
		return "Menu.lay";
	}

	@Override
	protected boolean onInit() {
		// The message listener is registered before anything is sent. mSysEnv and mMapView are set
		// last and are needed only later, by the correction button.
		mode_Menu = this;
		cldUserCenterUtil = CldUserCenterUtil.getInstance(getApplication());
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		sendMessage(-100, "shfjkafklad");
		mSysEnv = NaviAppCtx.getHPSysEnv();
		// The correction button reads the map centre from this view.
		mMapView = mSysEnv.getMapView();
		return true;
	}

	@SuppressWarnings("unused")
	protected void initControls() {
		listener = new HMIOnCtrlClickListener();
		//侧滑菜单
		HMIModeUtils.initControl(WIDGET_ID_BTN_SLIDING_SET, this, "btnsystem", listener, true, true);//设置
		HMIModeUtils.initControl(WIDGET_ID_BTN_SLIDING_ABOUT, this, "btnAbout", listener, true, true);//关于
		HMIModeUtils.initControl(WIDGET_ID_BTN_SLIDING_SHUTOFF, this, "btnturnoff", listener, true, true);//关机
		HMIModeUtils.initControl(WIDGET_ID_BTN_SLIDING_OFFLINEMAP, this, "btnOffline", listener, true, true);// 离线地图
		HMIModeUtils.initControl(WIDGET_ID_BTN_SLIDING_SAVED, this, "btnCollect", listener, true, true);
		HFLabelWidget lbllxdt = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllxdt");
		HMIModeUtils.initControl(WIDGET_ID_BTN_FLICKING, this, "btnFlicking", listener, true, true);//轻触
		HMIModeUtils.initControl(WIDGET_ID_BTN_CORRECTMAP, this, "btnCorrectmap", listener, true, true);//纠错
		// The news red dot starts hidden and has no click listener.
		HMIModeUtils.initControl(WIDGET_ID_IMG_UPDATE_MY_NEWS, this, "imgUpdate", null, false, false);
		boolean isOffLineMap = CldOffLineMapHelper.offlinemapTaskState();
		// The download red dot starts visible only if an offline-map task state is reported.
		HMIModeUtils.initControl(WIDGET_ID_IMG_UPDATE_DOWNLOAD, this, "imgUpdate_", null, isOffLineMap, false);
		// The upgrade red dot is shown when the upgrade flag equals exactly 1.
		HMIModeUtils.initControl(WIDGET_ID_IMG_UPDATE_NEW_VERSION, this, "imgUpdate1", null, CldKUpdateAPI.getInstance().getUpgradeInfo().getUpgradeFlag() == 1, false);
		//用户信息
		initUserIcon();
		HMIModeUtils.initControl(WIDGET_ID_BTN_MY_NEWS, this, "btnMyNews", listener, true, true);//我的消息
		// The account widgets are rebuilt at start-up only when logged in; otherwise they keep
		// their layout defaults until message 204 arrives.
		boolean islogined = cldUserCenterUtil.isLogined();
		if(islogined){
			initUserControls(listener, islogined);
		}

	}

	/**
	 * Re-reads the login state and rebuilds the account block for either state. Handlers call it
	 * on message 204.
	 */
	public void updateUserControls(){
		boolean islogined = cldUserCenterUtil.isLogined();
		initUserControls(listener, islogined);
	}

	/**
	 * 获取侧滑菜单并加载默认头像
	 */
	private void initUserIcon() {
		// Can be null, which is why closeMenu checks it.
		menu = getSlideMenu();
		defaultUserPic = HFModesManager.getDrawable(41520);
	}
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}
	/**
	 * 改变控件显示
	 */
	protected void initUserControls(HFBaseWidget.HFOnWidgetClickInterface listener,boolean islogined) {
		// The photo and the user-centre button are clickable in both login states, and both lead
		// to onClickUser.
		HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERPIC, this, "imgPersonalCenter", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERACCESS, this, "btnAccess", listener, true, true);//进入用户中心
		if(islogined){ //已登录
			HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERNAME, this, "lbllcb", listener, true, true);
			HFLabelWidget lbllcb = (HFLabelWidget) getLabel("lbllcb");
			String name = CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
			if (lbllcb != null) {
				// An empty or null user name shows the placeholder text instead.
				if(TextUtils.isEmpty(name)){
					lbllcb.setText("未设置");
				}else{
					lbllcb.setText(name);
				}
			}
			imgCrownShow();
			HMIModeUtils.initControl(WIDGET_ID_LABEL_SLIDING_USERNOTLOGINED, this, "lblNot_Logged", listener, false, false);
			
			// A VIP value of 1 shows the VIP label, the imgCrown4 badge and both separator lines.
			// Any other value hides the same widgets.
			int isVip = CldKAccountAPI.getInstance().getUserInfoDetail().getVip();
			if(1 == isVip){
				HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_VIP, this, "lblHonourVIP", null, true, true);
				HFBaseWidget widgetUserCrown = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCrown4");
				HMIModeUtils.setWidgetDrawable(widgetUserCrown, 41490);
				widgetUserCrown.setVisible(true);
				HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_LINE1, this, "imgline5", listener, true, true);
				HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_LINE2, this, "imgline6", listener, true, true);
			}else{
				HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_VIP, this, "lblHonourVIP", null, false, false);
				HFBaseWidget widgetUserCrown = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCrown4");
				HMIModeUtils.setWidgetDrawable(widgetUserCrown, 41490);
				widgetUserCrown.setVisible(false);
				HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_LINE1, this, "imgline5", listener, false, false);
				HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_LINE2, this, "imgline6", listener, false, false);
			}
			final HFLabelWidget lblWidgetlBlKbean = (HFLabelWidget) getLabel("lblKbean");
			lblWidgetlBlKbean.setVisible(true);
			lblWidgetlBlKbean.setText("K 豆："+CldKAccountAPI.getInstance().getUserInfoDetail().getkBeans());
			// Finds the saved photo off the UI thread and crops it to a square as wide as the
			// photo widget. A missing path, a missing file, a null crop result or any exception
			// posts MSG_ID_LOAD_PIC_FAILED instead of the success message.
			new Thread() {
				@Override
				public void run() {
					String photoPath = cldUserCenterUtil.getUserPhotoPath(0);
					if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
						try {
							HFImageWidget widget = (HFImageWidget) HMIModeUtils.findWidgetByName(CM_Mode_Menu.this, "imgPersonalCenter");
							// The crop uses the widget width for both sides; for example, a
							// 120-pixel-wide widget gives a 120×120 bitmap.
							int w = widget.getBound().getWidth();
							Bitmap bitmap = CldBitmapsHelper.cutImg(photoPath, w, w);
							if (bitmap != null) {
								userBitmap = bitmap;
								CM_Mode_Menu.this.sendEmptyMessage(MSG_ID_LOAD_PIC_SUCCESS);
							}else{
								CM_Mode_Menu.this.sendEmptyMessage(MSG_ID_LOAD_PIC_FAILED);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CM_Mode_Menu.this.sendEmptyMessage(MSG_ID_LOAD_PIC_FAILED);
						}
					}else{
						CM_Mode_Menu.this.sendEmptyMessage(MSG_ID_LOAD_PIC_FAILED);
					}
				};
			}.start();
		}else{ //未登录
			//重置控件显示
			HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERNAME, this, "lbllcb", listener, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERCROWN, this, "imgCrown", listener, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERCROWN_, this, "imgCrown_", listener, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERCROWN_, this, "imgCrown3", listener, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMGBTN_SLIDING_USERCROWN_, this, "imgCrown4", listener, false, false);
			HFLabelWidget lblKbean = (HFLabelWidget) getLabel("lblKbean");
			lblKbean.setVisible(false);
			
			HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_VIP, this, "lblHonourVIP", null, false, false);
			HMIModeUtils.initControl(WIDGET_ID_LABEL_SLIDING_USERNOTLOGINED, this, "lblNot_Logged", listener, true, true);
			HFLabelWidget lblWidgetNotLogined = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNot_Logged");
			if (lblWidgetNotLogined != null) {
				lblWidgetNotLogined.setText("登录体验更多服务");
			}
			HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_VIP, this, "lblHonourVIP", null, false, false);
			HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_LINE1, this, "imgline5", listener, false, false);
			HMIModeUtils.initControl(WIDGET_ID_LABEL_LBL_LINE2, this, "imgline6", listener, false, false);
		}
		// 未登录时使用默认头像，登录成功后需要重新载入头像
		loadUserPic();
	}

	/**
	 * 命令显示不同皇冠勋章
	 */
	public void imgCrownShow() {
		// Sets the gold, silver and bronze badge images, then shows exactly one of them according
		// to the account level.
		HFBaseWidget widgetUserCrown = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCrown");//金皇冠
		HMIModeUtils.setWidgetDrawable(widgetUserCrown, 41660);
		HFBaseWidget widgetUserCrown1 = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCrown_");//银皇冠
		HMIModeUtils.setWidgetDrawable(widgetUserCrown1, 41680);
		HFBaseWidget widgetUserCrown2 = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCrown3");//铜皇冠
		HMIModeUtils.setWidgetDrawable(widgetUserCrown2, 41670);
		// The level is parsed from the trimmed level text, and empty text counts as level 0.
		String levelStr = CldKAccountAPI.getInstance().getUserInfoDetail().getUserLevel().toString().trim();
		int level = 0;
		if (!TextUtils.isEmpty(levelStr)) {
			level = Integer.valueOf(levelStr);
		}
		// For example, level 3 shows imgCrown, level 8 shows imgCrown_ and level 15 shows
		// imgCrown3. Level 21 or above matches no branch and leaves visibility as it was.
		if (level < 5) {
			widgetUserCrown.setVisible(true);
			widgetUserCrown1.setVisible(false);
			widgetUserCrown2.setVisible(false);
		} else if (4 < level && 12 > level) {
			widgetUserCrown.setVisible(false);
			widgetUserCrown1.setVisible(true);
			widgetUserCrown2.setVisible(false);
		} else if (11 < level && 21 > level) {
			widgetUserCrown.setVisible(false);
			widgetUserCrown1.setVisible(false);
			widgetUserCrown2.setVisible(true);
		}
	}
	
	public void loadUserPic() {
		boolean isLogined = cldUserCenterUtil.isLogined();
		// The photo is drawn only when logged in and a bitmap exists. Otherwise the rounded
		// default picture is shown, and any old bitmap is recycled and dropped so a logged-out
		// menu does not keep it.
		if (isLogined && userBitmap!= null) {
			getImage("imgBGPersonalCenter").setVisible(true);
			HFBaseWidget baseWidget = findWidgetById(WIDGET_ID_IMGBTN_SLIDING_USERPIC);
			((ImageView) baseWidget.getObject()).setImageBitmap(CldBitmapsHelper.GetRoundedCornerBitmap(userBitmap));
		} else {
			getImage("imgBGPersonalCenter").setVisible(false);
			HFBaseWidget baseWidget = findWidgetById(WIDGET_ID_IMGBTN_SLIDING_USERPIC);
			if(baseWidget!=null){
				((ImageView) baseWidget.getObject()).setImageBitmap(CldBitmapsHelper.GetRoundedCornerBitmap(defaultUserPic));
			}
			if (userBitmap != null) {
				userBitmap.recycle();
				userBitmap = null;
			}
		}
	}

	public  Handler getMesHandler(){
		// Returns the handler field as it is.
		return handler != null ? handler: null;
	};

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The same code is handled by HMIOnMessageListener, so either path refreshes the
			// account block.
			case 204:// 更新用户控件
				updateUserControls();
				break;
			case SEARCHBYPOS_COMPLETE:
				// Closes the menu and the progress dialog, then removes any still-queued
				// SEARCHBYPOS_COMPLETE so that the fallback is dropped when the search answers
				// first. It then opens CM_Mode_M30 with the bundle holding X, Y and pointName.
				closeMenu();
				HFModesManager.closeProgress();
				handler.removeMessages(msg.what);
				Bundle bundle = msg.getData();
				Intent intent = new Intent(getContext(), CM_Mode_M30.class);
				intent.putExtras(bundle);
				HFModesManager.createMode(intent);
				break;
			default:
				break;
			}
		};
	};

	private void onClickUser() {
		boolean islogined = cldUserCenterUtil.isLogined();// 是否是登录状态
		// When logged out, login status 0, 3 or 4 opens CM_Mode_M23; status 1 shows a toast that
		// depends on network state; status 10 shows a network toast and closes the menu; any other
		// status does nothing.
		int loginstatus = cldUserCenterUtil.getLoginstatus();
		if(islogined){
			closeMenu();
			// A logged-in user goes straight to CM_Mode_M24.
			HFModesManager.createMode(CM_Mode_M24.class, 0);// 关闭当前模式，添加新的模式
		}else if (loginstatus == 0) {
			closeMenu();
			HFModesManager.createMode(CM_Mode_M23.class, 0);

		} else if (loginstatus == 1) {
			if (HMIModeUtils.isNetworkConnected()) {
				Toast.makeText(NaviAppCtx.getCurrentContext(), "正在登录中...", 500).show();
			} else {
				Toast.makeText(NaviAppCtx.getCurrentContext(), "网络异常，请检查网络连接!", 500).show();
			}
		} else if (loginstatus == 3) {
			closeMenu();
			HFModesManager.createMode(CM_Mode_M23.class, 0);
		} else if (loginstatus == 4) {
			closeMenu();
			HFModesManager.createMode(CM_Mode_M23.class, 0);
		} else if (loginstatus == 10) {
			Toast.makeText(NaviAppCtx.getCurrentContext(), "网络异常，请检查网络连接!",
					500).show();
			closeMenu();
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_SLIDING_SET:// 设置控件
				closeMenu();
				HFModesManager.createMode(CM_Mode_M3.class, 0);
				break;
			case WIDGET_ID_BTN_SLIDING_ABOUT:// 关于控件
				HFModesManager.createMode(CM_Mode_M8.class, 0);
				// Opening About also hides the upgrade dot. If the download dot exists, its
				// visibility is copied to widget 50 in HFModesManager's current mode.
				HMIModeUtils.setWidgetVisible(getCurrentMode(), WIDGET_ID_IMG_UPDATE_NEW_VERSION, false);
				HFImageWidget downLoadImg = (HFImageWidget)HMIModeUtils.findWidgetById(getCurrentMode(), WIDGET_ID_IMG_UPDATE_DOWNLOAD);
				if(null != downLoadImg){
					HMIModeUtils.setWidgetVisible(HFModesManager.getCurrentMode(),
							50,(HMIModeUtils.findWidgetById(getCurrentMode(), WIDGET_ID_IMG_UPDATE_DOWNLOAD).getVisible()));
				}
				closeMenu();
				break;
			case WIDGET_ID_BTN_SLIDING_SHUTOFF:// 关机按钮
				HMIModeUtils.shutDownSystem(getContext(), CM_Mode_Menu.this, false);
				break;
			case WIDGET_ID_BTN_SLIDING_SAVED:// 收藏按钮
				closeMenu();
				Intent intent = new Intent();
				intent.setClass(getActivity(), CM_Mode_M19.class);
				HFModesManager.createMode(intent);
				break;
			case WIDGET_ID_BTN_SLIDING_OFFLINEMAP:// 离线地图
				// Hides the download dot first, then copies its now-hidden state to widget 50 of
				// the current mode before opening CldModeD1.
				HMIModeUtils.setWidgetVisible(getCurrentMode(), WIDGET_ID_IMG_UPDATE_DOWNLOAD, false);
				HMIModeUtils.setWidgetVisible(HFModesManager.getCurrentMode(),
						50,(HMIModeUtils.findWidgetById(getCurrentMode(), WIDGET_ID_IMG_UPDATE_DOWNLOAD).getVisible()));
				HFModesManager.createMode(CldModeD1.class);
				menu.closeMenu();// 传递消息后关闭侧滑页面
				break;
			case WIDGET_ID_IMGBTN_SLIDING_USERPIC:// 用户头像
			// Every widget in the account block falls through to the same login-dependent routing.
			case WIDGET_ID_IMGBTN_SLIDING_USERNAME:// 用户名.
			case WIDGET_ID_IMGBTN_SLIDING_USERCREDIT:// 用户等级.
			case WIDGET_ID_IMGBTN_SLIDING_USERCROWN:// 皇冠.
			case WIDGET_ID_IMGBTN_SLIDING_USERCROWN_:// 皇冠.
			case WIDGET_ID_IMGBTN_SLIDING_USERACCESS:// 进入用户中心按钮
			case WIDGET_ID_LABEL_SLIDING_USERNOTLOGINED:// 未登录
				onClickUser();
				break;
			case WIDGET_ID_BTN_MY_NEWS:// 我的消息
				closeMenu();
				Intent intent1 = new Intent();
				intent1.setClass(getContext(), CldModeC3.class);
				HFModesManager.createMode(intent1);
				break;
				
			case WIDGET_ID_BTN_FLICKING:// 一键轻触
				CldLog.d("QR", "finish");
				// Sends message 10158 through HFModesManager, sets the scan flag, returns to mode
				// "A1", and then starts the CldModeM9 activity for a result with request code 0.
				HFModesManager.sendMessage(null, 10158, null, null);
				closeMenu();
				HMIModeUtils.is_QRscan_open = true;
				Intent openCameraIntent = new Intent(getActivity(), CldModeM9.class);
				HFModesManager.returnToMode("A1");
				startActivityForResult(openCameraIntent, 0);
				break;
			case WIDGET_ID_BTN_CORRECTMAP:// 纠错按钮
				// Runs only with a network connection; otherwise a toast is shown for 2000 ms.
				if(NaviAppUtil.isNetConnected()){
					HFModesManager.showProgress("请稍候...");
					final HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
					mMapView.getCenter(0, mPoint);
					final HPPOISearchAPI pPOISearchApi1 = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
					// The bundle gets the centre coordinates and the default "no result" name up
					// front, so the timeout path still opens the next screen with complete data.
					Bundle bundle = new Bundle();
					long longtitude = mPoint.getX();
					long latitude = mPoint.getY();
					bundle.putLong("X", longtitude);
					bundle.putLong("Y", latitude);
					bundle.putString("pointName", getString(R.string.search_no_result));
					// Asks asynchronously for the nearest name around the map centre, passing 200
					// as the range argument.
					pPOISearchApi1.asyncGetNearestName(mPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
							@Override
							public void OnGetNearestInfo(int resultCode, int searchType, String pointName, int distance) {
								// The result is posted only while the current mode's name equals
								// "Menu".
								if(CM_Mode_Menu.this.getCurrentMode().getName().equals("Menu")){
									// An empty name keeps the default text. arg1 is 0 for a
									// callback result and -1 for the timeout fallback.
									bundle.putString("pointName", TextUtils.isEmpty(pointName) ? getString(R.string.search_no_result) : pointName);
									Message msg = Message.obtain();
									msg.what = SEARCHBYPOS_COMPLETE;
									msg.setData(bundle);
									msg.arg1 = 0;
									handler.sendMessage(msg);
								}
							}
						}, 0);
					// 超时后仍以默认名称进入下一界面
					Message message = Message.obtain();
					message.what = SEARCHBYPOS_COMPLETE;
					message.setData(bundle);
					message.arg1 = -1;
					// Ten seconds later this message opens the next screen with the default name,
					// unless a callback result has already removed it.
					handler.sendMessageDelayed(message, 10000);
				}else{
					CustomToast.showToast(getContext(), R.string.no_network, 2000);
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Message 202 shows a short login-failure toast.
			case 202:// 登录失败
				Toast.makeText(NaviAppCtx.getCurrentContext(), "登录失败，请稍后再试", 0).show();
			break;
			case 204:// 更新用户控件
				updateUserControls();
			break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDialogItemClick(int dialogId, int selectId) {
		switch (dialogId) {
		// For dialogs 54 and 55, choosing item 0 calls exitApp and then saves the current
		// position. Any other choice does nothing.
		case 54:
		case 55:
			if (selectId == 0) {
				HMIModeUtils.exitApp();
				sysEnv.getLocAPI().saveCurrentPosition();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新地图升级提示控件
	 */
	public void updateImgUpdateTipsControl() {
		// The upgrade dot is visible exactly when the upgrade flag is 1.
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_UPDATE_NEW_VERSION, (CldKUpdateAPI.getInstance().getUpgradeInfo().getUpgradeFlag() == 1));
	}
	

	public void updateOfflinemapTipsControl() {
		boolean isOffLineMap = CldOffLineMapHelper.offlinemapTaskState();
		boolean isLookIntoOffLineMap = CldOffLineMapHelper.isLookIntoOffLineMap();
		// The download dot needs both an offline-map task state and the look-into flag to be true.
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_UPDATE_DOWNLOAD, isOffLineMap && isLookIntoOffLineMap);
	}

	private void closeMenu() {
		// menu is assigned only in initUserIcon, so calls made before that point do nothing.
		if( menu != null ){
			menu.closeMenu();
		}
	}
	
}
