/*
 * Records, per device id, what is known about an app package in three sets of columns: the newest
 * version offered (appVer, appTitle, compatibleData, sizes, isSurport), the downloaded copy (the
 * dl fields) and the current version (the now fields). downloaded() copies the newest set into the
 * downloaded set, so callers fill the newest fields first and then call it. Every other method is
 * a plain getter or setter over one column.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * Pnd应用类
 */
public class CldPndAppBean {

	/**
	 * Only the constants declared public here can be used outside the class; the private ones are
	 * read only by the annotations below.
	 */
	public static final String DEVICE_ID = "deviceId";
	// app最新版本
	public static final String AppVer = "appVer";
	/**
	 * These dl column names hold the downloaded copy that downloaded() fills.
	 */
	private static final String DL_AppVer = "dlAppVer";
	private static final String DL_AppTitle = "dlAppTitle";
	private static final String DL_AppDesc = "dlAppdesc";
	private static final String DL_COMPATIBLE_DATA = "dlCompatibleData";
	private static final String DL_DLAppSize = "dlAppSize";
	private static final String DL_Zipsize = "dlZipSize";
	private static final String DL_HasUp = "isHasUp";
	private static final String DL_HASDLAPP = "isHasDLApp";
	private static final String NOW_AppVer = "nowAppVer";
	private static final String NOW_COMPATIBLEDATA = "nowCompatibleData";
	private static final String RES_DATAFILENUMS = "resdataFileNums";
	private static final String RES_DATATOTALSIZE = "resdateTotalSize";
	private static final String RES_DATAFILELIST = "resdataFilelist";
	private static final String IS_DLSUPRORT = "isDLSurport";
	private static final String DL_PROGRESS = "dlAppProgress";
	private static final String APPTITLE = "appTitle";
	private static final String APPDESC = "appDesc";
	private static final String COMPATIBLEDATA =  "compatibleData";
	private static final String APPFILENAME = "appFileName";
	/**
	 * The size field's column is named plain size, without a res prefix.
	 */
	private static final String RES_TAPPSIZE = "size";
	private static final String APPURL = "appurl";
	private static final String RESDATAURL = "resdataurl";
	private static final String ISNOWSUPRORT = "isNowSurport";
	private static final String ISSUPRORT = "isSurport";
	public static final String OLASNLIST =  "olasnList";
	private static final String IS_FREE = "isfree";
	private static final String ZIP_SIZE = "zipSize";
	public static final String PUSH_SIZE = "pushSize";
	public static final String PUSH_STATUS = "pushStatus";

	/**
	 * The map title has no column of its own: it is stored in the first extension column, which
	 * getMapTitle and setMapTitle read and write.
	 */
	public static final String MAP_TITLE = "extendStr1";
	
	/**
	 * Primary key, so one row per device id.
	 */
	@Column(column = DEVICE_ID)
	@Id
	private String deviceId;
	// 服务器最新版本
	@Column(column = AppVer)
	private String appVer;
	@Column(column = DL_AppVer)
	private String dlAppVer;
	@Column(column = DL_AppTitle)
	private String dlAppTitle;
	@Column(column = DL_AppDesc)
	private String dlAppdesc;
	@Column(column = DL_COMPATIBLE_DATA)
	private String dlCompatibleData;
	/**
	 * Filled by downloaded() from resdateTotalSize, not from size.
	 */
	@Column(column = DL_DLAppSize)
	private long dlAppSize;

	/**
	 * Stored as a float; downloaded() leaves it untouched.
	 */
	@Column(column = DL_PROGRESS)
	private float dlAppProgress;

	/**
	 * Filled by downloaded() from zipSize.
	 */
	@Column(column = DL_Zipsize)
	private long dlZipSize;

