/*
 * Lazily created singleton bridging fellow-user queries to native code, which pulls location
 * status back through the IKUCallBack registered here.
 */
package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldKUser.java
 * </p>
 * <p>
 * Description: K友(单例),负责K友查询与C层的调用
 * </p>
 */
public class CldKUser {
	private static CldKUser mInstance;
	private IKUCallBack mCallBack = null;

	private CldKUser() {
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CldKUser();
		}
	}

	public static CldKUser getInstance() {
		// The unlocked check skips locking once created; syncInit rechecks under the lock so
		// racing callers build one instance.
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/**
	 * 设置回调,C层经由它取定位状态
	 */
	public void setCallBackInterface(IKUCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * 供JNI调用
	 */
	@SuppressWarnings("unused")
	private CldLocationStatus getLocStatus() {
		// Gives null until setCallBackInterface supplies a callback, so the native caller must
		// allow for that.
		return mCallBack != null ? mCallBack.getLocStatus() : null;
	}

	public native int searchFellow(CldKUserSearchParam param, CldKUserInfo[] kUsers, Integer num);

	public native int getViewFellow(CldViewFellowParam param, CldKUserInfo[] kUsers, Integer num);

	public native int updateViewFellow();
}
