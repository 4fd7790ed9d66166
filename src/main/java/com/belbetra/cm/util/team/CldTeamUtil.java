/*
 * Keeps the signed-in user's team state in step with the server and turns team events into toasts,
 * voice prompts and dialogs. onLoginSuccess and onJoinTeam start a repeating task. While a team is
 * joined, that task fetches team messages every third run and member positions on each run in map
 * modes. Fetched messages go through handTeamMessage, which sorts them by subtype and hands one
 * category to a handle*Msg method. Six static history lists hold messages whose prompt could not
 * be shown in the current mode, and handleOnWaitTeamInnerMsg replays them later. startTeamTask
 * must run before caching works, since it creates the lists and uninit sets them back to null.
 */
package com.belbetra.cm.util.team;

import android.content.Context;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.module.team.CldBllKTeam.ETeamMemberDetailLevel;
import com.belbetra.ols.module.team.CldBllKTeam.ICldKTeamInitlistener;
import com.belbetra.ols.module.team.CldBllKTeam.ICldKTeamMembersListener;
import com.belbetra.ols.module.team.CldBllKTeam.ICldRecTeamMessageListener;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.bean.CldKTeamMessage;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * All state is static, so there is one team session per process, shared by the timer task, network
 * callbacks and UI callers. handleTeamOutTimeMsg, the two destination handlers and the join, quit
 * and kick-out handlers are synchronized on the class; the timer task, handTeamMessage and
 * handleOnWaitTeamInnerMsg are not.
 */
public class CldTeamUtil {
	private static final String TAG = "CldTeamUtil";
	/**
	 * This is the period passed to CldTask.schedule and also the step added to count on each run,
	 * so count is a running total of milliseconds over runs.
	 */
	private static final int UPDATE_INTERVAL = 10*1000;
	/**
	 * Maximum number of messages asked for in each recTeamMessage call.
	 */
	private static final int TEAM_MSG_COUNT = 10;
	/**
	 * Message types passed to requestUnreadCount in onLoginSuccess.
	 */
	private static String msgtype = "1,100";
	/**
	 * startTeamTask cancels this handle before scheduling again, so a restart replaces the
	 * previous poller instead of adding a second one.
	 */
	private static ScheduledFuture<?> teamTimer;

	/**
	 * Becomes true once the GPS upload interval has been set to 10 for a joined team. onUnJoinTeam
	 * resets it so that the next join sets the interval again.
	 */
	private static boolean hasSetUpIntervel = false;
	/**
	 * Sum of UPDATE_INTERVAL since the last startTeamTask: 10000 after the first run and 30000
	 * after the third.
	 */
	private static int count;
	/**
	 * Start point for the next recTeamMessage, advanced by handTeamMessage. It is volatile because
	 * the message callback writes it while the timer task reads it.
	 */
	private static volatile long recUtc;

	/**
	 * Overwritten by getMyJoinedTeam on every run and by reqestMyTeam; a tid above 0 means a team
	 * is joined.
	 */
	private static CldKJoinTeam joinTeam;
	/**
	 * Stays set across runs that return early at the isTeamUpdateMode check, so the detailed
	 * request waits for a run in a map mode.
	 */
	private static boolean isDoUpdate = false;

	/**
	 * There is one cache per message kind. Each list is null until startTeamTask creates it and
	 * null again after uninit. Each handler appends to its list and clears it once handled, so
	 * messages that were not shown wait for handleOnWaitTeamInnerMsg.
	 */
	private static List<CldKTeamMessage> lstHistoryJoinMsg;
	private static List<CldKTeamMessage> lstHistoryKickOutMsg;
	private static List<CldKTeamMessage> lstHistoryQuitMsg;
	private static List<CldKTeamMessage> lstHistoryResetDestMsg;
	private static List<CldKTeamMessage> lstHistorySetDestMsg;
	/**
	 * Holds empty marker messages for a timed-out session; only its size is checked, never the
	 * contents.
	 */
	private static List<CldKTeamMessage> lstHistoryOutTimeMsg;

	/**
	 * Asks the team API for the joined team, then starts the poller, message receiving and an
	 * unread-count refresh. startTeamTask is called here whatever the init result. A successful
	 * init callback also calls onJoinTeam, which calls startTeamTask again and replaces the timer.
	 */
	public static void onLoginSuccess() {
		CldKTeamAPI.getInstance().init(new ICldKTeamInitlistener() {
			@Override
			public void onGetMyTeamInfo(int errcode , final CldKJoinTeam teamInfo ) {
				// A team counts as joined only when the result is successful and a team is
				// returned. The member request's listener ignores its result.
				if(errcode == 0 && teamInfo != null){
					CldKTeamAPI.getInstance().requestTeamMembers(teamInfo.tid,
							ETeamMemberDetailLevel.DETAIL_REGULAR,
							new ICldKTeamMembersListener() {
								@Override
								public void onGetTeamMembers(int errCode,
										List<CldKTeamMember> lsMember) {
								}
							});
					onJoinTeam();
				}else if(errcode == 24002){
					// Error 24002 only records a timeout marker for a later prompt. The lists are
					// null before startTeamTask first runs and after uninit, so the marker is
					// dropped at those times.
					if(lstHistoryOutTimeMsg==null){
						return;
					}
					lstHistoryOutTimeMsg.add(new CldKTeamMessage());// 放入一个空消息作为超时标记
				}
			}
		});
		// This runs even for users with no team. The timer then logs and does nothing until a team
		// is joined.
		startTeamTask();
		CldKMessageUtil.getInstance().startRecMsg();
		// 更新一次历史消息提示
		CldKMessageAPI.getInstance().requestUnreadCount(msgtype, new ICldResultListener() {
					@Override
					public void onGetResult(int errcode) {
						if (errcode == 0) {
							// 请求完毕通知数据刷新
							CldKMessageUtil.getInstance().sendRecNewUpdateMessage();
						}
					}
				});
	}

