/*
 * Holds and encodes the 16-byte header that comes before every Wi-Fi sync message. It is made of a
 * 4-byte "WIFI" marker, a 2-byte message code, a 2-byte packet count, a 4-byte body length and a
 * 4-byte CRC32, in that order. Setters convert numbers to bytes through CldSerializer and getters
 * convert them back. getData and getDataStream write the five arrays in the same order in which
 * setData reads them, from offsets 0, 4, 6, 8 and 12.
 */
package com.belbetra.cm.misc.wifisync.util;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;

/**
 * 协议头数据封装类
 *
 */
public class ProtocolHead
{
	byte [] szDataFlag;		// 校验标示，固定数据“WIFI”
	byte [] unDataCode;	// 报文类型，数据编码
	byte [] unPakCount;	// 报文数量，2字节
	byte [] lDataLen;		// 报文长度(不含头)，4字节
	byte [] ulCrc32;       // CRC32校验码
	
	public ProtocolHead()
	{
		szDataFlag = new byte[4];
		unDataCode = new byte[2];
		unPakCount = new byte[2];
		lDataLen = new byte[4];
		// Every field except the marker starts zeroed, so the setters must be called before the
		// header is sent.
		ulCrc32 = new byte[4];
		
		// 固定数据
		szDataFlag[0] = 'W';
		szDataFlag[1] = 'I';
		szDataFlag[2] = 'F';
		szDataFlag[3] = 'I';
	}	
	
	/**
	 * 获取头数据字节数组
	 */
	public byte [] getData()
	{
		byte [] datas = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{
			bout.write(szDataFlag);
			bout.write(unDataCode);
			bout.write(unPakCount);
			bout.write(lDataLen);
			bout.write(ulCrc32);
			
			datas = bout.toByteArray();
			bout.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * Leaves the stream open so that the caller can append the body after the header.
	 */
	public ByteArrayOutputStream getDataStream()
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{
			bout.write(szDataFlag);
			bout.write(unDataCode);
			bout.write(unPakCount);
			bout.write(lDataLen);
			bout.write(ulCrc32);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bout;
	}
	
	/**
	 * 根据接收字节数组设置对应数据
	 * @param datas
	 */
	public void setData(byte datas[])
	{
		// datas must hold at least 16 bytes or arraycopy throws. The marker is copied as received
		// and is not compared with "WIFI".
		System.arraycopy(datas, 0, szDataFlag, 0, 4);
		System.arraycopy(datas, 4, unDataCode, 0, 2);
		System.arraycopy(datas, 6, unPakCount, 0, 2);
		System.arraycopy(datas, 8, lDataLen, 0, 4);
		System.arraycopy(datas, 12, ulCrc32, 0, 4);
	}
	
	public int getDataLen()
	{
		// The unsigned 32-bit value is cast to int, so a length of 2^31 or more comes out
		// negative.
		return (int)CldSerializer.bytesToUint(lDataLen);
	}
	
	public void setDataLen(long len)
	{
		byte [] bytes = CldSerializer.uintToBytes(len);
		System.arraycopy(bytes, 0, lDataLen, 0, 4);
	}
	
	public int getCode()
	{
		return CldSerializer.bytesToUshort(unDataCode);
	}
	
	public void setCode(int code)
	{
		byte [] bytes = CldSerializer.ushortToBytes(code);
		System.arraycopy(bytes, 0, unDataCode, 0, 2);
	}
	
	public int getCount()
	{
		return CldSerializer.bytesToUshort(unPakCount);
	}
	
	public void setCount(int count)
	{
		byte [] bytes = CldSerializer.ushortToBytes(count);
		System.arraycopy(bytes, 0, unPakCount, 0, 2);
	}
	
	public long getCRC32()
	{		
		return CldSerializer.bytesToUint(ulCrc32);
	}
	
	public void setCRC32(long crc32)
	{
		byte [] bytes = CldSerializer.uintToBytes(crc32);
		System.arraycopy(bytes, 0, ulCrc32, 0, 4);
	}
	
}
