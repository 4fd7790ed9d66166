/*
 * Keeps address-book groups keyed by Integer: addressMap maps each key to its GroupIndexData, and
 * groupList holds keys in list order. Nothing in the class ties the two together, so adding to one
 * leaves the other unchanged.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDataBeans implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Getters hand out these live collections, not copies, so edits made through them change this
	 * bean.
	 */
	private Map<Integer, GroupIndexData> addressMap = new HashMap<Integer, GroupIndexData>();
	private List<Integer> groupList = new ArrayList<Integer>();

	
	public Map<Integer, GroupIndexData> getAddressMap() {
		return addressMap;
	}

	public void setAddressMap(Map<Integer, GroupIndexData> addressMap) {
		this.addressMap = addressMap;
	}

	public List<Integer> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Integer> groupList) {
		this.groupList = groupList;
	}

}
