/*
 * One named group of address-book items, used as the value type in both address-bean maps. The
 * list starts empty and the name starts as an empty string, so neither getter returns null before
 * a setter.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupIndexData implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<HPAddressBookItemBean> addressList = new ArrayList<HPAddressBookItemBean>();
	private String groupName = "";
	
	public ArrayList<HPAddressBookItemBean> getAddressList() {
		return addressList;
	}
	public void setAddressList(ArrayList<HPAddressBookItemBean> addressList) {
		this.addressList = addressList;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
}
