/*
 * Serializable holder for address-book items: a default list plus a map from a string key to
 * further item lists. Both start as empty collections, and the getters return those live
 * collections, so callers fill them in place. A setter replaces the whole collection, and null is
 * accepted.
 */
package com.belbetra.navicm.entity;

import hmi.packages.HPAddressBookAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectBeans implements Serializable{
	
	//成员变量
	private List<HPAddressBookAPI.HPAddressBookItem> defaultList = new ArrayList<HPAddressBookAPI.HPAddressBookItem>();
	private Map<String, ArrayList<HPAddressBookAPI.HPAddressBookItem>> categoryMap = new HashMap<String, ArrayList<HPAddressBookAPI.HPAddressBookItem>>();
	
	//getter/setter
	public List<HPAddressBookAPI.HPAddressBookItem> getDefaultList() {
		return defaultList;
	}
	public void setDefaultList(List<HPAddressBookAPI.HPAddressBookItem> defaultList) {
		this.defaultList = defaultList;
	}
	public Map<String, ArrayList<HPAddressBookAPI.HPAddressBookItem>> getCategoryMap() {
		return categoryMap;
	}
	public void setCategoryMap(Map<String, ArrayList<HPAddressBookAPI.HPAddressBookItem>> categoryMap) {
		this.categoryMap = categoryMap;
	}
	
}
