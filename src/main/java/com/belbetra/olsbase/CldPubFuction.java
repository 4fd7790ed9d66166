package com.belbetra.olsbase;

import android.text.TextUtils;
import android.util.Base64;

import com.belbetra.file.CldFile;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers shared by the request builders.
 */
public class CldPubFuction {

	/**
	 * The module keys arrive from the get-key requests as plain text and are used as they are.
	 */
	public static String decodeKey(String key) {
		return key;
	}

	/** "&name=value" when value is not 0, else "". */
	public static String isLongParmRequest(String name, long value) {
		if (value == 0) {
			return "";
		}
		return name + value;
	}

	/** Cuts anything before the first '{' and after the last '}'. */
	public static String formatJsonString(String json) {
		if (TextUtils.isEmpty(json)) {
			return json;
		}
		int begin = json.indexOf('{');
		int end = json.lastIndexOf('}');
		if (begin < 0 || end < begin) {
			return json;
		}
		return json.substring(begin, end + 1);
	}

	public static byte[] fileToByte(File file) {
		return CldFile.fileToByte(file);
	}

	public static byte[] fileToByte(String path) {
		return CldFile.fileToByte(path);
	}

	/**
	 * AES (ECB, PKCS5 padding) with the device key, its first 16 bytes padded with zeros; the
	 * cipher text travels as base64.
	 */
	public static class CldAescrpy {

		public static String encrypt(String key, String text) {
			if (TextUtils.isEmpty(text)) {
				return "";
			}
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
				return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			} catch (Exception e) {
				return "";
			}
		}

		public static String decrypt(String key, String text) {
			if (TextUtils.isEmpty(text)) {
				return "";
			}
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
				return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}

		private static SecretKeySpec keySpec(String key) throws Exception {
			byte[] raw = new byte[16];
			if (key != null) {
				byte[] b = key.getBytes("UTF-8");
				System.arraycopy(b, 0, raw, 0, Math.min(b.length, raw.length));
			}
			return new SecretKeySpec(raw, "AES");
		}
	}
}
