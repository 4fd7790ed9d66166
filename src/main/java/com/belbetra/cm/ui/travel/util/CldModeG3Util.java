/*
 * Static helpers for the G3 team mode: a contacts-permission prompt, a login check, team
 * invitations and launching G3. sendInviteInTeam shows progress and calls the team API. It then
 * broadcasts 2312 when the invitee ends up in the team and 2313 otherwise, followed by a toast or
 * the shared error handler. jumpToG3 and shareMapOnG3 both start CldModeG3, each with different
 * extras.
 */
package com.belbetra.cm.ui.travel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG3;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

public class CldModeG3Util {

	/**
	 * 权限
	 */
    public static void showContactPermissionDialog(){
    }
    public static void showContactPermissionDialogEx() {
		// Dismisses any progress indicator before the prompt is shown.
		CldProgress.cancelProgress();
		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "\"示例\"想访问您的通讯录", "请根据您的手机系统，选择以下其中一种操作路径：\n1.设置／权限管理／读取联系人；\n2.应用程序管理／示例导航／权限管理／读取联系人；\n允许示例访问您的通讯录", false,  "设置", "知道了", new CldPromptDialog.PromptDialogListener() {
			@Override
			public void onSure() {
				Context context = HFModesManager.getCurrentContext();
				// Opens the general system settings screen; the cast needs the current context to
				// be an Activity.
				Intent intent = new Intent("android.settings.SETTINGS");
				((Activity) context).startActivity(intent);
			}
			@Override
			public void onCancel() {
			}
		});
	}

    public static boolean isLogined(){
    	return CldKAccountUtil.getInstance().isLogined();
    }
    
    /******************************车队邀请*****************************/
	public static void sendInviteInTeam(int id, long userId, String name) {
		// A zero team id or user id skips the request entirely, with no progress or toast.
		if(id!=0&&userId!=0){
	    	CldProgress.showProgress("正在邀请...");
	    	CldKTeamAPI.getInstance().inviteTeam(id,userId , name,new ICldResultListener() {
				@Override
				public void onGetResult(int retcode) {
					if (retcode == 0) {
						sendKTeamMsg(2312);
						CldModeUtils.showToast("邀请成功");
					} else if (retcode == 1014) {
						sendKTeamMsg(2312);
						CldModeUtils.showToast("该用户已是队友");
					} else {
						sendKTeamMsg(2313);
						// Code 1023 gets its own full-team toast; other failures go to the shared
						// error handler and a trace entry.
						if (retcode == 1023) {
							CldModeUtils.showToast("该车队人数已满");
						} else {
							CldUiTravel.getInstance().dealErrorMsg(retcode);
							CldPndAppUpgradeUtil.trace("login.log", "login");
						}
					}
				}
			});
		}

	}
	public static void sendKTeamMsg(int what) {
		HFModesManager.sendMessage(null, what, null, null);
	}
	/**
	 * 启动界面
	 */
	public static void jumpToG3(int id, String teamName, String destName, boolean newCreate) {
		Intent itt = new Intent(HFModesManager.getContext(), CldModeG3.class);
		itt.putExtra("id", id);
		itt.putExtra("name", teamName);
		itt.putExtra("dest", destName);
		itt.putExtra("share",newCreate);
		HFModesManager.createMode(itt);
	}
    /**
     * Launches G3 with only the map extras, so no team id, name or destination is set.
     */
    public static void shareMapOnG3(int mapId, int type){
        Intent intent = new Intent(HFModesManager.getContext(), CldModeG3.class);
        intent.putExtra("mapId", mapId);
        intent.putExtra("mapCategory", type);
        HFModesManager.createMode(intent);

	}


}
