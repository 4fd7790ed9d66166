/*
 * Static file helpers over java.io.File and java.util.zip that return 0 for success and -1 for
 * failure, or a boolean or size, and print caught exceptions instead of throwing them.
 * compressFile opens the zip stream chain and works out the path prefix to strip from entry names,
 * then zipFile walks the tree recursively, writing one entry per directory or file. unCompressFile
 * reads the entries back and rejects any whose canonical path falls outside the target directory.
 * copyFile also serves CldDirectory for copying files one by one.
 */
package com.belbetra.navicm.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件操作
 * 
 */

public class CldFile
{

	// 记录单例对象
	private static CldFile mCldFile = null;

	// 单例模式
	private CldFile()
	{
	}

	/**
	 * Lazily created and unsynchronized; every operation is static, so the instance is not needed
	 * to call them.
	 */
	public static CldFile getInstance()
	{
		if (mCldFile == null)
		{
			mCldFile = new CldFile();
		}
		return mCldFile;
	}

	/**
	 * 创建文件
	 * 
	 * @param srcPath
	 *            :文件路径
	 * @return 0:成功，-1:失败
	 */
	public static int createNewFile(String srcPath)
	{
		int result = -1;
		if (srcPath == null)
		{
			return result;
		}
		try
		{
			File file = new File(srcPath);
			// An existing file is deleted and recreated, so success always leaves an empty file;
			// createNewFile throws when the parent directory is missing, which ends up as -1.
			if (file.exists())
			{
				if (!file.delete())
				{
					return result;
				}
				if (!file.createNewFile())
				{
					return result;
				}
				else
				{
					return 0;
				}
			}

			if (!file.createNewFile())
			{
				return result;
			}
			else
			{
				return 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 复制文件
	 * 
	 * @param srcPath:源文件路径
	 * @param dstPath:目标文件路径
	 * @param bOver:为true且目标文件已存在时不复制，返回失败
	 * 
	 * @return 0:成功，-1:失败
	 */
	public static int copyFile(String srcPath, String dstPath, boolean bOver)
	{	
		int result = -1;
		if (srcPath == null || dstPath == null)
		{
			return result;
		}
		try
		{
			File srcfile = new File(srcPath);
			if (!srcfile.exists())
			{
				return result;
			}

			File dstFile = new File(dstPath);
			if (dstFile.exists() && bOver)
			{
				return result;
			}
			// When bOver is false an existing destination is removed first, so createNewFile below
			// can succeed.
			if (dstFile.exists() && !dstFile.delete())
			{
				return result;
			}
			// createNewFile needs the destination's parent directory to exist.
			if (!dstFile.createNewFile())
			{
				return result;
			}

			FileInputStream in = new FileInputStream(srcfile);
			FileOutputStream out = new FileOutputStream(dstFile);
			// Copies in 512-byte chunks; for example a 1,300-byte file is read as 512, 512 and 276
			// bytes, then read returns -1.
			byte[] dataBuffer = new byte[512];
			int readlength = -1;
			while ((readlength = in.read(dataBuffer)) != -1)
			{
				out.write(dataBuffer, 0, readlength);
			}
			out.flush();
			out.close();
			in.close();
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除文件
	 * 
	 * @param strPath
	 *            :文件路径
	 * 
	 * @return 0:成功，-1:失败
	 */
	public static int deleteFile(String strPath)
	{
		int result = -1;
		if (strPath == null)
		{
			return result;
		}

		File file = new File(strPath);
		// A path that does not exist counts as success, so repeated deletes are harmless.
		if (file.exists())
		{
			if (file.delete())
			{
				result = 0;
			}
		}
		else
		{
			// 文件不存在，返回成功

			result = 0;
		}
		return result;
	}

	/**
	 * 移动文件
	 * 
	 * @param srcPath
	 *            :文件路径
	 * @param dstPath
	 *            :目标路径
	 * @return 0:成功，-1:失败
	 */
	public static int moveFile(String srcPath, String dstPath)
	{
		int result = -1;
		if (srcPath == null || dstPath == null)
		{
			return result;
		}
		File file = new File(srcPath);
		if (file.exists())
		{
			File tempFile = new File(dstPath);
			if (file.renameTo(tempFile))
			{
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 是否存在
	 * 
	 * @param strPath
	 *            :文件路径
	 * @return true:存在，false:不存在
	 */
	public static boolean fileExist(String strPath)
	{
		boolean key = false;
		if (strPath != null)
		{
			File srcfile = new File(strPath);
			if (srcfile.exists())
			{
				key = true;
			}
		}
		return key;
	}
	

	/**
	 * 是否存在，不存在就创建
	 * 
	 * @param directoryPath
	 *            :文件路径
	 */
	public static void fileExistCreate(String directoryPath)
	{
		if (directoryPath != null)
		{
			File srcfile = new File(directoryPath);
			if (!srcfile.exists())
			{
				// mkdir makes only the last level and its result is ignored, so a missing parent
				// means nothing is created and the caller is not told.
				srcfile.mkdir();
			}
		}
	}

	/**
	 * 压缩文件(包括整个目录压缩)
	 * 
	 * @param srcPath
	 *            :源文件路径
	 * @param dstPath
	 *            :压缩后文件路径
	 * @return 0:成功，-1:失败
	 */
	public static int compressFile(String srcPath, String dstPath)
	{
		String strFilePath;
		int result = -1;
		if (srcPath == null || dstPath == null)
		{
			return result;
		}

		try
		{
			File srcAbsoluteFile = new File(srcPath);
			if (!srcAbsoluteFile.exists())
			{
				return result;
			}
			File dstFile = new File(dstPath);
			// The destination is created when missing; FileOutputStream then truncates any
			// existing content.
			if (!dstFile.exists())
			{
				if (!dstFile.createNewFile())
				{
					return result;
				}
			}
			FileOutputStream dstout = new FileOutputStream(dstPath);
			CheckedOutputStream checkout = new CheckedOutputStream(dstout, new CRC32());

			ZipOutputStream zos = new ZipOutputStream(checkout);
			zos.setMethod(ZipEntry.DEFLATED);
			zos.setLevel(Deflater.BEST_COMPRESSION);
			// File data goes through this buffer into the current zip entry, so it must be flushed
			// before the next putNextEntry, which zipFile does after each file.
			BufferedOutputStream out = new BufferedOutputStream(zos);

			if (srcPath.indexOf("\\") != -1)
			{
				strFilePath = srcPath.replaceAll("\\", "/");
			}
			else
			{
				strFilePath = srcPath;
			}

			// The prefix keeps the source's own name in entry names. For directory "/sdcard/a/b"
			// it becomes "/sdcard/a/b/" and then "/sdcard/a/", so entries start with "b/". For
			// file "/sdcard/a/x.txt" it becomes "/sdcard/a/" and then "/sdcard/", so the entry is
			// "a/x.txt".
			if (srcAbsoluteFile.isDirectory())
			{
				strFilePath = new StringBuilder(strFilePath.replaceAll("/$", "")).append("/").toString();
			}
			else
			{
				strFilePath = strFilePath.substring(0, strFilePath.lastIndexOf("/") + 1);
			}
			// When the only slash is the trailing one, as in a relative single segment like "b/",
			// nothing more is stripped.
			if (strFilePath.indexOf("/") != strFilePath.length() - 1)
			{
				strFilePath = strFilePath.replaceAll("[^/]+/$", "");
			}

			// The streams are closed after zipFile even when it fails; closing finishes the
			// archive.
			result = zipFile(zos, out, srcPath, strFilePath);
			out.close();
			zos.close();
			if (result != 0)
			{
				return result;
			}
			else
			{
				return 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 压缩文件(私有)
	 * 
	 * @param zos
	 *            :压缩流
	 * @param out
	 *            :缓存流
	 * @param srcPath
	 *            :源路径
	 * @param prefix
	 *            :前缀
	 * @return 0:成功，-1:失败
	 */
	private static int zipFile(ZipOutputStream zos, BufferedOutputStream out, String srcPath, String prefix)
	{
		if (zos == null || out == null || srcPath == null || prefix == null)
		{
			return -1;
		}

		try
		{
			String strFilePath;
			if (srcPath.indexOf("\\") != -1)
			{
				strFilePath = srcPath.replaceAll("\\", "/");
			}
			else
			{
				strFilePath = srcPath;
			}

			// Double slashes are collapsed so the path lines up with the prefix text.
			if (strFilePath.indexOf("//") != -1)
			{
				strFilePath = strFilePath.replaceAll("//", "/");
			}

			File srcFile = new File(srcPath);
			if (srcFile.isDirectory())
			{
				strFilePath = new StringBuilder(strFilePath.replaceAll("/$", "")).append("/").toString();
			}

			// prefix is removed as literal text. "/sdcard/a/b/x.txt" with prefix
			// "/sdcard/a/" gives entry "b/x.txt".
			String entryName = strFilePath.replace(prefix, "").replaceAll("/$", "");
			if (srcFile.isDirectory())
			{
				// The trailing slash marks a directory entry; it is written before its children,
				// so empty directories are kept in the archive.
				entryName = new StringBuilder(entryName).append("/").toString();
				ZipEntry entry = new ZipEntry(entryName);
				int nRet = -1;
				zos.putNextEntry(entry);
				String[] files = srcFile.list();
				for (int i = 0; i < files.length; i++)
				{
					// Child paths are built from the raw srcPath, and each recursive call
					// normalizes its own path again with the same prefix.
					String tempSrcPath = new StringBuilder(srcPath).append(File.separator).append(files[i]).toString();
					nRet = zipFile(zos, out, tempSrcPath, prefix);
					if (nRet != 0)
					{
						return nRet;
					}
				}
			}
			else
			{
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));
				ZipEntry zipEntry = new ZipEntry(entryName);
				zos.putNextEntry(zipEntry);

				int length = -1;
				byte data[] = new byte[512];
				while ((length = in.read(data)) != -1)
				{
					out.write(data, 0, length);
				}
				// The flush pushes the buffered bytes into this entry before the next entry
				// begins.
				out.flush();
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * 解压缩文件
	 * 
	 * @param srcPath
	 *            :压缩文件路径
	 * @param dstPath
	 *            :解压缩后路径
	 * @return 0:成功，-1:失败
	 */
	public static int unCompressFile(String srcPath, String dstPath)
	{
		int result = -1;
		if (srcPath == null || dstPath == null)
		{
			return result;
		}

		ZipInputStream zis = null;
		try
		{
			File srcFile = new File(srcPath);
			if (!srcFile.exists())
			{
				return result;
			}

			File dstFile = new File(dstPath);
			if (!dstFile.exists())
			{
				if (!dstFile.mkdir())
				{
					return result;
				}
			}
			// The trailing separator stops a sibling such as "/data/out2" from passing a prefix
			// check meant for "/data/out".
			String dstCanonicalPath = dstFile.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(srcPath));
			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null)
			{
				String strEntryName = zipEntry.getName();
				StringBuilder strbTemp = new StringBuilder();
				strbTemp.append(dstPath).append(File.separator).append(strEntryName);
				File srcDestFile = new File(strbTemp.toString());
				// 防止条目路径越出解压目录
				if (!srcDestFile.getCanonicalPath().startsWith(dstCanonicalPath))
				{
					zis.close();
					return result;
				}
				// Missing parent directories are created, so directory entries are optional. A
				// directory that already exists is reused.
				if (!zipEntry.isDirectory())
				{
					// An existing file at the entry's path is replaced; failing to delete it
					// aborts the whole extraction.
					if (srcDestFile.exists())
					{
						if (!srcDestFile.delete())
						{
							zis.close();
							return result;
						}
					}

					srcDestFile.getParentFile().mkdirs();
					if (!srcDestFile.createNewFile())
					{
						zis.close();
						return result;
					}
					FileOutputStream dstout = new FileOutputStream(srcDestFile);
					byte data[] = new byte[512];
					int length = -1;
					// zis.read returns -1 at the end of the current entry, not the end of the
					// archive.
					while ((length = zis.read(data)) != -1)
					{
						dstout.write(data, 0, length);
					}
					dstout.close();
				}
				else
				{
					if (!srcDestFile.isDirectory() && !srcDestFile.mkdirs())
					{
						zis.close();
						return result;
					}
				}
			}
			zis.close();
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				// zis is null when the failure happened before the archive was opened.
				if (zis != null)
					zis.close();
			}
			catch (Exception ce)
			{
				ce.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 取得文件大小,若文件不存在则返回0
	 * @param fileName
	 * @return 文件大小
	 */
	public static long getFileSize(String fileName) {
		long mFileSize = 0;
		// Null or empty names give 0 without touching the file system.
		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);
			if (file.exists()) {
				mFileSize = file.length();
			}
		}
		return mFileSize;
		
	}
}
