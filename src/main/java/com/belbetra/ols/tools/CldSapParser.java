package com.belbetra.ols.tools;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

/** The older layer's parser: the shared one plus MD5, zlib and byte helpers. */
public class CldSapParser extends com.belbetra.olsbase.CldSapParser {

	public static String MD5(String text) {
		return MD5Util.MD5(text);
	}

	public static class CldDataUtils extends com.belbetra.ols.tools.CldDataUtils {

		/** Unsigned little-endian value of up to four bytes. */
		public static int bytes2Int(byte[] bytes) {
			int value = 0;
			for (int i = bytes.length - 1; i >= 0; i--) {
				value = (value << 8) | (bytes[i] & 0xff);
			}
			return value;
		}

		public static int byte2Int(byte b) {
			return b & 0xff;
		}
	}

	public static class ZLibUtils {

		/** Inflates zlib data; data that does not inflate is returned as it is. */
		public static byte[] decompress(byte[] data) {
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
			try {
				byte[] buf = new byte[1024];
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						break;
					}
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} catch (Exception e) {
				return data;
			} finally {
				inflater.end();
			}
		}
	}
}
