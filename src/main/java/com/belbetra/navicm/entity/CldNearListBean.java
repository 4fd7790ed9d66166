/*
 * Bundles a list of CldNearByentity entries with an int nearMax; the class never compares the list
 * size against nearMax.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;
import java.util.List;

public class CldNearListBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int nearMax =0;
	private List<CldNearByentity> nearList;
	public int getNearMax() {
		return nearMax;
	}
	public void setNearMax(int nearMax) {
		this.nearMax = nearMax;
	}
	public List<CldNearByentity> getNearList() {
		return nearList;
	}
	public void setNearList(List<CldNearByentity> nearList) {
		this.nearList = nearList;
	}
	/**
	 * Keeps the passed list reference as is, while the no-argument constructor leaves nearList
	 * null and nearMax 0.
	 */
	public CldNearListBean(int nearMax, List<CldNearByentity> nearList) {
		super();
		this.nearMax = nearMax;
		this.nearList = nearList;
	}
	public CldNearListBean() {
		super();
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
