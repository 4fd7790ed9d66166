/*
 * Sorts incoming team private messages into buckets by type and turns them into toasts, voice
 * prompts, dialogs or mode switches, depending on which UI mode is in front. handleTeamMsg
 * rebuilds the per-batch lists from one server batch, hands them to handAllMsgDeal and then to one
 * dissolve, kick-out or expiry handler. Each per-type handler adds its batch to a matching history
 * list. It clears that history only once the current mode can show it, so messages that arrive in
 * other modes wait for handleOnWaitTeamOutterMsg or for the draining getters. All state lives in
 * one lazily created instance.
 */
package com.belbetra.cm.util.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG5;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.List;

public class CldTeamMessageManager {

	/**
	 * Uses the runtime class's simple name, so log lines are tagged with the concrete class name.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Created on the first getInstance call. The getter has no locking.
	 */
	private static CldTeamMessageManager instance = null;

	/**
	 * One parsed team message. The type and data come from the CldTeamMessageUtil parse result,
	 * and the id, download time and raw JSON are copied from the server message.
	 */
	public static class CldTeamMsgSubEnity extends CldTeamMessageUtil.CldTeamMsgEnity {
		public Object data;
		public long downloadtime;
		public long messageid;
		public String content;
		/**
		 * Holds the parsed command code (1001, 1006, 1007, 1008, 1010, 1011, 1012, 1013 or 3001)
		 * that handleTeamMsg switches on.
		 */
		public int type; //消息类型
		public String strJson;
	}
	
	/** 收到的所有消息列表**/
	private List<CldTeamMsgSubEnity> lstOfInviteJoinMsg = new ArrayList<CldTeamMsgSubEnity>();
	/**
	 * Like lstOfInviteJoinMsg, these per-batch lists are emptied at the start of each
	 * handleTeamMsg call, so they only ever hold the most recent batch.
	 */
	private List<CldTeamMsgSubEnity> lstOfShareMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstOfFellowInviteMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstOfFellowOutDataMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstOfShareMapMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstOfReturnTeamMsg = new ArrayList<CldTeamMsgSubEnity>();
	private List<CldTeamMsgSubEnity> lstOfDissolveMsg = new ArrayList<CldTeamMsgSubEnity>();
	private List<CldTeamMsgSubEnity> lstOfKickOutMsg = new ArrayList<CldTeamMsgSubEnity>();
	private List<CldTeamMsgSubEnity> lstOfOutDataMsg = new ArrayList<CldTeamMsgSubEnity>();
	/**收到的历史消息列表**/
	private List<CldTeamMsgSubEnity> lstHistoryInviteJoinMsg = new ArrayList<CldTeamMsgSubEnity>();
	/**
	 * History lists gather messages across batches until a handler can show them in a suitable
	 * mode, or until a getter drains them. They are not cleared by handleTeamMsg.
	 */
	private List<CldTeamMsgSubEnity> lstHistoryShareMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstHistoryFellowInviteMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstHistoryFellowOutDataMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstHistoryShareMapMsg = new ArrayList<CldTeamMsgSubEnity>();	
	private List<CldTeamMsgSubEnity> lstHistoryReturnTeamMsg = new ArrayList<CldTeamMsgSubEnity>();
	private List<CldTeamMsgSubEnity> lstHistoryDissolveMsg = new ArrayList<CldTeamMsgSubEnity>();
	private List<CldTeamMsgSubEnity> lstHistoryKickoutMsg = new ArrayList<CldTeamMsgSubEnity>();
	private List<CldTeamMsgSubEnity> lstHistoryOutTimeMsg = new ArrayList<CldTeamMsgSubEnity>();
	
	/**
	 * Lazy singleton: the first call creates the instance and later calls return the same object.
	 */
	public static CldTeamMessageManager getInstance() {
		if (instance == null) {
			instance = new CldTeamMessageManager();
		}
		return instance;
	}
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private CldTeamMessageManager(){}
	
