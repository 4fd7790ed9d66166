/*
 * Reads facts about the running app from the Android package manager, using the context that
 * CldBase supplies: version name and code, package name, granted permissions, manifest meta-data
 * keys and details of the first signing certificate. Version data and the signature are looked up
 * once and kept in static fields, so later calls return the cached values. The safe-code methods
 * build on getSignature: they join the certificate's SHA-1 digest with the package name, and can
 * hash that text again with MD5.
 */
package com.belbetra.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CldPackage {
	/**
	 * Cached version name. While it is empty or null, getAppVersion looks it up again on the next
	 * call.
	 */
	private static String mAppVerion = null;
	/**
	 * Filled only together with the version name, so it stays 0 until a lookup succeeds.
	 */
	private static int mAppVerionCode = 0;
	/**
	 * Signature details kept after the first getSignature call. Later calls get this object
	 * whatever context they pass in.
	 */
	private static CldSignature mSign = null;
	
	
	/**
	 * Every field starts as "", so a step of getSignature that fails or is skipped leaves its
	 * field empty rather than null.
	 */
	public static class CldSignature {
		/**包名*/
		public String pkgName = "";
		/** 签名算法 */
		public String signName = "";
		/** 签名的公钥  */
		public String pubKey = "";
		/** 签名的序列号  */
		public String signNumber = "";
		/** 标识用户主体身份的特有名称 */
		public String subjectDN = "";
		/** 标识证书颁发机构特有名称 */
		public String issuerDN = "";
		/** 品牌应用签名SHA1值 */
		public String SHA1 = "";
		/** 品牌应用签名MD5值 */
		public String MD5 = "";
	}
	
	/**
	 * 应用程序版本名称
	 * 
	 * @return 版本名称
	 */
	public static String getAppVersion() {
		Context ctx = CldBase.getAppContext();
		// A failed lookup stores "", which fails this test again, so each later call retries. With
		// no context, the cached value, possibly null, is returned as is.
		if (TextUtils.isEmpty(mAppVerion) && ctx != null) {
			PackageInfo packageInfo;
			try {
				PackageManager packageMnager = ctx.getPackageManager();
				packageInfo = packageMnager.getPackageInfo(
						ctx.getPackageName(), 0);
				mAppVerion = packageInfo.versionName;
				mAppVerionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				mAppVerion = "";
			} catch (Exception e) {
				mAppVerion = "";
			}
		}
		return mAppVerion;
	}
	
	/**
	 * 应用程序版本号
	 * 
	 * @return 版本号
	 */
	public static int getAppVersionCode() {
		// Called for its side effect, since loading the name also fills the version code. The
		// result is 0 when there is no context or the lookup failed.
		getAppVersion();
		return mAppVerionCode;
	}

	/**
	 * 应用程序包名
	 * 
	 * @return 包名
	 */
	public static String getPackageName() {
		// Unlike getAppVersion, this does not check the context, so calling it before CldBase has
		// a context throws NullPointerException.
		return CldBase.getAppContext().getPackageName();
	}
	
	/**
	 * 获取应用安全码
	 *
	 * @return 安全码
	 */
	public static String getSafeCode() {
		CldSignature sign = getSignature(CldBase.getAppContext());
		// For example, a SHA1 of "X" and a package of "p" give "X;p".
		return sign.SHA1 + ";" + sign.pkgName;
	}
	
	/**
	 * 获取应用安全码
	 *
	 * @return 安全码
	 */
	public static String getSafeCodeMD5() {
		// The string is turned into bytes with the platform's default charset.
		byte[] safe = getSafeCode().getBytes();
		return CldAlg.getDigest(safe, "MD5", false);
	}
	
	/**
	 * 查询应用签名信息
	 * 
	 * @param context
	 * @return
	 */
	public static CldSignature getSignature(Context context) {
		// Once a result is cached, the context argument is ignored.
		if (mSign != null) {
			return mSign;
		}
		CldSignature sign = new CldSignature();
		byte[] cert = null;
		try {
			sign.pkgName = context.getPackageName();
	        // 获得包名所有对应签名   
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(sign.pkgName,
	                PackageManager.GET_SIGNATURES);   
	        // 取下标为0的签名   
	        cert = packageInfo.signatures[0].toByteArray();
	        // 获取X.509证书工厂   
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        // Returning here skips the cache, so the next call tries again.
	        if (cert == null) {
	        	return null;
	        }
	        //将字节数组流转换为X509Cert   
	        X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
	        // 获得证书签名算法名称   
	        sign.signName = x509Cert.getSigAlgName();
	        // 获得公钥   
	        sign.pubKey = x509Cert.getPublicKey().toString();
	        int start = sign.pubKey.indexOf("modulus=");
	        int end = sign.pubKey.indexOf(",publicExponent=");
	        // Keeps only the text between the two markers when both are found in that order; for
	        // example "...modulus=ab12,publicExponent=10001" becomes "ab12".
	        if (end > start + "modulus=".length()) {
	            sign.pubKey = sign.pubKey.substring(start + "modulus=".length(), end);
	        }
	        // 获得证书序列号   
	        sign.signNumber = x509Cert.getSerialNumber().toString();
	        // 获得证书主体信息，返回dn   
	        sign.subjectDN = x509Cert.getSubjectDN().toString();
	        // 获得证书发布者信息，返回dn   
	        sign.issuerDN = x509Cert.getIssuerDN().getName().toString();
		} catch (CertificateException e) {   
            e.printStackTrace();   
        } catch (Exception e) {
        	e.printStackTrace();  
        }
		// These digests run over the raw certificate bytes even when a step above threw, because
		// the catch blocks only print the trace.
		sign.SHA1 = CldAlg.getDigest(cert, "SHA-1", true);
		sign.MD5 = CldAlg.getDigest(cert, "MD5", true);
		CldLog.d("pkgName: " + sign.pkgName);
		CldLog.d("signName: " + sign.signName);
		CldLog.d("pubKey: " + sign.pubKey);
		CldLog.d("signNumber: " + sign.signNumber);
		CldLog.d("subjectDN: " + sign.subjectDN);
		CldLog.d("issuerDN: " + sign.issuerDN);
		CldLog.d("SHA1: " + sign.SHA1);
		CldLog.d("MD5: " + sign.MD5);
		// A result whose fields were left partly empty by an exception is cached too, and every
		// later call returns it.
		mSign = sign;
        return sign;
	}
	
	/**
	 * 检查权限
	 * 
	 * @param permission
	 * @return
	 */
	public static boolean checkPermission(final String permission) {
		Context context = CldBase.getAppContext();
		boolean isGranted = false;
		try {   
		    if (context != null) {
		        int SDK_INT = Build.VERSION.SDK_INT;   
		        // From API 23 the context's own checkSelfPermission is called through reflection;
		        // older versions ask the package manager about this app's package name. Any
		        // exception gives false, and a missing context also gives false.
		        if (SDK_INT >= Build.VERSION_CODES.M) {   
		            Class<?> clazz = Class.forName("android.content.Context");   
		            Method method = clazz.getMethod("checkSelfPermission", String.class);   
		            int result = (Integer) method.invoke(context, permission);   
		            isGranted = (result == PackageManager.PERMISSION_GRANTED);   
		        } 
		        else {
		        	String pkgName = getPackageName();
		        	PackageManager pm = context.getPackageManager();
		        	int result = pm.checkPermission(permission, pkgName);
		        	isGranted = (result == PackageManager.PERMISSION_GRANTED);
		        }
		    }   
		} catch (Exception e) {   
		    isGranted = false;  
		} 
		return isGranted;
	}


	/**
	 * 获得 配置文件中com.ep.lbsapi.API_KEY的值，为空时取com.cld.lbsapi.API_KEY的值
	 *
	 * @return
	 */
	public static String getKey() {
		// A null key takes the branch that tries the two API-key entries.
		return getKey(null);
	}
	
	/**
	 * 获得 配置文件中{@code key}的值
	 *
	 * @param key
	 * @return
	 */
	public static String getKey(String key) {
		String value = "";
		// With no key, "com.ep.lbsapi.API_KEY" wins and "com.belbetra.lbsapi.API_KEY" is only the
		// fallback. If neither is set, the result can be null.
		if(TextUtils.isEmpty(key)){
			try {
				Context context = CldBase.getAppContext();
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				try {
					// If the manifest has no meta-data, the bundle is null. This throw is
					// swallowed, the next lookup then throws into the outer catch, and "" is
					// returned.
					value = appInfo.metaData.getString("com.ep.lbsapi.API_KEY");
				} catch (Exception e) {
				}
				if (TextUtils.isEmpty(value) ) {
					value = appInfo.metaData.getString("com.belbetra.lbsapi.API_KEY");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				Context context = CldBase.getAppContext();
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				value = appInfo.metaData.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
}
