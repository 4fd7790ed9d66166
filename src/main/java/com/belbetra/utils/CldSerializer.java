package com.belbetra.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All conversions are little-endian: the low byte goes at the lowest index. Out-of-range buffers
 * give false or 0, which cannot be told apart from a real zero.
 */
public class CldSerializer {

    /**
	 * long转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的长整型变量
	 * @param buffer
	 *            数据缓存
	 * @param address
	 *            字节数组存放地址
	 * @return 转换结果
	 */
	public static boolean longToBytes(long value, byte[] buffer, int address) {
		// Needs 8 bytes from address on. For example, value 0x0102030405060708 is written as 08 07
		// 06 05 04 03 02 01.
		if (buffer == null || buffer.length < address + 8) {
			return false;
		}
		for (int i = 0; i < 8; i++) {
			buffer[address + i] = (byte) (value & 0x00FF);
			value >>= 8;
		}
		return true;
	}
	
	/**
	 * 字节转换为long（采用小端模式）注意：
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 里面有正负数，用这个函数需要强转一下
	 */
	public static long bytesToLong(byte[] buffer) {
		if (buffer == null || buffer.length < 8) {
			return 0;
		}
		// Each byte is masked with 0xff after widening so sign extension of negative bytes cannot
		// set the high bits.
		return (((long) buffer[0] & 0x00ff))
				| (((long) buffer[1] & 0x00ff) << 8)
				| (((long) buffer[2] & 0x00ff) << 16)
				| (((long) buffer[3] & 0x00ff) << 24)
				| (((long) buffer[4] & 0x00ff) << 32)
				| (((long) buffer[5] & 0x00ff) << 40)
				| (((long) buffer[6] & 0x00ff) << 48)
				| (((long) buffer[7] & 0x00ff) << 56);
	}