	/**
	 * 将服务端传过来的 私信 汇总数据 分类 解析
	 * @param list
	 */
	public void handleTeamMsg(List<CldKMessage> list) {
		// Clears every per-batch bucket first, so the lists passed to the handlers below contain
		// only this batch and never leftovers from an earlier one.
		CldLog.i(TAG, "-handleTmsMsg-");
		
		if(lstOfInviteJoinMsg!=null){
			lstOfInviteJoinMsg.clear();
		}
		if(lstOfShareMsg != null){
			lstOfShareMsg.clear();
		}
		if(lstOfFellowInviteMsg !=null){
			lstOfFellowInviteMsg.clear();
		}
		if(lstOfFellowOutDataMsg !=null){
			lstOfFellowOutDataMsg.clear();
		}
		if(lstOfShareMapMsg !=null){
			lstOfShareMapMsg.clear();
		}
		if(lstOfReturnTeamMsg !=null){
			lstOfReturnTeamMsg.clear();
		}
		if(lstOfDissolveMsg !=null){
			lstOfDissolveMsg.clear();
		}
		if(lstOfKickOutMsg !=null){
			lstOfKickOutMsg.clear();
		}
		if(lstOfOutDataMsg !=null){
			lstOfOutDataMsg.clear();
		}
		
		// These record the first dissolve, kick-out or expiry message in the batch. The type is 0
		// for none, 2 for dissolve, 3 for kick-out and 4 for expiry. Later messages of those kinds
		// are bucketed but do not override the recorded type.
		int outdatedTeamId = 0;
		int outdatedType = 0;
		// A null or empty list only clears the buckets: no handler runs and handAllMsgDeal is not
		// called.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				CldKMessage msg = list.get(i);
				if(msg==null){
					continue;
				}
				
				// Message type 100 marks team private messages. Everything else in the list is
				// skipped.
				if( msg.messagetype != 100){//只处理车队 私信
					continue;
				}
				
				CldTeamMessageUtil.CldTeamMsgEnity result = null;
				// Share-map messages are recognised by the "3001|" prefix plus the share-map
				// phrase and go through parseShareMapMessage. All other text goes through
				// parseTeamMessage. A null result means the text could not be parsed, and the
				// message is dropped.
				if (!TextUtils.isEmpty(msg.content) && msg.content.contains("3001|") && msg.content.contains("分享了一份美食地图")) {
					result = CldTeamMessageUtil.parseShareMapMessage(msg.content,msg.createuser);
				}else {
					result = CldTeamMessageUtil.parseTeamMessage(msg.content,msg.createuser);
				}
				
				if(result==null){
					continue;
				}
				
				// Wraps the parse result together with the server fields, so later handlers can
				// read both the command data and the raw JSON.
				CldTeamMsgSubEnity subEnity = new CldTeamMsgSubEnity();
				subEnity.type = result.type;
				subEnity.downloadtime = msg.downloadtime;
				subEnity.data = result.data;
				subEnity.strJson = msg.strJson;
				subEnity.messageid =msg.messageid;
				switch (subEnity.type) {
				case 1001://邀请入队
					if(lstOfInviteJoinMsg!=null){
						lstOfInviteJoinMsg.add(subEnity);
					}
					break;
				case 3001://分享美食地图
					if(lstOfShareMapMsg != null){
					lstOfShareMapMsg.add(subEnity);
					}
					break;
				case 1012://车队外邀请入队
					if(lstOfFellowInviteMsg !=null){
					lstOfFellowInviteMsg.add(subEnity);
					}
					break;
				case 1013://车队外行程过期
					if(lstOfFellowOutDataMsg !=null){
					lstOfFellowOutDataMsg.add(subEnity);
					}
					break;
				case 1010://结伴返回车队
					CldLog.i(TAG, "-handleTmsMsg-TEAM_RETURN_TEAM");
					if(lstOfReturnTeamMsg !=null){
						lstOfReturnTeamMsg.add(subEnity); 
						}
					break;
				case 1011://分享行程
					if(lstOfShareMsg != null){
						lstOfShareMsg.add(subEnity);
						}
					break;
				case 1006://解散
					if(lstOfDissolveMsg !=null){
						lstOfDissolveMsg.add(subEnity); 
						// Only the first terminal message wins. For example, a batch holding
						// kick-out (team 5) then dissolve (team 7) leaves outdatedType at 3 and
						// outdatedTeamId at 5.
						if(outdatedType <= 0){
							// The team id is read only when the data is a CldTeamComd. Otherwise
							// it falls back to 0, which then matches no joined team below.
							outdatedTeamId = result.data!=null?(result.data instanceof CldTeamMessageUtil.CldTeamComd ? ((CldTeamMessageUtil.CldTeamComd)result.data).teamId:0):0;
							outdatedType = 2;
						}
						}
					break;
				case 1007://踢出
					if(lstOfKickOutMsg !=null){
						lstOfKickOutMsg.add(subEnity); 
						if(outdatedType <= 0){
							outdatedTeamId = result.data!=null?(result.data instanceof CldTeamMessageUtil.CldTeamComd ? ((CldTeamMessageUtil.CldTeamComd)result.data).teamId:0):0;
							outdatedType = 3;
						}
						}
					break;
				case 1008://行程过期
					if(lstOfOutDataMsg !=null){
						lstOfOutDataMsg.add(subEnity); 
						if(outdatedType <= 0){
							outdatedTeamId = result.data!=null?(result.data instanceof CldTeamMessageUtil.CldTeamComd ? ((CldTeamMessageUtil.CldTeamComd)result.data).teamId:0):0;
							outdatedType = 4;
						}
						}
					break;

				default:
					break;
				}
			}
			
			// The non-terminal buckets are dispatched before the terminal one, and a team refresh
			// is also started here when any terminal message arrived.
			handAllMsgDeal();
			
