/*
 * Callback contract for user-center events, which CldUserCenter holds through setListener. Most
 * callbacks report an operation's completion with a result code and a server status. Some also
 * carry a login type, a service ID, an auto-order flag, or a user name and alias. OnSysMsg,
 * OnInvalidSession and OnKcloudSyncResult instead deliver a message object, a bare server status
 * or a sync-status object.
 */
package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldUserCenterListener.java
 * </p>
 * <p>
 * Description: 用户中心回调接口
 * </p>
 */
public interface CldUserCenterListener {

	public void OnLoginStatusChanged(int CurLoginStatus, int LoginType);

	public void OnLoginResult(int ResultCode, int SvrStatus, int LoginType);

	public void OnFastRegisterResult(int ResultCode, int SvrStatus, String UserName, String Alias);

	public void OnResetPasswordResult(int ResultCode, int SvrStatus, String UserName, String Alias);

	public void OnModifyUserSettingResult(int ResultCode, int SvrStatus);

	public void onOrderServiceResult(int ResultCode, int SvrStatus, int ServiceID);

	public void OnAutoOrderResult(int ResultCode, int SvrStatus, int ServiceID, int AutOrderFlag);

	/**
	 * Delivers one system message as a whole CldSysMsg rather than as separate fields.
	 */
	public void OnSysMsg(CldSysMsg sysMsg);

	public void OnRecvSysMsgResult(int ResultCode, int SvrStatus);

	public void OnReportMapErrorResult(int ResultCode, int SvrStatus);

	public void OnUserFeedbackResult(int ResultCode, int SvrStatus);

	public void OnGetCouponTipResult(int ResultCode, int SvrStatus);

	public void OnVerifyActivityCodeResult(int ResultCode, int SvrStatus);

	public void OnInvalidSession(int SvrStatus);

	/**
	 * Sync progress arrives as a CldKcloudSyncStatus object, which is separate from the plain
	 * return code of kcloudSync.
	 */
	public void OnKcloudSyncResult(CldKcloudSyncStatus result);

	public void OnGetVerfityCodeResult(int resultCode, int svrStatus);

	public void OnRegisterByVerfityCodeResult(int resultCode, int svrStatus, String userName);

	public void OnResetPWDByVerfityCodeResult(int resultCode, int svrStatus);

	public void OnModifyPasswordResult(int resultCode, int svrStatus);
}
