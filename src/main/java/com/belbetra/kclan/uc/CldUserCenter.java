package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldUserCenter.java
 * </p>
 * <p>
 * Description: 用户中心(单例),负责登录、会话、云同步等与C层的调用
 * </p>
 */
public class CldUserCenter {
	private static CldUserCenter mInstance;
	private CldUserCenterListener mListener = null;

	private CldUserCenter() {
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CldUserCenter();
		}
	}

	public static CldUserCenter getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/**
	 * 设置用户中心回调,C层的用户中心通知经由它返回
	 */
	public void setListener(CldUserCenterListener listener) {
		mListener = listener;
	}

	/**
	 * 登录,参数为空时使用已保存的帐号
	 * 
	 * @return 错误码
	 */
	public native int login(String userName, String password, String authCode);

	public native int getSession(CldSession session);

	public native int setSession(CldSession session);

	public native int UpdateUserConfig();

	/**
	 * 获取服务开关
	 * 
	 * @param type 服务类型
	 * @return 开关状态
	 */
	public native int getSvrSwitch(int type);

	/**
	 * 云端同步
	 * 
	 * @param dataType 数据类型
	 * @return 0 已发起同步
	 */
	public native int kcloudSync(int dataType);

	/**
	 * 获取云端数据CRC
	 * 
	 * @param dataType 数据类型(1 地址簿, 2 路线)
	 */
	public native long kcloudGetDataCRC(int dataType);

	public native CldOKCUserInfo getOKCUserInfo();

	public native CldOKCUserInfo registerOKC(String mobile, String authCode);
}
