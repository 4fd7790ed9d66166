/*
 * Serializable carrier pairing a POI with its description from the POI search API. The no-argument
 * constructor leaves both null, and the two-argument one stores both references as given.
 * serialVersionUID is fixed at 1, so the stream ID does not depend on the class's shape.
 */
package com.belbetra.navicm.entity;

import hmi.packages.HPPOISearchAPI;

import java.io.Serializable;

/**
 * POI 及其描述信息
 * 
 */
public class PoidetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	HPPOISearchAPI.HPPOI poi;
	HPPOISearchAPI.HPPOIDescription description;

	public PoidetailsBean() {

	}

	public PoidetailsBean(HPPOISearchAPI.HPPOI poi, HPPOISearchAPI.HPPOIDescription description) {
		this.poi = poi;
		this.description = description;
	}

	public HPPOISearchAPI.HPPOI getPoi() {
		return poi;
	}

	public void setPoi(HPPOISearchAPI.HPPOI poi) {
		this.poi = poi;
	}

	public HPPOISearchAPI.HPPOIDescription getDescription() {
		return description;
	}

	public void setDescription(HPPOISearchAPI.HPPOIDescription description) {
		this.description = description;
	}

}
