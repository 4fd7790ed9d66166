/*
 * Carries a single phone number for a text-message team invitation.
 */
package com.belbetra.ols.module.team.bean;

/** 短信邀请 */
public class CldKMobileMsg {
	public String mobile;
}
