/*
 * Record describing a downloadable region: its id and name, package sizes as numbers and as
 * display strings, an image reference, details, and several char fields. Every field is set and
 * read through plain accessors, with no checks and no derived values.
 */
package com.belbetra.navicm.mapdl;

/**
 * 保存文件的model
 * 
 * 
 */
public class DownInfoBean {
	private long out_plHave;
	private long out_plDistID;
	private long out_plFlag;

	/**
	 * This numeric size and the two size strings below are set separately, so nothing keeps a
	 * number and its string in step.
	 */
	private long mapszie;
	private String ulDistSizeStr;
	private String ulNPakSizeStr;

	private String mapimg;
	private String details;

	/**
	 * lDistID and out_plDistID are separate fields; setting one does not change the other.
	 */
	private long lDistID;
	private String szDistName;
	private long ulDistSize;
	private long ulNPakSize;
	/**
	 * The four char fields are copied in and out unchanged, with no range or value checks.
	 */
	private char cCharacter;
	private char cRes1;
	private char cRes2;
	private char cRes3;
	
	
	/**
	 * Setting these to 0 matches the default a long field already gets, so a new instance starts
	 * with all three at 0 either way.
	 */
	public DownInfoBean() {
		this.out_plHave = 0;
		this.out_plDistID = 0;
		this.out_plFlag = 0;
	}
	
	public long getOut_plHave() {
		return out_plHave;
	}

	public void setOut_plHave(long out_plHave) {
		this.out_plHave = out_plHave;
	}

	public long getOut_plDistID() {
		return out_plDistID;
	}

	public void setOut_plDistID(long out_plDistID) {
		this.out_plDistID = out_plDistID;
	}

	public long getOut_plFlag() {
		return out_plFlag;
	}

	public void setOut_plFlag(long out_plFlag) {
		this.out_plFlag = out_plFlag;
	}

	public long getMapszie() {
		return mapszie;
	}

	public void setMapszie(long mapszie) {
		this.mapszie = mapszie;
	}

	public String getUlDistSizeStr() {
		return ulDistSizeStr;
	}

	public void setUlDistSizeStr(String ulDistSizeStr) {
		this.ulDistSizeStr = ulDistSizeStr;
	}

	public String getUlNPakSizeStr() {
		return ulNPakSizeStr;
	}

	public void setUlNPakSizeStr(String ulNPakSizeStr) {
		this.ulNPakSizeStr = ulNPakSizeStr;
	}


	public String getMapimg() {
		return mapimg;
	}

	public void setMapimg(String mapimg) {
		this.mapimg = mapimg;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public long getlDistID() {
		return lDistID;
	}

	public void setlDistID(long lDistID) {
		this.lDistID = lDistID;
	}

	public String getSzDistName() {
		return szDistName;
	}

	public void setSzDistName(String szDistName) {
		this.szDistName = szDistName;
	}

	public long getUlDistSize() {
		return ulDistSize;
	}

	public void setUlDistSize(long ulDistSize) {
		this.ulDistSize = ulDistSize;
	}

	public long getUlNPakSize() {
		return ulNPakSize;
	}

	public void setUlNPakSize(long ulNPakSize) {
		this.ulNPakSize = ulNPakSize;
	}

	public char getcCharacter() {
		return cCharacter;
	}

	public void setcCharacter(char cCharacter) {
		this.cCharacter = cCharacter;
	}

	public char getcRes1() {
		return cRes1;
	}

	public void setcRes1(char cRes1) {
		this.cRes1 = cRes1;
	}

	public char getcRes2() {
		return cRes2;
	}

	public void setcRes2(char cRes2) {
		this.cRes2 = cRes2;
	}

	public char getcRes3() {
		return cRes3;
	}

	public void setcRes3(char cRes3) {
		this.cRes3 = cRes3;
	}
}
