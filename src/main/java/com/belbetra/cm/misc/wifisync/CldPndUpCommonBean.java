/*
 * Outer holder for three static nested types used in device updates. CldPndUpRecordBean describes
 * one update check. It carries the update type, the free and force flags, a description, the new
 * app version and compatible data, and has four CldPndUpDataBean slots for app, map, camera and
 * incremental packages. Those two beans are Serializable and Cloneable. CldPndDeviceEnity is a
 * column-mapped device row keyed by devNo, with versions, licences, MAC addresses and storage
 * sizes.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

import java.io.Serializable;

public class CldPndUpCommonBean {
	
	/**
	 * Each CldPndUpDataBean slot may be null when that package has not been set, so callers must
	 * check each slot before use.
	 */
	public static class CldPndUpRecordBean implements Serializable,Cloneable{
		/**
		 * The fixed serialVersionUID keeps serialized records readable across builds only while
		 * the field layout stays compatible, so changes to the fields should take that into
		 * account.
		 */
		private static final long serialVersionUID = -3159161897210779847L;
		private boolean isDownload;
		private int upType;
		private boolean isFree;
		private boolean isForceApp;
		private boolean isForceData;
		private String desc;
		private String asn;
		private String newAppVer;
		private String compatibleData;
		private CldPndUpDataBean appBean;
		private CldPndUpDataBean mapBean;
		private CldPndUpDataBean cameraBean;
		private CldPndUpDataBean increBean;
		
		
		public boolean isDownload() {
			return isDownload;
		}
		public void setDownload(boolean isDownload) {
			this.isDownload = isDownload;
		}
		public int getUpType() {
			return upType;
		}
		public void setUpType(int upType) {
			this.upType = upType;
		}
		public boolean isFree() {
			return isFree;
		}
		public void setFree(boolean isFree) {
			this.isFree = isFree;
		}
		public boolean isForceApp() {
			return isForceApp;
		}
		public void setForceApp(boolean isForceApp) {
			this.isForceApp = isForceApp;
		}
		public String getAsn() {
			return asn;
		}
		public void setAsn(String asn) {
			this.asn = asn;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getNewAppVer() {
			return newAppVer;
		}
		public void setNewAppVer(String newAppVer) {
			this.newAppVer = newAppVer;
		}

		public String getCompatibleData() {
			return compatibleData;
		}
		public void setCompatibleData(String compatibleData) {
			this.compatibleData = compatibleData;
		}
		public CldPndUpDataBean getAppBean() {
			return appBean;
		}
		public void setAppBean(CldPndUpDataBean appBean) {
			this.appBean = appBean;
		}
		public CldPndUpDataBean getMapBean() {
			return mapBean;
		}
		public void setMapBean(CldPndUpDataBean mapBean) {
			this.mapBean = mapBean;
		}
		public CldPndUpDataBean getIncreBean() {
			return increBean;
		}
		public void setIncreBean(CldPndUpDataBean increBean) {
			this.increBean = increBean;
		}
		
		public CldPndUpDataBean getCameraBean() {
			return cameraBean;
		}
		public void setCameraBean(CldPndUpDataBean cameraBean) {
			this.cameraBean = cameraBean;
		}
		public boolean isForceData() {
			return isForceData;
		}
		public void setForceData(boolean isForceData) {
			this.isForceData = isForceData;
		}
		
		
		/**
		 * Leaves out desc, newAppVer, compatibleData and isForceData, so log lines do not show
		 * those values.
		 */
		@Override
		public String toString() {
			return "CldPndUpRecordBean [isDownload=" + isDownload + ", upType="
					+ upType + ", isFree=" + isFree + ", isForceApp="
					+ isForceApp + ", asn=" + asn + ", appBean=" + appBean
					+ ", mapBean=" + mapBean + ", cameraBean=" + cameraBean 
					+ ", increBean=" + increBean +"]";
		}
		/**
		 * Object.clone makes a shallow copy, so the four CldPndUpDataBean references are shared
		 * with the original, and changing a nested bean through the copy also changes the
		 * original. Because the class implements Cloneable, the catch branch should not run, but
		 * if it did the method would print the trace and return null. Being protected, it can be
		 * called only from this package or from subclasses.
		 */
		@Override
		protected Object clone() {
			CldPndUpRecordBean bean = null;
			try {
				bean = (CldPndUpRecordBean) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return bean;
		}
		

		
	
	}
	
	/**
	 * Describes one downloadable package: its version, previous version, download flag, url, file
	 * name, size in a long, title and description.
	 */
	public static class CldPndUpDataBean implements Serializable,Cloneable{
		private static final long serialVersionUID = -2916743722839981258L;
		private String verNo;
		private String oldVer;
		private boolean isDownload;
		private String url;
		private String filesName;
		private long size;
		private String title;
		private String desc;
		
		
		
		public String getVerNo() {
			return verNo;
		}
		public void setVerNo(String verNo) {
			this.verNo = verNo;
		}
		public String getOldVer() {
			return oldVer;
		}
		public void setOldVer(String oldVer) {
			this.oldVer = oldVer;
		}
		public boolean isDownload() {
			return isDownload;
		}
		public void setDownload(boolean isDownload) {
			this.isDownload = isDownload;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getFilesName() {
			return filesName;
		}
		public void setFilesName(String filesName) {
			this.filesName = filesName;
		}
		public long getSize() {
			return size;
		}
		public void setSize(long size) {
			this.size = size;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		/**
		 * oldVer is not printed, so two beans that differ only in their previous version log the
		 * same text.
		 */
		@Override
		public String toString() {
			return "CldPndUpDataBean [verNo=" + verNo + ", isDownload="
					+ isDownload + ", url=" + url + ", filesName=" + filesName
					+ ", size=" + size + ", title=" + title + ", desc=" + desc
					+ "]";
		}
		/**
		 * Every field is a primitive or an immutable String, so the shallow copy from Object.clone
		 * is fully independent of the original. As in the record bean, the catch branch would
		 * return null.
		 */
		@Override
		protected Object clone() {
			CldPndUpDataBean bean = null;
			try {
				bean = (CldPndUpDataBean) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return bean;
		}
		
	}
	
	public static class CldPndDeviceEnity{
		
		@Column(column = "devNo")
		@Id
		private String devNo;
		@Column(column = "devName")
		private String devName;
		@Column(column = "olDevName")
		private String olDevName;
		@Column(column = "appVer")
		private String appVer;
		@Column(column = "mapVer")
		private String mapVer;
		@Column(column = "verKey")
		private String verKey;
		@Column(column = "licence")
		private String licence;
		@Column(column = "olLicense")
		private String olLicense;
		@Column(column = "safeCode")
		private String safeCode;
		@Column(column = "status")
		private int status;
		/**
		 * usedSize and freeSize are held as int, so any value above Integer.MAX_VALUE cannot be
		 * stored in them.
		 */
		@Column(column = "usedSize")
		private int usedSize;
		@Column(column = "freeSize")
		private int freeSize;
		@Column(column = "btMac")
		private String btMac;
		@Column(column = "wifiMac")
		private String wifiMac;
		@Column(column = "icCid")
		private String icCid;
		
		/**
		 * The field initialisers mean a new entity reports camVer "0" and supPart 0 instead of
		 * null or an unset value until a setter or a loaded row replaces them.
		 */
		@Column(column = "camVer")
		private String camVer="0";
		@Column(column = "supPart")
		private int supPart=0;
		
		@Column(column = "time")
		private long time;
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public String getDevName() {
			return devName;
		}
		public void setDevName(String devName) {
			this.devName = devName;
		}
		public String getOlDevName() {
			return olDevName;
		}
		public void setOlDevName(String olDevName) {
			this.olDevName = olDevName;
		}
		public String getAppVer() {
			return appVer;
		}
		public void setAppVer(String appVer) {
			this.appVer = appVer;
		}
		public String getMapVer() {
			return mapVer;
		}
		public String getVerKey() {
			return verKey;
		}
		public void setVerKey(String verKey) {
			this.verKey = verKey;
		}
		public void setMapVer(String mapVer) {
			this.mapVer = mapVer;
		}
		public String getDevNo() {
			return devNo;
		}
		public void setDevNo(String devNo) {
			this.devNo = devNo;
		}
		public String getLicence() {
			return licence;
		}
		public void setLicence(String licence) {
			this.licence = licence;
		}
		public String getOlLicense() {
			return olLicense;
		}
		public void setOlLicense(String olLicense) {
			this.olLicense = olLicense;
		}
		public String getSafeCode() {
			return safeCode;
		}
		public void setSafeCode(String safeCode) {
			this.safeCode = safeCode;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public int getUsedSize() {
			return usedSize;
		}
		public void setUsedSize(int usedSize) {
			this.usedSize = usedSize;
		}
		public int getFreeSize() {
			return freeSize;
		}
		public void setFreeSize(int freeSize) {
			this.freeSize = freeSize;
		}
		public String getBtMac() {
			return btMac;
		}
		public void setBtMac(String btMac) {
			this.btMac = btMac;
		}
		public String getWifiMac() {
			return wifiMac;
		}
		public void setWifiMac(String wifiMac) {
			this.wifiMac = wifiMac;
		}
		
		public String getIcCid() {
			return icCid;
		}
		public void setIcCid(String icCid) {
			this.icCid = icCid;
		}
		public String getCamVer() {
			return camVer;
		}
		public void setCamVer(String camVer) {
			this.camVer = camVer;
		}
		public int getSupPart() {
			return supPart;
		}
		public void setSupPart(int supPart) {
			this.supPart = supPart;
		}
		
		/**
		 * These fields are declared after the methods but are mapped like the others, so
		 * extendStr1 and extendStr2 are stored as ordinary columns.
		 */
		@Column(column = "extendStr1")
		private String extendStr1;
		@Column(column = "extendStr2")
		private String extendStr2;
		
		/**
		 * The type number is kept in the generic extendStr1 column and the type data in
		 * extendStr2, so stored rows show those column names.
		 */
		public String getTypeNum() {
			return extendStr1;
		}
		public void setTypeNum(String typeNum) {
			this.extendStr1 = typeNum;
		}
		public String getTypeData() {
			return extendStr2;
		}
		public void setTypeData(String typeData) {
			this.extendStr2 = typeData;
		}
		/**
		 * Lists every field, including the raw extendStr1 and extendStr2 names for the type number
		 * and type data.
		 */
		@Override
		public String toString() {
			return "CldPndDeviceEnity [devNo=" + devNo + ", devName=" + devName
					+ ", olDevName=" + olDevName + ", appVer=" + appVer
					+ ", mapVer=" + mapVer + ", verKey=" + verKey
					+ ", licence=" + licence + ", olLicense=" + olLicense
					+ ", safeCode=" + safeCode + ", status=" + status
					+ ", usedSize=" + usedSize + ", freeSize=" + freeSize
					+ ", btMac=" + btMac + ", wifiMac=" + wifiMac
					+ ", icCid=" + icCid + ", camVer=" + camVer
					+ ", supPart=" + supPart + ", time=" + time
					+ ", extendStr1=" + extendStr1 + ", extendStr2="
					+ extendStr2 + "]";
		}
		
		
		
		
	}
	


}
