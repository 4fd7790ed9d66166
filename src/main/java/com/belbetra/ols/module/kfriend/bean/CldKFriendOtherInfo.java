/*
 * Reply holding the profiles of other K友 users; each entry carries the user's id, levels, names,
 * mobile, photo, sex, car model and plate.
 */
package com.belbetra.ols.module.kfriend.bean;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 其他K友的信息 reply */
public class CldKFriendOtherInfo extends ProtBase {
	public List<KFriendOtherInfo> data;

	public static class KFriendOtherInfo {
		public long kuid;
		/** K友形象等级 */
		public int vipgrade;
		/** 成长等级 */
		public int growthlevel;
		public String username;
		public String useralias;
		public String mobile;
		/** 头像地址 */
		public String photo;
		/** 1 男，2 女 */
		public String sex;
		/** 车型 */
		public String car_model;
		/** 车牌号 */
		public String plate_num;
	}
}
