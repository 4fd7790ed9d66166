package com.belbetra.ols.tools;

import com.belbetra.utils.CldAlg;

import java.io.UnsupportedEncodingException;

public class MD5Util {

	/** MD5 of the UTF-8 bytes of text, 32 lower-case hex digits. */
	public static String MD5(String text) {
		try {
			return CldAlg.getMd5(text.getBytes("UTF-8")).toLowerCase();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
