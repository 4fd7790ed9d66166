/*
 * Frames and unframes packets made of a 16-byte ProtocolHead followed by a comma-separated text
 * payload, checked by a CRC from CldAlg. packData builds the header from the code, count, length
 * and CRC of the content bytes. parseData reads a header from a byte array, checks the payload
 * length and CRC, and then decodes the payload by code into SyncDeviceInfo, a list of
 * SyncFileList, a ReqFile or the raw string. parseStream applies the same framing to a stream but
 * always returns the raw string. Text converts with the platform default charset on both sides.
 */
package com.belbetra.wifisync;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldNumber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析数据
 *
 */
public class CldWifiProtocol {
	// "cldqr://f=u&p=DevName,AppVer,MapVer,DevNO,Licence,SafeCode,Status,UsedSize,FreeSize,MacBT,MacWifi,IC_CID"
	public static SyncDeviceInfo parseQrVersion(String versionQr) {
		if (!TextUtils.isEmpty(versionQr) && versionQr.contains("cldqr://f=u&p=")) {
			// Drops the 14 characters of the prefix and parses the rest as a device-info list.
			String version = versionQr.substring(14);
			return parseVersion(version);
		}
		
		return null;
	}
	
	// DevName,AppVer,MapVer,DevNO,Licence,SafeCode,Status,UsedSize,FreeSize,MacBT,MacWifi,IC_CID, CamVer, SupPart
	public static SyncDeviceInfo parseVersion(String version) {
		// Needs at least 12 fields or returns null; the 13th (camVer) and 14th (supPart) are
		// optional and keep their defaults of "0" and 0, and any further fields are ignored.
		SyncDeviceInfo devInfo = null;
		if (TextUtils.isEmpty(version))
			return devInfo;

		String[] result = version.trim().split(",");
		int count = result.length;
		if (count >= 12) {
			int index = 0;
			devInfo = new SyncDeviceInfo();
			devInfo.devName = result[index++];
			devInfo.appVer = result[index++];
			devInfo.mapVer = result[index++];
			devInfo.devNo = result[index++];
			devInfo.licence = result[index++];
			devInfo.safeCode = result[index++];
			devInfo.status = CldNumber.parseInt(result[index++]);
			devInfo.usedSize = CldNumber.parseInt(result[index++]);
			devInfo.freeSize  = CldNumber.parseInt(result[index++]);
			devInfo.btMac = result[index++];
			devInfo.wifiMac = result[index++];
			devInfo.icCid = result[index++];
			if (count > index)
				devInfo.camVer = result[index++];
			if (count > index)
				devInfo.supPart = CldNumber.parseInt(result[index++]);
		}
		
		return devInfo;
	}
	
