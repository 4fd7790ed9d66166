/*
 * One address-book entry: a name and an X/Y position point held as longs, starting as an empty
 * name at 0, 0. GroupIndexData keeps these entries in its ArrayList.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class HPAddressBookItemBean implements Serializable{

	private String addressName = "";// 群名称或备注名
	private long addressPointX = 0;// 位置点X
	private long addressPointY = 0;// 位置点Y
	public String getAddressName() {
		return addressName;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
	public long getAddressPointX() {
		return addressPointX;
	}
	public void setAddressPointX(long addressPointX) {
		this.addressPointX = addressPointX;
	}
	public long getAddressPointY() {
		return addressPointY;
	}
	public void setAddressPointY(long addressPointY) {
		this.addressPointY = addressPointY;
	}

	
}
