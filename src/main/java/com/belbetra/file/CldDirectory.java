/*
 * Static directory helpers built on java.io.File, returning 0 for success and -1 for failure.
 * removeDir and copyDir walk subfolders depth-first and stop at the first nonzero result, passing
 * it back up. copyDir hands each plain file to CldFile.copy, and findFileInDirectory checks
 * existence through CldFile.isExist. TextUtils.isEmpty rejects both null and "" paths.
 */
package com.belbetra.file;

import android.text.TextUtils;

import java.io.File;

public class CldDirectory {

	/**
	 * 递归创建文件(夹)
	 * @param path 文件夹路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int makeDir(final String path) {
		if (!TextUtils.isEmpty(path)) {
			File dirFile = new File(path);  
            // A path that already exists counts as success, even when it is a plain file rather
            // than a folder.
            if (dirFile.exists()) return 0; 
            // mkdirs also creates missing parents, so for "a/b/c" with only "a" present it creates
            // b and then c.
            if (!dirFile.mkdirs()) return -1;
            return 0;
		}
		return -1;
	}
	
	/**
	 * 删除文件(夹),如果是文件夹，递归删除
	 * @param path 文件(夹)路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int removeDir(final String path) {
		if (!TextUtils.isEmpty(path)) {
			File directory = new File(path);
			// A missing path is treated as already removed and returns 0.
			if (!directory.exists()) return 0;
			
			// list() returns null for a plain file, so a file path skips the loop and is deleted
			// directly below.
			String[] fileName = directory.list(); 
            if (fileName != null && fileName.length > 0) {
				for (int i = 0; i < fileName.length; i++) {
					String tmpF = path + File.separator + fileName[i];
					File tmpE = new File(tmpF);
					if (tmpE.isDirectory()) {
						// Children are emptied before their parent because File.delete cannot
						// remove a non-empty folder; the first failure stops the walk and leaves
						// the remaining entries in place.
						int ndir = removeDir(tmpF);
						if (ndir != 0) return ndir;
					} else {
						if (!tmpE.delete()) return -1;
					}
				}
			}
			if (!directory.delete()) return -1;
			return 0;
		}
		return -1;
	}
	
	/**
	 * 移动文件夹
	 * @param fromPath 原来文件(夹)路径
	 * @param toPath 文件(夹)移动到的路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int moveDir(final String fromPath, final String toPath) {
		if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) return -1;
		File fromFile = new File(fromPath);
		if (!fromFile.exists()) return -1;
		File toFile = new File(toPath);
		if (!fromFile.renameTo(toFile)) return -1;
		return 0;
	}
	
	/**
	 * 复制文件夹内的所有文件(夹)
	 * @param fromPath 原来文件(夹)路径
	 * @param toPath 文件(夹)复制到的路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int copyDir(final String fromPath, final String toPath) {
		if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) return -1;
        File fromFile = new File(fromPath);
        if (!fromFile.exists()) return -1;
        // The result is not checked; if the folder cannot be made, the first file copy into it
        // fails and its -1 is returned.
        makeDir(toPath);
        String[] filelist = fromFile.list();
        // list() gives null when fromPath is a plain file or cannot be read.
        if (filelist == null) return -1;
        
        for (int i = 0; i < filelist.length; i++) {
			String tmpFrom = fromPath +  File.separator + filelist[i];
			String tmpTo = toPath + File.separator + filelist[i];
			File tmpFile = new File(tmpFrom);
			if (tmpFile.isDirectory()) {
				int dir = copyDir(tmpFrom, tmpTo);
				if (dir != 0) return dir;
			} else {
				// Overwrite is off, so a file already present at the target is left unchanged and
				// still counts as success.
				int file = CldFile.copy(tmpFrom, tmpTo, false);
				if (file != 0) return file;
			}
        }
        return 0;
	}
	
	/**
	 * 根据文件路径获取该文件(夹)是否存在 
	 * @param path 文件(夹)路径
	 * @return 存在则返回true, 不存在返回false
	 */
	public static boolean isExist(String path) {
		if (!TextUtils.isEmpty(path)) {
			return new File(path).exists();
		}
		return false;
	}
	
	/**
	 * 判断目录path中是否存在名为fn的文件(夹)
	 * @param path 文件夹
	 * @param fn 文件(夹)名称
	 * @return 存在则返回true, 不存在返回false
	 */
	public static boolean findFileInDirectory(File path, String fn) {		
		if (path == null || TextUtils.isEmpty(fn)) return false;
		String fullfn = path.getAbsolutePath() + File.separator + fn;
		return CldFile.isExist(fullfn);
	}
}
