/*
 * Drives the team setup screen for creating, joining or viewing a travel team. initDatas fills the
 * shared fields (nickname, plate parts, vehicle type, destination, team name and team id) from the
 * account, the caller's Bundle or the cached team, depending on an entry type of 0, 1 or 2. The
 * edit dialogs change those fields in place and then call updateTeamInfo, which only sends them to
 * the server while viewing an existing team. In the create and join flows the same fields are
 * packed into the parameters built by clickCreateTeam and clickJoinTeam. Results go back through
 * the CldG4InterView given to the constructor, and a 1011 reply from create or join goes through
 * hasTeam, which leaves the old team and retries the same action.
 */
package com.belbetra.cm.ui.travel.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldStringUtil;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class CldG4Presenter extends CldTeamPresenter {

	/**
	 * Filled only when initDatas runs with entry type 2, then sorted by MemberListComparator;
	 * deleteMember indexes into it and removes entries after a successful kick.
	 */
	public List<CldKTeamMember> mMemberList = new ArrayList<CldKTeamMember>();
	/**
	 * Same object as the view passed to the superclass, kept under its G4 type so the G4-specific
	 * callbacks can be called.
	 */
	private CldG4InterView mG4InterView;
	public String nickname;
	public String carPro;
	public String mCarNum;
	public String carType;
	public String mPhotoPath;
	public String teamName;
	public String groupId;
	/**
	 * Team id used for joining, for the activity switch after a join and for member recall; 0
	 * means no team, and initDatas backs out of the join flow when it stays 0.
	 */
	private int mJoinTeamId = 0;
	public boolean isCreater = false;
	/**
	 * Stays -1 until initDatas runs; 0 is create, 1 is join and 2 is view, as the branch comments
	 * in initDatas mark. updateTeamInfo only talks to the server for 2, and hasTeam picks its
	 * prompt and its retry from this value.
	 */
	private int mEnterType = -1;
	/**
	 * Destination coordinates are kept as floats and cast to int or long whenever they go into a
	 * request; checkDes and clickCreateTeam treat any value at or below 0 as no destination.
	 */
	public float destx;
	public float desty;
	public String destname;
	public String destaddr;
	/**
	 * Filled asynchronously by getOfflineMember and read by callMembersReturn, which sends
	 * whatever ids the list holds at the moment it is called.
	 */
	public List<Integer> mOfflineKuid = new ArrayList<Integer>();
	/**
	 * Pool of 69 team names; clickCreateTeam picks one with nextInt(69), which yields 0 to 68, so
	 * every entry can be chosen and the index never runs past the end.
	 */
	private String[] teamNameArr = new String[]{ "彼岸流年","圆梦旅途","一沙一石","说走就走","自游人","北京遇上西雅图","咫尺天涯","烟花三月","时光旅程","热带雨林",
			"春风拂面","寻一方村落","斗转星移","鹏程万里","金色海洋","十里桃花","旅行向右","北纬光晕","自由不羁","一路向北","咫尺邂逅","紫阳花开","山城印象","踏浪而行",
			"寻味旧时光","逐月之旅","从全世界路过","仗剑走天涯","海角七号","心向暖阳","诗和远方","面朝大海","下一站花开","等风来","95号茅台加满","世界那么大",
			"背包客","走天下","足迹","万里自由行","在路上","远梦","窗外的风景","走过远方","超能陆战队","辉煌战车","快乐风暴","狂野飓风","潇洒先锋","绝版苍狼",
			"传奇风暴","烈火幻影","无双方程式","飞鹰","战狼","周游列国","无双","大黄疯","狼群","大圣归来","煎饼摊","自由吃瓜基地","皮皮虾我们走","废墟探险团",
			"小黄人","三年二班","六扇门","星际穿越","盗梦空间"};

	public CldG4Presenter(CldG4InterView mV) {
		super(mV);
		mG4InterView = mV;
	}

	/**
	 * Must run before any other method here, since the edit, create, join and update paths all
	 * read the fields it sets. The bundle is read only for types 0 and 1. For types 1 and 2 it
	 * leaves the mode and returns early when the cached team data is missing, so later fields may
	 * stay unset.
	 */
	public void initDatas(int type, Bundle bundle) { 
		mEnterType = type;
		isCreater = CldTravelUtil.getInstance().isCreater();
		// Nickname prefers the account alias and falls back to the user name when the alias is
		// empty; the placeholder text meaning "not set" is turned into an empty string so it is
		// never shown or sent as a real name.
		if (CldKAccountAPI.getInstance().getUserInfoDetail() != null) {// 默认昵称
			nickname = TextUtils.isEmpty(CldKAccountAPI.getInstance()
					.getUserInfoDetail().getUserAlias()) ? CldKAccountUtil
					.getInstance().getUserName() : CldKAccountAPI.getInstance()
					.getUserInfoDetail().getUserAlias();
			if ("未设置".equals(nickname)) {
				nickname = "";
			} 
		}
		// Second fallback for when the account detail was null or produced an empty name; it again
		// treats the "not set" placeholder as empty.
		if (TextUtils.isEmpty(nickname)) {
			nickname = CldKAccountAPI.getInstance().getUserName();
			if ("未设置".equals(nickname)) { // 为未设置
				nickname = "";
			}
		}
		
		// The stored plate is split into its first character (the province prefix) and the rest,
		// but only when it is longer than 2 characters. For example "粤B12345" gives carPro "粤" and
		// mCarNum "B12345", while a 2-character value is ignored entirely.
		String aliasCarnum = CldKAccountAPI.getInstance().getCustomVehicleNum();
		if (!TextUtils.isEmpty(aliasCarnum) && aliasCarnum.length() > 2) {
			carPro = aliasCarnum.substring(0, 1);
		}
		// With no usable stored plate, the province prefix comes from the current location, so
		// editCarNum always has a prefix to put in front of the user's input.
		if (TextUtils.isEmpty(carPro)) { // 车牌号
			carPro = CldLocator.getLocationProvinceShortName();
		}
		if (!TextUtils.isEmpty(aliasCarnum) && aliasCarnum.length() > 2) {
			mCarNum = aliasCarnum.substring(1);
		}
		carType = CldKAccountAPI.getInstance().getCustomVehicleType();
		// Create flow: destination comes from the Bundle keys x, y, destname and destaddr
		// (defaulting to 0 and empty), and the team name gets a placeholder that clickCreateTeam
		// later swaps for a random name.
		if (type == 0) { // 创建队伍
			destx = bundle.getFloat("x", 0); 
			desty = bundle.getFloat("y", 0); 
			destname = bundle.getString("destname", "");
			destaddr = bundle.getString("destaddr", "");
			teamName = "示例车队";
		} else if (type == 1) { // 加入队伍
			mJoinTeamId = bundle.getInt("mTeamId", 0);
			CldKTeamInfo mTeamInfo = CldUiTravel.getInstance()
					.getmCldKTeamInfo();
			if (mTeamInfo == null || mJoinTeamId == 0) {
				HFModesManager.returnMode();
				return;
			}
			destx = mTeamInfo.destx; 
			desty = mTeamInfo.desty; 
			destaddr = mTeamInfo.destaddr; 
			destname = mTeamInfo.destname;
			teamName = mTeamInfo.name;
			groupId = mTeamInfo.groupid;
		} else if (type == 2) { // 查看我的队伍
			if (CldUiTravel.getInstance().getmMemberList() == null) {
				ToastDialog.showToast("获取群成员信息失败");
				HFModesManager.returnMode();
				return;
			}
			mMemberList.addAll(CldUiTravel.getInstance().getmMemberList());
			Collections.sort(mMemberList, new MemberListComparator());
			CldKJoinTeam join = CldKTeamAPI.getInstance().getMyJoinedTeam();
			 if (join == null) { //判断下防止空指针
				 HFModesManager.returnMode();  
				 return; 
			 }  
			destx = join.destx;
			desty = join.desty;
			destname = join.destname;
			destaddr = join.destaddr;
			teamName = join.name;
			nickname = join.nickName; 
			groupId = join.groupid; 
			mJoinTeamId = join.tid;
		}
		CldLog.i("clp", "destx="+destx+";desty="+desty);
	}

	/**
	 * Orders members by type, highest first, and then by jointime, earliest first. For example,
	 * type 1 joined at 200 comes before type 0 joined at 100, and among two type-0 members the one
	 * joined at 100 comes before the one joined at 150.
	 */
	public class MemberListComparator implements Comparator<CldKTeamMember> {
		@Override
		public int compare(CldKTeamMember lhs, CldKTeamMember rhs) {
			if (lhs.type != rhs.type) {
				return (lhs.type > rhs.type) ? -1 : 1;
			}
			if (lhs.jointime > rhs.jointime) {
				return 1;
			} else if (lhs.jointime == rhs.jointime) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Validation blocks saving while offline, on empty input or on input with special characters,
	 * and getInValidContent returns the matching message in the same order. The save handler only
	 * acts when the text really changed.
	 */
	public void editTeamName() {
		CldEditDialog.createEditDialog(HFModesManager.getContext(), new CldEditDialog.ICldCheckVaild() {
			@Override
			public boolean isValid(String content) {
				if(!CldPhoneNet.isNetConnected()){
					return false;
				}
				if(TextUtils.isEmpty(content)){
					return false;
				}else if(CldStringUtil.getInstance().isContainSpecChar(content)){
					return false;
				}else{
					return true;
				}
			}
			@Override
			public String getInValidContent(String content) {
				if(!CldPhoneNet.isNetConnected()){
					return CldNaviUtil.getString(R.string.common_network_abnormal);
				}else if(TextUtils.isEmpty(content)){
					return "输入不能为空";
				}else if(CldStringUtil.getInstance().isContainSpecChar(content)){
					return "不能输入特殊字符(包括空格)";
				}else{
					return "";
				}
			} 
			@Override 
			public boolean isToast() {
				return true; 
			}
		}, "编辑车队名", CldNaviUtil.getString(R.string.save),
				CldNaviUtil.getString(R.string.cancel), teamName,"请输入车队名",14,  
				new CldEditDialog.EditDialogListener() {
					public void onSure(String content, int dialogType) {
						// An unchanged or empty name neither refreshes the list nor sends a
						// request; type 2 in updateTeamInfo means the team name.
						boolean isChange = !TextUtils.isEmpty(content) && !content.equals(teamName);
						if (isChange) {
							teamName = content; 
							mG4InterView.updateListView();
							updateTeamInfo(2);
						}
					}
					public void onCancel() {
					}
				});
	}

	public void editNickName() {
		CldEditDialog.createEditDialog(HFModesManager.getContext(), 
				new CldEditDialog.ICldCheckVaild() {
			@Override
			public boolean isValid(String content) {
				if(!CldPhoneNet.isNetConnected()){
					return false;
				}
				if(TextUtils.isEmpty(content)){
					return false;
				}else if(content.length() < 2){
					return false;
				}else if(CldStringUtil.getInstance().isContainSpecChar(content)){
					return false;
				}else{
					return true;
				}
			}
			@Override
			public String getInValidContent(String content) {
				if(!CldPhoneNet.isNetConnected()){
					return CldNaviUtil.getString(R.string.common_network_abnormal);
				}else if(TextUtils.isEmpty(content)){
					return "输入不能为空";
				}else if(content.length() < 2){
					return "昵称不能少于2个字符";
				}else if(CldStringUtil.getInstance().isContainSpecChar(content)){
					return "昵称不能输入特殊字符";
				}else{
					return "";
				}
			} 
			@Override 
			public boolean isToast() {
				return true; 
			}
		}, "编辑昵称", CldNaviUtil.getString(R.string.save),
				CldNaviUtil.getString(R.string.cancel), nickname,"请输入昵称",14,  
				new CldEditDialog.EditDialogListener() {
					public void onSure(String content, int dialogType) {
						boolean isChange = !TextUtils.isEmpty(content) && !content.equals(nickname);
						if (isChange) {
							nickname = content;
							mG4InterView.updateListView();
							// Type 4 updates the nickname through setNickName rather than the
							// account update path.
							updateTeamInfo(4);
						}
					}
					public void onCancel() {
					}
				});
	}

	public void editCarNum() {
		// Checks the network before opening the dialog at all, on top of the per-save network
		// check inside the validator.
		if (!CldModeUtils.checkNet()) {
			return;
		}
		CldEditDialog.createEditDialog(HFModesManager.getContext(), new CldEditDialog.ICldCheckVaild() {
			@Override
			public boolean isValid(String content) {
				// The dialog edits only the part after the province prefix, so validation always
				// checks the full plate carPro plus input.
				String text = carPro+content;
				if(!CldPhoneNet.isNetConnected()){
					return false;
				}
				if(CldModeUtils.isCarnumberNO(text)){
					return true;
				}else{
					return false;
				}
			}
			@Override
			public String getInValidContent(String content) {
				String text = carPro+content;
				// This message check tests the plate before the network, the reverse of isValid,
				// so an invalid plate while offline reports the plate problem.
				if(!CldModeUtils.isCarnumberNO(text)){
					return "请输入有效车牌";
				}else if(!CldPhoneNet.isNetConnected()){
					return CldNaviUtil.getString(R.string.common_network_abnormal);
				}else{
					return "";
				}
			} 
			@Override 
			public boolean isToast() {
				return true; 
			}
		}, "编辑车牌号", CldNaviUtil.getString(R.string.save),
				CldNaviUtil.getString(R.string.cancel), mCarNum,"请输入车牌号",14,
				new CldEditDialog.EditDialogListener() {
					public void onSure(String content, int dialogType) {
						// The comparison is done in upper case, so typing "b12345" when mCarNum is
						// "B12345" counts as no change, and any saved value is stored upper-cased.
						boolean isChange = !TextUtils.isEmpty(content)
								&& !content.toUpperCase().equals(mCarNum);
						if (isChange) {
							mCarNum = content.toUpperCase();
							mG4InterView.updateListView();
							updateTeamInfo(5);
						}
					}

					public void onCancel() {
					}

				});
	}

	public void editCatType() {
		CldEditDialog.createEditDialog(HFModesManager.getContext(), new CldEditDialog.ICldCheckVaild() {
			@Override
			public boolean isValid(String content) {
				if(!CldPhoneNet.isNetConnected()){
					return false;
				}else if(CldStringUtil.getInstance().isContainSpecChar(content)){
					return false;
				}else{
					return true;
				}
			}
			@Override 
			public String getInValidContent(String content) {
				if(!CldPhoneNet.isNetConnected()){
					return CldNaviUtil.getString(R.string.common_network_abnormal);
				}else if(CldStringUtil.getInstance().isContainSpecChar(content)){
					return "不能输入特殊字符(包括空格)";
				}else{
					return "";
				}
			} 
			@Override 
			public boolean isToast() {
				return true; 
			}
		}, "编辑车型", CldNaviUtil.getString(R.string.save),
				CldNaviUtil.getString(R.string.cancel), carType,"请输入车型",14,  
				new CldEditDialog.EditDialogListener() {
					public void onSure(String content, int dialogType) { 
						boolean isChange = !TextUtils.isEmpty(content) && !content.equals(carType);
						if (isChange) {
							carType = content;
							mG4InterView.updateListView(); 
							updateTeamInfo(6);
						}
					} 
					public void onCancel() {
					} 

				});
	}

	/**
	 * Type codes: 1 destination, 2 team name, 3 photo, 4 nickname, 5 plate, 6 vehicle type; any
	 * other code only dismisses the progress dialog. The network check runs before the entry type
	 * check, so it applies in every flow, but requests go out only when the screen was entered as
	 * type 2. In the create and join flows the edited fields wait for clickCreateTeam or
	 * clickJoinTeam.
	 */
	public void updateTeamInfo(final int type) {
		if (!CldModeUtils.checkNet()) { 
			CldProgress.cancelProgress(); 
			return; 
		}
		CldLog.i("clp", "updateTeamInfo type ="+type);
		if (mEnterType != 2) {
			return; 
		} 
		CldKJoinTeam mCldKJoinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		// With no joined team left, there is nothing to update, so the progress is cancelled, the
		// more-fragment flag is cleared and the UI returns to mode "A".
		if (mCldKJoinTeam == null) {
			CldProgress.cancelProgress();
			CldMoreUtil.mIsShowMoreFragment = false; 
			HFModesManager.returnToMode("A");
			return;
		}
		int tid = mCldKJoinTeam.tid;
		// The same float destination is cast to long for the HPWPoint and to int for the request.
		if (type == 1) { // 目的地 
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			wPoint.x = (long) destx; 
			wPoint.y = (long) desty;
			if (!CldProgress.isShowProgress()) { 
				CldProgress.showProgress("正在加载...");
			}
			CldKTeamAPI.getInstance().updateTeamDest(tid, destname,
					(int) destx, (int) desty, destaddr, 
					new ICldResultListener() { 
						@Override
						public void onGetResult(int errcode) {
							onUpdateTeamResult(type, errcode);
						}
					});
		} else if (type == 2) {// 车队名 
			if (!CldProgress.isShowProgress()) {
				CldProgress.showProgress("正在加载...");
			}
			CldKTeamAPI.getInstance().updateTeamName(tid, teamName,
					new ICldResultListener() {
						@Override
						public void onGetResult(int errcode) {
							onUpdateTeamResult(type, errcode); 
						}
					});
		} else if (type == 3 || type == 5 || type == 6) { // 头像 车牌号 类型
			// Photo, plate and vehicle type all go through the account profile update, and only
			// the one field matching the type is set. An invalid or incomplete plate leaves
			// customVehicleNum unset, so the request then carries no plate change.
			CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
			if (type == 5) {
				if (!TextUtils.isEmpty(carPro) && 
						!TextUtils.isEmpty(mCarNum)
						&& CldModeUtils.isCarnumberNO(carPro + mCarNum)) { 
					parm.customVehicleNum = carPro + mCarNum;
				}
			} else if (type == 6) {// 类型
				if (!TextUtils.isEmpty(carType)) {
					parm.customVehicleType = carType;
				}
			} else if (type == 3) {// 头像文件
				parm.photoData = CldFile.fileToByte(mPhotoPath);
			}
			if (!CldProgress.isShowProgress()) {
				CldProgress.showProgress("正在加载...");
			}
			CldKAccountAPI.getInstance().updateUserInfo(parm,
					new ICldResultListener() {
						@Override
						public void onGetResult(int errcode) {
							// On success the locally held user info is refreshed as well, after
							// the view has been told.
							onUpdateTeamResult(type, errcode);
							if (errcode == 0) { 
								CldTeamUtil.doUpdateUserInfo(); 
							}
						}
					});
		} else if (type == 4) { // 我的昵称
			if (!CldProgress.isShowProgress()) {
				CldProgress.showProgress("正在加载...");
			}
			// Nickname uses the team id held by CldTravelUtil, not the tid read above.
			CldKTeamAPI.getInstance().setNickName(
					CldTravelUtil.getInstance().getTeamId(),
					nickname, new ICldResultListener() {
						@Override
						public void onGetResult(int errcode) {
							onUpdateTeamResult(type, errcode);
							if (errcode == 0) { 
								CldTeamUtil.doUpdateUserInfo(); 
							}
						}
					});
		} else {
			if (CldProgress.isShowProgress()) { 
				CldProgress.cancelProgress(); 
			}
		}
	} 

	/**
	 * Both outcomes are posted through runOnMainThreadAsync, and the progress dialog is always
	 * cancelled inside that runnable before the view hears of success or the error is shown.
	 */
	private void onUpdateTeamResult(final int type, final int errcode) {
		CldToolKit.runOnMainThreadAsync(new Runnable() {
			@Override
			public void run() {
				CldProgress.cancelProgress();
				if (errcode == 0) { // 请求成功
					mG4InterView.updateTeamSuccess(type); 
				} else {
					CldUiTravel.getInstance().dealErrorMsg(errcode);
					CldPndAppUpgradeUtil.trace("login.log", "login");
				}
			}
		}); 
	} 
	  
	/**
	 * Reached from the screen and again from hasTeam after an old team was left, so the progress
	 * dialog is only shown if it is not already up.
	 */
	public void clickCreateTeam() {
		if (!CldModeUtils.checkNet()) { 
			CldProgress.cancelProgress();
			return; 
		}
		if (!CldProgress.isShowProgress()) {
			CldProgress.showProgress("正在加载...");
		}
		CldKCreateTeamParm parm = new CldKCreateTeamParm();
		// Destination is sent only under the same rule as checkDes: both coordinates above 0 and a
		// non-empty name; otherwise the team is created without one.
		if (destx > 0 && desty > 0 && !TextUtils.isEmpty(destname)) {
			parm.destx = (int) (destx);
			parm.desty = (int) (desty);
			parm.destaddr = destaddr;
			parm.destname = destname;
		}
		int index = new Random().nextInt(69);//随机生成车队名 
		// The random index is drawn on every call but only used when the name is empty or still
		// the placeholder set by initDatas, so a name the user edited is kept.
		if (TextUtils.isEmpty(teamName) || "示例车队".equals(teamName)) {
			teamName = teamNameArr[index];
		}
		parm.name = teamName;
		parm.groupflag = 1;
		// An empty nickname falls back to the account user name, so the request always carries the
		// best name available here.
		parm.nickname = TextUtils.isEmpty(nickname) ? CldKAccountUtil.getInstance()
				.getUserName() : nickname; 
		if (!TextUtils.isEmpty(carPro)
				&& !TextUtils.isEmpty(mCarNum)
				&& CldModeUtils.isCarnumberNO(carPro + mCarNum)) {
			parm.customVehicleNum = carPro + mCarNum;
		}
		if (!TextUtils.isEmpty(carType)) {
			parm.customVehicleType = carType;
		} 
		if (!TextUtils.isEmpty(mPhotoPath)) {
			parm.userPhoto = CldFile.fileToByte(mPhotoPath);
		}
		// Before creating, the user leaves the voice room of the team currently joined, if that
		// team has a group id.
		if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
			if (!TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
				CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid); 
			}
		}
		CldTravelUtil.getInstance().createTraTeam(parm, new CldBllKTeam.ICldKCreateTeamListener() {
			@Override
			public void onCreateTeam(int errcode, int teamId, int existTeamId,
					String existTeamName, int existTeamRule) {
				// On success the new team is switched active straight away; the result of that
				// call is ignored. Code 1011 hands the existing team's id, name and rule to
				// hasTeam. Only the error branch cancels the progress dialog here.
				if (errcode == 0) {// 请求成功
			        mG4InterView.createTeamSuccess(teamId,  teamName,  destname);
			        //自动开启活动
					CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener() {
						@Override
						public void onGetResult(int errcode) {
						}
					});
					CldKfriendsReportApi.getInstance().reportTask(1008);
				} else if (errcode == 1011) {// 已经存在队伍
					hasTeam(existTeamId, existTeamName, existTeamRule);
				} else {
					CldProgress.cancelProgress();
					CldUiTravel.getInstance().dealErrorMsg(errcode);	
					CldPndAppUpgradeUtil.trace("login.log", "login");
				}
			}
		}); 
	}
  
	/**
	 * Builds the join request from the same profile fields as create, using mJoinTeamId set by
	 * initDatas or the retry from hasTeam.
	 */
	public void clickJoinTeam() { // 加入队伍
		if (!CldModeUtils.checkNet()) {
			CldProgress.cancelProgress();
			return;
		}
		if (!CldProgress.isShowProgress()) {
			CldProgress.showProgress("正在加载...");
			
		}
		CldKJoinTeamParm parm = new CldKJoinTeamParm();
		parm.tid = mJoinTeamId;
		parm.nickname = nickname;
		if (!TextUtils.isEmpty(carPro)
				&& !TextUtils.isEmpty(mCarNum)
				&& CldModeUtils.isCarnumberNO(carPro + mCarNum)) {
			parm.customVehicleNum = carPro + mCarNum;
		}
		if (!TextUtils.isEmpty(carType)) {
			parm.customVehicleType = carType;
		}
		if (!TextUtils.isEmpty(mPhotoPath)) {
			parm.userPhoto = CldFile.fileToByte(mPhotoPath);
		}
		// If the nickname is still empty, it is rebuilt from the alias or user name, and only when
		// account detail exists.
		if (TextUtils.isEmpty(parm.nickname)
				&& CldKAccountAPI.getInstance().getUserInfoDetail() != null) {
			parm.nickname = TextUtils.isEmpty(CldKAccountAPI.getInstance()
					.getUserInfoDetail().getUserAlias()) ? CldKAccountUtil
					.getInstance().getUserName() : CldKAccountAPI.getInstance()
					.getUserInfoDetail().getUserAlias();
		}
		CldTravelUtil.getInstance().joinTraTeam(parm, new CldTravelUtil.ITraJoinTeamListener() {
			@Override
			public void onJoinTeam(int errcode, int existTeamId,
					String existTeamName, int existTeamRule) {
				CldProgress.cancelProgress();
				// Codes 0 and 1014 are both handled as a successful join. The old group's voice
				// room is left, the view is told, and once the activity switch answers the screen
				// jumps to G5 whatever its result.
				if (errcode == 0
						|| errcode == 1014) {// 请求成功
					
					if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
						if (!TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
							CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid); 
						}
					}
					mG4InterView.joitTeamSuccess(); 
					//自动开启活动
					CldKTeamAPI.getInstance().setTeamActive(mJoinTeamId, true, new ICldResultListener() {
						@Override
						public void onGetResult(int errcode) {
							CldUiTravel.getInstance().jumpToG5(true);//无论设置成功与否，都直接进入g5界面
						}
					});  
				} else if (errcode == 1011) {
					hasTeam(existTeamId, existTeamName, existTeamRule);
				} else {
					CldUiTravel.getInstance().dealErrorMsg(errcode);	
					CldPndAppUpgradeUtil.trace("login.log", "login");
				}
			}
		});
	}
	
	/**
	 * The list position is offset by 12 to index mMemberList, so position 12 maps to the first
	 * member. Members of type 1 are never removed here, and the removal happens only after the
	 * user confirms.
	 */
	public void deleteMember(final int position) { // 删除队员
		if (!CldModeUtils.checkNet()) {
			return;
		}
		final CldKTeamMember mCldKTeamMember = mMemberList.get(position - 12);
		if (mCldKTeamMember == null) {
			return;
		} 
		if (mCldKTeamMember.type == 1) { 
			return;
		} 
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
				"确定要移出该队友?", 
				"确定",
				"取消",
				new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						CldProgress.showProgress("正在加载...");
						CldKTeamAPI.getInstance().kickOutTeamMember(
								CldTravelUtil.getInstance().getTeamId(),
								mCldKTeamMember.kuid,
								new ICldResultListener() {
									@Override
									public void onGetResult(int errcode) {
										CldProgress.cancelProgress();
										// Codes 0 and 1013 both count as removed. The member is
										// found again by kuid instead of using the captured index,
										// because the list may have changed while the request was
										// in flight.
										if (errcode == 0
												|| errcode == 1013) {// 请求成功
											for (int index = 0; index < mMemberList
													.size(); index++) {
												CldKTeamMember member = mMemberList
														.get(index);
												if (member.kuid == mCldKTeamMember.kuid) {
													mMemberList.remove(index);
													break;
												}
											}
											mG4InterView.deleteMemberSuccess();
										} else {
											CldUiTravel.getInstance()
													.dealErrorMsg(errcode);
											CldPndAppUpgradeUtil.trace("login.log", "login");
										}
									}
								}
						);
					}
					@Override
					public void onCancel() { 
					}
				}); 
	}
	
	/**
	 * The prompt text depends on whether the user created the team (dissolve) or joined it
	 * (leave); after confirming, the network is checked again before switchHeart runs.
	 */
	public void exitOrDissTeam() { // 解散或者退出
		if (!CldModeUtils.checkNet()) { 
			return;  
		}
		String mMsg = CldTravelUtil.getInstance().isCreater() ? "确定要解散该车队吗?"
				: "确定要退出该车队？";  
		
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, mMsg,  
				"确定",
				"取消",
				new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						if (!CldModeUtils.checkNet()) {
							return;
						}
						switchHeart();
					}
					@Override
					public void onCancel() {
					} 
				});
	} 

	/**
	 * Clears the travel share code and then leaves the team. If a location-sharing code is active,
	 * a stop-sharing heartbeat goes out first, and the exit only follows when that heartbeat
	 * returns 0; any other code just logs and stops.
	 */
	private void switchHeart() {
		CldTravelUtil.scode = null;
		// Captured before the exit request, so the view is told the role held when the user
		// confirmed.
		final boolean isCre = CldTravelUtil.getInstance().isCreater(); 
		if (!TextUtils.isEmpty(CldShareUtil.scode)) { 
			CldKSendShareHeartParm mSendShareHeartParm = new CldKSendShareHeartParm();
			if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
				mSendShareHeartParm.tid = CldKTeamAPI.getInstance()
						.getMyJoinedTeam().tid;
			}
			mSendShareHeartParm.kuid = (int) CldKAccountAPI.getInstance()
					.getKuid();
			mSendShareHeartParm.status = 2; // 停止共享
			// Without a located position, the map center is reported instead, so the heartbeat
			// always carries coordinates.
			HPDefine.HPWPoint currentPoint = CldLocator.getLocationPosition();
			if (currentPoint == null) {
				currentPoint = new HPDefine.HPWPoint();
				currentPoint.x = CldMapApi.getNMapCenter().x;
				currentPoint.y = CldMapApi.getNMapCenter().y;
			}
			mSendShareHeartParm.reportx = (int) currentPoint.x;
			mSendShareHeartParm.reporty = (int) currentPoint.y;
			// Report time is in seconds, for example 1,700,000,000,123 ms becomes 1,700,000,000.
			mSendShareHeartParm.reporttime = System.currentTimeMillis() / 1000;
			mSendShareHeartParm.scode = CldShareUtil.scode;
			mSendShareHeartParm.prefer = CldRoutePreUtil.getPreference();

			// The share code is cleared before the request is sent, so a second exit attempt takes
			// the direct exit branch below.
			CldShareUtil.scode = null;
			CldKTeamAPI.getInstance().sendShareHeart(mSendShareHeartParm, new ICldResultListener() {
				@Override
				public void onGetResult(int errcode) {
					CldLog.i("clp", "F81--共享心跳返回码--"+errcode);
					if (errcode == 0) {
						CldProgress.showProgress("正在加载...");
						CldTravelUtil.getInstance().exitTravel(new ICldResultListener() { 
							@Override
							public void onGetResult(int errcode) {
								CldProgress.cancelProgress();
								if (errcode == 0) {
									mG4InterView.exitOrDissTeamSuccess(isCre);
								} else {
									CldUiTravel.getInstance().dealErrorMsg(errcode);										
									CldPndAppUpgradeUtil.trace("login.log", "login");
								}
							}
						});
					}
				}
			});
		} else {
			CldProgress.showProgress("正在加载...");
			CldTravelUtil.getInstance().exitTravel(new ICldResultListener() {
				@Override
				public void onGetResult(int errcode) {
					CldProgress.cancelProgress();
					if (errcode == 0) {
						mG4InterView.exitOrDissTeamSuccess(isCre);
					} else {
					    CldUiTravel.getInstance().dealErrorMsg(errcode);		
					    CldPndAppUpgradeUtil.trace("login.log", "login");
					}
				}
			});
		}
	} 


	/**
	 * Builds a prompt for when the user already belongs to a team. Rule 1 asks to dissolve, any
	 * other rule asks to leave, and the wording changes between join (1) and create (0); for any
	 * other entry type the message stays empty.
	 */
	public void hasTeam(final int existTeamId, final String existTeamName, final int existTeamRule) { 
		String message = "";
		if (mEnterType == 1) { // 加入队伍
			if (existTeamRule == 1) {
				message = "您当前已在"+existTeamName+"车队中，是否要解散当前车队，加入新车队?";
			} else {
				message = "您当前已在"+existTeamName+"车队中，是否要退出当前车队，加入新车队?";
			}
		} else if (mEnterType == 0) { // 创建队伍
			if (existTeamRule == 1) {
				message = "您当前已在"+existTeamName+"车队中，是否要解散该车队并创建一支新车队?";
			} else {
				message = "您当前已在"+existTeamName+"车队中，是否要退出当前车队，创建一支新车队?";
			}
		}
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", message,
				"确定",
				"取消",
				new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						CldProgress.showProgress("正在加载...");
						// The old team is dissolved when its rule is 1 and left otherwise. On
						// success the original create or join is run again, and the progress
						// dialog stays up through that retry because those methods only show it
						// when hidden.
						CldTravelUtil.getInstance().exitTravel(existTeamId,
								existTeamRule == 1,
								new ICldResultListener() {
									@Override
									public void onGetResult(int errcode) {
										if (errcode == 0) { //退出队伍成功
											if (mEnterType == 0) {
												clickCreateTeam();
											} else {
												clickJoinTeam();
											}
										} else {
											CldProgress.cancelProgress();
											CldUiTravel.getInstance().dealErrorMsg(errcode);
											CldPndAppUpgradeUtil.trace("login.log", "login");
										}
									}
								});
					}
					@Override 
					public void onCancel() { 
						CldProgress.cancelProgress(); 
					}
				}); 
	}

	/**
	 * With no local path, the account photo URL is fetched over HTTP; a failed fetch changes
	 * nothing, while a null bitmap shows the default avatar. With a path, the file is loaded,
	 * scaled and cropped to a circle through startUserPitThread.
	 */
	public void setUserImg(final HFImageWidget imgHeadPortrait, String mPath) { // 设置头像
		if (TextUtils.isEmpty(mPath)) { 
			String mUrl = CldKAccountAPI.getInstance().getUserInfoDetail().getPhotoPath();
			CldLog.i("clp", "mUrl ="+mUrl);
			CldHttpClient.getImage(mUrl, new CldResponse.ICldResponse<Bitmap>() {
				@Override
				public void onResponse(Bitmap bmp) {
					ImageView imgView = (ImageView) imgHeadPortrait.getObject();
					if (bmp != null) {
						imgView.setImageBitmap(CldBitmapUtil.getCircleBitmap(bmp));
					} else {
						imgView.setImageBitmap(getDefCircleBitmap()); 
					}
				} 
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				@Override
				public void onGetReqKey(String req_key) {
				}
			});
			return;
		}
		startUserPitThread(mPath, new ICldLoadPicListener() {
			@Override
			public void onLoadSuceess(Bitmap bmp) {
				ImageView imgView = (ImageView) imgHeadPortrait.getObject();
				if (bmp != null) {
					imgView.setImageBitmap(CldBitmapUtil.getCircleBitmap(bmp));
				} else {
					imgView.setImageBitmap(getDefCircleBitmap()); 
				}
			}
			@Override
			public void onLoadFail() {
				ImageView imgView = (ImageView) imgHeadPortrait.getObject();
				imgView.setImageBitmap(getDefCircleBitmap()); 
			}
		});
	}
	
	/**
	 * Returns the default avatar cropped to a circle, or null when the drawable cannot be loaded;
	 * the drawable is assumed to be a BitmapDrawable.
	 */
	public Bitmap getDefCircleBitmap() {
		Drawable drawable = HFModesManager.getDrawable(R.drawable.g5_item_travel_baidi_icon);
		if (drawable != null) {
			return CldBitmapUtil.getCircleBitmap(((BitmapDrawable) drawable).getBitmap()); 
		}
		return null;
	}
	
	/**
	 * A null listener makes this a no-op. An empty path or a missing file reports failure at once
	 * on the caller's thread. Otherwise the image is cut to 150 by 150 on a CldTask thread, and
	 * success, a null result or any exception is posted back through runOnMainThreadAsync.
	 */
	public void startUserPitThread(final String url, final ICldLoadPicListener mListener) {
		if (mListener == null) {
			return;
		}
		if (TextUtils.isEmpty(url) || !new File(url).exists()) {
			mListener.onLoadFail();
			return;
		}
		CldTask.execute(new Runnable() { 
			@Override
			public void run() {
				try {
					final Bitmap mBitmap = CldBitmapUtil.cutImg(url, 150, 150);//头像缩放 
					if (mBitmap != null) {
						CldToolKit.runOnMainThreadAsync(new Runnable() {
							@Override
							public void run() {
								mListener.onLoadSuceess(mBitmap);
							}
						});
					} else {
						CldToolKit.runOnMainThreadAsync(new Runnable() {
							@Override
							public void run() {
								mListener.onLoadFail();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					CldToolKit.runOnMainThreadAsync(new Runnable() {
						@Override
						public void run() {
							mListener.onLoadFail();
						}
					});
				}
			}
		});
	}

	/**
	 * Sets mPhotoPath to the team cache image when that file exists and to an empty string
	 * otherwise; the create, join and photo-update paths send the photo only when this is
	 * non-empty.
	 */
	public String getImgPath() { 
		if (new File(CldUiTravel.getInstance().getTeamCachePath()).exists()) {
			mPhotoPath = CldUiTravel.getInstance().getTeamCachePath(); 
		} else {
			mPhotoPath = "";
		}
		return mPhotoPath; 
	}
 
	/**
	 * Uses the same rule that clickCreateTeam applies before adding the destination to the
	 * request.
	 */
	public boolean checkDes() {
		CldLog.i("clp", "checkDes x ="+destx+";y ="+desty+";destname="+destname+";destaddr="+destaddr);
		return destx > 0 && desty > 0 && !TextUtils.isEmpty(destname);
	}
 
	/**
	 * Sends the kuids collected by getOfflineMember to the team set in mJoinTeamId; the "sent"
	 * toast appears whatever error code comes back.
	 */
	public void callMembersReturn() { // 召回车队成员
		CldLog.i("clp", "G4--当前离线成员数--"+mOfflineKuid.size());
		int[] uids = new int[mOfflineKuid.size()];
		for (int i = 0; i < mOfflineKuid.size(); i++) {
			uids[i] = mOfflineKuid.get(i);
		}
		CldKTeamAPI.getInstance().returnTeam(mJoinTeamId, new ICldResultListener() {
			@Override
			public void onGetResult(int errcode) {
				CldLog.i("clp", "G4--发送离线消息的返回码--"+errcode);
				ToastDialog.showToast("已发送");
			}
		}, uids); 
	}
	
	/**
	 * The list is cleared at once and refilled when the member request answers, so
	 * callMembersReturn may see an empty or partial list before then. Only members with activity 1
	 * are collected, and each kuid is narrowed to int.
	 */
	private void getOfflineMember() {
		mOfflineKuid.clear(); 
		CldModeG5Util.getInstance().requestTeamMembers(mJoinTeamId, true, new CldModeG5Util.ICldGetTeamInfoListener() {
			@Override
			public void onGetTeamMembers(CldBllKTeam.ETeamMemberDetailLevel detailLevel,
					List<CldKTeamMember> list) {
				if (list == null || list.size() <= 0) {
					mOfflineKuid.clear();
				} else {
					for (CldKTeamMember member : list) {
						if (member.activity == 1) {
							mOfflineKuid.add((int) member.kuid); 
						}
					}
				}
			}
			@Override
			public void onGetTeamInfo(CldKJoinTeam team) {}
		});
	}
  
	/**
	 * Callback for startUserPitThread; both methods are called through runOnMainThreadAsync,
	 * except the immediate failure for a missing file.
	 */
	public interface ICldLoadPicListener {  
		public void onLoadSuceess(Bitmap bmp); 
		public void onLoadFail(); 
	}
}
