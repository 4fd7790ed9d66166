/*
 * Holds the request-token fields and settings the search SDK is initialized with, and resolves
 * values that can change at runtime through an optional IDynamicParamListener. Each getter asks
 * the listener when one is set and otherwise falls back. The fallbacks are 0 for the device and
 * user IDs, the local clock in seconds for server time, and a built-in address for each of the two
 * domains.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;

import com.belbetra.net.CldHttpClient;

import java.util.Locale;

public class SearchInitParam {
	
	/**
	 * 动态参数回调
	 */
	public interface IDynamicParamListener {
		
		/**
		 * 当前设备号
		 */
		public long getDuid();
		
		/**
		 * 用户ID
		 */
		public long getKuid();
		
		/**
		 * 服务器时间
		 */
		public long getSvrTime();
		
		/**
		 * 搜索服务器地址
		 */
		public String getSearchDomain();
		
		/**
		 * 公交算路服务器地址
		 */
		public String getBusPlanDomain();
	}
	
	/**
	 * 请求TOKEN：业务类型
	 */
	public int apptype = 37;
	
	/**
	 * 请求TOKEN：商户秘钥
	 */
	public String appname = "SDKAndroid";
	
	/**
	 * 请求TOKEN：商户秘钥子ID
	 */
	public int bussinessid = 10;
	
	/**
	 * 请求TOKEN：业务秘钥ID
	 */
	public int appid = 0;
	
	/**
	 * 请求TOKEN：APP的版本
	 */
	public String appver = "SearchSDK";

    /**
     * 应用注册KEY
     */
    public String key = "";

	public int cid;
	
	/**
	 * 腾讯搜索是否开启
	 */
	public int txSearchOpen = 1;
	
	/**
	 * 是否使用百度数据
	 */
	public boolean isUseBaiduData = true;
	
	/**
	 * 地图的数据根目录
	 */
	public String approot = "";
	
	public String prover;

	public IDynamicParamListener dynamicParamListener;
	
	public long getDuid() {
		if (dynamicParamListener != null) {
			return dynamicParamListener.getDuid();
		}
		return 0;
	}
	
	public long getKuid() {
		if (dynamicParamListener != null) {
			return dynamicParamListener.getKuid();
		}
		return 0;
	}
	
	public long getSvrTime(){
		if (dynamicParamListener != null) {
			return dynamicParamListener.getSvrTime();
		}
		// The fallback is in seconds, not milliseconds, so 12345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}
	
	public String getSearchDomain(){
		String domain = "http://search.vendor.example/";
		if (dynamicParamListener != null) {
			String dd = dynamicParamListener.getSearchDomain();
			// A null or empty domain from the listener keeps the built-in one.
			if (!TextUtils.isEmpty(dd)) {
				domain = dd;
			}
		}
		if (CldHttpClient.isUseHttps()) {
			domain = domain.toLowerCase(Locale.CHINESE);
			domain = domain.replace("http://", "https://");
		}
		return domain;
	}
	
	public String getBusPlanDomain(){
		String domain = "http://navi1.vendor.example/cgi/";
		if (dynamicParamListener != null) {
			String dd = dynamicParamListener.getBusPlanDomain();
			if (!TextUtils.isEmpty(dd)) {
				domain = dd;
			}
		}
		
		if (CldHttpClient.isUseHttps()) {
			domain = domain.toLowerCase(Locale.CHINESE);
			domain = domain.replace("http://", "https://");
		}
		return domain;
	}
}
