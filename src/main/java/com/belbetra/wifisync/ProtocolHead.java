/*
 * Holds the 16-byte packet header as five raw byte fields in wire order: a 4-byte "WIFI" marker, a
 * 2-byte code, a 2-byte count, a 4-byte payload length and a 4-byte CRC. Setters and getters
 * convert these through CldSerializer. setData copies all five from the start of a buffer of at
 * least 16 bytes, and getData or getDataStream writes them back in the same order. getDataStream
 * leaves its stream open so packData can append the payload.
 */
package com.belbetra.wifisync;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;

/**
 * 定义协议头
 *
 */

public class ProtocolHead {
	byte[] szDataFlag = new byte[4]; // 协议标志,‘W’,‘I’,‘F’,‘I’
	byte[] unDataCode = new byte[2]; // 数据标识（协议类型）
	/**
	 * Carries the number of file lists in a PROT_FILE_LIST packet and is 1 for other packets built
	 * by packData.
	 */
	byte[] unPakCount = new byte[2]; // 数据包分包数量
	byte[] lDataLen = new byte[4]; // 数据长度
	byte[] ulCrc32 = new byte[4]; // CRC校验值

	public ProtocolHead() {
		szDataFlag[0] = 'W';
		szDataFlag[1] = 'I';
		szDataFlag[2] = 'F';
		szDataFlag[3] = 'I';
	}

	public byte[] getData() {
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		byte[] result = null;
		try {
			byteOutStream.write(szDataFlag);
			byteOutStream.write(unDataCode);
			byteOutStream.write(unPakCount);
			byteOutStream.write(lDataLen);
			byteOutStream.write(ulCrc32);
			result = byteOutStream.toByteArray();
			byteOutStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same bytes as getData, but returned as an open stream for appending.
	 */
	public ByteArrayOutputStream getDataStream() {
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		try {
			byteOutStream.write(szDataFlag);
			byteOutStream.write(unDataCode);
			byteOutStream.write(unPakCount);
			byteOutStream.write(lDataLen);
			byteOutStream.write(ulCrc32);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteOutStream;
	}

	public void setData(byte[] data) {
		System.arraycopy(data, 0, szDataFlag, 0, 4);
		System.arraycopy(data, 4, unDataCode, 0, 2);
		System.arraycopy(data, 6, unPakCount, 0, 2);
		System.arraycopy(data, 8, lDataLen, 0, 4);
		System.arraycopy(data, 12, ulCrc32, 0, 4);
	}

	public int getDataLen() {
		// Narrows the unsigned 32-bit length to int.
		return (int) (CldSerializer.bytesToUint(lDataLen));
	}

	public void setDataLen(long dataLen) {
		byte[] temp = CldSerializer.uintToBytes(dataLen);
		System.arraycopy(temp, 0, lDataLen, 0, 4);
	}

	public int getCode() {
		return CldSerializer.bytesToUshort(unDataCode);
	}

	public void setCode(int code) {
		byte[] temp = CldSerializer.ushortToBytes(code);
		System.arraycopy(temp, 0, unDataCode, 0, 2);
	}

	public int getCount() {
		return CldSerializer.bytesToUshort(unPakCount);
	}

	public void setCount(int count) {
		byte[] temp = CldSerializer.ushortToBytes(count);
		System.arraycopy(temp, 0, unPakCount, 0, 2);
	}

	public long getCRC32() {
		return CldSerializer.bytesToUint(ulCrc32);
	}

	public void setCRC32(long crc32) {
		byte[] temp = CldSerializer.uintToBytes(crc32);
		System.arraycopy(temp, 0, ulCrc32, 0, 4);
	}
}
