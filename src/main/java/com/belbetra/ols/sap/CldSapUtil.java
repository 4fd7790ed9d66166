package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.ols.tools.MD5Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The older layer's request helpers. Server addresses come from the shared configuration.
 */
public class CldSapUtil {

	public static String getNaviSvrSearch() {
		return CldDalKConfig.getNaviSvrSearch();
	}

	public static String getNaviSvrRTI() {
		return CldDalKConfig.getNaviSvrRTI();
	}

	public static String getNaviSvrON() {
		return CldDalKConfig.getNaviSvrON();
	}

	public static String getFBTestDomain() {
		return CldDalKConfig.getFBTestDomain();
	}

	public static void initMsgTestDomain() {
		CldDalKConfig.initMsgTestDomain();
	}

	public static boolean isOlsLogVer() {
		return CldDalKConfig.isOlsLogVer();
	}

	/** Blocking GET; null when nothing came back. */
	public static String getStringContentByUrl(String url) {
		return CldHttpClient.get(url);
	}

	/** Logs a failed request with what was sent and what came back. */
	public static void handleErr(CldSapReturn ret, String url, String post, String reply) {
		if (ret.errCode != 0) {
			CldLog.e("ols", "err:" + ret.errCode + ",url:" + url + ",post:" + post + ",reply:" + reply);
		}
	}

	/** name + value, or "" when value is empty. */
	public static String isStrParmRequest(String name, String value) {
		return TextUtils.isEmpty(value) ? "" : name + value;
	}

	/** name + value, or "" when value is 0. */
	public static String isLongParmRequest(String name, long value) {
		return value == 0 ? "" : name + value;
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	/** MD5 of the text, lowercase hex. */
	public static String MD5(String text) {
		return MD5Util.MD5(text);
	}

	public static String getStrTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static byte[] fileToByte(String path) {
		return CldFile.fileToByte(path);
	}

	/** 解析链接参数 */
	public static class URLAnalysis extends com.belbetra.ols.tools.URLAnalysis {
	}

	public static class FileManger {

		/** Deletes a file or a folder with all it holds. */
		public static void delete(File file) {
			CldFile.delete(file.getAbsolutePath());
		}

		/** Deletes what a folder holds except the file at keepPath. */
		public static void delete(File dir, String keepPath) {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (!new File(keepPath).getAbsolutePath().equals(f.getAbsolutePath())) {
					CldFile.delete(f.getAbsolutePath());
				}
			}
		}

		public static void copyFile(String fromPath, String toPath) {
			CldFile.copy(fromPath, toPath, true);
		}
	}
}