	/**
	 * 字节转换为long（采用小端模式）注意：
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @param address
	 *            字节数组存放地址
	 * @return 里面有正负数，用这个函数需要强转一下
	 */
	public static long bytesToLong(byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 8) {
			return 0;
		}
		return (((long) buffer[address + 0] & 0x00ff))
				| (((long) buffer[address + 1] & 0x00ff) << 8)
				| (((long) buffer[address + 2] & 0x00ff) << 16)
				| (((long) buffer[address + 3] & 0x00ff) << 24)
				| (((long) buffer[address + 4] & 0x00ff) << 32)
				| (((long) buffer[address + 5] & 0x00ff) << 40)
				| (((long) buffer[address + 6] & 0x00ff) << 48)
				| (((long) buffer[address + 7] & 0x00ff) << 56);
	}
	
	/**
	 * int转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的int变量
	 * @param buffer
	 *            数据缓存
	 * @param address
	 *            字节数组存放地址
	 * @return 转换结果
	 */
	public static boolean intToBytes(long value, byte[] buffer, int address) {
		// Only the low 32 bits of value are written; higher bits are dropped.
		if (buffer == null || buffer.length < address + 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			buffer[address + i] = (byte) (value & 0x00FF);
			value >>= 8;
		}
		return true;
	}

	/**
	 * 字节转换为int（采用小端模式）
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 整数
	 */
	public static int bytesToInt(byte[] buffer) {
		if (buffer == null || buffer.length < 4) {
			return 0;
		}
		// Masking stops sign extension in the lower bytes, but byte 3 lands in the sign bit. FF FF
		// FF FF gives -1, and 78 56 34 12 gives 0x12345678.
		return ((buffer[0] & 0x00ff)) | ((buffer[1] & 0x00ff) << 8)
				| ((buffer[2] & 0x00ff) << 16) | ((buffer[3] & 0x00ff) << 24);
	}

	/**
	 * 字节转换为int（采用小端模式）
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 整数
	 */
	public static int bytesToInt(byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 4) {
			return 0;
		}
		return (((buffer[address + 0] & 0x00ff)))
				| (((buffer[address + 1] & 0x00ff) << 8))
				| (((buffer[address + 2] & 0x00ff) << 16))
				| (((buffer[address + 3] & 0x00ff) << 24));
	}
	
	/**
	 * short转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的Short变量
	 * @param buffer
	 *            数据缓存
	 * @param address
	 *            字节数组存放地址
	 * @return 转换结果
	 */
	public static boolean shortToBytes(short value, byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 2) {
			return false;
		}
		// The arithmetic shift copies the sign bit, but the mask keeps just one byte. For example,
		// -2 is written as FE FF.
		buffer[address + 0] = (byte) (value & 0xff);
		buffer[address + 1] = (byte) ((value >> 8) & 0xff);
		return true;
	}

	
	/**
	 * 字节转换为short（采用小端模式）
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 整数
	 */
	public static short bytesToShort(byte[] buffer) {
		if (buffer == null || buffer.length < 2) {
			return 0;
		}
		// The cast to short keeps the sign, so FF FF reads as -1; bytesToUshort gives 65535 for
		// the same bytes.
		return (short) ((buffer[0] & 0x00ff)
				| ((buffer[1] & 0x00ff) << 8));
	}

	/**
	 * 字节转换为short（采用小端模式）
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 整数
	 */
	public static short bytesToShort(byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 2) {
			return 0;
		}
		return (short) (((buffer[address + 0] & 0x00ff))
				| ((buffer[address + 1] & 0x00ff) << 8));
	}
	
	/**
	 * long转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的长整型变量
	 * @param buffer
	 *            数据缓存
	 * @param address
	 *            字节数组存放地址
	 * @return 转换结果
	 */
	public static boolean uintToBytes(long value, byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			buffer[address + i] = (byte) (value & 0x00FF);
			value >>= 8;
		}
		return true;
	}
	
	/**
	 * 字节转换为long（采用小端模式）注意：
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 里面有正负数，用这个函数需要强转一下
	 */
	public static long bytesToUint(byte[] buffer) {
		if (buffer == null || buffer.length < 4) {
			return 0;
		}
		// The result is widened to long before shifting, so FF FF FF FF reads as 4294967295, not
		// -1.
		return (((long) buffer[0] & 0x00ff))
				| (((long) buffer[1] & 0x00ff) << 8)
				| (((long) buffer[2] & 0x00ff) << 16)
				| (((long) buffer[3] & 0x00ff) << 24);
	}
	
	/**
	 * 字节转换为long（采用小端模式）注意：
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 里面有正负数，用这个函数需要强转一下
	 */
	public static long bytesToUint(byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 4) {
			return 0;
		}
		return (((long) buffer[address + 0] & 0x00ff))
				| (((long) buffer[address + 1] & 0x00ff) << 8)
				| (((long) buffer[address + 2] & 0x00ff) << 16)
				| (((long) buffer[address + 3] & 0x00ff) << 24);
	}
	
	/**
	 * 无符号short转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的int变量
	 * @param buffer
	 *            数据缓存
	 * @param address
	 *            字节数组存放地址
	 * @return 转换结果
	 */
	public static boolean ushortToBytes(int value, byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 2) {
			return false;
		}
		for (int i = 0; i < 2; i++) {
			buffer[address + i] = (byte) (value & 0x00FF);
			value >>= 8;
		}
		return true;
	}
	
	/**
	 * 字节转换为int（采用小端模式）
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 里面有正负数，用这个函数需要强转一下
	 */
	public static int bytesToUshort(byte[] buffer) {
		if (buffer == null || buffer.length < 2) {
			return 0;
		}
		// Range is 0..65535; unlike bytesToShort, the high bit is never treated as a sign.
		return (((int) buffer[0] & 0x00ff))
				| (((int) buffer[1] & 0x00ff) << 8);
	}
	
	/**
	 * 字节转换为int（采用小端模式）
	 * 
	 * @param buffer
	 *            需要转换的字节数组
	 * @return 里面有正负数，用这个函数需要强转一下
	 */
	public static int bytesToUshort(byte[] buffer, int address) {
		if (buffer == null || buffer.length < address + 2) {
			return 0;
		}
		return (((int) buffer[address + 0] & 0x00ff))
				| (((int) buffer[address + 1] & 0x00ff) << 8);
	}
	
	/**
	 * 时间时，分秒表示
	 */
	public static String timeFormat(int value) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// SimpleDateFormat uses the default time zone. Subtracting 8 hours cancels a +8-hour zone
		// offset; under any other zone the hours shift by the difference. HH wraps at 24, so whole
		// days are handled below.
		String str = sdf.format(value * 1000 - 3600 * 8 * 1000);
		// Worked example: value 90061 is 1 day 01:01:01. The formatter gives "01:01:01", day is 1,
		// hour becomes 25, and the result is "25:01:01".
		int day = value / (24 * 3600);
		if (day != 0) {
			String[] time = str.split(":");
			int hour = day * 24 + Integer.valueOf(time[0]);
			str = hour + ":" + time[1] + ":" + time[2];
		}
		return str;
	}
	
	/**
	 * 字符串数组转列表
	 * 
	 * @param strs
	 *            字符串数组
	 * @return 字符串列表
	 */
	public static List<String> stringsToList(String[] strs) {
		// Returns null, not an empty list, for a null or empty array.
		if (strs == null || strs.length == 0) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			list.add(strs[i]);
		}
		return list;
	}
	
	/**
	 * int转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的int变量
	 * 
	 * @return 转换结果
	 */
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];

		bytes[0] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[1] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[2] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[3] = (byte) (value & 0x00FF);

		return bytes;
	}
	
	/**
	 * long转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的长整型变量
	 * 
	 * @return 转换结果
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		
		bytes[0] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[1] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[2] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[3] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[4] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[5] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[6] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[7] = (byte) (value & 0x00FF);
		
		return bytes;
	}
	
	/**
	 * short转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的short变量
	 * 
	 * @return 转换结果
	 */
	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];

		bytes[0] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[1] = (byte) (value & 0x00FF);

		return bytes;
	}
	
	/**
	 * long转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的长整型变量
	 * 
	 * @return 转换结果
	 */
	public static byte[] uintToBytes(long value) {
		byte[] bytes = new byte[4];

		bytes[0] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[1] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[2] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[3] = (byte) (value & 0x00FF);

		return bytes;
	}
	
	/**
	 * 无符号short转换为字节(采用小端模式)
	 * 
	 * @param value
	 *            需要转换的int变量
	 * 
	 * @return 转换结果
	 */
	public static byte[] ushortToBytes(int value) {
		byte[] bytes = new byte[2];

		bytes[0] = (byte) (value & 0x00FF);
		value >>= 8;
		bytes[1] = (byte) (value & 0x00FF);

		return bytes;
	}

	/** The older name of {@link #intToBytes(long, byte[], int)}. */
	public static boolean int2byte(int value, byte[] buffer, int address) {
		return intToBytes(value, buffer, address);
	}

	/** The older name of {@link #bytesToInt(byte[], int)}. */
	public static int byte2int(byte[] buffer, int address) {
		return bytesToInt(buffer, address);
	}
}
