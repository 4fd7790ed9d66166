/*
 * Collects user-center UI helpers: three password checks, an edit-field decorator and a static
 * message handler. Each password check tests its rules in a fixed order, toasts the first one that
 * fails and returns; the callback runs only after every rule has passed. All three share the same
 * new-password rules: 6 to 14 characters, only letters, digits, underscore or CJK characters, and
 * at least one letter and one digit. The handler turns message ids 101 to 108 into toasts, or into
 * a team-message change.
 */
package com.belbetra.cm.ui.ucenter.util;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.tools.MD5Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldUcenterUiUtils {
	
	/**
	 * Result listener with no arguments; returnL1 calls it only when it is non-null.
	 */
	public interface ICldTurnDistListener {
		public void onGetResult();
	}
	public interface ICldAfterCheckCallBack{
		public void onCallBack(String oldPWD,String newPWD);
	}
	/**
	 * 通知监听者
	 */
    public static void returnL1(ICldTurnDistListener turnDist) {
        if (turnDist != null) {
            turnDist.onGetResult();
        }
    }

	/*
	 * 为编辑框设置清除图标和加载图标
	 */
	public static void setEditWightClear(Context context, int id) {
		// Looks up the widget by id in the current mode; nothing is set up when that mode has no
		// such widget.
		HFEditWidget editWidget = (HFEditWidget) CldModeUtils
				.findWidgetById(HFModesManager.getCurrentMode(), id);
		if (editWidget != null) {
			editWidget.setClearDrawable(context.getResources().getDrawable(
					R.drawable.editdelete));
			editWidget.setLoadingDrawable((RotateDrawable) context
					.getResources().getDrawable(R.drawable.progressload));
			editWidget
					.setOnTextChangedListener(new HFEditWidget.HFOnTextChangedInterface() {
						@Override
						public void onTextChanged(HFEditWidget arg0,
								Editable arg1) {
							// Each text change calls setLoadingFinished on the same widget.
							editWidget.setLoadingFinished();
						}
					});
		}
	}

	/**
	 * Checks run in this order: the three fields non-empty, network, old password match, length,
	 * allowed characters, letter plus digit, the two new entries equal, new differs from old.
	 * Example: old correct, new "abc 12" twice: the length of 6 passes, but the space fails the
	 * character rule, and that toast is shown. On success the callback receives both the old and
	 * the new password.
	 */
	public static void checkRevisePwd(Context context, String oldPWD,String newPWD,String ensureNewPWD, ICldAfterCheckCallBack checkCallBack){
		// 旧密码不能为空
		if (TextUtils.isEmpty(oldPWD)) {
			Toast.makeText(context,
					R.string.kaccount_revise_pwd_old_not_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 新密码不能为空
		if (TextUtils.isEmpty(newPWD)) {
			Toast.makeText(context,
					R.string.kaccount_revise_pwd_new_not_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 确认密码不能为空
		if (TextUtils.isEmpty(ensureNewPWD)) {
			Toast.makeText(context,
					R.string.kaccount_revise_pwd_ensure_new, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 判断网络
		if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(context, R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断旧密码是否正确
		if (!MD5Util.MD5(oldPWD).equals(CldKAccountAPI.getInstance().getLoginPwd())) {
			Toast.makeText(context,
					R.string.kaccount_revise_pwd_old_not_correct, Toast.LENGTH_SHORT).show();
			return;
		}
		// 长度符合条件
		if(newPWD.length()<6 || newPWD.length()>14){
			Toast.makeText(context,
					R.string.kaccount_set_pwd_length, Toast.LENGTH_SHORT).show();
			return;
		}
		// 新密码包含空格和特殊字符
		if (!TextUtils.isEmpty(isNewPwdContainsSpecail(context,newPWD))) {
			Toast.makeText(context,
					isNewPwdContainsSpecail(context,newPWD), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 提示密码为6到14位字母+数字组合
		if (!TextUtils.isEmpty(isNewPwdInValid(context,newPWD))) {
			Toast.makeText(context, isNewPwdInValid(context,newPWD),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断两次密码是否相同
		if (!newPWD.equals(ensureNewPWD)) {
			Toast.makeText(context,
					R.string.kaccount_revise_pwd_new_old_unsame, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 判断新密码与旧密码是否相同
		if (oldPWD.equals(newPWD)) {
			Toast.makeText(context, R.string.kaccount_revise_pwd_not_same,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkCallBack != null){
			checkCallBack.onCallBack(oldPWD, newPWD);
		}
	}
	
	
	/**
	 * Retrieve flow: there is no old password and no confirmation field, so the same rules apply
	 * to one entry, and the callback gets null as the old password.
	 */
	public static void checkRetrivePwd(Context context, String newPWD,ICldAfterCheckCallBack checkCallBack) {
		// 密码不能为空
		if (TextUtils.isEmpty(newPWD)) {
			Toast.makeText(context, R.string.kaccount_set_pwd_not_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断网络
		if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(context, R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 长度符合条件
		if(newPWD.length()<6 || newPWD.length()>14){
			Toast.makeText(context,
					R.string.kaccount_set_pwd_length, Toast.LENGTH_SHORT).show();
			return;
		}
		// 密码包含空格和特殊字符
		if (!TextUtils.isEmpty(isNewPwdContainsSpecail(context,newPWD))) {
			Toast.makeText(context,
					isNewPwdContainsSpecail(context,newPWD), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 提示密码为6到14位字母+数字
		if (!TextUtils.isEmpty(isNewPwdInValid(context,newPWD))) {
			Toast.makeText(context, isNewPwdInValid(context,newPWD),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkCallBack != null){
			checkCallBack.onCallBack(null, newPWD);
		}
	}
	
	// 设置密码
	public static void checkSetPwd(Context context, String newPWD,String ensureNewPWD, ICldAfterCheckCallBack checkCallBack) {
		// 密码不能为空
		if (TextUtils.isEmpty(newPWD)) {
			Toast.makeText(context, R.string.kaccount_set_pwd_not_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 确认密码不能为空
		if (TextUtils.isEmpty(ensureNewPWD)) {
			Toast.makeText(context,
					R.string.kaccount_set_pwd_ensure_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断网络
		if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(context, R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 长度符合条件
		if(newPWD.length()<6 || newPWD.length()>14){
			Toast.makeText(context,
					R.string.kaccount_set_pwd_length, Toast.LENGTH_SHORT).show();
			return;
		}
		// 密码包含特殊字符
		if (!TextUtils.isEmpty(isNewPwdContainsSpecail(context,newPWD))) {
			Toast.makeText(context,
					isNewPwdContainsSpecail(context,newPWD), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 提示密码为6到14位字母+数字
		if (!TextUtils.isEmpty(isNewPwdInValid(context,newPWD))) {
			Toast.makeText(context, isNewPwdInValid(context,newPWD),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断两次密码是否相同
		if (!newPWD.equals(ensureNewPWD)) {
			Toast.makeText(context,
					R.string.kaccount_set_pwd_unsame, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Set flow: it checks the confirmation like the revise flow but has no old password, so
		// the callback gets null for it.
		if(checkCallBack != null){
			checkCallBack.onCallBack(null, newPWD);
		}
	}
	
	
	/**
	 * 密码需同时包含字母和数字
	 */
	public static String isNewPwdInValid(Context context,String newPassword) {
		// Empty input returns "", which means "no error", so callers must test for emptiness
		// first; each check method here does so.
		if (TextUtils.isEmpty(newPassword)) {
			return "";
		}
		Pattern p_string = Pattern.compile("[a-zA-Z]");
		Pattern p_number = Pattern.compile("[0-9]");
		Matcher m_string = p_string.matcher(newPassword);
		Matcher m_number = p_number.matcher(newPassword);

		// find matches any single occurrence: "abcdef" fails for lack of a digit, "abc123" passes.
		if (!m_number.find() || !m_string.find()) {
			return context.getResources()
					.getString(R.string.kaccount_set_pwd_lessonenum);
		}

		return "";
	}
	
	/**
	 * 判断密码是否包含空格和特殊字符
	 */
	public static String isNewPwdContainsSpecail(Context context,String str2) {
		if (TextUtils.isEmpty(str2)) {
			return "";
		}
		Pattern regex = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
		Matcher matcher = regex.matcher(str2);
		if (!matcher.matches()) {
			return context.getResources().getString(
					R.string.kaccount_set_pwd_nospecial);
		}
		return "";
	}
	
	public static void init(){
		
	}
	
    /**
     * Message ids handled by mHandler; a sender posts one as msg.what, and ids outside 101 to 108
     * are ignored.
     */
    public static final int MSG_ID_AUTO_ERR_PWD = 101;                        // 被迫下线1
    public static final int MSG_ID_INVAID_SESSION = 102;                        // 被迫下线2
    public static final int MSG_ID_BIND_MOBILE_SUCCESS = 103;                    // 绑定移动手机
    public static final int MSG_ID_REVISE_MOBILE_SUCCESS = 104;                // 修改绑定的移动手机
    public static final int MSG_ID_LAND_CLICK_MSG = 105;                      // 横屏点击L1
    public static final int MSG_ID_NAVI_CLICK_MSG = 106;                      // 检索点击L1
    public static final int MSG_ID_LAND_CLICK_CLAIM_MSG = 107;                      // 横屏点击L2
    public static final int MSG_ID_NAVI_CLICK_CLAIM_MSG = 108;                      // 检索点击L2
	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * loads this class, and handleMessage runs there.
	 */
	public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_AUTO_ERR_PWD: // 显示自动登录，密码错误的toast
                    Toast.makeText(CldNaviCtx.getAppContext(), "密码错误", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_ID_INVAID_SESSION:
                    // When the current mode's name is empty or one of G3 to G6, the team message
                    // manager handles the change instead of the forced-offline toast.
                    String h = HFModesManager.getCurrentMode().getName();
                    if (TextUtils.isEmpty(h) || h.equals("G3") || h.equals("G4")
                            || h.equals("G5") || h.equals("G6")) {
                        CldTeamMessageManager.getInstance().handleChangeTeamMsg();
                    } else {
                        Toast.makeText(CldNaviCtx.getAppContext(),
                                "您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Written to the log in both branches.
                    CldPndAppUpgradeUtil.trace("login.log", "您被迫下线2");
                    break;
                case MSG_ID_BIND_MOBILE_SUCCESS:
                    Toast.makeText(CldNaviCtx.getAppContext(), "绑定成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_ID_REVISE_MOBILE_SUCCESS:
                    Toast.makeText(CldNaviCtx.getAppContext(), "修改成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_ID_NAVI_CLICK_MSG:
                    Toast.makeText(CldNaviCtx.getAppContext(), "请在导航结束后进入消息中心查看",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ID_LAND_CLICK_MSG:
                    Toast.makeText(CldNaviCtx.getAppContext(), "请在竖屏模式下进入消息中心查看",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ID_LAND_CLICK_CLAIM_MSG:
                    Toast.makeText(CldNaviCtx.getAppContext(), "请在竖屏模式下查看",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ID_NAVI_CLICK_CLAIM_MSG:
                    Toast.makeText(CldNaviCtx.getAppContext(),
                            "请在导航结束后进入“新增地点管理/商家认领管理”查看", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    
    public static Handler getmHandler() {
        // mHandler is assigned when the class loads. If it has since been set to null, this
        // returns a new Handler that is not stored and does not handle these ids.
        return mHandler == null ? new Handler() : mHandler;
    }
}
