package com.belbetra.thirdpartlogin;

/**
 * 第三方登录回调
 */
public interface ICldThirdSupportListener {

	/**
	 * 登录成功
	 * 
	 * @param authId 第三方授权码
	 */
	public void onThirdLoginResult(String authId);

	/** 登录取消或失败 */
	public void onCancel();

	/**
	 * 第三方客户端是否已安装
	 */
	public void onInstallApp(boolean isInstall);

	/**
	 * 第三方用户头像与昵称
	 */
	public void onThirdLoginUserPortrait(String headPortrait, String nickName);
}
