/*
 * Converts raw byte arrays into numbers and strings, mostly by delegating to CldSerializer.
 * bytes2GBK and bytes2Int first undo a single-byte XOR scrambling through decodeSwData, which
 * works in place, so both modify the caller's array.
 */
package com.belbetra.ols.tools;

import com.belbetra.utils.CldSerializer;

import java.io.UnsupportedEncodingException;

public class CldDataUtils {

	// 将字节数组转化为长整形
	public static long bytes2Long(byte[] bytes) {
		// Same conversion as k_Uint32ToLong.
		return CldSerializer.bytesToUint(bytes);
	}
	
	/**
	 * 字节转short
	 * @param value
	 * @return
	 */
	public static short k_Uint8ToShort(byte[] value) {
	    // This and k_Int16ToShort both call bytesToShort, so they return the same value for the
	    // same input.
	    return CldSerializer.bytesToShort(value);
    }
	
	/**
	 * 字节转short
	 * @param value
	 * @return
	 */
	public static short k_Int16ToShort(byte[] value) {
        return CldSerializer.bytesToShort(value);
    }

	/**
	 * 字节转int
	 * @param value
	 * @return
	 */
	public static int k_Uint16ToInt(byte[] value) {
	    return CldSerializer.bytesToUshort(value);
	}
	
	/**
	 * 字节转int
	 * @param value
	 * @return
	 */
	public static int k_Int32ToInt(byte[] value) {
        return CldSerializer.bytesToInt(value);
    }
	
	/**
	 * 字节转long
	 * @param value
	 * @return
	 */
	public static long k_Uint32ToLong(byte[] value) {
        return CldSerializer.bytesToUint(value);
    }
	
	/**
	 * 字节转long
	 * @param value
	 * @return
	 */
	public static long k_Int64ToLong(byte[] value) {
	    return CldSerializer.bytesToLong(value);
    }
	
	/**
	 * 字节转long
	 * @param value
	 * @return
	 */
	public static long k_Uint64ToLong(byte[] value) {
        // Same call as k_Int64ToLong, so both return the same value.
        return CldSerializer.bytesToLong(value);
    }
	
	/**
	 * 将unicode字节流转换为字符串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytes2UnicodeString(byte[] bytes) {
		// Returns null for null or empty input, and also when the charset is unavailable.
		if (bytes == null || bytes.length == 0) {
			return null;
		} 
		int offset = 2;
		int byteLength = bytes.length;
		// Input is expected to end in a two-byte zero terminator, which is dropped; if it is
		// absent the buffer grows by two so no input byte is lost. Example: six bytes ending 00 00
		// give a six-byte buffer holding the mark plus the first four bytes, that is, two UTF-16
		// code units.
		if (bytes[byteLength - 2] != 0 || bytes[byteLength - 1] != 0) {
			byteLength += 2;
		}
		byte[] tmp = new byte[byteLength];
		// 0xFF 0xFE is the little-endian byte order mark, which the "unicode" charset reads to
		// choose byte order.
		tmp[0] = (byte) 0xff;
		tmp[1] = (byte) 0xfe;
		for (int i = offset; i < tmp.length; i++) {
			tmp[i] = bytes[i - offset];
		}
		try {
			return new String(tmp, "unicode");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String bytes2GBK(byte[] bytes, int decodeData) {
	    if(bytes == null) return "";
	    decodeSwData(bytes, decodeData);
		try {
		    int validLen = 0;
		    byte[] tmp = new byte[bytes.length];
		    for (int i = 0; i < bytes.length; i++) {
                // Every zero byte is dropped, not only trailing ones, and the check runs after
                // decoding, so it sees unscrambled bytes.
                if(bytes[i] != '\0'){
                    tmp[validLen] = bytes[i];
                    validLen++;
                }
            }
		    if (validLen < tmp.length) {
		        tmp[validLen] = '\0';
		    }
		    // The unused tail of tmp is zero, and trim removes the resulting U+0000 characters
		    // along with leading and trailing spaces.
		    return new String(tmp,"GBK").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
	}
	
	public static int bytes2Int(byte[] bytes, int decodeData) {
	    if(bytes == null) return 0;
	    decodeSwData(bytes, decodeData);
	    // The cast keeps the low 32 bits, so an unsigned value above 2147483647 comes back
	    // negative.
	    return (int)CldSerializer.bytesToUint(bytes);
	}
	
    /**
     * 将原始数据按秘钥异或解密
     *
     * @param src 原始数据
     * @param nSwKey 秘钥
     */
    private static void decodeSwData(byte[] src, int nSwKey) {
        // A key of 0 skips the pass. Only the key's low eight bits matter because the result is
        // cast to byte; for example, 0x41 with key 0x20 gives 0x61, and applying the same key
        // again restores the input.
        if (null != src && nSwKey != 0) {
            for (int i = 0; i < src.length; i++) {
                src[i] = (byte) (src[i] ^ nSwKey);
            }
        }
    }
}
