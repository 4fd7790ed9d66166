/*
 * Drives the team-list screen: it loads the user's travel teams into an expandable list with the
 * actively shared team on top. From this screen the user can create a team under a random name,
 * join one by password, switch which team is shared, or leave or dissolve a team by long press.
 * Data flows from reqestMyTeams, which sorts the server list with TeamComparator, through
 * updateListMapping, which moves the active team to index 0 and builds groupMap, to
 * HMITeamsAdapter, which draws each row by its groupMap type. Click handlers store the chosen
 * position in mIndex before showDialog, switchOnlineTeam or exitTeam read myTeams there.
 * haveActive, set during mapping, decides whether a confirmation prompt comes first.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Mode fragment built from the "G1.lay" layout; widget ids 1 to 4 tie named layout controls to
 * HMIOnCtrlClickListener, and HMIOnMessageListener handles the 2304 to 2308 messages posted
 * through HFModesManager.
 */
public class CldModeG1 extends BaseHFModeFragment {

	private String TAG = getClass().getSimpleName();

	/**
	 * Registered in initFilter for the local action "cld.team.create.sucess"; createTeamSuccess
	 * broadcasts that same action, so a team created from this screen also reaches this receiver.
	 */
	private BroadcastReceiver				systemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CldLog.i("clp", "systemReceiver G1");
			if (intent.getAction().equals("cld.team.create.sucess")) {
				isFinish = true;
			}
		}
	};
	/**
	 * These ids are only keys: bindControl attaches each to a named widget and
	 * HMIOnCtrlClickListener switches on them, so a new button needs a distinct value in both
	 * places.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_CREATE_TRAVEL = 2;

	private final int WIDGET_ID_BTN_JOIN_TRAVEL = 3;
	/**
	 * The retry id is bound to the label "lblBGRetry" itself, so tapping the underlined retry text
	 * reloads the list.
	 */
	private final int WIDGET_ID_BTN_RETRY = 4;
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HMITeamsAdapter mAdapter;
	private TeamComparator comparator;
	private HFExpandableListWidget lstFriends;
	private HFBaseWidget imgRetry;
	private HFLabelWidget lblBGRetry;
	private HFLabelWidget lblFail;
	private HFLabelWidget lblLoad;
	private HFImageWidget imgLoad;

	/**
	 * Members of the joined team that have a position; set from message 2305 after members whose
	 * pos is null are removed, and null until the first response.
	 */
	private List<CldKTeamMember> membersList;
	private boolean isFinish = false;
	private List<ProtGetMyTeam.ProtTeamData> myTeams = new ArrayList<ProtGetMyTeam.ProtTeamData>();
	/**
	 * Total member count before the position filter, or -1 until message 2305 arrives; shown as
	 * the denominator in the active team's count label.
	 */
	private int memberSize = -1;
	/**
	 * One entry per list row: 0 is the active team, 1 is the "my teams" row, 2 is an inactive
	 * team. Rebuilt by updateListMapping and read by the adapter and both click listeners.
	 */
	private int[] groupMap = new int[1];
	/**
	 * True when updateListMapping found a team with activetype 0; decides whether create or switch
	 * must first pass through a confirmation prompt.
	 */
	private boolean haveActive = false;
	private HFLayerWidget layTheTeam, layList;

	/**
	 * Index into myTeams (not a list row) chosen by the last group click or long click;
	 * switchOnlineTeam and exitTeam read the team at this index.
	 */
	private int		mIndex		= -1;

	// 创建车队时随机选用的车队名
	private String[] teamName = new String[] { "彼岸流年", "圆梦旅途", "一沙一石", "说走就走", "自游人", "北京遇上西雅图", "咫尺天涯", "烟花三月",
			"时光旅程", "热带雨林", "春风拂面", "寻一方村落", "斗转星移", "鹏程万里", "金色海洋", "十里桃花", "旅行向右", "北纬光晕", "自由不羁", "一路向北",
			"咫尺邂逅", "紫阳花开", "山城印象", "踏浪而行", "寻味旧时光", "逐月之旅", "从全世界路过", "仗剑走天涯", "海角七号", "心向暖阳", "诗和远方",
			"面朝大海", "下一站花开", "等风来", "95号茅台加满", "世界那么大", "背包客", "走天下", "足迹", "万里自由行", "在路上", "远梦", "窗外的风景",
			"走过远方", "超能陆战队", "辉煌战车", "快乐风暴", "狂野飓风", "潇洒先锋", "绝版苍狼", "传奇风暴", "烈火幻影", "无双方程式", "飞鹰", "战狼",
			"周游列国", "无双", "大黄疯", "狼群", "大圣归来", "煎饼摊", "自由吃瓜基地", "皮皮虾我们走", "废墟探险团", "小黄人", "三年二班", "六扇门",
			"星际穿越", "盗梦空间" };
	
	/**
	 * Layers are fetched first because initControls and initDatas toggle layTheTeam and layList;
	 * initDatas also starts the first team request, and the broadcast receiver is registered last.
	 */
	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		initDatas();
		refreshDatas();
		initFilter();
		return super.onInit();
	}

	/**
	 * Resets isFinish before registering, so only a broadcast received after this call sets it;
	 * onDestroy removes the same receiver.
	 */
	private void initFilter() {
		isFinish = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction("cld.team.create.sucess");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(systemReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CldLog.i("clp", "G1 onDestroy");
		// Unregisters from the same LocalBroadcastManager instance used in initFilter.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(systemReceiver);
	}
	
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_BTN_CREATE_TRAVEL, "btnCreate");
		bindControl(WIDGET_ID_BTN_JOIN_TRAVEL, "btnPassword");
		bindControl(WIDGET_ID_BTN_RETRY, "lblBGRetry");
		lblLoad = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblLoad");
		imgLoad = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgLoad");
		imgRetry = CldModeUtils.findWidgetByName(this, "imgRetry");
		lblFail = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblFail");
		lblBGRetry = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblBGRetry");
		lstFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstFriends");
		getImage("imgRetry").setVisible(false);
		getButton(WIDGET_ID_BTN_JOIN_TRAVEL).setText("输入车队口令，加入车队");
		// The retry label gets its text here and is then drawn with the underline paint flag.
		lblBGRetry.setText("重试");
		((TextView)lblBGRetry.getObject()).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The adapter and list listeners are attached only when the list widget exists in the
		// layout.
		if (lstFriends != null) {
			lstFriends.setAdapter(new HMITeamsAdapter());
			lstFriends.setOnGroupClickListener(new HMITeamGroupClickListener());
			lstFriends.setOnItemLongClick(new HMIOnLongClickListener());
		}
		// Hides the empty-team layer; initDatas shows it again until the first list response
		// decides which layer stays visible.
		layTheTeam.setVisible(false);
		return true;
	}
	
	@Override
	protected boolean onReEnter() {
		// A set CldModeG8.enterG5 flag makes this re-entry skip the reload; the flag is cleared
		// here, so only one re-entry is skipped.
		if (!CldModeG8.enterG5) {
			reqestMyTeams();
		}else {
			CldModeG8.enterG5 = false;
		}
		return super.onReEnter();
	}

	/**
	 * Starts in the "no teams" state, with the list hidden, the empty layer shown and all loading
	 * and failure widgets hidden, then requests the list.
	 */
	private void initDatas() {
		String sdPath = CldNvBaseEnv.getAppPath();
		CldLog.i(TAG, "APP文件路径--" + sdPath);
		layList.setVisible(false);
		layTheTeam.setVisible(true);
		lblLoad.setVisible(false);
		imgLoad.setVisible(false);
		lblFail.setVisible(false);
		lblBGRetry.setVisible(false);
		imgRetry.setVisible(false);
		// Created before reqestMyTeams because the list callback sorts with it.
		comparator = new TeamComparator();

		reqestMyTeams();
	}

	@Override
	protected String getModeName() {
		return "G1.lay";
	}

	@Override
	protected boolean initLayers() {
		layTheTeam = getLayer("layTheTeam");
		layList = getLayer("layList");
		return true;
	}

	private void refreshDatas() {
	}

	/**
	 * 点击《输入车队口令，加入车队》[G1]
	 */
	public void clickJoinTravel() {
		// No network stops here, so mode CldModeG9 is opened only when checkNet passes.
		if (!CldModeUtils.checkNet()) {
			return;
		}
		HFModesManager.createMode(CldModeG9.class);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
		if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			// 返回键按下
			if (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				// Consuming the press here lets only the
				// release act.
				if (argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
					isClickBackDown = true;
					return true;
				}
			}
			// 返回键抬起
			else if (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
					// The release acts only when a press was seen in this mode; a stray release is
					// still consumed but does not leave the screen.
					if (isClickBackDown) {
						// When G1 was entered through the more-menu flag, the flag is cleared and
						// mIsShowMoreFragment is set before returning, matching the back button
						// handler.
						if(CldMoreUtil.mIsEnterG1FromM){
							CldMoreUtil.mIsShowMoreFragment = true;
							CldMoreUtil.mIsEnterG1FromM = false;
						}
						HFModesManager.returnMode();
					}
					isClickBackDown = false;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 点击《创建车队》[G1]
	 */
	public void clickCreateTeam() {
		// Without network, any spinner already on screen is cancelled before giving up, since
		// nothing will arrive to cancel it.
		if (!CldModeUtils.checkNet()) {
			CldProgress.cancelProgress();
			return;
		}
		CldLog.i(TAG, "clickCreateTeam--checkNet");
		// Checked first so a second tap does not stack another spinner.
		if (!CldProgress.isShowProgress()) {
			CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
		}
		CldKCreateTeamParm createTeamParm = new CldKCreateTeamParm();
		// nextInt(length) returns 0 to length - 1, so each entry of teamName can be picked; for
		// example 0 gives the first name.
		int index = new Random().nextInt(teamName.length);
		createTeamParm.name = teamName[index];
		String userAlias = CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
		// The nickname is the account alias when it is non-empty, otherwise the account user name.
		createTeamParm.nickname = !TextUtils.isEmpty(userAlias) ? userAlias : CldKAccountUtil.getInstance().getUserName();
		createTeamParm.groupflag = 1;
		// Before creating, leaves the talk room of the currently joined team when that team has a
		// group id.
		if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
			CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
		}
		CldTravelUtil.getInstance().createTraTeam(createTeamParm, new CldBllKTeam.ICldKCreateTeamListener() {
			@Override
			public void onCreateTeam(int errCode, int teamId, int existTeamId, String existTeamName, int existTeamRule) {
				// On success the new team is read back from CldKTeamAPI.getMyJoinedTeam, and its
				// tid, name and destname are passed on; the callback's teamId is used only to mark
				// the team active.
				if (errCode == 0) {
					CldProgress.cancelProgress();
					CldLog.i(TAG, "onCreateTeam--errCode--" + errCode + "--teamId--" + teamId + "--existTeamId--" + existTeamId + "--existTeamName--"
							+ existTeamName + "--existTeamRule--" + existTeamRule);
					CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
					CldLog.i("登录" , "G1创建车队--车队名--" + team.name + "--team.createmode--" +team.createmode + "--team.groupid--" + team.groupid);
					createTeamSuccess(team.tid, team.name, team.destname);
					// The activation result is ignored; the jump to G8 has already been started by
					// createTeamSuccess.
					CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener(){
						@Override
						public void onGetResult(int resultCode) {

						}
					});
					CldKfriendsReportApi.getInstance().reportTask(1008);
				} else if (errCode == 1031) {
					CldProgress.cancelProgress();
					ToastDialog.showToast("创建的车队已达最大数量");
				} else {
					CldProgress.cancelProgress();
					CldUiTravel.getInstance().dealErrorMsg(errCode);
					CldPndAppUpgradeUtil.trace("login.log", "login");
				}
			}
		});
	}

	/**
	 * Called after a successful create: marks the team joined, sends the local
	 * "cld.team.create.sucess" broadcast with mContent "G1", opens G8 for the team, then resets
	 * the G5 counter to -1 and both share codes to null.
	 */
	public void createTeamSuccess(int tid, String name, String desName) {
		CldTeamUtil.onJoinTeam();
		CldProgress.cancelProgress();
		Intent localIntent = new Intent();
		localIntent.setAction("cld.team.create.sucess");
		localIntent.putExtra("mContent", "G1");
		// Sent through the application context from HFModesManager, so receivers registered with
		// any activity's LocalBroadcastManager instance get it.
		LocalBroadcastManager.getInstance(HFModesManager.getContext()).sendBroadcast(localIntent);
		CldUiTravel.getInstance().jumpToG8(tid, name, desName);
		CldModeG5Util.getInstance().count = -1;
		CldTravelUtil.scode = null;
		CldShareUtil.scode = null;
	}

	/**
	 * Groups only, no children; row content depends on groupMap, so updateListMapping must run
	 * before notifyDataChanged.
	 */
	private class HMITeamsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * With no teams the list shows zero rows even though groupMap keeps one entry. With n
		 * teams it shows n + 1 rows, matching the 1 + n groupMap length.
		 */
		@Override
		public int getGroupCount() {
			if(myTeams.size() == 0){
				return 0;
			}
			return 1 + myTeams.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View convertView) {
			CldLog.i(TAG, "groupIndex---" + groupIndex + "--myTeams.size--" + myTeams.size());
			HFLayerWidget layout = (HFLayerWidget) convertView;
			int type = groupMap[groupIndex];
			switch (type) {
				case 0:
					// Type 0 always reads myTeams[0] because updateListMapping moved the active
					// team to the front.
					final ProtGetMyTeam.ProtTeamData teamData0 = myTeams.get(0);
					HFImageWidget imgShareHead0 = (HFImageWidget) CldModeUtils.findWidgetByName(layout, "imgShareHead");
					HFImageWidget imgAn0 = (HFImageWidget) CldModeUtils.findWidgetByName(layout, "imgAn");
					HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblNumber");// 显示正在共享中的车队人数
					// Teams with teamtype 4 show only a name label and no password. Other types
					// show the name, "车队口令" with the tid, and a member count.
					if(teamData0.teamtype != 4){
						HFLabelWidget lblShare = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblShare");
						HFLabelWidget lblPassword = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblPassword");
						lblShare.setVisible(true);
						lblPassword.setVisible(true);
						CldModeUtils.findWidgetByName(layout, "lblShare2").setVisible(false);// 显示为车队的群文字设置不可见
						lblPassword.setText("车队口令：" + teamData0.tid);
						// The count reads located/total; for example 3 located members of 5 gives
						// "3/5人". An empty located list still shows "1/", and the label is left
						// unchanged until members arrive.
						if(membersList != null){
							if(membersList.size() < 1){
								lblNumber.setText("1/" + memberSize + "人");
							}else{
								lblNumber.setText(membersList.size() + "/" + memberSize + "人");
							}
						}
						lblShare.setText(teamData0.name);
						HFWidgetBound lblShareBound = lblShare.getBound();
						int lblShareLeft = lblShareBound.getLeft();
						lblShareBound.getWidth();
						HFWidgetBound lblNumberBound = lblNumber.getBound();
						// Places the count right after the name by estimating its width as
						// character count times text size, plus a 5 pixel gap; for example a left
						// of 100 and 4 characters at size 30 give 100 + 5 + 120 = 225.
						int lblNumberLeft = lblShareLeft + 5 + (lblShare.getText().length() * (int) ((TextView) lblShare.getObject()).getTextSize());
						lblNumberBound.setLeft(lblNumberLeft);
						lblNumber.setBound(lblNumberBound);
						lblNumber.setVisible(true);
					} else {
						HFLabelWidget lblShare = (HFLabelWidget)CldModeUtils.findWidgetByName(layout, "lblShare2");
						lblShare.setVisible(true);
						CldModeUtils.findWidgetByName(layout, "lblShare").setVisible(false);
						CldModeUtils.findWidgetByName(layout, "lblPassword").setVisible(false);

						if(membersList != null){
							// For teamtype 4 the total shows inline as "name(N人)". The span runs
							// from the end of the name to the end of the text, so only "(N人)"
							// takes lblNumber's normal color.
							String desc = teamData0.name + "(" + memberSize + "人)" ;
							SpannableStringBuilder spanned = new SpannableStringBuilder(desc);
							int nameEnd = teamData0.name.length();
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(lblNumber.getNormalColor());
							spanned.setSpan(colorSpan, nameEnd, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							lblShare.setText(spanned);
						}else{
							lblShare.setText(teamData0.name);
						}
						lblNumber.setVisible(false);
					}
					HFLabelWidget lblOnline0 = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblOnline");
					CldLog.i(TAG, "activetype--" + teamData0.activetype);
					// The status label of this row is set to "共享中" regardless of activetype, which
					// is only logged.
					lblOnline0.setText("共享中");
					break;
				case 2:
					// Row i maps to myTeams[i - 1] in both layouts. With groupMap [0,1,2,2], row 2
					// gives myTeams[1]; with [1,2,2], row 1 gives myTeams[0].
					final ProtGetMyTeam.ProtTeamData teamData = myTeams.get(groupIndex - 1);
					HFImageWidget imgShareHead1 = (HFImageWidget) CldModeUtils.findWidgetByName(layout, "imgShareHead1");
					HFImageWidget imgAn1 = (HFImageWidget) CldModeUtils.findWidgetByName(layout, "imgAn1");
					HFLabelWidget lblTeamName;
					// Same teamtype 4 split as the active row, using the second set of labels,
					// with no member count.
					if(teamData.teamtype != 4) {
						lblTeamName = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblShare1");
						HFLabelWidget lblPassword1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblPassword1");
						lblTeamName.setVisible(true);
						lblPassword1.setVisible(true);
						CldModeUtils.findWidgetByName(layout, "lblShare3").setVisible(false);// 显示为车队的群文字设置不可见
						lblPassword1.setText("车队口令：" + teamData.tid);
					}else{
						lblTeamName = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblShare3");
						lblTeamName.setVisible(true);
						CldModeUtils.findWidgetByName(layout, "lblShare1").setVisible(false);
						CldModeUtils.findWidgetByName(layout, "lblPassword1").setVisible(false);
					}
					CldLog.i(TAG, "activetype--" + teamData.activetype);
					lblTeamName.setText(teamData.name);
					break;
				default:
					break;
			}
			return layout;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View convertView) {
			return null;
		}
	}

	private class HMITeamGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget hfLayerWidget, int groupIndex) {
			// Fast repeated taps are dropped before any network check or request.
			if (CldShareUtil.isFastDoubleClick()) {
				return;
			}
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			// Type 0 opens the active team directly. Type 2 either switches straight away or asks
			// first when another team is active. Type 1 rows do nothing.
			int type = groupMap[groupIndex];
			switch (type) {
				case 0:
					// For the active row the list position equals the myTeams index 0. Message
					// 2307 is handled like 2306 and opens G5.
					mIndex = groupIndex;
					HFModesManager.sendMessage(null, 2307, null, null);
					break;
				case 2:
					// Converts the row to a myTeams index by skipping the one non-team row before
					// it.
					mIndex = groupIndex - 1;
					// With a team already shared, the switch goes through showDialog and
					// switchOnlineTeam, which first sends the stop heartbeat.
					if (haveActive) {
						showDialog();
					} else {
						if (!CldProgress.isShowProgress()) {
							CldProgress.showProgress();
						}
						// No team is active, so the chosen team is activated directly, with no
						// heartbeat and no leaving of a talk room.
						CldKTeamAPI.getInstance().setTeamActive(myTeams.get(mIndex).tid, true, new ICldResultListener() {

							@Override
							public void onGetResult(int resultCode) {
								// Code 0 posts 2306, which cancels the spinner and opens G5. Code
								// 1020 reloads the list, whose callback cancels the spinner, and
								// shows and speaks team_dissolve_a. Any other code only cancels
								// the spinner and logs.
								if (resultCode == 0) {
									HFModesManager.sendMessage(null, 2306, null, null);
								} else if (resultCode == 1020) {
									reqestMyTeams();
									CldModeUtils.showToast(getContext().getString(R.string.team_dissolve_a));
									CldTravelMsgUtil.startPlayVoice(getContext().getString(R.string.team_dissolve_a), -1);
								} else {
									if (CldProgress.isShowProgress()) {
										CldProgress.cancelProgress();
									}
									CldLog.i(TAG, "切换在线车队失败");
								}
							}
						});
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The stored "Switch_OnlineTeam" setting skips the prompt when true. On confirm, the dialog's
	 * check state is saved as the new setting, then true runs clickJoinTravel and false runs
	 * clickCreateTeam. Cancel does nothing.
	 */
	private void showDialog(final boolean data) {
		boolean switch_OnlineTeam = CldSetting.getBoolean("Switch_OnlineTeam", false);
		if (!switch_OnlineTeam) {
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "当前已有车队正在共享，该操作会停止当前共享，是否继续？", "继续", "取消",
					new CldPromptDialog.PromptDialogListener() {

						@Override
						public void onSure() {
							if (CldPromptDialog.hasCheck()) {
								CldSetting.put("Switch_OnlineTeam", true);
							} else {
								CldSetting.put("Switch_OnlineTeam", false);
							}
							if (data) {// data == true 加入车队
								clickJoinTravel();
							} else {
								clickCreateTeam();
							}
						}

						@Override
						public void onCancel() {
						}
					}, true);
		} else {
			if (data) {
				clickJoinTravel();
			} else {
				clickCreateTeam();
			}
		}
	}

	/**
	 * Same prompt and setting as showDialog(boolean), but a confirm always leads to
	 * switchOnlineTeam.
	 */
	private void showDialog() {
		boolean switch_OnlineTeam = CldSetting.getBoolean("Switch_OnlineTeam", false);
		if (!switch_OnlineTeam) {
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "当前已有车队正在共享，该操作会停止当前共享，是否继续？", "继续", "取消",
					new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onSure() {
							if (CldPromptDialog.hasCheck()) {
								CldSetting.put("Switch_OnlineTeam", true);
							} else {
								CldSetting.put("Switch_OnlineTeam", false);
							}
							switchOnlineTeam();
						}

						@Override
						public void onCancel() {
						}
					}, true);
		} else {
			switchOnlineTeam();
		}
	}

	/**
	 * Makes myTeams[mIndex] the shared team. When a share code is held, a heartbeat with status 2
	 * is sent for the currently joined team first, and activation runs only after it returns 0.
	 * Otherwise activation starts at once.
	 */
	private void switchOnlineTeam() {
		if (!CldProgress.isShowProgress()) {
			CldProgress.showProgress();
		}
		// Both share codes end up null on either path: the travel code here, and the share code
		// once copied into the heartbeat.
		CldTravelUtil.scode = null;
		if (!TextUtils.isEmpty(CldShareUtil.scode)) {
			CldKSendShareHeartParm reqParm = new CldKSendShareHeartParm();
			if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
				reqParm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
			}
			// kuid is narrowed to int for the request field.
			reqParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
			reqParm.status = 2;
			// With no location fix, the map center is reported instead.
			HPDefine.HPWPoint location = CldLocator.getLocationPosition();
			if (location == null) {
				location = new HPDefine.HPWPoint();
				location.x = CldMapApi.getNMapCenter().x;
				location.y = CldMapApi.getNMapCenter().y;
			}
			reqParm.reportx = (int)location.x;
			reqParm.reporty = (int)location.y;
			// Time in whole seconds: 12,345,678 ms becomes 12,345.
			reqParm.reporttime = System.currentTimeMillis()/1000;
			reqParm.scode = CldShareUtil.scode;
			reqParm.prefer = CldRoutePreUtil.getPreference();
			CldShareUtil.scode = null;
			// The tid is captured now, so a team list reloaded while the heartbeat is pending
			// does not switch to another team.
			final int tid = myTeams.get(mIndex).tid;
			CldKTeamAPI.getInstance().sendShareHeart(reqParm, new ICldResultListener() {

				@Override
				public void onGetResult(int resultCode) {
					CldLog.i("clp", "F81--共享心跳返回码--" + resultCode);
					// Only a successful heartbeat leads on to leaving the old talk room and
					// activating the captured tid. 1020 and other codes are handled like a failed
					// activation.
					if (resultCode == 0) {
						if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
							CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
						}
						CldKTeamAPI.getInstance().setTeamActive(tid, true, new ICldResultListener() {

							@Override
							public void onGetResult(int resultCode) {
								if (resultCode == 0) {
									// Resets the G5 counter to -1 before opening G5, as
									// createTeamSuccess does.
									CldModeG5Util.getInstance().count = -1;
									HFModesManager.sendMessage(null, 2306, null, null);
								} else if (resultCode == 1020) {
									reqestMyTeams();
									CldModeUtils.showToast(getContext().getString(R.string.team_dissolve_a));
									CldTravelMsgUtil.startPlayVoice(getContext().getString(R.string.team_dissolve_a), -1);
								} else {
									if (CldProgress.isShowProgress()) {
										CldProgress.cancelProgress();
									}
									CldLog.i(TAG, "切换在线车队失败");
								}
							}
						});
					} else if (resultCode == 1020) {
						// The team was not switched: the list is reloaded, which also ends the
						// spinner, and the team_dissolve_a text is shown and spoken.
						reqestMyTeams();
						CldModeUtils.showToast(getContext().getString(R.string.team_dissolve_a));
						CldTravelMsgUtil.startPlayVoice(getContext().getString(R.string.team_dissolve_a), -1);
					} else {
						if (CldProgress.isShowProgress()) {
							CldProgress.cancelProgress();
						}
						CldLog.i(TAG, "切换在线车队失败");
					}
				}
			});
		} else {
			// Without a share code, the old talk room is left and myTeams[mIndex] is read at call
			// time.
			if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
				CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
			}
			CldKTeamAPI.getInstance().setTeamActive(myTeams.get(mIndex).tid, true, new ICldResultListener() {

				@Override
				public void onGetResult(int resultCode) {
					if (resultCode == 0) {
						CldModeG5Util.getInstance().count = -1;
						HFModesManager.sendMessage(null, 2306, null, null);
					} else if (resultCode == 1020) {
						reqestMyTeams();
						CldModeUtils.showToast(getContext().getString(R.string.team_dissolve_a));
						CldTravelMsgUtil.startPlayVoice(getContext().getString(R.string.team_dissolve_a), -1);
					} else {
						if (CldProgress.isShowProgress()) {
							CldProgress.cancelProgress();
						}
						CldLog.i(TAG, "切换在线车队失败");
					}
				}
			});
		}
	}
	
	/**
	 * Long press leaves or dissolves a team. Rows of type 1 match no case and are ignored.
	 */
	private class HMIOnLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {

		@Override
		public void onItemLongClick(View convertView, boolean isGroupMenu, int parentPosition, int childPosition) {
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			// Uses the same row-to-index rule as the group click: type 0 maps to itself, type 2
			// maps to the row minus 1.
			int type = groupMap[parentPosition];
			switch (type) {
			case 0:
				mIndex = parentPosition;
				exitTeam();
				break;
			case 2:
				mIndex = parentPosition - 1;
				exitTeam();
				break;
			}
		}
		
	}

	private void exitTeam() {
		final ProtGetMyTeam.ProtTeamData teamData = myTeams.get(mIndex);
		// Teams with teamtype 4 cannot be left from here; the press returns with no prompt.
		if (teamData.teamtype == 4) {
			return;
		}
		// type 1 selects the dissolve prompt and true for exitTravel; any other type selects the
		// leave prompt and false.
		final boolean data = teamData.type == 1;
		// Choosing index 0 clears haveActive before the prompt is answered, so a later create or
		// switch skips the confirmation.
		if (mIndex == 0) {
			haveActive = false;
		}
		String des = data ? "确定要解散该车队吗?" : "确定要退出该车队？";
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, des, "确定", "取消", new CldPromptDialog.PromptDialogListener() {
			
			@Override
			public void onSure() {
				// Network is checked again at confirm time, since the prompt may stay open for a
				// while.
				if (!CldModeUtils.checkNet()) {
					return;
				}
				CldProgress.showProgress("正在加载...");
				
				CldTravelUtil.scode = null;
				// As in switchOnlineTeam, a held share code means a stop heartbeat is sent first,
				// and the exit runs only if it returns 0.
				if (!TextUtils.isEmpty(CldShareUtil.scode)) {
					CldKSendShareHeartParm reqParm = new CldKSendShareHeartParm();
					if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
						reqParm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
					}
					reqParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
					reqParm.status = 2;
					HPDefine.HPWPoint location = CldLocator.getLocationPosition();
					if (location == null) {
						location = new HPDefine.HPWPoint();
						location.x = CldMapApi.getNMapCenter().x;
						location.y = CldMapApi.getNMapCenter().y;
					}
					reqParm.reportx = (int)location.x;
					reqParm.reporty = (int)location.y;
					reqParm.reporttime = System.currentTimeMillis()/1000;
					reqParm.scode = CldShareUtil.scode;
					reqParm.prefer = CldRoutePreUtil.getPreference();
					CldShareUtil.scode = null;
					CldKTeamAPI.getInstance().sendShareHeart(reqParm, new ICldResultListener() {

						@Override
						public void onGetResult(int resultCode) {
							CldLog.i("clp", "F81--共享心跳返回码--" + resultCode);
							if (resultCode == 0) {
								// This branch uses teamData.tid, which was captured when the
								// prompt was built.
								CldTravelUtil.getInstance().exitTravel(teamData.tid, data, new ICldResultListener() {
									@Override
									public void onGetResult(int resultCode) {
										CldProgress.cancelProgress();
										if (resultCode == 0) {
											// Team overlays on the map are cleared only when no
											// joined team remains after the exit.
											if (CldKTeamAPI.getInstance().getMyJoinedTeam() == null) {
												CldTravelOverlayUtil.clearTeamDest();
												CldTravelOverlayUtil.clearTeamMembers();
											}
											// Whatever the deactivation returns, the list is
											// reloaded so the exited team disappears.
											CldKTeamAPI.getInstance().setTeamActive(teamData.tid, false, new ICldResultListener() {
												
												@Override
												public void onGetResult(int resultCode) {
													CldLog.i(TAG, "删除车队返回码" + resultCode);
													if(resultCode == 0){
														CldLog.i(TAG, "删除车队成功");
													}
													reqestMyTeams();
												}
											});
										}else {
											CldUiTravel.getInstance().dealErrorMsg(resultCode);
											CldPndAppUpgradeUtil.trace("login.log", "login");
										}
									}
								});
							} else {
								// A failed heartbeat stops here: the spinner is cancelled, the
								// error is shown, and the team is not exited.
								CldProgress.cancelProgress();
								CldUiTravel.getInstance().dealErrorMsg(resultCode);
							}
						}
					});
				}else {
					// Without a share code, the tid is read from myTeams[mIndex] when the user
					// confirms.
					final int tid = myTeams.get(mIndex).tid;
					CldTravelUtil.getInstance().exitTravel(tid, data, new ICldResultListener() {
						@Override
						public void onGetResult(int resultCode) {
							CldProgress.cancelProgress();
							if (resultCode == 0) {
								if (CldKTeamAPI.getInstance().getMyJoinedTeam() == null) {
									CldTravelOverlayUtil.clearTeamDest();
									CldTravelOverlayUtil.clearTeamMembers();
								}
								CldKTeamAPI.getInstance().setTeamActive(tid, false, new ICldResultListener() {
									
									@Override
									public void onGetResult(int resultCode) {
										CldLog.i(TAG, "删除车队返回码" + resultCode);
										if(resultCode == 0){
											CldLog.i(TAG, "删除车队成功");
										}
										reqestMyTeams();
									}
								});
							}else {
								CldUiTravel.getInstance().dealErrorMsg(resultCode);
								CldPndAppUpgradeUtil.trace("login.log", "login");
							}
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Shows the list layer and widget, then rebuilds the row mapping. The list failure paths hide
	 * both again right after calling this.
	 */
	private void refreshListView() {
		if (!layList.getVisible()) {
			layList.setVisible(true);
		}
		if (lstFriends != null) {
			lstFriends.setVisible(true);
		}
		updateListMapping();
	}

	/**
	 * Recomputes haveActive and groupMap from myTeams, and reorders myTeams in place so the active
	 * team sits at index 0.
	 */
	private void updateListMapping() {
		haveActive = false;
		int activeIndex = -1;
		if (myTeams.size() != 0) {
			// When several teams have activetype 0, the last one found is moved to the front.
			for (int i = 0; i < myTeams.size(); i++) {
				if (myTeams.get(i).activetype == 0) {
					haveActive = true;// 有共享中的车队
					activeIndex = i;// 共享中车队的位置
				}
			}
		}
		// Example: activetype [1,0,1] for teams A, B, C moves B first, giving [B,A,C] and groupMap
		// [0,1,2,2].
		if (activeIndex != -1) {
			ProtGetMyTeam.ProtTeamData remove = myTeams.remove(activeIndex);
			myTeams.add(0, remove);
		}
		// Zero teams leave a single type 1 entry; getGroupCount still reports zero rows.
		if (myTeams.size() == 0) {
			groupMap = new int[1];
			groupMap[0] = 1;
		} else if (haveActive) {
			// With an active team, row 0 is that team, row 1 is the "my teams" row, and rows 2 and
			// up are the other teams.
			groupMap = new int[1 + myTeams.size()];
			groupMap[0] = 0;// 共享中车队
			groupMap[1] = 1;// 我的车队
			if (myTeams.size() > 1) {
				for (int i = 2; i < groupMap.length; i++) {
					groupMap[i] = 2;
				}
			}
		} else {
			// With no active team, row 0 is the "my teams" row and every team follows as type 2;
			// for example two teams give [1,2,2].
			groupMap = new int[1 + myTeams.size()];
			groupMap[0] = 1;// 我的车队
			for (int i = 1; i < groupMap.length; i++) {
				groupMap[i] = 2;// 无共享中的车队
			}
		}
		// The adapter reads groupMap by row, so the mapping is handed over before the list is told
		// to redraw.
		lstFriends.setGroupIndexsMapping(groupMap);
		if (lstFriends != null) {
			lstFriends.notifyDataChanged();
		}
	}

	/**
	 * The spinner and hidden failure widgets are set before the request; the callback cancels the
	 * spinner on every result.
	 */
	private void reqestMyTeams() {
		CldLog.i(TAG, "请求车队信息");
		CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
		lblFail.setVisible(false);
		lblBGRetry.setVisible(false);
		imgRetry.setVisible(false);
		// Code 0 loads the list and then member positions. 24001 (logged as not yet in a team)
		// shows the empty layer without retry. Any other code shows the empty layer with the
		// failure text and retry label.
		CldKTeamAPI.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {
			@Override
			public void onGetMyTeamList(int errorcode, List<ProtGetMyTeam.ProtTeamData> myteams) {
				CldLog.i(TAG, "请求车队信息--errorcode--" + errorcode);
				if(CldProgress.isShowProgress()){
					CldProgress.cancelProgress();
				}
				if(errorcode == 0){
					CldLog.i(TAG, "有车队信息--" + myteams.size() + "--" + myteams.toString());
					// myTeams now refers to the list from the callback, which sorting and
					// updateListMapping then reorder.
					myTeams = myteams;
					// Sorted before mapping, so the inactive teams keep the comparator's order
					// behind the active one.
					Collections.sort(myTeams, comparator);
					layTheTeam.setVisible(false);
					refreshListView();
					requestTeamMembers();
				}else if(errorcode == 24001){
					CldLog.i(TAG, "还未加入车队");
					myTeams.clear();
					refreshListView();
					if (layList.getVisible()) {
						layList.setVisible(false);
					}
					if (lstFriends != null) {
						lstFriends.setVisible(false);
					}
					layTheTeam.setVisible(true);
					lblFail.setVisible(false);
					lblBGRetry.setVisible(false);
					imgRetry.setVisible(false);
				}else {
					myTeams.clear();
					refreshListView();
					if (layList.getVisible()) {
						layList.setVisible(false);
					}
					if (lstFriends != null) {
						lstFriends.setVisible(false);
					}
					CldLog.i(TAG, "获取车队列表出错");
					layTheTeam.setVisible(true);
					// Only the failure text and retry label are shown here; imgRetry stays hidden.
					lblFail.setVisible(true);
					lblBGRetry.setVisible(true);
				}
			}
		});
	}

	/**
	 * Orders teams from high to low. When teamtype differs, the higher type comes first; otherwise
	 * the higher activetime comes first.
	 */
	private class TeamComparator implements Comparator<ProtGetMyTeam.ProtTeamData> {

		@Override
		public int compare(ProtGetMyTeam.ProtTeamData lhs, ProtGetMyTeam.ProtTeamData rhs) {
			// Example: teamtype 1 against 4 gives 4 - 1 = 3 > 0, so the type 4 team sorts first.
			// Equal types with activetime 50 and 80 give 80 - 50 = 30, so the team with 80 sorts
			// first.
			int activetime1 = (rhs.teamtype != lhs.teamtype) ? rhs.teamtype : rhs.activetime;
			int activetime2 = (rhs.teamtype != lhs.teamtype) ? lhs.teamtype : lhs.activetime;
			return activetime1 - activetime2;
		}
	}

	/**
	 * Fetches positions for the joined team held by CldKTeamAPI, not for a row of the list, and
	 * does nothing when no team is joined.
	 */
	private void requestTeamMembers() {
		if (CldKTeamAPI.getInstance().getMyJoinedTeam() == null) {
			return;
		}
		CldKTeamAPI.getInstance().requestTeamMembersPos(CldKTeamAPI.getInstance().getMyJoinedTeam().tid, CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR,
				new CldBllKTeam.ICldKTeamMembersListener() {
					@Override
					public void onGetTeamMembers(int errorcode, List<CldKTeamMember> members) {
						// Success hands the list to the message handler as 2305. Codes 1013, 1020
						// and 1027 are dropped silently, and 1032 is only logged.
						if (errorcode == 0 && members != null) {
							HFModesManager.sendMessage(null, 2305, members, null);
						} else if (errorcode == 1013
								|| errorcode == 1020
								|| errorcode == 1027) {
						} else if (errorcode == 1032) {
							CldLog.d("ols", "多设备冲突");
						}
					}
				});

	}
	
	/**
	 * Handles the four bound ids. The back button mirrors the back key release in onMessageProc.
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK:
					if(CldMoreUtil.mIsEnterG1FromM){
						CldMoreUtil.mIsShowMoreFragment = true;
						CldMoreUtil.mIsEnterG1FromM = false;
					}
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_CREATE_TRAVEL:
					CldLog.i(TAG, "onClick--WIDGET_ID_BTN_CREATE_TRAVEL--haveActive--" + haveActive);
					// Creating while a team is shared first passes the "Switch_OnlineTeam" prompt;
					// joining goes straight to clickJoinTravel whatever haveActive is.
					if (haveActive) {
						showDialog(false);
					} else {
						clickCreateTeam();
					}
					break;
				case WIDGET_ID_BTN_JOIN_TRAVEL:
					CldLog.i(TAG, "onClick--WIDGET_ID_BTN_JOIN_TRAVEL--haveActive--" + haveActive);
					clickJoinTravel();
					break;
				case WIDGET_ID_BTN_RETRY:
					CldLog.i(TAG, "onClick--WIDGET_ID_BTN_RETRY");
					reqestMyTeams();
					break;
			}
		}
	}
	
	
	/**
	 * Set by a back key press and cleared by its release, so only a complete press and release
	 * leaves the mode.
	 */
	private boolean isClickBackDown = false;
	
	/**
	 * Runs the UI work that follows the asynchronous results.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				// 2304 cancels the spinner and opens G8 for the locally stored joined team, or
				// only logs when none is stored.
				case 2304:
					if (CldProgress.isShowProgress()) {
						CldProgress.cancelProgress();
					}
					CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
					if(team == null){
						CldLog.i(TAG, "本地保存的在线车队为空");
					}else{
						CldLog.i(TAG, "本地保存的在线车队有值--" + team.tid);
						CldUiTravel.getInstance().jumpToG8(team.tid, team.name, team.destname);
					}
					break;
				case 2305:
					// Holds the list sent by requestTeamMembers; a null list leaves the view as it
					// is.
					membersList = (List<CldKTeamMember>) msg.obj;
					if (membersList == null) {
						return;
					}
					// Taken before members without a position are removed, so memberSize counts
					// everyone while membersList keeps only located members; for example 5 members
					// with 2 missing pos gives "3/5人".
					memberSize = membersList.size();
					Iterator<CldKTeamMember> it = membersList.iterator();
					while (it.hasNext()) {
						CldKTeamMember member = it.next();
						if (member.pos == null) {
							it.remove();
						}
					}
					refreshListView();
					break;
				// 2306 follows a successful activation and 2307 follows a tap on the active row;
				// both end the spinner and open G5.
				case 2306:
				case 2307:
					if (CldProgress.isShowProgress()) {
						CldProgress.cancelProgress();
					}
					CldUiTravel.getInstance().jumpToG5(false);
					break;
				// 2308 reloads the team list.
				case 2308:
					reqestMyTeams();
					break;
				default:
					break;
			}
		}
	}

}
