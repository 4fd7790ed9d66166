/*
 * Routes the team-travel screens: each click handler may check the network, ask the user to log in
 * or fetch team data, and then opens the matching mode through HFModesManager with an Intent that
 * carries extras. Team info and the member list are stored on the shared instance before the next
 * mode is created, so code reaching it through getInstance sees them. Two CldSetting flags drive
 * the red-dot hints. dealErrorMsg turns server result codes into a toast posted on the main
 * thread.
 */
package com.belbetra.cm.ui.travel.util;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG1;
import com.belbetra.cm.ui.travel.mode.CldModeG15;
import com.belbetra.cm.ui.travel.mode.CldModeG17;
import com.belbetra.cm.ui.travel.mode.CldModeG4;
import com.belbetra.cm.ui.travel.mode.CldModeG5;
import com.belbetra.cm.ui.travel.mode.CldModeG8;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.setting.CldSetting;

import java.util.List;

public class CldUiTravel {
	
	public static final String SYSTEMACTION = "cld.team.create.sucess";
	public static final String MESSAGEACTION = "cld.team.enter.jointeam";
	

	/**
	 * Setting keys: CLICK_TRAVEL_HOT records that the travel entry was clicked and SHARE_SHOW_RED
	 * whether the share red dot shows; both read as false when the key is missing.
	 */
	private final String CLICK_TRAVEL_HOT = "show_tra_hot";
	private final String SHARE_SHOW_RED = "share_show_red";
	public boolean isSelectPhoto = false;
	
	public CldKTeamInfo getmCldKTeamInfo() {
		return mCldKTeamInfo;
	}

	public void setmCldKTeamInfo(CldKTeamInfo mCldKTeamInfo) {
		this.mCldKTeamInfo = mCldKTeamInfo;
	}

	/**
	 * Member list stored by clickEditTeam just before the type 2 CldModeG4 mode is created.
	 */
	private List<CldKTeamMember> mMemberList = null;
	
	public List<CldKTeamMember> getmMemberList() {
		return mMemberList;
	}

	public void setmMemberList(List<CldKTeamMember> mMemberList) {
		this.mMemberList = mMemberList;
	}

	/**
	 * Team info stored by clickJoinTeam only when the team still has a free seat.
	 */
	private CldKTeamInfo mCldKTeamInfo;

	private static CldUiTravel mCldUiTravel = null;
	
	public CldUiTravel(){
		
	}
	
	/**
	 * Creates one shared instance on first use; callbacks below also reach state through it, as
	 * clickJoin does for dealErrorMsg.
	 */
	public static CldUiTravel getInstance(){
		if(mCldUiTravel == null){
			mCldUiTravel = new CldUiTravel();
		}
		return mCldUiTravel;
	}
	
	/**
	 * True only while clickJoin's requestMyTeam call is pending; the callback clears it whatever
	 * the result.
	 */
	public boolean isRequestTeam = false;
	
