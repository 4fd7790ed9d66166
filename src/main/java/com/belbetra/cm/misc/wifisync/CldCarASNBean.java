/*
 * Describes one device's ASN list as a row that can be stored. The string constants name the
 * columns used in the @Column annotations, and deviceId is the @Id key, so there is one row per
 * device id.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * ASN对象
 */
public class CldCarASNBean {
	
	public static final String DEVICE_ID = "deviceId";
	public static final String ASN_LIST = "asnList";
	public static final String EXTEND_STR1 = "extendStr1";
	public static final String EXTEND_STR2 = "extendStr2";
	public static final String EXTEND_STR3 = "extendStr3";
	
	/**
	 * Changing a constant's value renames the stored column, because the annotations read these
	 * constants.
	 */
	@Column(column = DEVICE_ID)
	@Id
	private String deviceId;
	@Column(column = ASN_LIST)
	private String asnList;
	@Column(column = EXTEND_STR1)
	private String extendStr1;
	@Column(column = EXTEND_STR2)
	private String extendStr2;
	@Column(column = EXTEND_STR3)
	private String extendStr3;
	
	public CldCarASNBean(){
		
	}
	
	/**
	 * Fills only the key and the list; the three extension columns stay null here.
	 */
	public CldCarASNBean(String deviceId, String asnList){
		this.deviceId = deviceId;
		this.asnList = asnList;
	} 
	
	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	public void setAsnList(String asnList){
		this.asnList = asnList;
	}
	
	public String getAsnList(){
		return this.asnList;
	}
	
	@Override
	public String toString() {
		return "CldCarASNBean{" +
				"deviceId='" + deviceId + '\'' +
				", asnList='" + asnList + '\'' +
				", extendStr1='" + extendStr1 + '\'' +
				", extendStr2='" + extendStr2 + '\'' +
				", extendStr3='" + extendStr3 + '\'' +
				'}';
	}
	
}