			//再显示过期消息
			boolean isCurrent = false;
			CldKJoinTeam myTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
			// isCurrent is true only when the terminal message refers to the team the user has
			// currently joined. The team-state callback fires only in that case, while the
			// user-facing notice below is shown either way.
			if(myTeam!=null&&myTeam.tid==outdatedTeamId){
				isCurrent = true;//当前组号的过期消息
			}
			// Only the recorded kind is handled. With the example above, handleTeamKickOutMsg runs
			// and the dissolve messages in the same batch are not passed to handleTeamDissolveMsg
			// here.
			switch (outdatedType) {
			case 2://解散
				if(isCurrent){
					CldTeamUtil.onDissolve();//当前车队解散回调
				}
				handleTeamDissolveMsg(lstOfDissolveMsg);
				break;
			case 3://踢出
				if(isCurrent){
					CldTeamUtil.onKickOut();//当前车队踢出回调
				}
				handleTeamKickOutMsg(lstOfKickOutMsg);
				break;
			case 4://行程过期
				// An expiry of the current team reuses the dissolve callback.
				if(isCurrent){
					CldTeamUtil.onDissolve();//当前车队解散回调
				}
				// The expiry notice is shown only when the first expiry message's kuid differs
				// from the signed-in account's kuid. The cast assumes that message's data is a
				// CldTeamComd.
				if (null != lstOfOutDataMsg && lstOfOutDataMsg.size() > 0 && ((CldTeamMessageUtil.CldTeamComd)lstOfOutDataMsg.get(0).data).kuid != CldKAccountAPI.getInstance().getKuid()) {
					handleTeamOutTimeMsg(lstOfOutDataMsg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 所有私信消息通用处理
	 */
	public void handAllMsgDeal(){
		
		// Any dissolve, kick-out or expiry in the batch triggers a fresh fetch of the joined team,
		// so the local team state follows the server.
		if(lstOfDissolveMsg != null && lstOfDissolveMsg.size()>0
				||lstOfKickOutMsg != null && lstOfKickOutMsg.size()>0
				||lstOfOutDataMsg != null && lstOfOutDataMsg.size()>0){
			//重新获取我的车队及成员信息
			CldKTeamAPI.getInstance().requestMyTeam(new CldBllKTeam.ICldKTeamInitlistener() {

				@Override
				public void onGetMyTeamInfo(int result,
						CldKJoinTeam jointeam) {
					// On success the member list is re-requested at regular detail. The members
					// callback is empty, so only the request's own side effects matter.
					if(result == 0 && jointeam!= null){
						CldKTeamAPI.getInstance().requestTeamMembers(
								jointeam.tid,
								CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR,
								new CldBllKTeam.ICldKTeamMembersListener() {

									@Override
									public void onGetTeamMembers(
											int msgcode,
											List<CldKTeamMember> members) {
									}
								});
					}else if (result == 24001) {
						// A result of 24001 is treated as "not in a team" and reported through
						// CldTeamUtil.onUnJoinTeam.
						CldTeamUtil.onUnJoinTeam();
					}
				}

			});
		}
		// Each non-empty bucket goes to its handler. Each handler also merges in earlier unshown
		// history, so a bucket may be announced together with messages from previous batches.
		if(lstOfInviteJoinMsg != null && lstOfInviteJoinMsg.size()>0){
			handleTeamInviteJoinMsg(lstOfInviteJoinMsg);
		}
		if(lstOfShareMsg != null && lstOfShareMsg.size()>0){
			handleTripShareMsg(lstOfShareMsg);
		}
		if(lstOfFellowInviteMsg !=null && lstOfFellowInviteMsg.size()>0){
			handleFellowInviteMsg(lstOfFellowInviteMsg);
		}
		if(lstOfFellowOutDataMsg !=null && lstOfFellowOutDataMsg.size()>0){
			
			handleFellowOutDataMsg(lstOfFellowOutDataMsg);
		}
		if(lstOfShareMapMsg !=null && lstOfShareMapMsg.size()>0){
			
			handleShareMapMsg(lstOfShareMapMsg);
		}
		if(lstOfReturnTeamMsg !=null && lstOfReturnTeamMsg.size()>0){
			
			handleReturnTeamMsg(lstOfReturnTeamMsg);
		}
	}
	
	/**
	 * 处理私信中的邀请入队
	 */
	public void handleTeamInviteJoinMsg(List<CldTeamMsgSubEnity> list){
		// A null list is accepted. handleOnWaitTeamOutterMsg passes null to replay the history on
		// its own.
		if(lstHistoryInviteJoinMsg !=null && list !=null){
			lstHistoryInviteJoinMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		Context context = HFModesManager.getCurrentContext();
		if(lstHistoryInviteJoinMsg!=null && lstHistoryInviteJoinMsg.size() > 0 
				&& !TextUtils.isEmpty(modeName)){
			// Outside these modes nothing is shown and the history is kept. Mode "A" counts only
			// while the More fragment is hidden.
			if((modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment) 
					|| modeName.equals("A1") 
					|| modeName.equals("A1_h") 
					|| modeName.equals("A4") || modeName.equals("G5")
					|| modeName.equals("A8")){

				// In "A" without roam mode, G15 is opened from a background task after a 50 ms
				// sleep. The method then returns before clearing, so the history stays available
				// to getInviteJoinMsg.
				if(modeName.equals("A")){
					if (!CldLocationUtil.isRoamMode()) {
						CldTask.execute(new Runnable() {
							@Override
							public void run() {
								CldTask.sleep(50L);
								HFModesManager
										.addMode(new Intent(),
												CldNaviCtx
														.getClass("G15"));
							}
						});
						return;
					}else{
						CldModeUtils.showToast(context.getString(R.string.team_invite_a1_long));
						if(!CldActivitySwiUtil.isMapActivityStoped()){
							CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_invite_a1_short), -1);
						}
					}
				}else if((modeName.equals("A1") 
						|| modeName.equals("A1_h")
						|| modeName.equals("A4")
						|| modeName.equals("A8"))){
					CldModeUtils.showToast(context.getString(R.string.team_invite_a1_long));
					if(!CldActivitySwiUtil.isMapActivityStoped()){
						CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_invite_a1_short), -1);
					}
				}else if(modeName.equals("G5")){
					// From G5, G15 is added directly, and the history is again left in place for
					// G15's use.
					HFModesManager.addMode(new Intent(),CldNaviCtx.getClass("G15"));
					return;
				}
				// Reached only by the toast branches, after which the invite is considered
				// delivered.
				lstHistoryInviteJoinMsg.clear();
			}
		}
	}
	
