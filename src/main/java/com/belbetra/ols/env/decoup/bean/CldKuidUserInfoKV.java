package com.belbetra.ols.env.decoup.bean;

/** The public profile of one user, by kuid. */
public class CldKuidUserInfoKV {
	public long kuid;
	public String photoUrl = "";
	public String customVehicleNum = "";
	public String customVehicleType = "";
}
