/*
 * Account details of a member: the photo address and the custom vehicle number and type.
 */
package com.belbetra.ols.module.team.bean;

/** 队员的账号资料 */
public class CldKTeamMemberUserInfo {
	public String photoUrl;
	public String customVehicleNum;
	public String customVehicleType;
}