	/**
	 * 标记需要更新一次
	 */
	public static void doUpdateUserInfo() {
		isDoUpdate = true;
	}

	/**
	 * Resets the session: count goes back to 0, and fresh empty lists replace the old ones,
	 * dropping any cached messages. recUtc is set to server time, so the first recTeamMessage
	 * starts from now. Any running timer is then replaced.
	 */
	private static void startTeamTask() {
		count = 0;
		// 初始化消息列表
		lstHistoryJoinMsg = new ArrayList<CldKTeamMessage>();
		lstHistoryKickOutMsg = new ArrayList<CldKTeamMessage>();
		lstHistoryQuitMsg = new ArrayList<CldKTeamMessage>();
		lstHistoryResetDestMsg = new ArrayList<CldKTeamMessage>();
		lstHistorySetDestMsg = new ArrayList<CldKTeamMessage>();
		lstHistoryOutTimeMsg = new ArrayList<CldKTeamMessage>();
		recUtc = CldKDeviceAPI.getSvrTime();

		// Passing true to cancel lets a run in progress be interrupted before the new task is
		// scheduled.
		if (teamTimer != null) {
			teamTimer.cancel(true);
			teamTimer = null;
			CldLog.d("ols_team", "reStartTeamTimer");
		} else {
			CldLog.d("ols_team", "startTeamTimer");
		}
		// Each run first refreshes joinTeam; with no joined team it only logs.
		teamTimer = CldTask.schedule(new TimerTask() {
			@Override
			public void run() {
				// 每隔10S执行一次
				CldLog.i(TAG, "开始群组相关定时任务");
				CldModeUtils.logToFile("开始群组相关定时任务", "travel.txt");
				// count is advanced before the checks, so the first run sees 10000. The position
				// request below reads that value as the first run.
				count +=UPDATE_INTERVAL;
				joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
				if (joinTeam != null && joinTeam.tid > 0) {
					// The interval is set to 10 once per join, including a join detected here
					// rather than through onJoinTeam.
					if (!hasSetUpIntervel) {
						CldLog.d(TAG,"join team but hasn't set upintervel!");
						hasSetUpIntervel = true;
						CldKNvTmc.getInstance().setGpsUppostionIntervel((short) 10);
					}
					// 获取群消息，30S一次
					if(count%30000==0){
						// count rises by 10000 per run, so this block runs on runs 3, 6, 9 and so
						// on. It sits before the mode check and so runs in any mode. It fetches up
						// to TEAM_MSG_COUNT messages from recUtc onward.
						CldEcHelper.outToLog("正在请求群成员列表(30S一次)");
					CldKTeamAPI.getInstance().recTeamMessage(recUtc, TEAM_MSG_COUNT,
							new ICldRecTeamMessageListener() {
								@Override
								public void onRecTeamMessage(int errCode,
										List<CldKTeamMessage> lstOfMessage) {
									CldLog.i(TAG, "onRecTeamMessage--errCode--"+errCode+"--lstOfMessage--"+lstOfMessage);
									CldModeUtils.logToFile("onRecTeamMessage--errCode--"+errCode+"--lstOfMessage--"+lstOfMessage, "travel.txt");
									// Errors 1013, 1020 and 1027 drop local team state through
									// uninit. Error 1032 hands over to CldTeamMessageManager and
									// refreshes joinTeam.
									if (errCode == 0) {
										handTeamMessage(lstOfMessage);
									}else if(errCode == 1013
											||errCode == 1020||errCode == 1027){
										uninit();
										CldEcHelper.outToLog("群成员列表获取失败,errCode="+errCode);
									}else if(errCode == 1032){
										CldLog.d("ols","不是活跃群");
										CldTeamMessageManager.getInstance().handleChangeTeamMsg();
										reqestMyTeam();
									}
								}
							});
					}
					// Position requests stop here outside the modes accepted by isTeamUpdateMode;
					// the message fetch above has already been sent.
					if (!isTeamUpdateMode())  // 仅在地图相关场景更新
						return;
					// 获取群成员位置
					ETeamMemberDetailLevel level = ETeamMemberDetailLevel.DETAIL_BRIEF;
					// isDoUpdate, set by doUpdateUserInfo, is consumed on the first run or on the
					// next run after it was set. The other runs ask for the positions alone.
					if (count == UPDATE_INTERVAL || isDoUpdate) {
						level = ETeamMemberDetailLevel.DETAIL_REGULAR;
						isDoUpdate = false;
					}
					// A member list reaches the UI as message 2320. Error codes are handled as in
					// the message callback, except that no log line is written.
					CldKTeamAPI.getInstance().requestTeamMembersPos(joinTeam.tid, level,
							new ICldKTeamMembersListener() {
								@Override
								public void onGetTeamMembers(int errCode,
										List<CldKTeamMember> lsMember) {
									if (errCode == 0 && lsMember != null) {
										HFModesManager.sendMessage(null,
												2320, lsMember,
												null);
									}else if(errCode == 1013
											||errCode == 1020||errCode == 1027){
										uninit();
									}else if(errCode == 1032){
										CldLog.d("ols","不是活跃群");
										CldTeamMessageManager.getInstance().handleChangeTeamMsg();
										reqestMyTeam();
									}
								}
							});
				}else{
					CldLog.d(TAG, "has not join Team");
				}
			}
		}, 1000,UPDATE_INTERVAL);

	}
	/**
	 * Sets the history lists to null, so the handlers stop caching, resets recUtc to 0 and stops
	 * message receiving. teamTimer and hasSetUpIntervel are left as they are; only startTeamTask
	 * creates the lists again.
	 */
	public static void uninit(){
		lstHistoryJoinMsg = null;
		lstHistoryKickOutMsg = null;
		lstHistoryQuitMsg = null;
		lstHistoryResetDestMsg = null;
		lstHistorySetDestMsg = null;
		lstHistoryOutTimeMsg = null;
		recUtc = 0;
		CldKMessageUtil.getInstance().stopRecMsg();
	}
	/**
	 * Re-reads getMyJoinedTeam into joinTeam once the server answers, whatever errcode is. The
	 * next timer run overwrites joinTeam anyway.
	 */
	public static void reqestMyTeam() {
		CldKTeamAPI.getInstance().requestMyTeam(new ICldKTeamInitlistener(){
			@Override
			public void onGetMyTeamInfo(int errcode , CldKJoinTeam teamInfo) {
				joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
			}
		});
	}
	
