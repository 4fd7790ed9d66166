/*
 * Static file helpers on java.io for creating, deleting, copying, renaming, moving, sizing,
 * writing, reading and fully loading files. Most report 0 or -1, while write returns a boolean and
 * read returns a byte count or -1. Exceptions are caught and printed instead of being thrown.
 * delete passes folders to CldDirectory.removeDir, and CldDirectory.copyDir calls the path-based
 * copy for each file.
 */
package com.belbetra.file;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CldFile {
	
	/**
	 * 创建文件
	 * @param path 文件路径
	 * @param bRemove 如果已存在，是否删除后重新创建
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int create(String path, boolean bRemove) {
		if (TextUtils.isEmpty(path)) return -1;
	    try {
	        File file = new File(path);
	        if (file.exists()) {
	        	// When bRemove is false, an existing file is kept untouched and reported as
	        	// success.
	        	if (!bRemove) return 0;
	        	if (!file.delete()) return -1;
			}
	        // Missing parent folders are made first so createNewFile can succeed; if mkdirs fails,
	        // createNewFile throws and the catch returns -1.
	        if (!file.getParentFile().exists()) file.mkdirs();
	        if (!file.createNewFile()) return -1;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	    return 0;
	}
	
	/**
	 * 删除文件(夹)
	 * @param path 文件(夹)路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int delete(String path) {
		if (TextUtils.isEmpty(path)) return -1;
		File file = new File(path);
		if (file.exists()) {
			// Folders are removed recursively; a path that does not exist counts as deleted and
			// returns 0.
			if (file.isDirectory()) return CldDirectory.removeDir(path);
			if (!file.delete()) return -1;
		}
		return 0;
	}
		
	/**
	 * 文件复制
	 * @param fromPath 原文件路径
	 * @param toPath 复制到目的地路径
	 * @param bRemove 如果已存在，是否删除后重新复制
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int copy(String fromPath, String toPath, boolean bRemove) {
	    if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) return -1;
        try {
            File file = new File(fromPath);
            if (!file.exists()) return -1;
            File toFile = new File(toPath);
            if (toFile.exists()) {
            	// With bRemove false, an existing target is kept and 0 is returned without copying
            	// any data.
            	if (!bRemove) return 0;
            	if (!toFile.delete()) return -1;
            }
            // The target's parent folder must already exist; otherwise createNewFile throws and -1
            // results.
            if (!toFile.createNewFile()) return -1;
            FileInputStream fosfrom = new FileInputStream(fromPath);
            FileOutputStream fosto = new FileOutputStream(toPath);
            // Each read fills up to 128 KB, and only the c bytes actually read are written, so a
            // final partial chunk is copied exactly.
            byte bt[] = new byte[1024 * 128];
            int c;
            while ((c = fosfrom.read(bt)) != -1) {
            	fosto.write(bt, 0, c);
            }
            fosto.flush();
            fosto.close();
            fosfrom.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

	/**
	 * 文件复制
	 * @param in 数据流
	 * @param fileName 待写文件名
	 * @param output 文件的路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int copy(InputStream in, String fileName, String output) {
		int ret = -1;
		try {
			File dir = new File(output);
			// mkdir creates only the last level, so the parent of output must already exist.
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(output + File.separator + fileName);
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}
			// The stream opened below does not append, so the file starts empty whether or not it
			// existed before.
			BufferedInputStream inputStream = new BufferedInputStream(in);
			FileOutputStream fileOutputStream = new FileOutputStream(output
					+ File.separator + fileName);
			BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
			
			byte bt[] = new byte[1024 * 128];
			int c = inputStream.read(bt);
			while (c != -1) {
				outputStream.write(bt, 0, c);
				c = inputStream.read(bt);
			}
			outputStream.close();
			fileOutputStream.close();
			// Closing the BufferedInputStream also closes the caller's stream, so it cannot be
			// reused after this call.
			inputStream.close();
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 文件复制
	 * @param in 数据流
	 * @param fileName 待写文件名
	 * @param output 文件的路径
	 * @param bt 数据流缓冲区
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int copy(InputStream in, String fileName, String output, byte[] bt) {
		int ret = -1;
		try {
			File dir = new File(output);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(output + File.separator + fileName);
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}
			BufferedInputStream inputStream = new BufferedInputStream(in);
			FileOutputStream fileOutputStream = new FileOutputStream(output
					+ File.separator + fileName);
			BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
			// Works like the overload above, but the chunk size is the length of the caller's
			// buffer bt.
			int c = inputStream.read(bt);
			while (c != -1) {
				outputStream.write(bt, 0, c);
				c = inputStream.read(bt);
			}
			outputStream.close();
			fileOutputStream.close();
			inputStream.close();
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 文件重命名
	 * @param oldName 原文件路径
	 * @param newName 新文件路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int rename(String oldName, String newName) {
		if (TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) return -1;
	    File file = new File(oldName);
	    if (!file.exists()) return -1;
	    // renameTo moves the entry without copying data; when the platform cannot do this in one
	    // step it returns false and -1 results.
	    if (!file.renameTo(new File(newName))) return -1;
	    return 0;
	}
	
	/**
	 * 文件移动
	 * @param src 原文件路径
	 * @param dst 新文件路径
	 * @return 成功则返回0, 失败返回-1
	 */
	public static int move(String src, String dst) {
		// dst names a target folder: move("/a/b.txt", "/c") becomes "/c/" and then renames to
		// "/c/b.txt".
		if (!dst.endsWith("/")) dst += "/";
		return rename(src, dst + new File(src).getName());
	}
	
	/**
	 * 根据文件路径 获取该文件(夹)是否存在 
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
	 * 根据文件路径获取该文件的大小
	 * @param path 文件(夹)路径
	 * @return 文件的大小
	 */
	public static long getSize(String path) {
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			// A missing file and an empty or null path both give 0, the same as an empty file.
			if (f.exists()) return f.length();
		}
		return 0;
	}
	
	/**
	 * 文件写入 该文件不存在会新建文件
	 * @param path 文件(夹)路径
	 * @param nData 要写入文件的数据
	 * @param nLen 数据长度
	 * @return 成功则返回true, 失败返回false
	 */
	public static boolean write(String path, byte[] nData, int nLen) {
		if (nData == null || nLen < 1) return false;
		// The lock is the path String object itself, so two callers exclude each other only when
		// they pass the same instance.
		synchronized (path) {
			try {
				File file = new File(path);
				if (!file.exists()) file.createNewFile();  
				// Opened in append mode, so each call adds nLen bytes after the existing content.
				FileOutputStream outputStream = new FileOutputStream(file, true);
				outputStream.write(nData, 0, nLen);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * Same as the method above, but append chooses between adding to the end (true) and replacing
	 * the content (false).
	 */
	public static boolean write(String path, byte[] nData, int nLen, boolean append) {
		if (nData == null || nLen < 1) return false;
		synchronized (path) {
			try {
				File file = new File(path);
				if (!file.exists()) file.createNewFile();  
				FileOutputStream outputStream = new FileOutputStream(file, append);
				outputStream.write(nData, 0, nLen);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
	
	public static int read(String path, byte[] nData, int nLen) {
        // Offset 0 reads from the start of the file.
        return read(path, nData, nLen, 0);
    }

	/**
	 * 文件读取
	 * @param path 文件(夹)路径
	 * @param nData 要读取文件的数据缓存
	 * @param nLen 要读取的数据长度
	 * @param offset 读取时的偏移
	 * @return 返回当前读取到的数据长度，读取出错则返回-1
	 */
	public static int read(String path, byte[] nData, int nLen, int offset) {
		if (nData == null || nLen < 1) return -1;
		synchronized (path) {
			try {
				File file = new File(path);
				if (file.exists()) {
	                FileInputStream inputStream = new FileInputStream(file);
					// An offset of 0 or below reads from the start.
					if (offset > 0) {
						inputStream.skip(offset);
					}
					// One read call returns at most nLen bytes and may return fewer; it returns -1
					// at end of file, for example when the offset is past the end.
					nLen = inputStream.read(nData, 0, nLen);
					inputStream.close();
					return nLen;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			// A missing file gives -1, the same value as a read error.
			return -1;
		}
	}

	/**
	 * 跳转到制定位置 开始写
	 * @param path 文件(夹)路径
	 * @param offset 读取文件的偏移
	 * @return RandomAccessFile 用于后续读取流
	 */
	public static RandomAccessFile seek(String path, long offset) {
		RandomAccessFile accessFile = null;
		try {
			// Mode "rw" creates the file if it is absent; the caller owns the returned handle and
			// must close it.
			accessFile = new RandomAccessFile(new File(path), "rw");
			accessFile.seek(offset);
			return accessFile;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null on any failure; a missing file is caught without printing a trace.
		return null;
	}

	/**
	 * 将文件内容转成字节
	 * @param file File对象
	 * @return 转成的字节数据
	 */
	public static byte[] fileToByte(File file) {
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The content is gathered in 1 KB chunks, and the whole file is held in memory at
			// once.
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if opening or reading the file threw.
		return buffer;
	}

	/**
	 * 将文件内容转成字节
	 * @param path 文件路径
	 * @return 转成的字节数据
	 */
	public static byte[] fileToByte(String path) {
		if (TextUtils.isEmpty(path)) return null;
		return fileToByte(new File(path));
	}
	
	/**
	 * 返回全路径中的文件名。
	 * 
	 * @param fullfilename
	 *            全路径的文件
	 * @return 返回文件名
	 */
	public static String getFileName(String fullfilename) {
		if (TextUtils.isEmpty(fullfilename))
			return fullfilename;
		// Only '/' is treated as a separator: "/sd/map/a.dat" gives "a.dat", a name without '/' is
		// returned unchanged, and "dir/" gives "".
		int i = fullfilename.lastIndexOf('/');
		if (i >= 0) {
			i++;
			fullfilename = fullfilename.substring(i);
		}
		return fullfilename;
	}

}
