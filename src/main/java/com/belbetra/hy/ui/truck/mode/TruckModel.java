/*
 * Serializable value holder for one truck's id and its height, width and weight. The dimensions
 * are kept as strings, and the no-argument constructor leaves them null with an id of 0.
 */
package com.belbetra.hy.ui.truck.mode;

import java.io.Serializable;

/** 
 * 卡车属性实体、车辆参数、限行规则车型
 */

public class TruckModel implements Serializable {

    private int     truckId ;
    /**
     * Nothing here parses or range-checks the dimensions; any string, including null or empty, is
     * stored as given.
     */
    private String  truckHeight;
    private String  truckWidth;
    private String  truckWeight;
    
    public TruckModel() {
    	
    }
    
    public TruckModel(int truckId, String truckHeight, String truckWidth ,String truckWeight) {
    	this.truckId = truckId;
    	this.truckHeight = truckHeight;
    	this.truckWidth = truckWidth;
    	this.truckWeight = truckWeight;
    }
    
    public int getTruckId() {
		return truckId;
	}

	public void setTruckId(int truckId) {
		this.truckId = truckId;
	}
	
	public String getTruckHeight() {
		return truckHeight;
	}

	public void setTruckHeight(String truckHeight) {
		this.truckHeight = truckHeight;
	}

	public String getTruckWidth() {
		return truckWidth;
	}

	public void setTruckWidth(String truckWidth) {
		this.truckWidth = truckWidth;
	}

	public String getTruckWeight() {
		return truckWeight;
	}

	public void setTruckWeight(String truckWeight) {
		this.truckWeight = truckWeight;
	}
}
