/*
 * Persisted record of one device's project data. It holds the latest known file (name, size, url),
 * the last downloaded file (dlName, dlSize), the new and downloaded flags, the push size and the
 * status, keyed by deviceId. The downloaded() method moves the current file into the downloaded
 * slots.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class CldPndProjectDataBean {

	@Column(column = "deviceId")
	@Id
	private String deviceId;
	@Column(column = "deviceVersion")
	private String deviceVersion;
	@Column(column = "name")
	private String name;
    @Column(column = "size")
	private long size;
    @Column(column = "url")
	private String url;
	@Column(column = "dlName")
    private String dlName;
	@Column(column = "dlSize")
	private long dlSize;
	/**
	 * The field keeps the "is" prefix, so its accessors are isHasNew() and setHasNew(), while the
	 * stored column is still named isHasNew.
	 */
	@Column(column = "isHasNew")
	private boolean isHasNew;
	@Column(column = "isHasDL")
	private boolean isHasDL;
	@Column(column = "pushSize")
	private long pushSize;
	@Column(column = "status")
	private int status;
	
	/**
	 * The three generic columns are mapped for storage, but this class gives them no accessors.
	 */
	@Column(column = "extendStr1")
	private String extendStr1;
	@Column(column = "extendStr2")
	private String extendStr2;
	@Column(column = "extendStr3")
	private String extendStr3;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceVersion() {
		return deviceVersion;
	}
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getDlName() {
		return dlName;
	}
	public void setDlName(String dlName) {
		this.dlName = dlName;
	}
	public long getDlSize() {
		return dlSize;
	}
	public void setDlSize(long dlSize) {
		this.dlSize = dlSize;
	}
	public boolean isHasNew() {
		return isHasNew;
	}
	public void setHasNew(boolean isHasNew) {
		this.isHasNew = isHasNew;
	}
	public boolean isHasDL() {
		return isHasDL;
	}
	public void setHasDL(boolean isHasDL) {
		this.isHasDL = isHasDL;
	}
	
	
	public long getPushSize() {
		return pushSize;
	}
	public void setPushSize(long pushSize) {
		this.pushSize = pushSize;
	}

	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Copies the current name and size into dlName and dlSize, then marks the file downloaded and
	 * no longer new. Because it reads name and size at call time, set those first. For example,
	 * name "a" with size 100 gives dlName "a", dlSize 100, isHasDL true and isHasNew false. url,
	 * pushSize and status are left as they were.
	 */
	public void downloaded(){
		isHasDL= true;
	    dlName = name;
	    dlSize = size;
	    isHasNew=false;
	}

	

}
