package com.belbetra.ols.module.account.bean;

/** 修改个人资料: only the fields that are set (non-null, sex and birthday non-zero) are sent. */
public class CldUpdateUserInfoParm {
	public String useralias;
	public int sex;
	public int birthday;
	public String address;
	public byte[] photoData;
	public String customVehicleNum;
	public String customVehicleType;
}
