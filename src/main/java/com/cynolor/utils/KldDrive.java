/*
 * Reports the external storage path, its total and available bytes through StatFs, and a serial
 * number from a native method. A null path gives 0 for both sizes.
 */
package com.cynolor.utils;

import android.os.Environment;
import android.os.StatFs;

public class KldDrive {

	public static long getTotalSize() {
		long totalSize = 0;
		String strPath = getSdcardPath();
		if (strPath == null) {
			return 0;
		}
		StatFs statFs = new StatFs(strPath);
		long blocSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		// The product is computed as a long, e.g. 4096 × 1,000,000 = 4,096,000,000 bytes, which is
		// beyond the int range.
		totalSize = blocSize * totalBlocks;
		return totalSize;
	}

	public static long getAvailableSpace() {
		long availableSize = 0;
		String strPath = getSdcardPath();
		if (strPath == null) {
			return 0;
		}

		StatFs statfs = new StatFs(strPath);
		long blockSize = statfs.getBlockSize();
		long avaiBckCnt = statfs.getAvailableBlocks();

		availableSize = blockSize * avaiBckCnt;
		return availableSize;
	}

	public static long getFreeSpace() {
		return getAvailableSpace();
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath();
	}

	public native String getSdcardCId();

	public static String getSerialNumber() {
		// The native method is an instance method, so a throwaway instance is built for each call.
		return new KldDrive().getSdcardCId();
	}

}