	/**
	 * Loops because one read may return fewer bytes; returns less than len only if the stream ends
	 * first.
	 */
	private static int readFully(InputStream is, byte[] buf, int len) throws IOException {
		int total = 0;
		while (total < len) {
			int n = is.read(buf, total, len - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}
	
	// 解析数据
	public static ParseObject parseStream(InputStream is) {
		ParseObject parseObj = null;
		byte[] headData = new byte[1024];
		try {
			int len = readFully(is, headData, 16);
			int headLen = 16;
			if (len != headLen)
				return parseObj;
			
			ProtocolHead head = new ProtocolHead();
			head.setData(headData);
			int code = head.getCode();
			int dataLen = head.getDataLen();
			// The payload is read into the same buffer after the header is copied into head, so it
			// must be shorter than 1024 bytes; a dataLen of 1024 is rejected.
			if (dataLen >= headData.length)
				return parseObj;
			
			len = readFully(is, headData, dataLen);
			if (len != dataLen)
				return parseObj;
			
			long sCrc32 = head.getCRC32();
			long tCrc32 = CldAlg.getCrcValue(headData, 0, dataLen);
			if (sCrc32 != tCrc32) {
				CldLog.e("parse data crc error! crc: " + sCrc32 + ", expected: " + tCrc32);
				return parseObj;
			}
			
			parseObj = new ParseObject();
			parseObj.obj =  new String(headData, 0, dataLen);
			parseObj.code = code;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return parseObj;
	}
	
	/**
	 * The header is read from the first 16 bytes and the payload starts at offset 16; the length
	 * check uses the array size, so a 1024-byte receive buffer passes for any payload up to 1008
	 * bytes.
	 */
	public static ParseObject parseData(byte[] data) {
		ParseObject parseObj = null;
		ProtocolHead head = new ProtocolHead();
		head.setData(data);
		int code = head.getCode();
		int dataLen = head.getDataLen();
		if (data.length < 16 + dataLen) {
			CldLog.e("parse data length error! len: " + dataLen);
			return parseObj;
		}
		
		long sCrc32 = head.getCRC32();
		long tCrc32 = CldAlg.getCrcValue(data, 16, dataLen);
		if (sCrc32 != tCrc32) {
			CldLog.e("parse data crc error! crc: " + sCrc32 + ", expected: " + tCrc32);
			return parseObj;
		}
		
		String content = new String(data, 16, dataLen);
		CldLog.d("parse data code: " + code + ", content: " + content);
		Object obj = null;
		switch (code) {
			case ProtocolType.PROT_DEVICE_INFO: { // DevName,AppVer,MapVer,DevNO,Licence,SafeCode,Status,UsedSize,FreeSize,MacBT,MacWifi,IC_CID
				obj = parseVersion(content);
				break;
			}
			case ProtocolType.PROT_FILE_LIST: {
				obj = parseFileList(content, head.getCount());
				break;
			}
			case ProtocolType.PROT_FILE_REQ: {
				obj = parseFileReq(content);
				break;
			}
			default: {
				obj = content;
				break;
			}
		}
		
		// When a typed parser returns null, for instance for too few fields, the whole result is
		// null.
		if (obj == null) {
			CldLog.e("parse error! content: " + content);
		} else {
			parseObj = new ParseObject();
			parseObj.obj = obj;
			parseObj.code = code;
		}
		
		return parseObj;
	}
	
	public static byte[] packData(int code, String content) {
		return packData(code, content, 1);
	}
	
	/**
	 * Returns null for a negative code or empty content; otherwise the header is followed by the
	 * content bytes, so "1,0" gives dataLen 3 and 19 bytes in all.
	 */
	public static byte[] packData(int code, String content, int count) {
		byte[] data = null;
		if (code < 0) {
			CldLog.e("pack data error! code: " + code);
			return data;
		}
		
		if (TextUtils.isEmpty(content)) {
			CldLog.e("pack data error! content empty!");
			return data;
		}

		CldLog.d("pack data code: " + code + ", count: " + count + ", content: " + content);
		data = content.getBytes();
		long crc32 = CldAlg.getCrcValue(data);
		ProtocolHead head = new ProtocolHead();
		head.setCode(code);
		head.setCount(count);
		head.setCRC32(crc32);
		head.setDataLen(data.length);
		ByteArrayOutputStream stream = head.getDataStream();
		try {
			stream.write(data);
			data = stream.toByteArray();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	// DataInfo: FileType,FileNum,DateArea,TotalSize,VerNum,[FileName,FileSize]...
	private static List<SyncFileList> parseFileList(String fileStr, int count) {
		List<SyncFileList> listFileInfo = null;
		if (TextUtils.isEmpty(fileStr) || count > 10) {
			return listFileInfo;
		}

		String[] result = fileStr.trim().split(",");
		int len = result.length;
		if (len >= 5) {
			int index = 0;
			listFileInfo = new ArrayList<SyncFileList>();
			for (int k = 0; k < count; k++) {
				if (len - index < 5) { // 后面的数据错误
					return null;
				}
				SyncFileList syncFileInfo = new SyncFileList();
				syncFileInfo.type = CldNumber.parseInt(result[index++]);
				syncFileInfo.fileNum = CldNumber.parseInt(result[index++]);
				syncFileInfo.description = result[index++];
				syncFileInfo.totalSize = CldNumber.parseInt(result[index++]);
				syncFileInfo.version = result[index++];
				if (len - index < syncFileInfo.fileNum * 2) { // 后面的数据错误
					return null;
				}
				
				syncFileInfo.files = new SyncFileList.SyncFile[syncFileInfo.fileNum];
				for (int i = 0; i < syncFileInfo.fileNum; i++) {
					syncFileInfo.files[i] = new SyncFileList.SyncFile();
					syncFileInfo.files[i].fileName = result[index++];
					syncFileInfo.files[i].fileSize = CldNumber.parseInt(result[index++]);
				}

				listFileInfo.add(syncFileInfo);
			}
		}

		return listFileInfo;
	}

	/**
	 * Expects fileName,offset,length,version; fewer than four fields give null.
	 */
	private static SyncFileList.ReqFile parseFileReq(String reqStr) {
		SyncFileList.ReqFile reqFile = null;
		if (TextUtils.isEmpty(reqStr))
			return reqFile;

		String[] result = reqStr.trim().split(",");
		int count = result.length;
		if (count >= 4) {
			int index = 0;
			reqFile = new SyncFileList.ReqFile();
			reqFile.fileName = result[index++];
			reqFile.offset = CldNumber.parseInt(result[index++]);
			reqFile.length = CldNumber.parseInt(result[index++]);
			reqFile.version = result[index++];
		}
		
		return reqFile;
	}
}
