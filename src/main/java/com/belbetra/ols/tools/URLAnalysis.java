/*
 * Parses a URL's query part into a key-value map that getParam reads; calling analysis again
 * replaces the stored parameters.
 */
package com.belbetra.ols.tools;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class URLAnalysis {

	private Map<String, String> paramMap;

	/**
	 * 构造函数
	 */
	public URLAnalysis() {
		paramMap = new HashMap<String, String>();
	}

	/**
	 * 构造函数
	 * 
	 * @param url
	 */
	public URLAnalysis(String url) {
		paramMap = new HashMap<String, String>();
		analysis(url);
	}

	/**
	 * 方法：解析URL
	 */
	public void analysis(String url) {
		paramMap.clear();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Keeps the text after the first '?'; without one, indexOf returns -1 and the whole string
		// is parsed.
		url = url.substring(url.indexOf('?') + 1);
		String[] param = url.split("&");
		for (String str : param) {
			// No URL decoding is done. For "x=1&y=&z=2=3", x maps to 1, y is skipped and z maps to
			// 2; a repeated key keeps its last value.
			String[] info = str.split("=");
			// 跳过没有值的参数
			if (info.length > 1) {
				paramMap.put(info[0], info[1]);
			}
		}
	}

	/**
	 * 方法：获取URL携带参数
	 */
	public String getParam(String key) {
		// Both missing keys and empty values yield "" rather than null.
		if (!TextUtils.isEmpty(paramMap.get(key))) {
			return paramMap.get(key);
		}
		return "";
	}
}
