/*
 * Lazily created singleton whose only job is handing upgrade information to native code.
 */
package com.belbetra.kclan.upgrade;

/**
 * 软件升级(单例),升级检查结果由C层给出
 */
public class CldUpgrader {
	private static CldUpgrader mInstance;

	private CldUpgrader() {
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CldUpgrader();
		}
	}

	/**
	 * Once the instance exists, the unlocked check skips the lock; syncInit repeats the check
	 * under the class lock.
	 */
	public static CldUpgrader getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/**
	 * 获取升级检查得到的升级信息
	 * 
	 * @param upgradeInfo 输出升级信息
	 * @return 错误码
	 */
	public native int GetUpgradeInfo(CldUpgradeInfo upgradeInfo);
}
