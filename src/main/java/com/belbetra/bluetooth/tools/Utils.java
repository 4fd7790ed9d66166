/*
 * Converts between an int and a run of bytes in a caller's buffer, given a start offset and a byte
 * count.
 */
package com.belbetra.bluetooth.tools;

public class Utils {

	public static boolean int2ByteArray(int content, byte[] buffer,
			int offset, int number) {

		// Writes only if content fits in number bytes, with the most significant byte first:
		// 0x0102 with number 2 gives 0x01 then 0x02. Otherwise the buffer is left untouched and
		// false is returned.
		if ((content < Math.pow(2, 8 * number))) {
			for (int ii = offset; ii < offset + number; ii++) {
				buffer[ii] = (byte) ((content >> (8 * (number - 1 - (ii - offset)))) & 0xFF);
			}
			return true;
		}

		return false;
	}

	public static int byteArray2Int(byte[] buffer, int offset, int number) {

		int content = 0;

		for (int ii = offset; ii < offset + number; ii++) {
			// Byte ii is shifted by 8*(ii-offset), so lower indexes are less significant.
			content = content + (((buffer[ii]) & 0xff) << (8 * (ii - offset)));
		}

		return content;
	}

}