	/**
	 * Sends message 2054, restarts the poller with fresh state and sets the GPS upload interval to
	 * 10 unless a run already did. onUnJoinTeam sends the same 2054.
	 */
	public static void onJoinTeam() {
		HFModesManager.sendMessage(null, 2054, null, null);
		startTeamTask();
		if (!hasSetUpIntervel) {
			hasSetUpIntervel = true;
			CldKNvTmc.getInstance().setGpsUppostionIntervel((short) 10);
		}
	}

	/**
	 * Returns true only when a current mode exists, its name is not empty and the name is one of
	 * the eight listed. For example, "G5" passes but "G4" does not.
	 */
	private static boolean isTeamUpdateMode() {
		HFModeWidget current = HFModesManager.getCurrentMode();
		if (null == current)
			return false;
		String name = current.getName();
		if (TextUtils.isEmpty(name))
			return false;
		if (name.equals("A") || name.equals("A1")
				|| name.equals("A1_h")
				|| name.equals("A2")
				|| name.equals("A2_h") || name.equals("G5")
				|| name.equals("A7") || name.equals("A8")) {
			return true;
		} else {
			return false;
		}
	}

	/** 被踢出群 */
	public static void onKickOut() {
		onUnJoinTeam();
	}

	/** 群已解散 */
	public static void onDissolve() {
		onUnJoinTeam();
	}

	/**
	 * Sends 2054, clears the team API and local state, and removes the team overlays. It then sets
	 * the GPS upload interval back to the server rate from getSvrRate(1). hasSetUpIntervel is
	 * reset so that a later join sets 10 again.
	 */
	public static void onUnJoinTeam() {
		HFModesManager.sendMessage(null, 2054, null, null);
		CldKTeamAPI.getInstance().uninit(); // 取消群组记录
		uninit();
		
		CldTravelOverlayUtil.clearTeamDest();
		CldTravelOverlayUtil.clearTeamMembers();
		int svrRate = CldKConfigAPI.getInstance().getSvrRate(1); // 上传策略率
		hasSetUpIntervel = false;
		CldKNvTmc.getInstance().setGpsUppostionIntervel((short) svrRate);
	}

