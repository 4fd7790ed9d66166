/*
 * Data holder for one device's extended record, keyed by device number through the @Id column,
 * with base version, update type and ten generic extendStr columns mapped by the @Column
 * annotations. Only the first two generic columns are reached through named accessors.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class CldPndDeviceExtendBean {
	

	@Column(column = "devNo")
	@Id
	private String devNo;
	@Column(column = "baseVersion")
	private String baseVersion;
	@Column(column = "updateType")
	private String updateType;
	@Column(column = "extendStr1")
	private String extendStr1;
	@Column(column = "extendStr2")
	private String extendStr2;
	@Column(column = "extendStr3")
	private String extendStr3;
	@Column(column = "extendStr4")
	private String extendStr4;
	@Column(column = "extendStr5")
	private String extendStr5;
	@Column(column = "extendStr6")
	private String extendStr6;
	@Column(column = "extendStr7")
	private String extendStr7;
	@Column(column = "extendStr8")
	private String extendStr8;
	@Column(column = "extendStr9")
	private String extendStr9;
	@Column(column = "extendStr10")
	private String extendStr10;

	
	
	public String getDevNo() {
		return devNo;
	}

	
	public void setDevNo(String devNo) {
		this.devNo = devNo;
	}
	
	public String getBaseVersion() {
		return baseVersion;
	}
	public void setBaseVersion(String baseVersion) {
		this.baseVersion = baseVersion;
	}
	public String getUpdateType() {
		return updateType;
	}
	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
	
	/**
	 * The value is kept in the generic extendStr1 column, so stored rows show it under that column
	 * name and not under this accessor's name.
	 */
	public String getSupportProjectData() {
		return extendStr1;
	}
	public void setSupportProjectData(String supportProjectData) {
		this.extendStr1 = supportProjectData;
	}
	 /**
	  * Backed by the generic extendStr2 column, in the same way that extendStr1 backs the
	  * support-project-data value.
	  */
	 public String getProjectDataVersion() {
		 return extendStr2;
	 }
	 public void setProjectDataVersion(String projectDataVersion) {
		 this.extendStr2 = projectDataVersion;
	 }



	@Override
	public String toString() {
		// Prints the raw extendStr1 to extendStr10 column names, so the two named values appear
		// here as extendStr1 and extendStr2.
		return "CldPndDeviceExtendBean{devNo='" + devNo + "', baseVersion='"
				+ baseVersion + "', updateType='" + updateType
				+ "', extendStr1='" + extendStr1 + "', extendStr2='"
				+ extendStr2 + "', extendStr3='" + extendStr3 + "', extendStr4='"
				+ extendStr4 + "', extendStr5='" + extendStr5 + "', extendStr6='"
				+ extendStr6 + "', extendStr7='" + extendStr7 + "', extendStr8='"
				+ extendStr8 + "', extendStr9='" + extendStr9 + "', extendStr10='"
				+ extendStr10 + "'}";
	}
	

}
