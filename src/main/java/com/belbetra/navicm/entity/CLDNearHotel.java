/*
 * Serializable holder for a list of CldNearBean entries. The list starts as an empty ArrayList, so
 * getHotels returns null only after setHotels(null).
 */
package com.belbetra.navicm.entity;

import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CLDNearHotel implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<CldNearBean> hotels = new ArrayList<CldNearBean>();
	public List<CldNearBean> getHotels() {
		return hotels;
	}
	public void setHotels(List<CldNearBean> hotels) {
		this.hotels = hotels;
	}
	
}
