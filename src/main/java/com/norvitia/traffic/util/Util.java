package com.norvitia.traffic.util;

public class Util {

	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