	/**
	 * 处理私信中的分享行程
	 */
	public void handleTripShareMsg(List<CldTeamMsgSubEnity> list){
		CldLog.i(TAG, "-handleTripShareMsg-");
		if(lstHistoryShareMsg !=null && list !=null){
			lstHistoryShareMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		Context context = HFModesManager.getCurrentContext();
		if(lstHistoryShareMsg!=null && lstHistoryShareMsg.size() > 0){
			CldLog.i(TAG, "-handleTripShareMsg--lstHistoryShareMsg.size() > 0");
			// The announced sender is the creator of the newest history entry. The cast assumes
			// its data is a CldTeamComd.
			String creatuser = ((CldTeamMessageUtil.CldTeamComd)lstHistoryShareMsg.get(lstHistoryShareMsg.size()-1).data).createUser;
			if(!TextUtils.isEmpty(modeName) 
					&& ( (modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment) 
					|| modeName.equals("A1") 
					|| modeName.equals("A1_h") 
					|| modeName.equals("A4") 
					|| modeName.equals("G5")
					|| modeName.equals("A7")
					|| modeName.equals("A8"))){
				// The handling matches handleTeamInviteJoinMsg, but the extra msg=1 tells G15 the
				// entry is a shared trip, and A7 is also accepted.
				if(modeName.equals("A")){
					if (!CldLocationUtil.isRoamMode()) {
						Intent itent = new Intent();
						itent.putExtra("msg",1);// 1代表分享行程
						HFModesManager.addMode(itent,
								CldNaviCtx.getClass("G15"));
						return;
					}else{
						// In roam mode the sender name is prefixed to the long string, for both
						// the toast and the voice.
						CldModeUtils.showToast(creatuser + context.getString(R.string.team_trip_share_long));
						CldTravelMsgUtil.startPlayVoice(creatuser + context.getString(R.string.team_trip_share_long), -1);
					}
				}else if((modeName.equals("A1") 
						|| modeName.equals("A1_h")
						|| modeName.equals("A4")
						|| modeName.equals("A7")
						|| modeName.equals("A8"))){
					CldModeUtils.showToast("您收到共享行程消息，请注意查看");
					if(!CldActivitySwiUtil.isMapActivityStoped()){
						CldTravelMsgUtil.startPlayVoice("您收到共享行程消息", -1);
					}
				}else if(modeName.equals("G5")){
					Intent itent = new Intent();
					itent.putExtra("msg",1);// 1代表分享行程
					HFModesManager.addMode(itent,
							CldNaviCtx.getClass("G15"));
					return;
				}
				// Cleared only after a toast, because the G15 branches return early and leave the
				// history for getTripShareMsg.
				lstHistoryShareMsg.clear();
			}
		}
	}
	
	/**
	 * 处理私信中的车队外的邀请入队
	 */
	public void handleFellowInviteMsg(List<CldTeamMsgSubEnity> list){
		
		CldLog.i(TAG, "-handleFellowInviteMsg-");
		if(lstHistoryFellowInviteMsg !=null && list !=null){
			lstHistoryFellowInviteMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		// The returned context is not used here.
		HFModesManager.getCurrentContext();
		if(lstHistoryFellowInviteMsg!=null && lstHistoryFellowInviteMsg.size() > 0 ){
			CldLog.i(TAG, "--handleFellowInviteMsg--lstHistoryFellowInviteMsg.size() > 0");
			// Only the newest pending invite is presented. Older history entries are cleared with
			// it below.
			final CldTeamMessageUtil.CldTeamComd msg = (CldTeamMessageUtil.CldTeamComd)lstHistoryFellowInviteMsg.get(lstHistoryFellowInviteMsg.size()-1).data;
			if(!TextUtils.isEmpty(modeName) 
					&& ( 
							(modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment)
							|| modeName.equals("A1") 
							|| modeName.equals("A1_h") 
							|| modeName.equals("A8"))){

				if( modeName.equals("A")
						|| modeName.equals("A8")){
					// Shows a dialog on the map mode with a 10-second ignore button. Accepting
					// opens G11 with the team id, name, content and msg=3. Ignoring does nothing.
					CldPromptDialog.createPromptDialog(HFModesManager.getMapMode(), null, 
							msg.content, "立即使用", "忽略(10s)", 10, new CldPromptDialog.PromptDialogListener() {

						@Override
						public void onSure() {
							Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("G11"));
							intent.putExtra("id",msg.teamId);
							intent.putExtra("msg",3);
							intent.putExtra("name",msg.teamName);//组名
							intent.putExtra("content",msg.content);
							HFModesManager.createMode(intent);
						}
						
						@Override
						public void onCancel() {
						}
					});

					CldTravelMsgUtil.startPlayVoice(msg.content, -1);
				}else if((modeName.equals("A1")
						|| modeName.equals("A1_h"))){
					Bundle bundle = new Bundle();
					bundle.putInt("id",msg.teamId);
					bundle.putInt("msg",3);
					bundle.putString("name", msg.teamName);
					bundle.putString("content", msg.content);
					// In A1 and A1_h no dialog is shown. Message 2236 carries the same fields as a
					// bundle for the current mode to act on.
					HFModesManager.sendMessage(null, 2236, bundle, null);
				}
				// Cleared after either branch. In other modes the invite stays pending.
				lstHistoryFellowInviteMsg.clear();
			}
		}
	}
	
	/**
	 * 处理组队外的行程过期 私信消息
	 */
	public void handleFellowOutDataMsg(List<CldTeamMsgSubEnity> list){
		
		CldLog.i(TAG, "-handleFellowOutDataMsg-");
		if(lstHistoryFellowOutDataMsg !=null && list !=null){
			lstHistoryFellowOutDataMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		HFModesManager.getCurrentContext();
		if(lstHistoryFellowOutDataMsg!=null && lstHistoryFellowOutDataMsg.size() > 0){

			// Only G4 and G5 are notified, through message 2049 with the newest entry's team id
			// and content.
			if(modeName.equals("G4") 
					|| modeName.equals("G5") 
					){

				CldTeamMessageUtil.CldTeamComd comd = (CldTeamMessageUtil.CldTeamComd)lstHistoryFellowOutDataMsg.get(lstHistoryFellowOutDataMsg.size()-1).data;
				Bundle bundle = new Bundle();
				bundle.putInt("id",comd.teamId);
				bundle.putString("content",comd.content);
				HFModesManager.sendMessage(null, 2049, bundle, null);
			}
			// Unlike the other handlers, the history is cleared whenever it is non-empty, even
			// when the mode is not G4 or G5.
			lstHistoryFellowOutDataMsg.clear();
		}
	}
	/**
	 * 处理分享美食地图事件 
	 */
	public void handleShareMapMsg(List<CldTeamMsgSubEnity> list){
		
		CldLog.i(TAG, "-handleShareMapMsg-");
		if(lstHistoryShareMapMsg !=null && list !=null){
			lstHistoryShareMapMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		HFModesManager.getCurrentContext();
		if(lstHistoryShareMapMsg!=null && lstHistoryShareMapMsg.size() > 0){
			CldLog.i(TAG, "-handleShareMapMsg--lstHistoryShareMsg.size() > 0");
			
			// This value is not used in the notice below.
			String creatuser = ((CldTeamMessageUtil.CldTeamComd)lstHistoryShareMapMsg.get(lstHistoryShareMapMsg.size()-1).data).createUser;
			// Only modes "A" and "A8" announce a shared map, and here "A" does not check the More
			// fragment. In other modes the entries wait for getShareMapMsg or a later batch.
			if(!TextUtils.isEmpty(modeName) 
					&& ( (modeName.equals("A") ) 
							|| modeName.equals("A8"))){
				
				CldModeUtils.showToast("您收到一张共享地图，请在消息中查看");
				if(!CldActivitySwiUtil.isMapActivityStoped()){
					CldTravelMsgUtil.startPlayVoice("您收到一张共享地图，请在消息中查看", -1);
				}
				lstHistoryShareMapMsg.clear();			
			}
		}
	}
	
	/**
	 * 处理私信中的结伴返回车队消息
	 */
	public void handleReturnTeamMsg(List<CldTeamMsgSubEnity> list){
		CldLog.i(TAG, "-handleReturnTeamMsg-");
		if(lstHistoryReturnTeamMsg !=null && list !=null){
			lstHistoryReturnTeamMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		Context context = HFModesManager.getCurrentContext();
		
		// Reads the newest history entry before any null or size check, so it relies on the
		// history being non-empty at this point.
		CldTeamMessageUtil.CldTeamComd teamComd = (CldTeamMessageUtil.CldTeamComd)lstHistoryReturnTeamMsg.get(lstHistoryReturnTeamMsg.size()-1).data;
		String creatuser = teamComd.createUser;
		
		//消息属于当前已加入的车队时不再处理
		if( CldKTeamAPI.getInstance().getMyJoinedTeam() != null 
				&& teamComd.teamId == CldKTeamAPI.getInstance().getMyJoinedTeam().tid){
			return;
		}
		
		if(lstHistoryReturnTeamMsg!=null && lstHistoryReturnTeamMsg.size() > 0 
				&& !TextUtils.isEmpty(modeName)){
			if((modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment) 
					|| modeName.equals("A1") 
					|| modeName.equals("A1_h") 
					|| modeName.equals("A4") || modeName.equals("G5")  || modeName.equals("A7") 
					|| modeName.equals("A8")){
					// In "A" without roam mode, G15 opens with msg=2 for a return-to-team invite.
					// In roam mode a toast and voice naming the sender are shown instead.
					if( modeName.equals("A") ){
						if (!CldLocationUtil.isRoamMode()) {
							Intent itent = new Intent();
							itent.putExtra("msg",2);// 2代表结伴返回车队
							HFModesManager.addMode(itent,
									CldNaviCtx.getClass("G15"));
							return;
						}else{
							CldModeUtils.showToast(creatuser +context.getString(R.string.team_return_team_long));
							CldTravelMsgUtil.startPlayVoice(creatuser +context.getString(R.string.team_return_team_short), -1);
						}
					}else if((modeName.equals("A1") 
							|| modeName.equals("A1_h")
							|| modeName.equals("A4") 
							|| modeName.equals("A7")
							|| modeName.equals("A8"))){
						CldModeUtils.showToast("您收到结伴归队邀请消息，请注意查看");
						// In these modes the voice prompt plays without the map-activity check
						// that the invite handler uses.
						CldTravelMsgUtil.startPlayVoice("您收到结伴归队邀请消息", -1);
					}else if(modeName.equals("G5")){
						Intent itent = new Intent();
						itent.putExtra("msg",2);// 2代表结伴返回车队
						HFModesManager.addMode(itent,
								CldNaviCtx.getClass("G15"));
						return;
					}
				// Only non-returning branches reach this clear, and the G15 paths leave the
				// history for getReturnTeamMsg.
				lstHistoryReturnTeamMsg.clear();
			}
		}
	}
	
	/**
	 * 处理组队踢出私信
	 */
	public synchronized void handleTeamKickOutMsg(List<CldTeamMsgSubEnity> list){
		
		if(lstHistoryKickoutMsg!=null && list !=null){
			lstHistoryKickoutMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		Context context = HFModesManager.getCurrentContext();
		if(lstHistoryKickoutMsg !=null && lstHistoryKickoutMsg.size() > 0 
				&& !TextUtils.isEmpty(modeName)){
			
			if( (modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment) 
					|| modeName.equals("A1") 
					|| modeName.equals("A1_h") 
					|| modeName.equals("A4") || modeName.equals("G3") 
					|| modeName.equals("G5")
					|| modeName.equals("G4") || modeName.equals("A7")
					|| modeName.equals("A8")){
					// In map modes A, A7 and A8 the kick-out is announced by toast and voice.
					if( modeName.equals("A") || modeName.equals("A7")
							|| modeName.equals("A8")){
						CldModeUtils.showToast(context.getString(R.string.team_kick_out_a));
						CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_kick_out_a), -1);
					}else if((modeName.equals("A1") 
							|| modeName.equals("A1_h")
							|| modeName.equals("A4"))){
						// In A1, A1_h and A4 the wording depends on isLastTravelRoute, choosing
						// between the a1 and the a strings.
						if(CldTravelMsgUtil.isLastTravelRoute()){
							CldModeUtils.showToast(context.getString(R.string.team_kick_out_a1));
							CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_kick_out_a1), -1);
						}else{
							CldModeUtils.showToast(context.getString(R.string.team_kick_out_a));
							CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_kick_out_a), -1);
						}
					}else if(modeName.equals("G3") 
							|| modeName.equals("G5") 
							|| modeName.equals("G4")){
						// In G3, G4 and G5 a dialog is shown. Pressing "知道了" leaves the team
						// screens, going to A1 when navigation is active and otherwise to A with
						// the More fragment reset.
						CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), 
								"您已被移出车队"
								, "", "知道了", "",
								new CldPromptDialog.PromptDialogListener() {
							
							@Override
							public void onSure() {
								CldModeG5.flagToA = false;
								if(CldGuide.isInNaviStatus()) {
									CldModeG5.hasCallNavi = false;
									HFModesManager.returnToMode("A1");
								}else {
									CldMoreUtil.mIsShowMoreFragment = false;
									HFModesManager.returnToMode("A");
								}
							}
							
							@Override
							public void onCancel() {}
						});
					}
					//清空车队图层及历史内容
					CldTravelOverlayUtil.clearTeamDest();
					CldTravelOverlayUtil.clearTeamMembers();
					lstHistoryKickoutMsg.clear();
			}
		}
	}
	
	/**
	 * 处理组队解散私信
	 */
	public synchronized void handleTeamDissolveMsg(List<CldTeamMsgSubEnity> list){
		if(lstHistoryDissolveMsg!=null && list !=null){
			lstHistoryDissolveMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		Context context = HFModesManager.getCurrentContext();
		if(lstHistoryDissolveMsg!=null && lstHistoryDissolveMsg.size() > 0){
			// Logs the raw JSON of the newest dissolve entry.
			CldLog.i(TAG, "handleTeamDissolveMsg--teamid--"+ lstHistoryDissolveMsg.get(lstHistoryDissolveMsg.size()-1).strJson);
			
			if( !TextUtils.isEmpty(modeName) 
					&& ((modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment) 
					|| modeName.equals("A1") 
					|| modeName.equals("A1_h") 
					|| modeName.equals("A4") || modeName.equals("G3") 
					|| modeName.equals("G5") || modeName.equals("G1")
					|| modeName.equals("G4") || modeName.equals("A7")
					|| modeName.equals("A8"))){

				// In the A-family modes the overlays are cleared immediately. A1 and A1_h also
				// receive message 2104.
				if( modeName.equals("A") || modeName.equals("A7")
						|| modeName.equals("A8")
						|| modeName.equals("A1") 
						|| modeName.equals("A1_h") 
						|| modeName.equals("A4")){
					CldModeUtils.showToast(context.getString(R.string.team_dissolve_a));
					CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_dissolve_a), -1);
					CldTravelOverlayUtil.clearTeamDest();
					CldTravelOverlayUtil.clearTeamMembers();
					if(modeName.equals("A1") 
							|| modeName.equals("A1_h") 
							){
						HFModesManager.sendMessage(null, 2104, null, null);
					}
				}else if(modeName.equals("G3") 
						|| modeName.equals("G5") 
						|| modeName.equals("G4")){
					// The G-mode dialog behaves like the kick-out one, and here the overlays are
					// cleared straight away rather than on confirm.
					CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), 
							"您所在的车队已解散"
							, "", "知道了", "",
							new CldPromptDialog.PromptDialogListener() {
						
						@Override
						public void onSure() {
							CldModeG5.flagToA = false;
							if(CldGuide.isInNaviStatus()) {
								CldModeG5.hasCallNavi = false;
								HFModesManager.returnToMode("A1");
							}else {
								CldMoreUtil.mIsShowMoreFragment = false;
								HFModesManager.returnToMode("A");
							}
						}
						
						@Override
						public void onCancel() {}
					});
					CldTravelOverlayUtil.clearTeamDest();
					CldTravelOverlayUtil.clearTeamMembers();					
				}else if(modeName.equals("G1")){
					// G1 only receives message 2308. No notice is shown and no overlays are
					// cleared in this branch.
					HFModesManager.sendMessage(null, 2308, null, null);
				}
				CldLog.i(TAG, "清空历史内容");
				// Reached in every accepted mode, so the dissolve is announced once per pending
				// set.
				lstHistoryDissolveMsg.clear();
			}

		}
	}
	
	/**
	 * 处理组队过期私信
	 */
	public synchronized void handleTeamOutTimeMsg(List<CldTeamMsgSubEnity> list){
		if(lstHistoryOutTimeMsg!=null && list !=null){
			lstHistoryOutTimeMsg.addAll(list);
		}
		
		String modeName = HFModesManager.getCurrentMode().getName();
		Context context = HFModesManager.getCurrentContext();
		// The mode filter is part of the outer condition, so in other modes the history stays
		// pending.
		if(lstHistoryOutTimeMsg!=null && lstHistoryOutTimeMsg.size() > 0 
				&& !TextUtils.isEmpty(modeName) 
				&& ( (modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment)
						|| modeName.equals("A1") 
						|| modeName.equals("A1_h") 
						|| modeName.equals("A4") 
						|| modeName.equals("G3") 
						|| modeName.equals("G5") 
						|| modeName.equals("G4") 
						|| modeName.equals("A7")
						|| modeName.equals("A8"))){
			
			// This branch and the next do the same thing: a toast and voice with the expiry
			// string, then the overlays are cleared.
			if( (modeName.equals("A")) ){
				CldModeUtils.showToast(context.getString(R.string.team_out_time_a));
				CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_out_time_a), -1);
				CldTravelOverlayUtil.clearTeamDest();
				CldTravelOverlayUtil.clearTeamMembers();
			}else if((modeName.equals("A1") 
					|| modeName.equals("A1_h")
					|| modeName.equals("A4")) 
					|| modeName.equals("A7")
					|| modeName.equals("A8")){					
				CldModeUtils.showToast(context.getString(R.string.team_out_time_a));
				CldTravelMsgUtil.startPlayVoice(context.getString(R.string.team_out_time_a), -1);
				CldTravelOverlayUtil.clearTeamDest();
				CldTravelOverlayUtil.clearTeamMembers();
			}else if(modeName.equals("G3") 
					|| modeName.equals("G5") 
					|| modeName.equals("G4")){
				// In G3, G4 and G5 the expiry string is shown in a dialog, whose confirm returns
				// to A1 or A as in the other handlers.
				CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), 
						context.getString(R.string.team_out_time_a)
						, "", "知道了", "",
						new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						CldModeG5.flagToA = false;
						if(CldGuide.isInNaviStatus()) {
							CldModeG5.hasCallNavi = false;
							HFModesManager.returnToMode("A1");
						}else {
							CldMoreUtil.mIsShowMoreFragment = false;
							HFModesManager.returnToMode("A");
						}
					}

					@Override
					public void onCancel() {}
				});
				CldTravelOverlayUtil.clearTeamDest();
				CldTravelOverlayUtil.clearTeamMembers();					
			}
			//清空历史内容
			lstHistoryOutTimeMsg.clear();
		}
	}
	
	/**
	 * 处理组队变更信息
	 */
	public synchronized void handleChangeTeamMsg(){
		// Nothing is recorded in history here, so a change that arrives in an unlisted mode is not
		// announced later.
		String modeName = HFModesManager.getCurrentMode().getName();
		if(!TextUtils.isEmpty(modeName) 
				&& ( (modeName.equals("A") && !CldMoreUtil.mIsShowMoreFragment)
						|| modeName.equals("A1") 
						|| modeName.equals("A1_h") 
						|| modeName.equals("A4")
						|| modeName.equals("G3") 
						|| modeName.equals("G5") 
						|| modeName.equals("G4")
						|| modeName.equals("G6")
						|| modeName.equals("A7")
						|| modeName.equals("A8"))){
			
			// In "A" the notice is a dialog with no action on confirm, while the A1-family modes
			// get a toast.
			if( (modeName.equals("A")) ){
				CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), 
						"当前在线车队已变更，请注意查看"
						, "", "知道了", "",
						new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onSure() {}
							@Override
							public void onCancel() {}
				});
				CldTravelOverlayUtil.clearTeamDest();
				CldTravelOverlayUtil.clearTeamMembers();
			}else if((modeName.equals("A1") 
						|| modeName.equals("A1_h")
						|| modeName.equals("A4"))
						|| modeName.equals("A7")
						|| modeName.equals("A8")){
				CldModeUtils.showToast("当前在线车队已变更，请注意查看");
				CldTravelOverlayUtil.clearTeamDest();
				CldTravelOverlayUtil.clearTeamMembers();
			}else if(modeName.equals("G3") 
					|| modeName.equals("G5") 
					|| modeName.equals("G4") 
					|| modeName.equals("G6")){
				// G6 is accepted only here. In the G modes, confirming leaves to A1 or A just like
				// the terminal-message dialogs.
				CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), 
						"当前在线车队已变更，请注意查看"
						, "", "知道了", "",
						new CldPromptDialog.PromptDialogListener() {

							@Override
							public void onSure() {
								CldModeG5.flagToA = false;
								if(CldGuide.isInNaviStatus()) {
									CldModeG5.hasCallNavi = false;
									HFModesManager.returnToMode("A1");
								}else {
									CldMoreUtil.mIsShowMoreFragment = false;
									HFModesManager.returnToMode("A");
								}
							}

							@Override
							public void onCancel() {}
						});
				CldTravelOverlayUtil.clearTeamDest();
				CldTravelOverlayUtil.clearTeamMembers();					
			}
		}
	}
	/**
	 * 界面跳转时处理已有的组外消息
	 */
	public void handleOnWaitTeamOutterMsg(){
		//组外消息堆积
		CldLog.i(TAG, "界面跳转时处理已有的组外消息");
		// Replays pending out-of-team invites first, independently of the chain below.
		if(lstHistoryFellowInviteMsg!=null && lstHistoryFellowInviteMsg.size() > 0){
			handleFellowInviteMsg(null);
		}
		//踢出、过期、解散、邀请入队 按顺序只处理其中一种，之后清空历史消息
		if(lstHistoryKickoutMsg!=null && lstHistoryKickoutMsg.size() > 0){
			handleTeamKickOutMsg(null);	
			clearAllHistoryMsg();
		}else if(lstHistoryOutTimeMsg!=null && lstHistoryOutTimeMsg.size() > 0){
			handleTeamOutTimeMsg(null);
			clearAllHistoryMsg();
		}else if(lstHistoryDissolveMsg!=null && lstHistoryDissolveMsg.size() > 0){
			handleTeamDissolveMsg(null);
			clearAllHistoryMsg();
		}else if(lstHistoryInviteJoinMsg!=null && lstHistoryInviteJoinMsg.size() > 0){
			handleTeamInviteJoinMsg(null);
			// The invite history itself is cleared only by handleTeamInviteJoinMsg when it gets
			// shown.
			clearAllHistoryMsg();
		}
	}
	
	/**
	 *清空所有历史消息中解散、踢出、过期
	 */
	private void clearAllHistoryMsg(){
		// Clears only the three terminal histories, so invite, share, fellow and return-team
		// entries survive.
		if(lstHistoryDissolveMsg!=null){
			lstHistoryDissolveMsg.clear();
		}
		if(lstHistoryKickoutMsg!=null){
			lstHistoryKickoutMsg.clear();
		}
		if(lstHistoryOutTimeMsg!=null){
			lstHistoryOutTimeMsg.clear();
		}
	}
	
	/**
	 * 判断是否有车队邀请入队信息
	 */
	public boolean hasInviteJoinMsg(){
		boolean hasMsg = false;
		
		// True exactly when the invite history is non-empty.
		if(lstHistoryInviteJoinMsg==null || lstHistoryInviteJoinMsg.size() == 0){
			hasMsg = false;
		}else if(lstHistoryInviteJoinMsg.size() > 0){
			hasMsg = true;
		}
		return hasMsg;
	}
	
	/**
	 * 获取车队邀请入队信息
	 */
	public List<CldTeamMsgSubEnity> getInviteJoinMsg(){
		// Hands back a copy and empties the history, so a second call returns an empty list until
		// new invites arrive.
		List<CldTeamMsgSubEnity> ListData = new ArrayList<CldTeamMsgSubEnity>();
		if(lstHistoryInviteJoinMsg!=null){
			ListData.addAll(lstHistoryInviteJoinMsg);
			lstHistoryInviteJoinMsg.clear();
		}
		return 	ListData;
	}
	
	/**
	 * 获取结伴行程分享信息
	 */
	public List<CldTeamMsgSubEnity> getTripShareMsg(){
		// Drains the shared-trip history into a new list in arrival order.
		List<CldTeamMsgSubEnity> ListData = new ArrayList<CldTeamMsgSubEnity>();
		if(lstHistoryShareMsg!=null){
			ListData.addAll(lstHistoryShareMsg);
			lstHistoryShareMsg.clear();
		}
		return 	ListData;
	}
	
	public List<CldTeamMsgSubEnity> getFellowInviteMsg(){
		// Drains the out-of-team invite history, as the other getters do.
		List<CldTeamMsgSubEnity> ListData = new ArrayList<CldTeamMsgSubEnity>();
		if(lstHistoryFellowInviteMsg!=null){
			ListData.addAll(lstHistoryFellowInviteMsg);
			lstHistoryFellowInviteMsg.clear();
		}
		return 	ListData;
	}
	
	public List<CldTeamMsgSubEnity> getShareMapMsg(){
		// Drains the shared-map history left in place by handleShareMapMsg outside modes A and A8.
		List<CldTeamMsgSubEnity> ListData = new ArrayList<CldTeamMsgSubEnity>();
		if(lstHistoryShareMapMsg!=null){
			ListData.addAll(lstHistoryShareMapMsg);
			lstHistoryShareMapMsg.clear();
		}
		return 	ListData;
	}
	
	/**
	 * 获取结伴返回车队信息
	 */
	public List<CldTeamMsgSubEnity> getReturnTeamMsg(){
		// Drains the return-team history, including entries kept when the G15 paths returned
		// early.
		List<CldTeamMsgSubEnity> ListData = new ArrayList<CldTeamMsgSubEnity>();
		if(lstHistoryReturnTeamMsg!=null){
			ListData.addAll(lstHistoryReturnTeamMsg);
			lstHistoryReturnTeamMsg.clear();
		}
		return 	ListData;
	}
}
