/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding under the fixed KEY, and returns Base64
 * text without line breaks. One cipher is set up in the constructor and reused for every call.
 */
package com.belbetra.locationex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 设备标识写入定位日志前的DES加密
 */
public class Des {
	private static final String KEY = "YOUR_DES";

	private Cipher encryptCipher;

	public Des() {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec takes the first 8 key bytes. If any step here throws, encryptCipher stays
			// null and encrypt returns an empty string from then on.
			encryptCipher.init(Cipher.ENCRYPT_MODE,
					factory.generateSecret(new DESKeySpec(KEY.getBytes())));
		} catch (Exception e) {
			Utils.printE(e);
		}
	}

	/**
	 * @return Base64形式的密文,空内容或失败时为空串
	 */
	public String encrypt(String str) {
		if (str == null || encryptCipher == null) {
			return "";
		}
		try {
			return Base64.encodeToString(encryptCipher.doFinal(str.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			Utils.printE(e);
		}
		return "";
	}
}
