/*
 * Stores a HolidayInfo in a binary file named Holiday.cld under a given directory and reads it
 * back. The file holds a 16-byte description and an 8-byte version header, then the download date
 * and (date, type) pairs as 4-byte big-endian ints. save writes the header and data; load checks
 * the header against the one built in the constructor, reads pairs until end of file and keeps the
 * result only if at least one pair was found.
 */
package com.belbetra.nv.hy.utils.holiday;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HolidayParam {
	/**
	 * 文件头
	 */
	private class Header {
		/**
		 * Fixed 16 bytes; unused trailing bytes stay zero.
		 */
		byte[]	description;
		/**
		 * Fixed 8 bytes, padded with zeros the same way.
		 */
		byte[]	version;
	}

	private HolidayInfo	holidayInfo;
	private Header		fileHeader;
	private String		filePath ;

	private String getFileName() {
		// With no path set there is no file name, and the stream constructors in save and load
		// throw inside their catch blocks.
		if (filePath != null) {
			return filePath+"/Holiday.cld" ;
		}
		return null ;
	}

	/**
	 * Copies the first len bytes; len must not exceed either array's length.
	 */
	private void copyBytes(byte[] src, byte[] des, int len) {
		System.arraycopy(src, 0, des, 0, len);
	}

	/**
	 * Compares only the first len bytes, so both arrays must be at least that long.
	 */
	private boolean compareBytes(byte[] bytes1, byte[] bytes2, int len) {
		for (int i = 0; i < len; i++) {
			if (bytes1[i] != bytes2[i]) {
				return false;
			}
		}
		return true;
	}

	private byte[] stringToAscII(String value) {
		byte[] rbs = null;
		try {
			rbs = value.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset if US-ASCII is unavailable.
			rbs = value.getBytes();
		}
		return rbs;
	}

	private void initHeader() {
		fileHeader = new Header();

		// Arrays start zeroed, so the 15-byte description and 3-byte version leave zero padding at
		// the end.
		fileHeader.description = new byte[16];
		fileHeader.version = new byte[8];

		byte[] description = stringToAscII("CarelandHoliday");
		copyBytes(description, fileHeader.description,
				description.length);

		byte[] version = stringToAscII("1.0");
		copyBytes(version, fileHeader.version, version.length);
	}

	public HolidayParam(String path) {
		filePath = path ;
		initHeader();
	}

	/**
	 * 保存到文件
	 * 
	 * @return 始终返回0
	 */
	public int save() {
		DataOutputStream dos = null;
		try {
			FileOutputStream fos = new FileOutputStream(getFileName());
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);

			// This write order defines the file layout; load must read fields in the same order.
			dos.write(fileHeader.description, 0, fileHeader.description.length);
			dos.write(fileHeader.version, 0, fileHeader.version.length);

			// 下载日期
			dos.writeInt(holidayInfo.downloadDate);

			// Expects holidayInfo to have been set through setHolidayInfo beforehand.
			for (int i = 0; i < holidayInfo.holiday.length; i++) {
				// 日期
				dos.writeInt(holidayInfo.holiday[i].date);
				// 类型
				dos.writeInt(holidayInfo.holiday[i].type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	/**
	 * 加载文件
	 * 
	 * @return 0，成功；其他失败
	 */
	public int load() {
		// Stays -1 for a missing file, a header mismatch or a file with no pairs.
		int ret = -1;
		DataInputStream dis = null;
		String fileName = getFileName();
		ArrayList<Integer> dateList = new ArrayList<Integer>();
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		int downloadDate = -1;

		try {
			FileInputStream fis = new FileInputStream(fileName);
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] description = new byte[16];
			byte[] version = new byte[8];
			dis = new DataInputStream(bis);

			dis.read(description, 0, description.length);
			dis.read(version, 0, version.length);
			if (!compareBytes(description, fileHeader.description,
					description.length)
					|| !compareBytes(version, fileHeader.version,
							version.length)) {
				// Returning here still runs the finally block, which closes the stream.
				return ret;
			}

			// 下载日期
			downloadDate = dis.readInt();

			// Ends only when readInt hits end of file; a trailing date without its type is dropped
			// because the exception comes before either add.
			while (true) {
				int date = dis.readInt();
				int type = dis.readInt();

				dateList.add(date);
				typeList.add(type);
			}
		} catch (EOFException e) {
			// End of file is the normal way out of the loop, so the result is built here.
			if (dateList.size() > 0) {
				// 节假日个数大于0，才算读取成功
				HolidayInfo holidayinfo = new HolidayInfo();

				holidayinfo.holiday = new HolidayInfo.HolidayData[dateList
						.size()];
				for (int i = 0; i < dateList.size(); i++) {
					// HolidayData is an inner class, so each entry needs the enclosing HolidayInfo
					// instance.
					holidayinfo.holiday[i] = holidayinfo.new HolidayData();
					holidayinfo.holiday[i].date = dateList.get(i);
					holidayinfo.holiday[i].type = typeList.get(i);
				}
				holidayinfo.downloadDate = downloadDate;

				// 加载成功
				holidayInfo = holidayinfo;
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Changes where later save and load calls go; the header is unaffected.
	 */
	public void setFilePath(String path) {
		filePath = path ;
	}

	public HolidayInfo getHolidayInfo() {
		return holidayInfo;
	}

	public void setHolidayInfo(HolidayInfo holidayInfo) {
		this.holidayInfo = holidayInfo;
	}
}
