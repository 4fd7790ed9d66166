package com.belbetra.ols.module.rti.parse;

import com.belbetra.utils.CldSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 路况问答的描述与路况图。Binary, little-endian: description count, then each description as
 * length + UTF-8 text; image count, then each image as length + bytes.
 */
public class ProtGetRtiPicAndDesc {
	public List<String> descList = new ArrayList<String>();
	public List<byte[]> imgDataList = new ArrayList<byte[]>();

	/** Reads from offset and returns the offset after the data read. */
	public int setData(byte[] data, int offset) {
		int count = CldSerializer.bytesToInt(data, offset);
		offset += 4;
		for (int i = 0; i < count; i++) {
			byte[] text = readBlock(data, offset);
			offset += 4 + text.length;
			try {
				descList.add(new String(text, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				descList.add("");
			}
		}
		count = CldSerializer.bytesToInt(data, offset);
		offset += 4;
		for (int i = 0; i < count; i++) {
			byte[] img = readBlock(data, offset);
			offset += 4 + img.length;
			imgDataList.add(img);
		}
		return offset;
	}

	private static byte[] readBlock(byte[] data, int offset) {
		int len = CldSerializer.bytesToInt(data, offset);
		byte[] block = new byte[len];
		System.arraycopy(data, offset + 4, block, 0, len);
		return block;
	}
}
