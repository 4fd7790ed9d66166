/*
 * Holds a peripheral's upgrade information as plain public fields. Nested holders cover the
 * version, camera, sp and custom-data parts, and no code here reads or checks any of them.
 */
package com.belbetra.ols.module.pub.bean;

/** 导航外设升级信息 as the upgrade server sends it. */
public class CldKpndUpdateInfo {
	public String devname;
	public int updatetype;
	public int isfree;
	/**
	 * ispush starts as an empty string instead of null, so it reads as empty when nothing sets it.
	 */
	public String ispush = "";
	public int isfrocedata;
	public String asn;
	public String asnlist;
	public String currdatalist;
	public String currdatatitle;
	public String newdatalist;
	public VerinfoBean verinfo;
	public CamerainfoBean camerainfo;
	public SpinfoBean spinfo;
	public CustomdataBean customdata;

	public static class VerinfoBean {
		public String verno;
		public String title;
		public String appDesc;
		public String versionDesc;
		public DataBean appdata;
		public DataBean basedata;
		public ResourcedataBean resourcedata;
	}

	/** 一个可下载的文件 */
	public static class DataBean {
		public String url;
		/** 文件列表，逗号分隔 */
		public String filelist;
		public long size;
		public long zipsize;
	}

	public static class ResourcedataBean {
		public String url;
		public String filelist;
		/**
		 * Unlike DataBean, size here is a String, not a long.
		 */
		public String size;
	}

	public static class CamerainfoBean {
		public String verno;
		public String url;
		public long size;
		public String title;
		public String versionDesc;
	}

	public static class SpinfoBean {
		public String verno;
		public String url;
		public long size;
		public String title;
		public String versionDesc;
	}

	public static class CustomdataBean {
		public String name;
		public String url;
		public long size;
	}
}