	/**
	 * Set to true by downloaded(); setHasDLApp can clear it again.
	 */
	@Column(column = DL_HASDLAPP)
	private boolean isHasDLApp;
	@Column(column = DL_HasUp)
	private boolean isHasUp;
	
	
	/** 现在手机包版本号*/
	@Column(column = NOW_AppVer)
	private String nowAppVer;
	/**
	 * The now fields, including nowAppVer above, change only through their setters; downloaded()
	 * leaves them alone.
	 */
	@Column(column = NOW_COMPATIBLEDATA)
	private String nowCompatibleData;
	/**
	 * Stored as given; nothing here checks it against resdataFilelist.
	 */
	@Column(column = RES_DATAFILENUMS)
	private int resdataFileNums;
	@Column(column = RES_DATATOTALSIZE)
	private long resdateTotalSize;
	@Column(column = RES_DATAFILELIST)
	private String resdataFilelist;
	/**
	 * Copied from isSurport by downloaded(), so it takes whatever isSurport held at that call.
	 */
	@Column(column = IS_DLSUPRORT)
	private boolean isDLSurport;
	
	
	@Column(column = APPTITLE)
	private String appTitle;
	@Column(column = APPDESC)
	private String appDesc;
	@Column(column = COMPATIBLEDATA)
	private String compatibleData;
	@Column(column = APPFILENAME)
	private String appFileName;
	@Column(column = RES_TAPPSIZE)
	private long size;
	@Column(column = APPURL)
	private String appurl;
	@Column(column = RESDATAURL)
	private String resdataurl;
	@Column(column = ISNOWSUPRORT)
	private boolean isNowSurport;
	@Column(column = ISSUPRORT)
	private boolean isSurport;
	// 最新版本app所支持的设备ID
	@Column(column = OLASNLIST)
	private String olasnList;
	// 支持的设备中否有免费(激活BiSDate)
	@Column(column = IS_FREE)
	private boolean isfree;
	@Column(column = ZIP_SIZE)
	private long zipSize;

	// 推荐安装
	@Column(column = PUSH_SIZE)
	private int pushSize;

	// 推荐安装的状态(是否已安装，更新)
	@Column(column = PUSH_STATUS)
	private int pushStatus;

    @Column(column = MAP_TITLE)
	private String extendStr1;
	/**
	 * The second and third extension columns use literal names rather than constants and have no
	 * accessors in this class.
	 */
	@Column(column = "extendStr2")
	private String extendStr2;
	@Column(column = "extendStr3")
	private String extendStr3;

