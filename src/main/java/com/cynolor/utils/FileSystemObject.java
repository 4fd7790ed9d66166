/*
 * Static facade that exposes file, folder and storage operations by delegating to KldFile,
 * KldDirectory and KldDrive. Boolean results become 1 or 0, and the int flag existFail becomes a
 * boolean, so callers deal only in ints, longs and strings.
 */
package com.cynolor.utils;

public class FileSystemObject {
	public static int createNewFile(String srcPath) {
		return KldFile.createNewFile(srcPath);
	}

	/**
	 * Only an existFail of exactly 1 passes true. Any other value, such as 0 or 2, behaves like
	 * the two-argument overload.
	 */
	public static int copyFile(String srcPath, String dstPath, int existFail) {
		return KldFile
				.copyFile(srcPath, dstPath, (existFail == 1) ? true : false);
	}

	public static int copyFile(String srcPath, String dstPath) {
		return KldFile.copyFile(srcPath, dstPath, false);
	}

	public static int deleteFile(String srcPath) {
		return KldFile.deleteFile(srcPath);
	}

	public static int moveFile(String srcPath, String dstPath) {
		return KldFile.moveFile(srcPath, dstPath);
	}

	public static int compressFile(String srcPath, String dstPath) {
		return KldFile.compressFile(srcPath, dstPath);
	}

	public static int uncompressFile(String srcPath, String dstPath) {
		return KldFile.unCompressFile(srcPath, dstPath);
	}

	/**
	 * 1 means the file exists, 0 means it does not.
	 */
	public static int fileExist(String srcPath) {
		return (KldFile.fileExist(srcPath) ? 1 : 0);
	}

	public static int createFolder(String strFolderPath) {
		return KldDirectory.createFolder(strFolderPath);
	}

	public static int deleteFolder(String strFolderPath) {
		return KldDirectory.deleteFolder(strFolderPath);
	}

	public static int moveFolder(String srcPath, String dstPath) {
		return KldDirectory.moveFolder(srcPath, dstPath);
	}

	public static int copyFolder(String srcPath, String dstPath) {
		return KldDirectory.copyFolder(srcPath, dstPath);
	}

	public static int folderExist(String strFolderPath) {
		return (KldDirectory.folderExist(strFolderPath) ? 1 : 0);
	}

	public static long getTotalSize() {
		return KldDrive.getTotalSize();
	}

	public static long getAvailableSpace() {
		return KldDrive.getAvailableSpace();
	}

	public static String getSdcardPath() {
		return KldDrive.getSdcardPath();
	}
	
	/**
	 * The value comes from KldDrive's native method.
	 */
	public static String getSerialNumber(){
		return KldDrive.getSerialNumber();
	}
}
