/*
 * Values sent to join an existing team chosen by tid, with the joiner's nickname, vehicle details
 * and photo bytes.
 */
package com.belbetra.ols.module.team.bean;

/** 加入队组的参数 */
public class CldKJoinTeamParm {
	public int tid;
	public String nickname;
	public String openid;
	public String customVehicleNum;
	public String customVehicleType;
	/** 头像图片数据 */
	public byte[] userPhoto;
}
