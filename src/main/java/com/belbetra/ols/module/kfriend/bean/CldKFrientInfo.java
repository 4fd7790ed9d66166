package com.belbetra.ols.module.kfriend.bean;

import com.belbetra.gson.Gson;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** K友信息 reply: the user's level, growth and points. */
public class CldKFrientInfo extends ProtBase {
	public List<KFriendInfo> data;

	public String toJsonString() {
		return new Gson().toJson(this);
	}

	public static class KFriendInfo {
		/** K友形象等级 */
		public int vipgrade;
		/** 成长等级 */
		public int growthlevel;
		/** 成长天数 */
		public int growthday;
		/** 升级还需等级 */
		public int nextneedlevel;
		/** 升级还需天数 */
		public int nextneedday;
		/** 登录天数 */
		public int loginday;
		/** 积分 */
		public int integral;
		/** 行驶里程 */
		public int travaldistance;
		/** 驾龄 */
		public int navage;
		public int status;
		/** 去过的城市id */
		public List<String> citylist;
	}
}