	public String getAppVer() {
		return appVer;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean getisHasDLApp() {
		return isHasDLApp;
	}

	public void setHasDLApp(boolean isHasDLApp) {
		this.isHasDLApp = isHasDLApp;
	}

	public String getNowAppVer() {
		return nowAppVer;
	}

	public void setNowAppVer(String nowAppVer) {
		this.nowAppVer = nowAppVer;
	}

	public String getNowCompatibleData() {
		return nowCompatibleData;
	}

	public void setNowCompatibleData(String nowCompatibleData) {
		this.nowCompatibleData = nowCompatibleData;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDlAppVer() {
		return dlAppVer;
	}

	public void setDlAppVer(String dlAppVer) {
		this.dlAppVer = dlAppVer;
	}

	public String getDlAppTitle() {
		return dlAppTitle;
	}

	public void setDlAppTitle(String dlAppTitle) {
		this.dlAppTitle = dlAppTitle;
	}

	public String getDlAppdesc() {
		return dlAppdesc;
	}

	public void setDlAppdesc(String dlAppdesc) {
		this.dlAppdesc = dlAppdesc;
	}

	public long getDlAppSize() {
		return dlAppSize;
	}

	public void setDlAppSize(long dlAppSize) {
		this.dlAppSize = dlAppSize;
	}

	public float getDlAppProgress() {
		return dlAppProgress;
	}

	public void setDlAppProgress(float dlAppProgress) {
		this.dlAppProgress = dlAppProgress;
	}

	public boolean getisHasUp() {
		return isHasUp;
	}

	public void setHasUp(boolean isHasUp) {
		this.isHasUp = isHasUp;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	/**
	 * Reads the compatibleData column, the one downloaded() copies into dlCompatibleData.
	 */
	public String getNewCompatibleData() {
		return compatibleData;
	}

	public void setNewCompatibleData(String compatibleData) {
		this.compatibleData = compatibleData;
	}

	public String getAppFileName() {
		return appFileName;
	}

	public void setAppFileName(String appFileName) {
		this.appFileName = appFileName;
	}

	/**
	 * Returns the size column, which downloaded() does not copy anywhere.
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getResdataurl() {
		return resdataurl;
	}

	public void setResdataurl(String resdataurl) {
		this.resdataurl = resdataurl;
	}

	public int getResdataFileNums() {
		return resdataFileNums;
	}

	public void setResdataFileNums(int resdataFileNums) {
		this.resdataFileNums = resdataFileNums;
	}

	public long getResdateTotalSize() {
		return resdateTotalSize;
	}

	public void setResdateTotalSize(long resdateTotalSize) {
		this.resdateTotalSize = resdateTotalSize;
	}

	public String getResdataFilelist() {
		return resdataFilelist;
	}

	public void setResdataFilelist(String resdataFilelist) {
		this.resdataFilelist = resdataFilelist;
	}

	public boolean getisDLSurport() {
		return isDLSurport;
	}

	public void setDLSurport(boolean isDLSurport) {
		this.isDLSurport = isDLSurport;
	}

	public String getDlCompatibleData() {
		return dlCompatibleData;
	}

	public void setDlCompatibleData(String dlCompatibleData) {
		this.dlCompatibleData = dlCompatibleData;
	}

	public boolean getisNowSurport() {
		return isNowSurport;
	}

	public void setNowSurport(boolean isNowSurport) {
		this.isNowSurport = isNowSurport;
	}

	public boolean getisSurport() {
		return isSurport;
	}

	public void setSurport(boolean isSurport) {
		this.isSurport = isSurport;
	}

	public String getOlasnList() {
		return olasnList;
	}

	public void setOlasnList(String olasnList) {
		this.olasnList = olasnList;
	}

	public void setIsFree(boolean isfree) {
		this.isfree = isfree;
	}

	/**
	 * Returns the isfree column; nothing in this class derives it.
	 */
	public boolean getIsFree() {
		return this.isfree;
	}

	public long getZipSize() {
		return zipSize;
	}

	public void setZipSize(long zipSize) {
		this.zipSize = zipSize;
	}

	public int getPushSize() {
		return pushSize;
	}

	public void setPushSize(int pushSize) {
		this.pushSize = pushSize;
	}

	public long getDlZipSize() {
		return dlZipSize;
	}

	public void setDlZipSize(long dlZipSize) {
		this.dlZipSize = dlZipSize;
	}

    public String getMapTitle() {
        return extendStr1;
    }

    public void setMapTitle(String title) {
        this.extendStr1 = title;
    }

    /**
     * pushStatus is an int stored as given; this class defines no values for it.
     */
    public int getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(int pushStatus) {
		this.pushStatus = pushStatus;
	}

	/**
	 * Copies the newest title, description, version, compatibility data, sizes and support flag
	 * into their dl counterparts and sets isHasDLApp. It must run after those fields are filled,
	 * or the dl set receives nulls and zeros. Example: with appVer "3.2", resdateTotalSize 5000,
	 * size 4000 and zipSize 1800, getDlAppVer then returns "3.2", getDlAppSize returns 5000 and
	 * getDlZipSize returns 1800. It does not touch dlAppProgress, the now fields, the URLs or
	 * appFileName.
	 */
	public void downloaded() {
		isHasDLApp = true;
		dlAppdesc = appDesc;
		dlAppTitle = appTitle;
		dlAppVer = appVer;
		dlCompatibleData = compatibleData;
		dlAppSize = resdateTotalSize;
		dlZipSize = zipSize;
		isDLSurport = isSurport;
	}

}
