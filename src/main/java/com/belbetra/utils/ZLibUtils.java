/*
 * compress writes a zlib stream with default settings and decompress reads one back. Both pass the
 * data through a 1 KB buffer into a growing output stream, and both call end() to free the native
 * zlib memory.
 */
package com.belbetra.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** zlib compression of byte arrays. */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// When inflate yields nothing and wants more input, the stream ended before its
				// final block; without this check the loop would never finish.
				if (n == 0 && inflater.needsInput())
					throw new DataFormatException("truncated zlib data");
				out.write(buf, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
