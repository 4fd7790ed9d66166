/*
 * Keeps the K友 key in the persistent settings under "CldKFriendKey", read back as an empty string
 * when never set, and holds the last K友 info handed to it in memory on one lazily created
 * instance.
 */
package com.belbetra.ols.module.kfriend;

import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.setting.CldSetting;

/** K友模块的密钥和当前用户的K友信息 */
public class CldDalKFriendNavi {
	private static CldDalKFriendNavi instance;
	private CldKFrientInfo.KFriendInfo kFriendInfo;

	private CldDalKFriendNavi() {
	}

	public static synchronized CldDalKFriendNavi getInstance() {
		if (instance == null) {
			instance = new CldDalKFriendNavi();
		}
		return instance;
	}

	public String getCldKFriendKey() {
		return CldSetting.getString("CldKFriendKey", "");
	}

	public void setCldKFriendKey(String key) {
		CldSetting.put("CldKFriendKey", key);
	}

	public void setKFriendInfo(CldKFrientInfo.KFriendInfo info) {
		kFriendInfo = info;
	}
}
