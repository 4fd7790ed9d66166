/*
 * Unpacks the binary umsa replies of the traffic services. covertUmsaData checks the return
 * status, bounds-checks the business size, copies out the body and inflates it when flagged. The
 * other two methods build on covertUmsaData. The failures handled here set errRes.errCode and
 * return null, so callers test for null before use.
 */
package com.belbetra.ols.module.rti;

import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;
import com.belbetra.ols.sap.parse.CldKRpsParse;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.utils.CldSerializer;

/**
 * Reads the binary (umsa) replies of the RTI services: umsa header (64 bytes, return status),
 * data header (16), business header (12, size and zlib flag), then the business data.
 */
public class CldSapKRtiParse {

	/** 业务数据；出错时返回null，错误码写入errRes */
	public static byte[] covertUmsaData(byte[] data, CldKReturn errRes) {
		// 92 is the 64-byte umsa header plus the 16-byte data header plus the 12-byte business
		// header; shorter input cannot hold any body.
		if (data == null || data.length < 92) {
			errRes.errCode = CldSapParser.ERR_PARSE;
			return null;
		}
		CldKRpsParse.ProtUmsaHeader header = new CldKRpsParse.ProtUmsaHeader();
		header.SetData(data, 0);
		// A nonzero server status becomes the error code as is, so callers see the server's code
		// instead of ERR_PARSE.
		errRes.errCode = header.getiRetStatus();
		if (errRes.errCode != 0) {
			return null;
		}
		CldKRpsParse.ProtBussDataHeader bussHeader = new CldKRpsParse.ProtBussDataHeader();
		// The business header starts at byte 80, after the 64 + 16 bytes of the first two headers.
		bussHeader.setData(data, 80);
		int size = (int) bussHeader.getUlSize();
		// Rejects sizes of zero or below, including values that turn negative in the int cast, and
		// sizes beyond the bytes after offset 92. For example, 100 bytes of data allow a size of
		// at most 8.
		if (size <= 0 || size > data.length - 92) {
			errRes.errCode = CldSapParser.ERR_PARSE;
			return null;
		}
		byte[] body = new byte[size];
		System.arraycopy(data, 92, body, 0, size);
		if (bussHeader.getUiCompress() == 1) {
			// size counts the bytes as sent. After decompression the body can be longer than size.
			body = CldSapParser.ZLibUtils.decompress(body);
		}
		return body;
	}

	/** 路况图：业务数据即图片 */
	public static byte[] covertTmcPic(byte[] data, CldKReturn errRes) {
		return covertUmsaData(data, errRes);
	}

	/**
	 * 图块图片：areaId, cityId, update time (seconds), picture length + bytes, thumbnail length +
	 * bytes; int32 little-endian.
	 */
	public static CldSpicAreaPicBean covertSpicAreaPic(byte[] data, CldKReturn errRes) {
		byte[] body = covertUmsaData(data, errRes);
		if (body == null) {
			return null;
		}
		try {
			CldSpicAreaPicBean bean = new CldSpicAreaPicBean();
			bean.areaId = CldSerializer.bytesToInt(body, 0);
			bean.cityId = CldSerializer.bytesToInt(body, 4);
			// The update time arrives as unsigned seconds and is stored in milliseconds; for
			// example, 1000 becomes 1000000.
			bean.updateUtc = CldSerializer.bytesToUint(body, 8) * 1000;
			int len = CldSerializer.bytesToInt(body, 12);
			bean.pic = new byte[len];
			System.arraycopy(body, 16, bean.pic, 0, len);
			// The thumbnail's length field starts right after the picture; for example, a 500-byte
			// picture puts it at offset 516.
			int offset = 16 + len;
			len = CldSerializer.bytesToInt(body, offset);
			bean.microPic = new byte[len];
			System.arraycopy(body, offset + 4, bean.microPic, 0, len);
			return bean;
		} catch (IndexOutOfBoundsException e) {
			errRes.errCode = CldSapParser.ERR_PARSE;
			return null;
		}
	}
}