	/**
	 * 对群组发过来的消息进行处理
	 * 
	 * @param lstOfMessage
	 */
	private static void handTeamMessage(List<CldKTeamMessage> lstOfMessage) {
		// After sorting a batch, asks for a fresh member list if membership or a nickname changed.
		// Only the highest non-empty category then goes to its handler, in this order: set
		// destination, reset destination, quit, kick-out, join. Nickname changes are only logged.
		// Lower categories in the same batch reach no handler and are not cached.
		if (lstOfMessage == null) {
			return;
		}
		List<CldKTeamMessage> lstJoinMsg = new ArrayList<CldKTeamMessage>();
		List<CldKTeamMessage> lstQuitMsg = new ArrayList<CldKTeamMessage>();
		List<CldKTeamMessage> lstKickoutMsg = new ArrayList<CldKTeamMessage>();
		List<CldKTeamMessage> lstSetNickNameMsg = new ArrayList<CldKTeamMessage>();
		List<CldKTeamMessage> lstSetDestMsg = new ArrayList<CldKTeamMessage>();
		List<CldKTeamMessage> lstResetDestMsg = new ArrayList<CldKTeamMessage>();
		long kuid = CldKAccountAPI.getInstance().getKuid();
		CldKTeamMessage message;
		for (int i = 0; i < lstOfMessage.size(); i++) {
			message = lstOfMessage.get(i);
			if (message == null)
				continue;
			// recUtc ends at the send time of the last non-null message in list order, not the
			// largest one. It is set before the own-message check, so skipped messages still move
			// it.
			recUtc = lstOfMessage.get(i).sendtime; // 记录最新消息时间
			// 如果是本人操作的消息 除了昵称的不处理
			if (message.relkuid == kuid && message.subtype != 104) {
				CldLog.d(TAG, "handTeamMessage--rec a msg cause by myself!");
				CldModeUtils.logToFile("handTeamMessage--rec a msg cause by myself!", "travel.txt");
				continue;
			}
			CldModeUtils.logToFile("handTeamMessage--temp.subtype--"+message.subtype, "travel.txt");
			// 按类型分拣：加入、退出、踢出、昵称修改、设置目的地、修改目的地
			switch (message.subtype) {
			case 101:
				lstJoinMsg.add(message);
				break;
			case 102:
				lstQuitMsg.add(message);
				break;
			case 103:
				// A kick-out message is kept only when no team is joined or the joined team's type
				// is not 1. This local variable hides the field of the same name.
				CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
				if (joinTeam == null || joinTeam.type != 1) {
					lstKickoutMsg.add(message);
				}
				break;
			case 104:
				lstSetNickNameMsg.add(message);
				break;
			case 105:
				lstSetDestMsg.add(message);
				break;
			case 106:
				lstResetDestMsg.add(message);
				break;
			default:
				break;
			}
		}
		CldLog.d(TAG, "recUtc="+recUtc);
		CldModeUtils.logToFile("recUtc="+recUtc, "travel.txt");
		// 如果群成员有变化，则去获取最新列表
		if (lstJoinMsg.size() + lstKickoutMsg.size() + lstQuitMsg.size() + lstSetNickNameMsg.size() > 0) {
			// The member request is sent alongside whichever handler runs below, and its listener
			// only logs.
			CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
			if (joinTeam != null) {
				// 获取最新群成员列表
				CldKTeamAPI.getInstance().requestTeamMembers(joinTeam.tid, ETeamMemberDetailLevel.DETAIL_REGULAR, new ICldKTeamMembersListener() {
					@Override
					public void onGetTeamMembers(int errCode, List<CldKTeamMember> lsMember) {
						CldLog.d(TAG, "member change  update! errCode=" + errCode);
						CldEcHelper.outToLog("群成员列表获取成功,成员个数="+(lsMember==null?0:lsMember.size()));
					}
				});
			}
		}
		// userName feeds only the log lines below; each handler works out the displayed name
		// again.
		String userName = "";
		if (lstSetDestMsg.size() > 0) {
			CldLog.d(TAG, "deal SetDsest!");
			CldModeUtils.logToFile("deal SetDsest!", "travel.txt");
			handleTeamDestSetMsg(lstSetDestMsg);
		} else if (lstResetDestMsg.size() > 0) {
			CldLog.d(TAG, "deal ReviseDsest!");
			CldModeUtils.logToFile("deal ReviseDsest!", "travel.txt");
			handleTeamDestResetMsg(lstResetDestMsg);
		} else if (lstQuitMsg.size() > 0) {
			if (lstQuitMsg.size() == 1) {
				CldKTeamMessage msg = lstQuitMsg.get(0);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					userName = "" + msg.relkuid;
					String content = msg.content;
					// The name is the text between the first '[' and the first ']'. For content
					// "[abc]x", start is 1 and end is 4, giving "abc". With no ']', end is -1 and
					// the relkuid text stays. With no '[', start becomes 0 and the text before ']'
					// is used.
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
				}
				CldLog.d(TAG, "deal Quit!" + userName);
			} else {
				userName = "";
				// With several messages the loop overwrites userName, so the last message with
				// content decides it.
				for (int i = 0; i < lstQuitMsg.size(); i++) {
					CldKTeamMessage msg = lstQuitMsg.get(i);
					if (msg != null && !TextUtils.isEmpty(msg.content)) {
						userName = "" + msg.relkuid;
						String content = msg.content;
						int start = content.indexOf("[") + 1;
						int end = content.indexOf("]");
						if (end > start) {
							userName = content.substring(start, end);
						}
					}
				}
				CldLog.d(TAG, "deal Quit!" + userName);
			}
			handleQuitTeamMsg(lstQuitMsg);
		} else if (lstKickoutMsg.size() > 0) {
			if (lstKickoutMsg.size() == 1) {
				CldKTeamMessage msg = lstKickoutMsg.get(0);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
				}
				CldLog.d(TAG, "deal KickOut!");
			} else {
				for (int i = 0; i < lstKickoutMsg.size(); i++) {
					CldKTeamMessage msg = lstKickoutMsg.get(i);
					if (msg != null && !TextUtils.isEmpty(msg.content)) {
						userName = "" + msg.relkuid;
						String content = msg.content;
						int start = content.indexOf("[") + 1;
						int end = content.indexOf("]");
						if (end > start) {
							userName = content.substring(start, end);
						}
					}
				}
				CldLog.d(TAG, "deal KickOut!");
			}
			handleKickoutMsg(lstKickoutMsg);
		} else if (lstJoinMsg.size() > 0) {
			if (lstJoinMsg.size() == 1) {
				CldKTeamMessage msg = lstJoinMsg.get(0);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
				}
				CldLog.d(TAG, "deal Join!" + userName);
			} else {
				userName = "";
				for (int i = 0; i < lstJoinMsg.size(); i++) {
					CldKTeamMessage msg = lstJoinMsg.get(i);
					if (msg != null && !TextUtils.isEmpty(msg.content)) {
						userName = "" + msg.relkuid;
						String content = msg.content;
						int start = content.indexOf("[") + 1;
						int end = content.indexOf("]");
						if (end > start) {
							userName = content.substring(start, end);
						}
					}
				}
				CldLog.d(TAG, "deal Join!" + userName);
			}
			handleJoinTeamMsg(lstJoinMsg);
		} else if (lstSetNickNameMsg.size() > 0) {
			CldLog.d(TAG, "deal SetNickName!");
		}
	}

	/**
	 * 语音播报 即将脱离操作
	 * 
	 */
	public synchronized static void handleTeamOutTimeMsg() {
		// Shows the timeout prompt only when a marker is cached and the mode is one of nine. A,
		// A1, A1_h, A4, A7 and A8 get a toast, a voice prompt and cleared team overlays. G3, G4
		// and G5 get a dialog whose confirm button returns to mode A. In any other mode the
		// markers stay for handleOnWaitTeamInnerMsg.
		String modeName = HFModesManager.getCurrentMode().getName();
		Context act = HFModesManager.getCurrentContext();
		// 提示脱离车队
		if (lstHistoryOutTimeMsg != null && lstHistoryOutTimeMsg.size() > 0 && !TextUtils.isEmpty(modeName)
				&& (modeName.equals("A")
						|| modeName.equals("A1")
						|| modeName.equals("A1_h")
						|| modeName.equals("A4")
						|| modeName.equals("G3")
						|| modeName.equals("G4")
						|| modeName.equals("G5")
						|| modeName.equals("A7")
						|| modeName.equals("A8"))) {

			if (modeName.equals("A") || modeName.equals("A7") || modeName.equals("A8")
					|| modeName.equals("A1") || modeName.equals("A1_h") || modeName.equals("A4")) {
				CldModeUtils.showToast(act.getString(R.string.team_out_time_a));
				CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_out_time_a), -1);
				CldTravelOverlayUtil.clearTeamDest();//清除目的地
				CldTravelOverlayUtil.clearTeamMembers();
			} else if (modeName.equals("G3") || modeName.equals("G4")
					|| modeName.equals("G5")) {
				
				CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
						act.getString(R.string.team_out_time_a), "", "知道了", "",
						new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onSure() {
								CldMoreUtil.mIsShowMoreFragment=false;
								HFModesManager.returnToMode("A");
							}
							
							@Override
							public void onCancel() {
								
							}
						});
				CldTravelOverlayUtil.clearTeamDest();//清除目的地
				CldTravelOverlayUtil.clearTeamMembers();
			}
			// Reached only after a prompt was shown.
			lstHistoryOutTimeMsg.clear();
		}
	}

	/**
	 * 语音播报 新设置*xxx*为集合/目的地
	 * 
	 * @param lsMessage
	 */
	public synchronized static void handleTeamDestSetMsg(List<CldKTeamMessage> lsMessage) {
		// Caches the messages, then re-requests the team so the new destination is known before
		// prompting. On success the team is sent as message 2339 and onGetTeamInfo(1) prompts if
		// the mode allows. The cache is then cleared whether or not a prompt appeared. On failure
		// the cache is kept.
		if (lstHistorySetDestMsg != null && lsMessage != null) {
			lstHistorySetDestMsg.addAll(lsMessage);
		}
		CldKTeamAPI.getInstance().requestMyTeam( new ICldKTeamInitlistener() {
					@Override
					public void onGetMyTeamInfo(int errCode , CldKJoinTeam teamInfo ) {
						CldLog.d(TAG, "DestSet teamInfo update! errCode=" + errCode+"--teamInfo--"+teamInfo);
						CldModeUtils.logToFile("DestSet teamInfo update! errCode=" + errCode+"--teamInfo--"+teamInfo, "travel.txt");
						if (errCode == 0 && teamInfo != null) {
							HFModesManager.sendMessage(null,
									2339, teamInfo, null);
							// onGetTeamInfo reads lstHistorySetDestMsg, so it must run before the
							// clear below.
							onGetTeamInfo(1, false);

							if (lstHistorySetDestMsg != null) {
								lstHistorySetDestMsg.clear();
							}
						}
					}
				});
	}

	/**
	 * 语音播报 已重新设置*xxx*为集合/目的地
	 * 
	 * @param lsMessage
	 */
	public synchronized static void handleTeamDestResetMsg(List<CldKTeamMessage> lsMessage) {
		// Follows handleTeamDestSetMsg but sends message 2340 and uses type 2. isTravelRoute and
		// the old destination are read before the request, so the callback sees the state from
		// before the server answered. lastX and lastY are 0 when no team is joined and are only
		// logged.
		if (lstHistoryResetDestMsg != null && lsMessage != null) {
			lstHistoryResetDestMsg.addAll(lsMessage);
		}
		CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		int lastX = joinTeam != null ? joinTeam.destx : 0;
		int lastY = joinTeam != null ? joinTeam.desty : 0;
		final boolean isTravelRoute=CldTravelOverlayUtil.isTravelRoute();
		final int lastX_id=lastX;
		final int lastY_id=lastY;
		CldKTeamAPI.getInstance().requestMyTeam(new ICldKTeamInitlistener(){
					@Override
					public void onGetMyTeamInfo(int errCode,
							CldKJoinTeam teamInfo) {
						CldLog.d(TAG, "DestReset teamInfo update! errCode="
								+ errCode);
						CldModeUtils.logToFile("DestReset teamInfo update! errCode="
								+ errCode+"--teamInfo--"+teamInfo, "travel.txt");
						if (errCode == 0 && teamInfo != null) {
							HFModesManager.sendMessage(null,
									2340,
									teamInfo, null);
							CldModeUtils.logToFile("CldTeamUtil--handleTeamDestResetMsg--teamInfo.destx--"+teamInfo.destx+"--lastX--"+lastX_id+"--teamInfo.desty--"+teamInfo.desty+"--lastY--"+lastY_id, "travel.txt");
							// onGetTeamInfo prompts only while the reset cache is non-empty, so it
							// is called before the clear.
							onGetTeamInfo(2, isTravelRoute);
							if (lstHistoryResetDestMsg != null) {
								lstHistoryResetDestMsg.clear();
							}

						}
					}
				});
	}

	/**
	 * Type 1 prompts about a newly set destination and type 2 about a reset one; any other type
	 * does nothing. A prompt needs the matching cache to be non-empty and the mode to be A, A1,
	 * A1_h, A4, A8, G4, G5 or G6. In mode A, a roaming map gets a toast and voice, and any other
	 * map state gets a dialog. G4 and G6 get only a toast, and G5 gets a dialog. isTravelRoute is
	 * read only for type 2.
	 */
	private static void onGetTeamInfo(int type, boolean isTravelRoute) {
		CldModeUtils.logToFile("CldTeamUtil--onGetTeamInfo--type--"+type+"--isTravelRoute--"+isTravelRoute, "travel.txt");
		String modeName;
		Context act;
		switch (type) {
		case 1:// 提醒设置
			modeName = HFModesManager.getCurrentMode().getName();
			act = HFModesManager.getCurrentContext();
			if (lstHistorySetDestMsg != null && lstHistorySetDestMsg.size() > 0 && !TextUtils.isEmpty(modeName)
					&& (modeName.equals("A") || modeName.equals("A1")
							|| modeName.equals("A1_h") || modeName.equals("A4")
							|| modeName.equals("G6") || modeName.equals("G4")
							|| modeName.equals("G5") || modeName.equals("A8"))) {
				CldModeUtils.logToFile("CldTeamUtil--onGetTeamInfo--modeName--"+modeName, "travel.txt");
				if (modeName.equals("A")) {
					if (CldLocationUtil.isRoamMode()) {
						CldModeUtils.showToast(act.getString(R.string.team_dest_set));
						// Voice plays only while the map activity is not stopped; the toast shows
						// either way.
						if (!CldActivitySwiUtil.isMapActivityStoped()) {
							CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_dest_set), -1);
						}
					} else {
						CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
								"当前车队目的地已设置，请注意查看", "", "知道了", "",
								new CldPromptDialog.PromptDialogListener() {
									@Override
									public void onSure() {
										
									}

									@Override
									public void onCancel() {
										
									}
								});
					}
				} else if (modeName.equals("A1") || modeName.equals("A1_h") || modeName.equals("A4")
						|| modeName.equals("A8")) {
					CldModeUtils.showToast(act.getString(R.string.team_dest_set));
					if (!CldActivitySwiUtil.isMapActivityStoped()) {
						CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_dest_set), -1);
					}
				} else if (modeName.equals("G6") || modeName.equals("G4")) {
					CldModeUtils.showToast(act.getString(R.string.team_dest_set));
				} else if (modeName.equals("G5")) {
					CldModeUtils.logToFile("CldTeamUtil--onGetTeamInfo--type--"+type+"--isTravelRoute--"+isTravelRoute+"--modeName.equals(G5)--show  CldPromptDialog", "travel.txt");
					CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
							"当前车队目的地已设置，请注意查看", "", "知道了", "",
							new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									
								}

								@Override
								public void onCancel() {
									
								}
							});
				}

			}
			break;
		case 2:// 重新设置
			modeName = HFModesManager.getCurrentMode().getName();
			act = HFModesManager.getCurrentContext();
			if (lstHistoryResetDestMsg != null && lstHistoryResetDestMsg.size() > 0 && !TextUtils.isEmpty(modeName)
					&& (modeName.equals("A") || modeName.equals("A1")
							|| modeName.equals("A1_h") || modeName.equals("A4")
							|| modeName.equals("G6") || modeName.equals("G4")
							|| modeName.equals("G5") || modeName.equals("A8"))) {

				if (modeName.equals("A")) {
					if (CldLocationUtil.isRoamMode()) {
						// A reset uses the long string for the toast and the short string for
						// voice.
						CldModeUtils.showToast(act.getString(R.string.team_dest_reset_long));
						if (!CldActivitySwiUtil.isMapActivityStoped()) {
							CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_dest_reset_short), -1);
						}
					} else {
						CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
								"当前车队目的地已修改，请注意前往最新地点！", "", "确定", "",
								new CldPromptDialog.PromptDialogListener() {
									@Override
									public void onSure() {
										
									}

									@Override
									public void onCancel() {
										
									}
								});
					}
				} else if (modeName.equals("A1") || modeName.equals("A1_h") || modeName.equals("A4")) {
					// On a travel route, the route string is used for both the toast and the voice
					// prompt.
					if (isTravelRoute) {
						CldModeUtils.showToast(act.getString(R.string.team_dest_reset_route));
						// The condition reduces to this: voice plays if the map activity is not
						// stopped or if GPS speed is above 8. At speed 9 it plays even when the
						// activity is stopped.
						if (!CldActivitySwiUtil.isMapActivityStoped() || (CldDriveAchievement.getInstance().getGPSSpeed() > 8 && CldActivitySwiUtil.isMapActivityStoped())) {

							CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_dest_reset_route), -1);
						}
					} else {
						CldModeUtils.showToast(act.getString(R.string.team_dest_reset_long));
						if (!CldActivitySwiUtil.isMapActivityStoped() ) {

							CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_dest_reset_short), -1);
						}
					}

				} else if (modeName.equals("A8")) {
					// Unlike type 1, A8 is handled apart from A1 here and ignores isTravelRoute.
					CldModeUtils.showToast(act.getString(R.string.team_dest_reset_long));
					if (!CldActivitySwiUtil.isMapActivityStoped()) {
						CldTravelMsgUtil.startPlayVoice(act.getString(R.string.team_dest_reset_short), -1);
					}
				} else if (modeName.equals("G6") || modeName.equals("G4")) {
					CldModeUtils.showToast(act.getString(R.string.team_dest_reset_long));
				} else if (modeName.equals("G5")) {
					CldLog.i(TAG, "modeName.equals(G5)--show--createPromptDialog");
					CldModeUtils.logToFile("CldTeamUtil--onGetTeamInfo--type--"+type+"--isTravelRoute--"+isTravelRoute+"--modeName.equals(G5)--show  CldPromptDialog", "travel.txt");
					CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
							"当前车队目的地已修改，请注意前往最新地点！", "", "知道了", "",
							new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									
								}

								@Override
								public void onCancel() {
									
								}
							});
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提示 加入车队成功
	 * 
	 */
	public synchronized static void handleJoinTeamMsg(List<CldKTeamMessage> lsMessage) {
		// Shows a toast only in the nine listed modes. A single message names its sender; for
		// several, the last cached sender is named with the "等人" form. The cache is cleared only
		// when the mode check passes, so messages from other modes pile up until a later call. A
		// null list only re-checks the cache.
		if (lstHistoryJoinMsg != null && lsMessage != null) {
			lstHistoryJoinMsg.addAll(lsMessage);
		}
		String modeName = HFModesManager.getCurrentMode().getName();
		// 提示加入车队成功
		if (lstHistoryJoinMsg != null && lstHistoryJoinMsg.size() > 0 && !TextUtils.isEmpty(modeName)
				&& (modeName.equals("A") || modeName.equals("A1")
						|| modeName.equals("A1_h") || modeName.equals("A4")
						|| modeName.equals("G3") || modeName.equals("G4")
						|| modeName.equals("G5") || modeName.equals("A7") || modeName.equals("A8"))) {

			if (lstHistoryJoinMsg.size() == 1) {
				CldKTeamMessage msg = lstHistoryJoinMsg.get(0);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					String userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
					CldModeUtils.showToast(userName + "已加入车队");
				}
			} else if (lstHistoryJoinMsg.size() > 1) {
				// The newest cached message is named: with three cached, index 2 is used.
				CldKTeamMessage msg = lstHistoryJoinMsg.get(lstHistoryJoinMsg.size() - 1);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					String userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
					CldModeUtils.showToast(userName + "等人已加入车队");
				}
			}
			lstHistoryJoinMsg.clear();
		}
	}

	/**
	 * 提示 xxx已退出车队
	 * 
	 * @param lsMessage
	 */
	public synchronized static void handleQuitTeamMsg(List<CldKTeamMessage> lsMessage) {
		// Works like handleJoinTeamMsg, but over the quit cache.
		if (lstHistoryQuitMsg != null && lsMessage != null) {
			lstHistoryQuitMsg.addAll(lsMessage);
		}
		String modeName = HFModesManager.getCurrentMode().getName();
		// 提示退出车队
		if (lstHistoryQuitMsg != null && lstHistoryQuitMsg.size() > 0 && !TextUtils.isEmpty(modeName)
				&& (modeName.equals("A") || modeName.equals("A1")
						|| modeName.equals("A1_h") || modeName.equals("A4")
						|| modeName.equals("G3") || modeName.equals("G4")
						|| modeName.equals("G5") || modeName.equals("A7") || modeName.equals("A8"))) {

			if (lstHistoryQuitMsg.size() == 1) {
				CldKTeamMessage msg = lstHistoryQuitMsg.get(0);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					String userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
					CldModeUtils.showToast(userName + "已退出车队");
				}
			} else if (lstHistoryQuitMsg.size() > 1) {
				CldKTeamMessage msg = lstHistoryQuitMsg.get(lstHistoryQuitMsg.size() - 1);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					String userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
					CldModeUtils.showToast(userName + "等人已退出车队");
				}
			}
			lstHistoryQuitMsg.clear();
		}
	}

	/**
	 * 提示 xxx已退出车队
	 * 
	 * @param lsMessage
	 */
	public synchronized static void handleKickoutMsg(List<CldKTeamMessage> lsMessage) {
		// Works like handleQuitTeamMsg, but over the kick-out cache, and shows the same toast text
		// as for quitting.
		if (lstHistoryKickOutMsg != null && lsMessage != null) {
			lstHistoryKickOutMsg.addAll(lsMessage);
		}
		String modeName = HFModesManager.getCurrentMode().getName();
		// 提示被移出车队
		if (lstHistoryKickOutMsg != null && lstHistoryKickOutMsg.size() > 0 && !TextUtils.isEmpty(modeName)
				&& (modeName.equals("A") || modeName.equals("A1")
						|| modeName.equals("A1_h") || modeName.equals("A4")
						|| modeName.equals("G3") || modeName.equals("G4")
						|| modeName.equals("G5") || modeName.equals("A7") || modeName.equals("A8"))) {

			if (lstHistoryKickOutMsg.size() == 1) {
				CldKTeamMessage msg = lstHistoryKickOutMsg.get(0);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					String userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
					CldModeUtils.showToast(userName + "已退出车队");
				}
			} else if (lstHistoryKickOutMsg.size() > 1) {
				CldKTeamMessage msg = lstHistoryKickOutMsg.get(lstHistoryKickOutMsg.size() - 1);
				if (msg != null && !TextUtils.isEmpty(msg.content)) {
					String userName = "" + msg.relkuid;
					String content = msg.content;
					int start = content.indexOf("[") + 1;
					int end = content.indexOf("]");
					if (end > start) {
						userName = content.substring(start, end);
					}
					CldModeUtils.showToast(userName + "等人已退出车队");
				}
			}
			lstHistoryKickOutMsg.clear();
		}
	}

	/**
	 * 按优先级处理一类缓存的历史消息，然后清空全部历史消息
	 */
	public static void handleOnWaitTeamInnerMsg(){
		// Replays at most one cached kind, in the order timeout, set destination, reset
		// destination, quit, kick-out, join, then drops the rest. This method is not synchronized;
		// each handler it calls is.
		if(lstHistoryOutTimeMsg!=null&&lstHistoryOutTimeMsg.size()>0){
			// All lists are cleared even if the mode allowed no prompt, so a timeout marker is
			// used only once.
			handleTeamOutTimeMsg();
			clearAllHistoryMsg();
			return;
		}
		if (lstHistorySetDestMsg != null && lstHistorySetDestMsg.size() > 0) {
			// The cached messages are copied, the lists cleared, and the copy added back so the
			// asynchronous callback still sees them.
			List<CldKTeamMessage> cachedSet = new ArrayList<CldKTeamMessage>(lstHistorySetDestMsg);
			clearAllHistoryMsg();
			handleTeamDestSetMsg(cachedSet);
			return;
		}
		if (lstHistoryResetDestMsg != null && lstHistoryResetDestMsg.size() > 0) {
			List<CldKTeamMessage> cachedReset = new ArrayList<CldKTeamMessage>(lstHistoryResetDestMsg);
			clearAllHistoryMsg();
			handleTeamDestResetMsg(cachedReset);
			return;
		}
		if (lstHistoryQuitMsg != null && lstHistoryQuitMsg.size() > 0) {
			// Passing null makes the handler work from the cached list alone.
			handleQuitTeamMsg(null);
			clearAllHistoryMsg();
			return;
		}
		if (lstHistoryKickOutMsg != null && lstHistoryKickOutMsg.size() > 0) {
			handleKickoutMsg(null);
			clearAllHistoryMsg();
			return;
		}
		if (lstHistoryJoinMsg != null && lstHistoryJoinMsg.size() > 0) {
			handleJoinTeamMsg(null);
			clearAllHistoryMsg();
		}
	}
	/**
	 * The null checks let this run after uninit has set the lists to null.
	 */
	private static void clearAllHistoryMsg(){
		if(lstHistoryOutTimeMsg!=null)
			lstHistoryOutTimeMsg.clear();
		if(lstHistoryJoinMsg!=null)
			lstHistoryJoinMsg.clear();
		if(lstHistoryKickOutMsg!=null)
			lstHistoryKickOutMsg.clear();
		if(lstHistoryQuitMsg!=null)
			lstHistoryQuitMsg.clear();
		if(lstHistoryResetDestMsg!=null)
			lstHistoryResetDestMsg.clear();
		if(lstHistorySetDestMsg!=null)
			lstHistorySetDestMsg.clear();
		
	}
}