	/**
	 * 加入车队
	 * @param mInputId 车队ID
	 */
	public void clickJoinTeam(final int mInputId){
		// When checkNet fails, returns without showing progress or sending a request.
		if(!CldModeUtils.checkNet()){
			return;
		}
		CldProgress.showProgress("正在加载...");
		CldKTeamAPI.getInstance().requestTeamInfo(mInputId, new CldBllKTeam.ICldKGetTeamInfoListener() {
			
			@Override
			public void onGetTeamInfo(int result, final CldKTeamInfo info) {
				// Progress is dismissed first, so every branch below runs without the spinner.
				CldProgress.cancelProgress();
				if(result == 0){//succe
					// Joins only if a seat is left: usercount 9 with limituser 10 proceeds, while
					// 10 of 10 shows the full-team toast.
					if(info.usercount<info.limituser){
						setmCldKTeamInfo(info);
						Intent intent = new Intent();
						intent.setClass(HFModesManager.getContext(), CldModeG4.class);
						Bundle bundle = new Bundle();
						// type 1 selects the join flow in CldModeG4; clickCreateTeam passes 0 and
						// clickEditTeam passes 2.
						bundle.putInt("type", 1);
						bundle.putInt("mTeamId", mInputId);
						intent.putExtras(bundle);
						HFModesManager.createMode(intent);
					}else{
						ToastDialog.showToast(HFModesManager.getContext(), "车队人数已达上限");
					}
				}else if(result == 1020){
					ToastDialog.showToast(HFModesManager.getContext(), "请输入有效口令");
					Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("G11"));
					intent.putExtra("name", "");
					intent.putExtra("type", 1);
					HFModesManager.createMode(intent);
				}else{
					// Other failures show the mapped toast and add a trace line to login.log.
					dealErrorMsg(result);
					CldPndAppUpgradeUtil.trace("login.log", "login");
				}
			}
			
		});
	}
	
	/**
	 * 点击自由行
	 */
	public void clickTravelBtn(){
		// Defaults to opening G1 rather than G5.
		clickTravelBtn(false);
	}
	
	/**
	 * 点击自由行
	 * @param isToG5 是否跳转到G5
	 */
	public void clickTravelBtn(final boolean isToG5){
		if(!CldModeUtils.checkNet()){
			return;
		}
		// The guide and hot flags are updated before the login check, so they change even if the
		// user then backs out of login.
		CldMoreUtil.setFunctionRedGuide(true,"5");
		setClickTraHot(true);
		if (!CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onLoginResult(int resultCode) {
					// The login mode is left on every result, before the target mode is chosen.
					HFModesManager.returnMode();
					CldMoreUtil.mIsShowMoreFragment = false;
					if(resultCode == 0 ){//succe
						if(isToG5){
							// "A1" is passed to G5 as the fromMode extra.
							jumpToG5(false, "A1");
						}else{
							jumpToG1();
						}
					}else{
						dealErrorMsg(resultCode);
						CldPndAppUpgradeUtil.trace("login.log", "login");
					}	
				}
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}		
			});
			
		}else{
			if(isToG5){
				jumpToG5(false, "A1");
			}else{
				jumpToG1();
			}
		}
	}
	
	public void clickFriends() {
		if(!CldModeUtils.checkNet()){
			return;
		}
		if (!CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onLoginResult(int resultCode) {
					CldLog.i("clp", "登录返回--"+resultCode);
					if(resultCode == 0 ){// success
						// Message 2327 is sent with null arguments both after a successful login
						// and when the user is already logged in, so both paths end the same way.
						HFModesManager.sendMessage(null, 2327, null, null);
					}else{
						dealErrorMsg(resultCode);
						CldPndAppUpgradeUtil.trace("login.log", "login");
					}	
				}	
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}		
			});
			
		}else{
			HFModesManager.sendMessage(null, 2327, null, null);
		}
	}
	
	/**
	 * Asks the server for the user's own team: result 0 opens G5 without refresh, 24001 opens G1,
	 * and any other code goes to dealErrorMsg.
	 */
	private void clickJoin(){
		CldProgress.showProgress("正在加载...");
		isRequestTeam = true;
		CldKTeamAPI.getInstance().requestMyTeam(new CldBllKTeam.ICldKTeamInitlistener() {

					@Override
					public void onGetMyTeamInfo(int result, CldKJoinTeam teamInfo) {
						CldProgress.cancelProgress();
						isRequestTeam = false;
						if(result == 0){
							jumpToG5(false);
						}else if(result == 24001){
							jumpToG1();
						}else{
							CldUiTravel.getInstance().dealErrorMsg(result);
							CldPndAppUpgradeUtil.trace("login.log", "login");
						}
					}					
				});
		
	}
	
	public void jumpToG1() {
		HFModesManager.createMode(CldModeG1.class);
	}
	
	/**
	 * 跳转查看车车主
	 * @param teamId 车队ID
	 */
	public void jumpToG8(int teamId,String teamName,String destName) {
		Intent intent  = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeG8.class);
		intent.putExtra("teamId", teamId);
		intent.putExtra("teamName", teamName);
		intent.putExtra("destName", destName);
		HFModesManager.createMode(intent);
	}
	
	/**
	 * 跳转查看车车队消息详情
	 */
	public void jumpToG17() {
		HFModesManager.createMode(CldModeG17.class);
	}
	/**
	 * Uses an empty string as fromMode.
	 */
	public void jumpToG5(boolean needRefresh) {
		jumpToG5(needRefresh, "");
	}
	public void jumpToG5(boolean needRefresh, String fromMode) {
		Intent intent = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeG5.class);
		// The key is spelled neeedRefresh exactly as written; any reader of this Intent must use
		// the same spelling.
		intent.putExtra("neeedRefresh", needRefresh);
		intent.putExtra("fromMode", fromMode);
		HFModesManager.createMode(intent);
	}
	
	public boolean isShowTravelHot(){
		// The hint shows until setClickTraHot(true) stores the flag; a missing key reads as false,
		// so the hint shows by default.
		return !CldSetting.getBoolean(CLICK_TRAVEL_HOT, false);
	}
	
	public void setClickTraHot(boolean isClick){
		CldSetting.put(CLICK_TRAVEL_HOT, isClick);
	}
	
	public boolean shareShowRed(){
		// True only when the stored flag is true; a missing key gives false.
		if(CldSetting.getBoolean(SHARE_SHOW_RED, false)){
			return true;
		}
		return false;
	}
	
	public void setShowShareRed(boolean isShow){
		CldSetting.put(SHARE_SHOW_RED, isShow);
	}
	
	public void clickCreateTeam(){
		// Creates with zero coordinates and empty destination strings.
		clickCreateTeam(0,0,"","");
	}
	
	public void clickCreateTeam(float x,float y,String destAddr,String destName){
		if(!CldModeUtils.checkNet()){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeG4.class);
		Bundle bundle = new Bundle();
		// type 0 selects the create flow; coordinates and destination travel in the same bundle.
		bundle.putInt("type", 0);
		bundle.putFloat("x", x);
		bundle.putFloat("y", y);
		bundle.putString("destname", destName);
		bundle.putString("destaddr", destAddr);
		intent.putExtras(bundle);
		HFModesManager.createMode(intent);
	}
	
	
	/**
	 * Saturation 0 makes the image grayscale and 1 restores full color; a null image is ignored,
	 * and each call replaces any earlier color filter.
	 */
	public static void setImgGray(ImageView img, boolean gray) {  
		  if(img == null){
		  return;
		  }  
		  
	       ColorMatrix cm = new ColorMatrix();  
	       	if(gray){
		       cm.setSaturation(0.0f);  
	       	}else{
	       		cm.setSaturation(1.0f);  
	       	}
	       ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);  
	       img.setColorFilter(filter);  
	    
	}
	
	public void clickEditTeam(final List<CldKTeamMember> mMemberList){
		// Non-members get a toast and nothing else, before any network check.
		if(!CldTravelUtil.getInstance().isJoinTravel()){
			ToastDialog.showToast("用户不是群成员");
			return;
		}
		// With no list, the members of the current team are fetched and the method calls itself
		// with the result, so the second pass skips this branch and opens the editor.
		if(mMemberList == null){
			if(!CldModeUtils.checkNet()){
				return;
			}
			// Any spinner already showing is dismissed before a new one is shown.
			if(CldProgress.isShowProgress()){
				CldProgress.cancelProgress();
			}
			CldProgress.showProgress("正在加载...");
			CldKTeamAPI.getInstance().requestTeamMembers(CldTravelUtil.getInstance().getTeamId(), 
					CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR, new CldBllKTeam.ICldKTeamMembersListener(){

						@Override
						public void onGetTeamMembers(int result, List<CldKTeamMember> mMembers) {
							CldProgress.cancelProgress();
							// A null list counts as failure even on result 0, in which case
							// dealErrorMsg returns at once and no toast appears.
							if(0 != result || mMembers == null){
								dealErrorMsg(result);
								CldPndAppUpgradeUtil.trace("login.log", "login");
								return;
							}
							clickEditTeam(mMembers);
						}
				
			});
			return;
		}
		// Stores the list on this instance before opening G4 with type 2.
		this.mMemberList = mMemberList;
		Intent intent = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeG4.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		intent.putExtras(bundle);
		HFModesManager.createMode(intent);
	}
	
	/**
	 * 获得图片路径
	 * @return 图片路径
	 */
	public String getTeamCachePath(){
		// Delegates to the account util with argument 0.
		return CldKAccountUtil.getInstance().getUserPhotoPath(0);
	}
	
	/**
	 * 格式化车牌号
	 * @param carNumber 车牌号
	 * @return 有效车牌号后加空格，否则为空串
	 */
	public String formatVer(String carNumber){
		// Returns the plate plus two spaces only if it is non-empty, at least 6 characters long
		// and passes isCarnumberNO; a 5-character string returns "" without reaching that check.
		if(TextUtils.isEmpty(carNumber)){
			return "";
		}
		if(carNumber.length() < 6){
			return "";
		}
		if(CldModeUtils.isCarnumberNO(carNumber)){
			return carNumber+"  ";
		}
		return "";
	}
	
	/**
	 * Resets both flags to false, so isShowTravelHot returns true again afterwards.
	 */
	public void unInit() {
		setClickTraHot(false);
		setShowShareRed(false);
	}

	public static void pushTravelInviteMsg() {
		// Closes any progress and prompt dialogs before adding the G15 mode on top.
		CldProgress.cancelProgress();
		CldPromptDialog.canclePromptDialog();
		HFModesManager.addMode(CldModeG15.class);
	}
	
	public void dealErrorMsg(final int result){
		// Result 0 shows nothing.
		if(result == 0){
			return;
		}
		// Default text for any code not listed below.
		String mShowCon = "数据加载失败，请稍后再试！";
		switch(result){
		case 20001:
			mShowCon = "您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录";
			CldPndAppUpgradeUtil.trace("login.log", "您被迫下线3");
			break;
		case 1023:
			mShowCon = "车队人数已达上限";
			break;
		case 1011:
			mShowCon = "用户已加入其他车队";
			break;
		case 1014:
			mShowCon = "该用户已是队友";
			break;
		case 1031:
			mShowCon = "创建的车队已达最大数量";
			break;
		case 1027:
			mShowCon = "您所在的车队已过有效期";
			break;
		case 1012:
		case 1013:
				mShowCon = "服务器异常";
			break;
		case 1016:
		case 1020:
			mShowCon = "服务器异常";
			break;
		case 10003:
			mShowCon = "小凯开小差了，请稍后再试";
			break;
		case 10002:
			mShowCon = "网络不给力，请检查网络连接";
			break;
		// Code 1032 runs the team-change handling and CldTeamUtil.uninit, then blanks the text, so
		// the toast carries only the error code when E mode appends it.
		case 1032:
			CldLog.d("ols", "不是活跃群");
			CldTeamMessageManager.getInstance().handleChangeTeamMsg();
			CldTeamUtil.uninit();
			mShowCon = "";
		default:
			break;
		}
		// In E mode the numeric code is appended, so 10002 shows the network text followed by
		// ".错误码:10002".
		if(CldNvBaseEnv.isEMode()){
			mShowCon += ".错误码:"+result;
		}
		// Copied into a final local so the Runnable can capture it.
		final String  mShowCon2=mShowCon;
		// Posted to the main thread so that the API callbacks above and other callers can use this
		// method from any thread.
		CldToolKit.runOnMainThreadAsync(new Runnable() {
			
			@Override
			public void run() {
				ToastDialog.showToast(HFModesManager.getContext(), mShowCon2);
			}
		});
	
	}
}
