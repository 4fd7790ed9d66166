/*
 * Runs voice recognition for the navigation screens and turns spoken results into route actions.
 * Before opening a recognition screen or dialog, the start methods check the network and ask for
 * microphone permission through RxPermissions. They keep the caller's listener in static state so
 * that setSpeachResult can pass it the recognized text later. handleSpeachResult first catches the
 * home and company phrases and routes to them directly; any other text goes to the stored
 * listener. selectSpeachRoute resolves the origin candidates (type 0) and then the destination
 * candidates (type 1), keeping each pick in static fields and opening a choice list when several
 * candidates remain, before startSpeachRouteGuide navigates or plans.
 */
package com.belbetra.cm.util.speach;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeS31;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.speach.mode.CldModeC4;
import com.belbetra.cm.ui.speach.mode.CldModeC41;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldProtSearch;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPVoiceAPI;

import io.reactivex.functions.Consumer;

import java.util.List;

public class CldSpeachUtils {
	
	/**
	 * Static listeners shared by the start methods and the result setters; a non-null argument
	 * replaces the previous listener, while a null argument leaves the old one in place.
	 */
	private static SpeachListener resultListener;
	private static SpeachChooseListener resultChooseListener;
	
	/**
	 * Set to true only by the destination choice callback in selectSpeachRoute;
	 * startSpeachRouteGuide announces once and resets it to false.
	 */
	public static Boolean canPlayVoice = false;
	public static final int DELAY_ERROR=5000;
	public static final int DELAY_ADVICE=5000;
	public static final int DELAY_OUTTIME=5000;
	public static final int DELAY_RECORD=500;
	/**
	 * @Description 开始识别
	 * @param mSpeachListener
	 */
	public static void createSpeachMode(final SpeachListener mSpeachListener) {
		CldInputMethodHelper.hideSoftInput();
		// Without a network connection the method shows a toast and returns before asking
		// permission or storing the listener.
		if (!CldNaviUtil.isNetConnected())
		{
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		// 申请录音权限
		RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
		rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						// If permission is neither granted nor eligible for a rationale (denied
						// with "never ask again"), nothing is shown and no mode opens.
						if (permission.granted) {
							// 用户已经同意该权限
							if (mSpeachListener != null) {
								resultListener = mSpeachListener;
							}
							// Portrait opens CldModeC4 directly; landscape records a statistics
							// event that depends on whether the current mode is named "A0", then
							// opens the class resolved by the name "C4_H".
							if (CldModeUtils.isPortraitScreen()) {
								HFModesManager.createMode(CldModeC4.class);
							} else {
								HFModeWidget currentMode = HFModesManager.getCurrentMode();
								if (currentMode != null && "A0".equals(currentMode.getName())) {
									CldNvStatistics
											.onEvent("eAllSpeech_Event", "eAllSpeech_A0Value");
								} else {
									CldNvStatistics.onEvent("eAllSpeech_Event",
											"eAllSpeech_LandValue");
								}
								HFModesManager.createMode(CldNaviCtx.getClass("C4_H"));
							}
						} else if (permission.shouldShowRequestPermissionRationale) {
							// 用户拒绝了该权限，但没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
							CldModeUtils.showToast(R.string.perm_need_audio);
						}
					}
				});
	}
	
	/**
	 * 打开语音识别对话框
	 */
	public static void createSpeachDialog(final SpeachListener listener){
		CldInputMethodHelper.hideSoftInput();
		if (!CldNaviUtil.isNetConnected())
		{
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		// 申请录音权限
		RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
		rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							// 用户已经同意该权限
							if (listener != null) {
								resultListener = listener;
							}
							// Unlike createSpeachMode, this path does not depend on screen
							// orientation and always adds the same dialog mode.
							HFModesManager.addMode(CldModeC41.class);
						} else if (permission.shouldShowRequestPermissionRationale) {
							// 用户拒绝了该权限，但没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
							CldModeUtils.showToast(R.string.perm_need_audio);
						}

					}
				});
	}
	
	/**
	 * @Description 设置识别结果
	 * @param result
	 */
	public static void setSpeachResult(String result){
		// With no registered listener the result is dropped; the listener is never cleared, so it
		// keeps receiving later results.
		if(resultListener!=null)
			resultListener.onSuccess(result);
	}
	
	/**
	 * 1 while an origin is being chosen and 2 while a destination is; selectSpeachRoute sets it
	 * and passes it as "key_choose_type".
	 */
	public static int mChooseType = 0;
	/**
	 * @Description 语音选择列表
	 * @param type
	 * @param listener
	 */
	public static void createSpeachChooseMode(int type,List<CldPoiInfo> resultSearch ,final SpeachChooseListener listener){
		// A null or empty list returns before the listener is stored, so the previous choose
		// listener stays active.
		if(resultSearch==null){
			return;
		}
		if(resultSearch.size()<=0){
			return;
		}
		// The candidates travel through a static field of CldShareUtil, not the intent extras;
		// only landscape opens the "S3_H" screen here.
		CldShareUtil.cldShareSearchResult = resultSearch;
		if(listener!=null)
			resultChooseListener = listener;
		if (!CldModeUtils.isPortraitScreen()) {
			Intent intent = new Intent(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("S3_H"));
			intent.putExtra("key_choose_type", type);
			intent.putExtra("key_choose_isspeach", true);
			HFModesManager.createMode(intent);
		}
	}
	
	/**
	 * @Description 设置选择列表结果
	 * @param poiInfo
	 * @param isSuccess
	 */
	public static void setSpeachChooseResult(CldPoiInfo poiInfo,boolean isSuccess){
		if(resultChooseListener!=null)
			resultChooseListener.onChooseResult(poiInfo, isSuccess);
	}
	
	/**
	 * 停止播报声音
	 */
	public static void stopPlaySystemVoice() {
		// Stops playback by playing the one-character prompt "." with mode -1, the same call
		// selectSpeachRoute makes through CldVoiceApi.
		CldModeUtils.PlayVoice(".", -1);
	}
	
	/**
	 * 播放声音
	 * @param text
	 */
	public static void startPlayVoice(String text){
		CldModeUtils.PlayVoice(text, 0);
	}
	
	public static void startPlayVoice(int resId){
		CldModeUtils.PlayVoice(CldNaviUtil.getString(resId), 0);
	}
	
	public static final int WARN_START = 100;
	public static final int WARN_END = 101;
	/**
	 * 播放声音
	 */
	public static void playWarningSound(int type){
		// Builds one voice entry with empty text and blUText false, taking lID from the type; any
		// type other than WARN_START or WARN_END leaves lID at its default.
		HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
		HPVoiceAPI.HPVoiceId[] voices;
		voices = new HPVoiceAPI.HPVoiceId[1];
		for (int i = 0; i < voices.length; i++) {
			voices[i] = new HPVoiceAPI.HPVoiceId();
			voices[i].blUText = false;
			voices[i].setText("");
			if(type==WARN_START){
				voices[i].lID = 4;
			}else if(type==WARN_END){
				voices[i].lID = 5;
			}
		}
		voiceAPI.play(voices, voices.length, -1);
	}
	
	
	/**
	 * @Description 动画
	 * @param textView
	 */
	public static void startTextAnimation(TextView textView) {
		// A 500 ms fade from fully transparent to opaque, applied to the given view.
		AnimationSet mAnimationSet = new AnimationSet(true); // 设置动画插补器

		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f); // 设置透明动画开始的值,值范围在0.0~1.0之间
		mAlphaAnimation.setDuration(500);
		mAnimationSet.addAnimation(mAlphaAnimation);
		textView.startAnimation(mAnimationSet);// 启动动画
	}
	
	/**
	 * @Description 处理语音识别的回调
	 * @param context
	 * @param text  
	 */
	public static void handleSpeachResult(Context context,String text) {
		// 解析text文字
		if (TextUtils.isEmpty(text)) {
			// Null text becomes "" so the contains() checks in handleKey_Home_Company can run on
			// it.
			text = "";
		}
		// 处理完返回 true 未处理返回false
		boolean isHandled = handleKey_Home_Company(context, text);
		// Only text the keyword handler did not consume reaches the stored SpeachListener.
		if (!isHandled) {
			CldSpeachUtils.setSpeachResult(text);
		}
	}
	
	/**
	 * 判断语音输入
	 * @param context
	 * @param text
	 * @return
	 */
	public static boolean handleKey_Home_Company(Context context,String text){
		boolean backVal=false;
		// In truck mode no keywords are handled, so every result goes on to the listener.
		if(CldModeUtils.isTruckCarMode()){
			return backVal;
		}
		TextUtils.isEmpty(text);
		// The home phrase is tested first, so text containing both phrases picks type 0; type 0 is
		// the home slot and 1 the company slot in CldComAddressUtil, as the prompts below show.
		if(text.contains("回家")||text.contains("去公司"))
		{
			backVal=true;
			int type = -1;
			if(text.contains("回家"))
			{
				type = 0;
			}
			else if( text.contains("去公司"))
			{
				type = 1;
			}
			// With a saved address it navigates at once and marks the statistics end point as an
			// address pick; otherwise it speaks a prompt, opens address setup, and returns to mode
			// "C4" once setup succeeds.
			if(CldComAddressUtil.checkHasDataByIndex(type))
			{
				CldUiRouteUtil.jumpHomePageToNavi(CldComAddressUtil.getHPRPPositionByIndex(type));
				CldNvStatistics.mRoute.EndPOIType=0;
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
			}
			else
			{
				if (type == 0) {
					CldModeUtils.PlayVoice("请先设置家的地址", -1);
				} else if (type == 1) {
					CldModeUtils.PlayVoice("请先设置公司的地址", -1);
				}
				CldComAddressUtil.clickComAdress(type, new CldComAddressUtil.ClickComAdressListener() {
					@Override
					public void onSuccess() {
						HFModesManager.returnToMode("C4");
					}

					@Override
					public void onFailed() {
					}

				});
			}
		}
		return backVal;
	}

	/**
	 * The origin and destination picks live across the recursive calls and the asynchronous choice
	 * callback in selectSpeachRoute.
	 */
	private static CldPoiInfo mStartPoiSpec;
	private static CldPoiInfo mDesPoiSpec;
	/**
	 * 开始导航或者生成路线
	 * 依据语音是否开启播报路线
	 * @param cldNvRoutePoi
	 * @param destination
	 */
	public static void startSpeachRouteGuide(CldPoiInfo cldNvRoutePoi, CldPoiInfo destination, boolean isQuickGuide){
		// A null destination returns before logging; a null start is allowed and selects the
		// single-point jump overloads below.
		if (destination == null) {
			return;
		}
		CldLog.p("startSpeachRoute-----startPoi---" + ((cldNvRoutePoi == null) ? "null" : cldNvRoutePoi.address) + "--desPoi--"
				+ ((destination != null) ? destination.address : "null"));
		HPRoutePlanAPI.HPRPPosition hprpPositon = getHPRPosition(cldNvRoutePoi);
		HPRPPosition hprpPositon1 = getHPRPosition(destination);
		if (hprpPositon1 == null) {
			return;
		}
		// The announcement fires only when the choice callback set the flag, so the
		// single-candidate path in selectSpeachRoute, which announces by itself, is not announced
		// twice.
		if (canPlayVoice) {
			startPlayVoice("已为您规划去" + hprpPositon1.uiName + "路线");
			canPlayVoice = false;
		}
		// isQuickGuide chooses between navigating and planning, and a null start chooses the
		// overload with only the destination.
		if (isQuickGuide) {
			if (hprpPositon == null) {
				CldUiRouteUtil.jumpHomePageToNavi(hprpPositon1);
			} else {
				CldUiRouteUtil.jumpHomePageToNavi(hprpPositon, hprpPositon1);
			}
		} else {
			if (hprpPositon == null) {
				CldUiRouteUtil.jumpHomePageToPlan(hprpPositon1);
			} else {
				CldUiRouteUtil.jumpHomePageToPlan(hprpPositon, hprpPositon1);
			}
		}
	}

	/**
	 * @description CldPoiInfo 转 HPRPPosition
	 */
	private static HPRPPosition getHPRPosition(CldPoiInfo poiInfo) {
		// Only the x and y coordinates and the name are copied into the route position.
		if (poiInfo == null) {
			return null;
		}
		HPRPPosition hprpPosition = new HPRPPosition();
		HPWPoint hpwPoint = new HPDefine.HPWPoint();
		hpwPoint.x = poiInfo.getX();
		hpwPoint.y = poiInfo.getY();

		hprpPosition.setPoint(hpwPoint);
		hprpPosition.uiName = poiInfo.name;

		return hprpPosition;
	}
	
	public static void selectSpeachRoute(int type, String result, boolean isQuickGuide){
		// Does nothing while a route is already planned or being planned.
		if(CldRoute.isPlannedRoute() || CldRoute.isPlanningRoute()){
			return;
		}
		
		CldSearchResult cldSearchResult = CldPoiSearch.getInstance().getSearchResult();
		if(cldSearchResult == null){
			return;
		}
		
		CldProtSearch.CldRoutingResult resultRoute = cldSearchResult.routingResult;
		if(resultRoute == null){
			return;
		}
		
		List<CldPoiInfo> chooseList = null;
		// Origin step: one candidate is taken as the start and the method recurses with type 1;
		// none leaves the start null and also recurses; two or more fall through to the choice
		// list with mChooseType 1.
		if(type==0){
			mChooseType = 1;
			List<CldPoiInfo> resultStart = (resultRoute.origin != null && resultRoute.origin.pois != null) ? resultRoute.origin.pois : null;
			chooseList = resultStart;
			if(resultStart!=null && resultStart.size() > 0){
				if(resultStart.size()==1){
					mStartPoiSpec = resultStart.get(0);
					selectSpeachRoute(1, result, isQuickGuide);
					return;
				}
			}else{
				//TODO 起点暂无法处理
				mStartPoiSpec = null;
				selectSpeachRoute(1, result, isQuickGuide);
				return;
			}
			
		}else if(type==1){
			mChooseType = 2;
			// Destination step: one candidate stops the current voice, announces, and starts
			// guidance; none opens CldModeS31; two or more fall through to the choice list with
			// mChooseType 2.
			List<CldPoiInfo> resultDes = (resultRoute.destination != null && resultRoute.destination.pois != null) ? resultRoute.destination.pois : null;
			chooseList = resultDes;
			if(resultDes!=null && resultDes.size() > 0){
				if(resultDes.size()==1){
					mDesPoiSpec = resultDes.get(0);
					// 先终止语音 等语音播放结束后再开始导航
					if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
						CldVoiceApi.PlayVoice(".", -1);
						// 1 秒钟 如果还是没终止就放弃了
						for (int i = 0; i < 10; i++) {
							if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
								CldTask.sleep(100);
							} else {
								break;
							}
						}
					}
					// 开始播报 已为您规划XXX路线
					startPlayVoice("已为您规划" + result + "路线");
					startSpeachRouteGuide(mStartPoiSpec, mDesPoiSpec, isQuickGuide);
					return;
				}
			}else{
				mDesPoiSpec = null;
				HFModesManager.createMode(CldModeS31.class);
				return;
			}
		}
		// Failed choices are ignored; a type 0 pick stores the start and moves on to the
		// destination step, and a type 1 pick sets canPlayVoice so startSpeachRouteGuide makes the
		// announcement.
		createSpeachChooseMode(mChooseType, chooseList, new SpeachChooseListener() {
			
			@Override
			public void onChooseResult(CldPoiInfo poiInfo, boolean isSuccess) {
				if(isSuccess){
					if(type==0){
						//选择终点
						mStartPoiSpec = poiInfo;
						selectSpeachRoute(1, result, isQuickGuide);
					}else if(type==1){
						//开始导航或者生成路线
						mDesPoiSpec = poiInfo;
						canPlayVoice = true;
						startSpeachRouteGuide(mStartPoiSpec, mDesPoiSpec, isQuickGuide);
					}
				}
			}
		});
	}
	
	public static void setSpeacPermissionDialog() {
		CldProgress.cancelProgress();
		// The confirm button opens the system Settings screen and requires the current context to
		// be an Activity; the cancel button does nothing.
		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "麦克风访问受限制",
				"请根据您的手机系统，选择以下其中一种操作路径：\n1.设置／权限管理／录音；\n2.应用程序管理／星途导航／权限管理／录音；\n允许星途访问您的麦克风",
				false, "设置", "知道了", new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						((Activity)HFModesManager.getCurrentContext()).startActivity(intent);	
					}
					
					@Override
					public void onCancel() {
					}
				});
	}
	
	/**
	 * Receives the candidate picked in the choice list; isSuccess false means no usable pick.
	 */
	public interface SpeachChooseListener {
		/**
		 * @param poiInfo
		 * @param isSuccess 是否选择成功
		 * @description 语音选择结果
		 */
		public void onChooseResult(CldPoiInfo poiInfo,boolean isSuccess);

	}

	/**
	 * Among these callbacks, only onSuccess is invoked by this class, through setSpeachResult.
	 */
	public interface SpeachListener{
		/**
		 * @param result 识别结果
		 * @description 识别成功
		 */
		public void onSuccess(String result);
		/**
		 * @description 识别取消
		 */
		public void onCancel();
		/**
		 * @description 识别失败
		 */
		public void onFailed();
	}
}
