package com.belbetra.utils;

import com.belbetra.file.CldFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks zip files. */
public class CldZip {

	/**
	 * Unpacks every entry of the zip file into the folder, keeping the paths of the entries.
	 *
	 * @param bDeleteZip delete the zip file once it is unpacked
	 * @return true when every entry was written
	 */
	public static boolean unZipFile(String zipFile, String folder, boolean bDeleteZip) {
		ZipInputStream in = null;
		try {
			File root = new File(folder);
			String rootPath = root.getCanonicalPath() + File.separator;
			in = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(root, entry.getName());
				// an entry may not leave the folder ("../")
				if (!file.getCanonicalPath().startsWith(rootPath))
					return false;
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (bDeleteZip)
			CldFile.delete(zipFile);
		return true;
	}
}
