/*
 * Same shape as the Integer-keyed address bean but keyed by String: addressMap maps each String
 * key to its GroupIndexData, and groupList lists keys in order. The class never syncs the map and
 * the list.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDateBeans implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both collections start empty, so the getters never return null unless a setter was given
	 * null.
	 */
	private Map<String, GroupIndexData> addressMap = new HashMap<String, GroupIndexData>();
	private List<String> groupList = new ArrayList<String>();

	
	public Map<String, GroupIndexData> getAddressMap() {
		return addressMap;
	}

	public void setAddressMap(Map<String, GroupIndexData> addressMap) {
		this.addressMap = addressMap;
	}

	public List<String> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<String> groupList) {
		this.groupList = groupList;
	}

}
