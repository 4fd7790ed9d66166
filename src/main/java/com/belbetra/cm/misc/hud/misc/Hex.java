/*
 * Converts between byte arrays and hexadecimal text, and packs an int into four little-endian
 * bytes.
 */
package com.belbetra.cm.misc.hud.misc;

/**
 * HEX数据和字符串转换类
 */
public class Hex {
	public static String bytesToHexString(byte[] src) {
		StringBuilder strBuilder = new StringBuilder();
		// Null or empty input returns null, not "". Each byte is masked to 0 to 255 and
		// zero-padded, so {0x0A, (byte) 0xFF} gives "0aff".
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				strBuilder.append(0);
			}
			strBuilder.append(hv);
		}
		return strBuilder.toString();
	}

	/*
	 * 转换HEXstring为byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Upper-casing lets charToByte find lowercase digits. Odd input is padded at the front, so
		// "ABC" becomes "0ABC" and then {0x0A, 0xBC}.
		hexString = hexString.toUpperCase();
		if (hexString.length() % 2 != 0) {
			hexString = "0" + hexString; // 奇数位时高位补零
		}
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * 将16进制字符串转换为byte[]
	 */
	public static byte[] hexStr2Bytes(String str) {
		if (str == null || str.equals("")) {
			return null;
		}
		// Makes length/2 bytes, so an odd trailing character is ignored: "1f2" gives {0x1F}.
		byte[] byteArray = new byte[str.length() / 2];
		for (int i = 0; i < byteArray.length; i++) {
			String subStr = str.substring(2 * i, 2 * i + 1);
			byteArray[i] = uniteBytes(subStr, str.substring(2 * i + 1,
					2 * i + 2));
		}
		return byteArray;
	}

	private static byte uniteBytes(String src0, String src1) {
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0 = (byte) (b0 << 4);

		byte b1 = Byte.decode("0x" + src1).byteValue();
		return (byte) (b0 | b1);
	}

	private static byte charToByte(char c) {
		// A digit's position in this string is its value, from 0 to 15.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	/**
	 * int转为4字节byte数组
	 */
	public static byte[] getBytes(int data) {
		byte[] bytes = new byte[4];
		// 由低位到高位
		bytes[0] = (byte) (data & 0xFF);
		bytes[1] = (byte) ((data >> 8) & 0xFF);
		bytes[2] = (byte) ((data >> 16) & 0xFF);
		bytes[3] = (byte) ((data >>> 24) & 0xFF);
		return bytes;
	}

}
